package com.pelroria.util;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Student;
import com.pelroria.entity.UpcomingEvents;
import com.pelroria.service.CommonService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds entity objects from server JSON. No method here throws. A failure prints its stack trace,
 * and the caller gets what was built so far: list methods may return a shorter list than the
 * input, and single-object methods return a blank object.
 */
public class JSONUtil {

    /** Lists **/
    public ArrayList<Message> getMessageListFromJSON(String jsonString){
        ArrayList<Message> messageList = new ArrayList<>();
        try {
            JsonArray jsonArray = null;
            JsonObject jsonObject = null;

            // This outer try covers the whole loop. One message with a missing required field
            // stops parsing, and only the messages before it are returned.
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            jsonObject = jsonElement.getAsJsonObject();
            jsonArray = jsonObject.getAsJsonArray("messageList");
            for(int i=0;i<jsonArray.size();i++){

                Message messageObj = new Message();
                JsonObject messageJSONObject = jsonArray.get(i).getAsJsonObject();

                messageObj.setMessageId(messageJSONObject.get("id").getAsInt());

                // Optional field. If the key is missing, get() returns null and the call throws.
                // The exception is caught here so the message keeps its default value and parsing
                // goes on.
                try {
                    messageObj.setToFromLabel(messageJSONObject.get("toFromLabel").getAsString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only a case-insensitive "Deleted" sets the flag. Any other value, null, or a
                // missing key leaves the default.
                if(messageJSONObject.has("contentStatus") && !messageJSONObject.get("contentStatus").isJsonNull()) {
                    if(messageJSONObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")){
                        messageObj.setDeletedStatus(true);
                    }
                }
                // These fields have no guard, so a missing or null key aborts the rest of the
                // list.
                messageObj.setFromName(messageJSONObject.get("fromName").getAsString());
                messageObj.setDesignation(messageJSONObject.get("designation").getAsString());
                messageObj.setDate(messageJSONObject.get("date").getAsString());
                // A missing "time" key becomes an empty string. A JSON null under that key still
                // throws.
                if(messageJSONObject.has("time"))
                    messageObj.setTime(messageJSONObject.get("time").getAsString());
                else
                    messageObj.setTime("");
                messageObj.setSubject(messageJSONObject.get("subject").getAsString());
                messageObj.setContent(messageJSONObject.get("content").getAsString());
                messageObj.setThreadId(messageJSONObject.get("threadId").getAsString());
                messageObj.setOtherUserRoleId(messageJSONObject.get("otherUserRoleId").getAsString());
                messageObj.setType(messageJSONObject.get("type").getAsString());
                try {
                    messageObj.setAddedById(messageJSONObject.get("addedById").getAsInt());
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    // Reply and forward permissions fall back to false when the key is missing or
                    // not a boolean.
                    messageObj.setCanReply(messageJSONObject.get("canReply").getAsBoolean());
                }catch (Exception e){
                    messageObj.setCanReply(false);
                    e.printStackTrace();
                }
                try {
                    messageObj.setCanForward(messageJSONObject.get("canForward").getAsBoolean());
                }catch (Exception e){
                    messageObj.setCanForward(false);
                    e.printStackTrace();
                }

                JsonArray attachmentJSONArray = messageJSONObject.getAsJsonArray("attachments");
                // A missing or empty "attachments" array both give hasAttachment false. The
                // message still gets an empty list, never null.
                if(attachmentJSONArray != null && attachmentJSONArray.size() > 0){
                    messageObj.setHasAttachment(true);
                }else {
                    messageObj.setHasAttachment(false);
                }
                ArrayList<Attachment> messageContentList = new ArrayList<>();
                // This loop runs only when the array was found non-null above, so it does not need
                // to check for null again.
                if(messageObj.isHasAttachment()){
                    for(int j=0; j<attachmentJSONArray.size(); j++){
                        Attachment attachmentObj = new Attachment();
                        attachmentObj.setId(attachmentJSONArray.get(j).getAsJsonObject().get("id").getAsInt());
                        attachmentObj.setType(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                        attachmentObj.setResourceUrl(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                        attachmentObj.setUniqueName(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                        attachmentObj.setCompressedResourceUrl(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                        attachmentObj.setMimeType(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                        attachmentObj.setFileName(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                        attachmentObj.setChecksum(attachmentJSONArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("checksum").getAsString());
                        messageContentList.add(attachmentObj);
                    }
                }
                messageObj.setAttachments(messageContentList);
                try {
                    messageObj.setStatus(messageJSONObject.get("status").getAsString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                messageObj.setProfilePic(messageJSONObject.get("profilePic").getAsString());

                messageList.add(messageObj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return messageList;
    }

    public ArrayList<Student> getStudentListFromStudentDiary(String data, boolean source){
        ArrayList<Student> studentList = new ArrayList<>();
        JSONArray studentListJSONObj = null;
        try{
            JSONObject jsonObject = new JSONObject(data);
            // When source is true, students are read from "diary" → "deliveryReport". Otherwise
            // "diary" itself must be the array.
            if(source)
                studentListJSONObj = jsonObject.getJSONObject("diary").getJSONArray("deliveryReport");
            else
                studentListJSONObj = jsonObject.getJSONArray("diary");

            // Every key below is required. A missing key throws, and only the students parsed
            // before it are returned.
            for(int i = 0; i<studentListJSONObj.length(); i++){
                Student studentObj = new Student();
                studentObj.setId(studentListJSONObj.getJSONObject(i).getInt("studentId"));
                studentObj.setName(studentListJSONObj.getJSONObject(i).getString("studentName"));
                studentObj.setMobileNo(studentListJSONObj.getJSONObject(i).getString("mobileNo"));
                studentObj.setClassName(studentListJSONObj.getJSONObject(i).getString("className"));
                studentObj.setProfiePic(studentListJSONObj.getJSONObject(i).getString("profilePic"));

                Diary diaryObj = new Diary();
                diaryObj.setDiaryAddedTime(studentListJSONObj.getJSONObject(i).getString("addedTime"));
                diaryObj.setDiaryAddedDate(studentListJSONObj.getJSONObject(i).getString("addedDate"));
                diaryObj.setDiaryUpdatedTime(studentListJSONObj.getJSONObject(i).getString("updatedTime"));
                diaryObj.setDiaryUpdatedDate(studentListJSONObj.getJSONObject(i).getString("updatedDate"));
                diaryObj.setStatus(studentListJSONObj.getJSONObject(i).getString("status"));
                diaryObj.setReadVia(studentListJSONObj.getJSONObject(i).getString("readVia"));
                studentObj.setDiary(diaryObj);
                studentList.add(studentObj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return studentList;
    }

    public ArrayList<ClassSubject> getClassSubjectListForDiaryDeliveryReport(String data){
        ArrayList<ClassSubject> classSubjectList = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(data);
            // Reads "diary" → "classList". Each entry's "id" becomes the class id and its "name"
            // the class name.
            JSONArray classSubjectListJSONObj = jsonObject.getJSONObject("diary").getJSONArray("classList");
            for(int i = 0; i<classSubjectListJSONObj.length(); i++){
                ClassSubject classSubjectObj = new ClassSubject();
                classSubjectObj.setClassId(classSubjectListJSONObj.getJSONObject(i).getInt("id"));
                classSubjectObj.setClassName(classSubjectListJSONObj.getJSONObject(i).getString("name"));
                classSubjectList.add(classSubjectObj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return classSubjectList;
    }

    /** Custom Objects **/
    public Homework getHomeworkFromReferenceId(String jsonString){
        Homework homeworkObj = new Homework();
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonArray homeworkJSONArr = jsonElement.getAsJsonObject().get("data").getAsJsonObject().getAsJsonArray("homework");
            // The homework sits three levels deep: the first element of the second element of the
            // first element of "homework". Each of these levels must be an array, or the call
            // throws and a blank Homework is returned.
            JsonObject homeworkJSONObj = homeworkJSONArr.get(0).getAsJsonArray().get(1).getAsJsonArray().get(0).getAsJsonObject();
            Homework tempHomeworkObj = new Homework();
            tempHomeworkObj.setId(homeworkJSONObj.get("id").getAsInt());
            if(homeworkJSONObj.has("status") && !homeworkJSONObj.get("status").isJsonNull()) {
                if(homeworkJSONObj.get("status").getAsString().equalsIgnoreCase("Deleted")){
                    tempHomeworkObj.setDeletedStatus(true);
                }
            }
            tempHomeworkObj.setTitle(homeworkJSONObj.get("title").getAsString());
            tempHomeworkObj.setDescription(homeworkJSONObj.get("description").getAsString());
            tempHomeworkObj.setReference(homeworkJSONObj.get("reference").getAsString());
            tempHomeworkObj.setFrom(homeworkJSONObj.get("from").getAsString());
            tempHomeworkObj.setSubject(homeworkJSONObj.get("subject").getAsString());
            // The date is turned from year-month-day into day, short month name, two-digit year.
            // The source string must use the first pattern.
            tempHomeworkObj.setCreatedOn(new CommonService().getFormatedDateTime(homeworkJSONObj.get("created_on").getAsString(), "yyyy-MM-dd", "dd-MMM-yy"));
            tempHomeworkObj.setSubmissionDate(homeworkJSONObj.get("submission_date").getAsString());
            if(homeworkJSONObj.has("read_status") && !homeworkJSONObj.get("read_status").isJsonNull()) {
                tempHomeworkObj.setStatus(homeworkJSONObj.get("read_status").getAsString());
            }
            else{tempHomeworkObj.setStatus("");}
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            // If "attachments" is missing, the array is null and size() throws, which blanks the
            // whole homework. An empty array gives hasAttachment false and an empty list.
            JsonArray attachmentJSONArr = homeworkJSONObj.getAsJsonArray("attachments");
            if(attachmentJSONArr.size()>0){
                tempHomeworkObj.setHasAttachment(true);
                for (int j=0;j<attachmentJSONArr.size();j++){
                    Attachment tempAttachmentObj = new Attachment();
                    JsonObject attachmentJSONObject = attachmentJSONArr.get(j).getAsJsonObject();
                    // "type" must be present as a key. Only an explicit JSON null is turned into
                    // an empty string.
                    if(!attachmentJSONObject.get("type").isJsonNull()) {
                        tempAttachmentObj.setType(attachmentJSONObject.get("type").getAsString());
                    }else{tempAttachmentObj.setType("");}
                    // Homework attachments are flat with snake_case keys. Message and notice
                    // attachments nest their fields under "attachment" with camelCase keys.
                    tempAttachmentObj.setResourceUrl(attachmentJSONObject.get("url").getAsString());
                    tempAttachmentObj.setCompressedResourceUrl(attachmentJSONObject.get("compressed_url").getAsString());
                    tempAttachmentObj.setUniqueName(attachmentJSONObject.get("unique_name").getAsString());
                    if(attachmentJSONObject.has("mime_type") && !attachmentJSONObject.get("mime_type").isJsonNull()) {
                        tempAttachmentObj.setMimeType(attachmentJSONObject.get("mime_type").getAsString());
                    }else{tempAttachmentObj.setMimeType("");}
                    attachmentList.add(tempAttachmentObj);
                }
            }else{
                tempHomeworkObj.setHasAttachment(false);
            }
            tempHomeworkObj.setAttachments(attachmentList);

            // Fields are filled on a temporary object and copied over only after every step
            // succeeds. A failure part way through therefore returns a fresh blank Homework, never
            // a half-filled one.
            homeworkObj = tempHomeworkObj;
        }catch (Exception e){
            e.printStackTrace();
        }
        return homeworkObj;
    }

    public Notice getNoticeFromReferenceId(String jsonString){
        Notice noticeObj = new Notice();
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonArray noticeJSONArr = jsonElement.getAsJsonObject().getAsJsonArray("noticeList");

            Notice tempNoticeObj = new Notice();
            // Only the first notice is read. An empty "noticeList" makes get(0) throw, and a blank
            // Notice is returned.
            JsonObject noticeJSONObj = noticeJSONArr.get(0).getAsJsonObject();
            tempNoticeObj.setId(noticeJSONObj.get("id").getAsInt());
            if(noticeJSONObj.has("contentStatus") && !noticeJSONObj.get("contentStatus").isJsonNull()) {
                if(noticeJSONObj.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")){
                    tempNoticeObj.setDeletedStatus(true);
                }
            }
            // The server's "title" is stored as the subject and "eventDate" as the date.
            tempNoticeObj.setSubject(noticeJSONObj.get("title").getAsString());
            tempNoticeObj.setDate(noticeJSONObj.get("eventDate").getAsString());
            tempNoticeObj.setContent(noticeJSONObj.get("content").getAsString());
            tempNoticeObj.setLastUpdatedDate(noticeJSONObj.get("lastUpdatedDate").getAsString());
            tempNoticeObj.setAddedByName(noticeJSONObj.get("addedBy").getAsString());
            tempNoticeObj.setUpcoming(noticeJSONObj.get("upcoming").getAsBoolean());
            JsonArray attachmentJSONArr = noticeJSONObj.getAsJsonArray("attachments");
            if(attachmentJSONArr.size()==0)
                tempNoticeObj.setHasAttachment(false);
            else
                tempNoticeObj.setHasAttachment(true);
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            // This loop depends on hasAttachment having been set from the same array just above.
            if(tempNoticeObj.isHasAttachment()) {
                for (int j = 0; j < attachmentJSONArr.size(); j++) {
                    Attachment tempAttachmentObj = new Attachment();
                    tempAttachmentObj.setType(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                    tempAttachmentObj.setResourceUrl(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                    tempAttachmentObj.setCompressedResourceUrl(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                    tempAttachmentObj.setFileName(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                    tempAttachmentObj.setUniqueName(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                    tempAttachmentObj.setMimeType(attachmentJSONArr.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                    attachmentList.add(tempAttachmentObj);
                }
            }
            tempNoticeObj.setAttachments(attachmentList);
            noticeObj = tempNoticeObj;
        }catch (Exception e){
            e.printStackTrace();
        }
        return noticeObj;
    }

    public ArrayList<UpcomingEvents> getUpcomingListV2FromJSON(String jsonString){
        ArrayList<UpcomingEvents> eventsList = new ArrayList<>();
        try {
            JsonElement jsonElement = new JsonParser().parse(jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            JsonArray eventsJSONArray = jsonElement.getAsJsonObject().getAsJsonArray("upcomingEventList");

            // Any entry with a missing or mistyped key stops the loop, and only the earlier events
            // are returned.
            for(int i=0; i<eventsJSONArray.size(); i++){
                UpcomingEvents eventsObj = new UpcomingEvents();

                JsonObject eventJSONObj = eventsJSONArray.get(i).getAsJsonObject();
                // The server's "content" is stored as the event name and "submissionDate" as the
                // date.
                eventsObj.setEventName(eventJSONObj.get("content").getAsString());
                eventsObj.setDate(eventJSONObj.get("submissionDate").getAsString());
                eventsObj.setType(eventJSONObj.get("type").getAsString());
                eventsObj.setId(eventJSONObj.get("id").getAsInt());
                eventsObj.setReferenceId(eventJSONObj.get("referenceId").getAsInt());

                eventsList.add(eventsObj);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return eventsList;
    }

}
