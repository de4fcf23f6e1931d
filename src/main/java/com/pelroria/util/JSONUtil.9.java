package com.pelroria.util;
import android.util.Log;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Employee;
import com.pelroria.entity.ExamSubject;
import com.pelroria.entity.ExternalNotification;
import com.pelroria.entity.Fee;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Location;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Notification;
import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.entity.Student;
import com.pelroria.entity.StudentLeave;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps server JSON into entity objects. Location and bus data use org.json, while notifications
 * and progress cards use Gson. Each method with a try block catches every exception and returns
 * the object built so far, never null. Callers must therefore accept partly filled results. The
 * getNotified and getDiaryFromJson helpers have no catch of their own and throw when a required
 * field is missing.
 */
public class JSONUtil {

    /**
     * Builds a tree of ExamSubject from a progress-card object, recursing into nested objects. For
     * example, {"Math":{"Term1":["80","90"]}} gives one branched "Math" node holding one leaf
     * "Term1" with marks ["80","90"]. A value that is neither an object nor an array still adds an
     * entry, with only its name set. The recursive call has its own catch, so a failure deep
     * inside returns a shorter child list and the outer loop carries on.
     */
    public ArrayList<ExamSubject> getInnerSubjectForProgressCard(JsonObject obj) {
        ArrayList<ExamSubject> examSubjectsList=new ArrayList<ExamSubject>();
        try{
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {

                ExamSubject examSubject= new ExamSubject();
                examSubject.setExamSubjectName(entry.getKey());
                if(obj.get(entry.getKey()).isJsonObject()){
                    examSubject.setBranched(true);
                    examSubject.setExamSubjectsList(getInnerSubjectForProgressCard(obj.getAsJsonObject(entry.getKey())));
                }
                else if(obj.get(entry.getKey()).isJsonArray()){
                    JsonArray list=obj.getAsJsonArray(entry.getKey());
                    examSubject.setBranched(false);
                    ArrayList<String> examSubjectMarkList= new ArrayList<>();
                    for(int i=0;i<list.size();i++) {
                        // Numeric marks come back as their string form. Elements that are not
                        // primitives can throw, which ends this level of the parse through the
                        // catch below.
                        examSubjectMarkList.add(list.get(i).getAsString());
                    }
                    examSubject.setExamSubjectMarkList(examSubjectMarkList);
                }
                examSubjectsList.add(examSubject);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return examSubjectsList;
    }

    /**
     * The "location" value is either an object carrying errorMessage or an array of fixes. If it
     * is an object without errorMessage, getJSONArray throws and the Location comes back empty.
     * The main fields are overwritten on every pass, so the last array element wins.
     */
    public Location getLatestLocationFromJson(String response) {
        Location location =new Location();
        try {
            JSONObject mainobj = new JSONObject(response);
            if(mainobj.get("location") instanceof JSONObject && mainobj.getJSONObject("location").has("errorMessage")){
                location.setErrorMessage(mainobj.getJSONObject("location").getString("errorMessage")) ;
            }else {

                JSONArray location_array = mainobj.getJSONArray("location");
                for (int i = 0; i < location_array.length(); i++) {
                    if(location_array.getJSONObject(i).has("boarding")){
                        // This sets a shared global whenever any element has a "boarding" key,
                        // even a null one. Nothing here ever sets it back.
                        ParentEyeConstant.IS_OLD_BUS_TRACKING = "False";
                    }
                    location.setId(location_array.getJSONObject(i).getInt("id"));
                    location.setLatitude(location_array.getJSONObject(i).getDouble("latitude"));
                    location.setLongitude(location_array.getJSONObject(i).getDouble("longitude"));
                    location.setLastUpdatedTime(location_array.getJSONObject(i).getString("lastUpdatedOn"));
                    location.setAccuracy(location_array.getJSONObject(i).getString("accuracy"));

                    // The isNull check is needed because getInt on a JSON null throws. A boarding
                    // value of 1 fills the entry fields, 0 fills the exit fields, and any other
                    // value, null or a missing key fills neither.
                    if (location_array.getJSONObject(i).has("boarding") && location_array.getJSONObject(i).isNull("boarding") == false) {
                        if (location_array.getJSONObject(i).getInt("boarding") == 1) {
                            location.setEntryId(location_array.getJSONObject(i).getInt("id"));
                            location.setEntryLatitude(location_array.getJSONObject(i).getDouble("latitude"));
                            location.setEntryLongitude(location_array.getJSONObject(i).getDouble("longitude"));
                            location.setEntryLastUpdatedTime(location_array.getJSONObject(i).getString("lastUpdatedOn"));
                            location.setEntryAccuracy(location_array.getJSONObject(i).getString("accuracy"));
                        }
                    }
                    if (location_array.getJSONObject(i).has("boarding") && location_array.getJSONObject(i).isNull("boarding") == false) {
                        if (location_array.getJSONObject(i).getInt("boarding") == 0) {
                            location.setExitId(location_array.getJSONObject(i).getInt("id"));
                            location.setExitLatitude(location_array.getJSONObject(i).getDouble("latitude"));
                            location.setExitLongitude(location_array.getJSONObject(i).getDouble("longitude"));
                            location.setExitLastUpdatedTime(location_array.getJSONObject(i).getString("lastUpdatedOn"));
                            location.setExitAccuracy(location_array.getJSONObject(i).getString("accuracy"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
    /**
     * Like getLatestLocationFromJson, an error object sets only errorMessage. busId takes the
     * busName of the last element.
     */
    public Student getBusDetailsFromJson(String response) {
        Student student = new Student();
        try {
            JSONObject busobj = new JSONObject(response);
            if (busobj.get("location") instanceof JSONObject && busobj.getJSONObject("location").has("errorMessage")) {
                  student.setErrorMessage(busobj.getJSONObject("location").getString("errorMessage"));
            } else {
                JSONArray bus_array = busobj.getJSONArray("location");
                for (int i = 0; i < bus_array.length(); i++) {
                     student.setBusId(bus_array.getJSONObject(i).getString("busName"));
                    if (bus_array.getJSONObject(i).has("boarding") && bus_array.getJSONObject(i).isNull("boarding") == false) {
                        if (bus_array.getJSONObject(i).getInt("boarding") == 1) {
                             student.setBusRegNo(bus_array.getJSONObject(i).getString("reg_no"));
                             student.setContactNo(bus_array.getJSONObject(i).getString("mobile_no"));
                             student.setBusName(bus_array.getJSONObject(i).getString("bus_name"));
                        }
                    }
                    // The getInt call runs only after the null checks because && short-circuits.
                    // hasTwoBus is decided again on every element: any element that is not a drop
                    // (boarding 0) resets it to false. It therefore ends true only when the last
                    // element is a drop in an array of two or more. "Dropping" is set only when
                    // the array holds exactly one element and it is a drop.
                    if (bus_array.getJSONObject(i).has("boarding") && bus_array.getJSONObject(i).isNull("boarding") == false
                            && bus_array.getJSONObject(i).getInt("boarding") == 0) {
                        if (bus_array.length() > 1) {
                            student.setHasTwoBus(true);
                        } else {
                            student.setBusState("Dropping");
                        }
                        student.setExitBusId(bus_array.getJSONObject(i).getString("busName"));
                        student.setExitRegNO(bus_array.getJSONObject(i).getString("reg_no"));
                        student.setExitContactNo(bus_array.getJSONObject(i).getString("mobile_no"));
                        student.setExitBusName(bus_array.getJSONObject(i).getString("bus_name"));
                    } else {
                        student.setHasTwoBus(false);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the error is logged and the partly filled Student is returned.
            Log.e("TransportActivity", "Busdetails", e);
        }
        return student;
    }
    /**
     * Parses a push payload in which everything sits directly under "notificationDetails". "type"
     * is required: without it the catch returns an empty Notification.
     */
    public Notification getNotifiactionFromResponse(String response) {
        Notification notification = new Notification();
        JsonParser parser = new JsonParser();
        try{

            JsonObject jobj = parser.parse(response).getAsJsonObject().getAsJsonObject("notificationDetails");
            String type = jobj.get("type").getAsString();
            // A missing title or from defaults to an empty string. notificationId stays unset when
            // absent.
            if(jobj.has("title") && jobj.get("title")!= null) {
                notification.setSchoolName(jobj.get("title").getAsString());
            }else{notification.setSchoolName("");}

            if(jobj.has("from") && jobj.get("from")!= null) {
                notification.setFrom(jobj.get("from").getAsString());
            }else{notification.setFrom("");}

            if(jobj.has("notificationId") && jobj.get("notificationId")!= null) {
                notification.setNotificationId(jobj.get("notificationId").getAsInt());
            }
            notification.setType(type);
            // "location" is matched case-sensitively, while the other types below use
            // equalsIgnoreCase. Coordinates come from notificationDetails, not from "object".
            if(notification.getType().equals("location")) {
                Location location=new Location();
                location.setLatitude(jobj.get("latitude").getAsDouble());
                location.setLongitude(jobj.get("longitude").getAsDouble());
                location.setLastUpdatedTime(jobj.get("lastUpdatedOn").getAsString());
                location.setAccuracy(jobj.get("accuracy").getAsString());
                notification.setLocation(location);
            }else {
                notification.setUserId(jobj.get("userId").getAsInt());
                // The userRoleId and studentId keys must be present. A missing key makes get
                // return null and the call throws, ending the parse. A JSON null only skips the
                // setter.
                if (!jobj.get("userRoleId").isJsonNull())
                    notification.setUserRoleId(jobj.get("userRoleId").getAsInt());

                if(!jobj.get("studentId").isJsonNull())
                    notification.setStudentId(jobj.get("studentId").getAsInt());


                JsonObject jobject = jobj.getAsJsonObject("object");
                // Each known type stores its payload and copies a text field into the title. An
                // unrecognised type leaves both unset, with no error.
                if(type.equalsIgnoreCase("notice")) {
                    Notice notice = getNotifiedNotice(jobject);
                    notification.setNotice(notice);
                    notification.setTitle(notice.getContent());
                } else if(type.equalsIgnoreCase("diary")) {
                    Diary diary=getDiaryFromJson(jobject);
                    notification.setDiary(diary);
                    notification.setTitle(diary.getContent());
                }else if(type.equalsIgnoreCase("message")) {
                    Message message = getNotifiedMessage(jobject);
                    notification.setMessage(message);
                    notification.setTitle(message.getContent());
                }else if(type.equalsIgnoreCase("homework")) {
                    Homework homework = getNotifiedHomework(jobject);
                    notification.setHomework(homework);
                    notification.setTitle(homework.getDescription());
                }else if(type.equalsIgnoreCase("StudentLeaveRecord")) {
                    StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                    notification.setStudentLeave(studentLeave);
                    notification.setTitle(studentLeave.getReason());
                }else if(type.equalsIgnoreCase("StudentLeaveSubmit")) {
                    StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                    notification.setStudentLeave(studentLeave);
                    notification.setTitle(studentLeave.getReason());
                }else if(type.equalsIgnoreCase("FeeReminder")) {
                    Fee fee = getNotifiedFeePayment(jobject);
                    notification.setFee(fee);
                    notification.setTitle(fee.getMessageToDisplay());
                    // FeeReminder needs a non-null studentId. Here it is read again without the
                    // null check.
                    notification.setStudentId(jobj.get("studentId").getAsInt());
                }
                else if(type.equalsIgnoreCase("EmployeeAttendance")){
                    Employee employee= getNotifiedEmployeeAttendance(jobject);
                    notification.setEmployeeAttendance(employee);
                    notification.setTitle(employee.getNotificationContent());
                }
                else if(type.equalsIgnoreCase("ExternalNotification")){
                    ExternalNotification externalNotification= getExternalNotification(jobject);
                    notification.setExternalNotification(externalNotification);
                    notification.setTitle(externalNotification.getContent());
                }
                else if(type.equalsIgnoreCase("Article")){
                    // Article and Greetings both map to a ParentEyeFeed, with the title taken from
                    // its label.
                    ParentEyeFeed parentEyeFeed= getNotifiedFeed(jobject);
                    notification.setParenteyeFeed(parentEyeFeed);
                    notification.setTitle(parentEyeFeed.getLabel());
                }
                else if(type.equalsIgnoreCase("Greetings")){
                    ParentEyeFeed parentEyeFeed= getNotifiedFeed(jobject);
                    notification.setParenteyeFeed(parentEyeFeed);
                    notification.setTitle(parentEyeFeed.getLabel());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return notification;
    }
    /**
     * This is the wrapped form of the payload: notificationDetails holds "status" and "data". The
     * match on "success" is case-sensitive. Any other status returns a Notification with success
     * false and nothing else set.
     */
    public Notification grabNotificationFromResponse(String response) {
        Notification notification = new Notification();
        JsonParser parser = new JsonParser();
        try {

            JsonObject jobj = parser.parse(response).getAsJsonObject().getAsJsonObject("notificationDetails");
            if(jobj.get("status").getAsString().equals("success")){
                notification.setSuccess(true);
            }
            if (notification.getSuccess()) {
                // type, title, from, userId, userRoleId, studentId and the type payload are read
                // from "data". notificationId is read from notificationDetails itself.
                JsonObject jobject = jobj.getAsJsonObject("data");
                String type = jobject.get("type").getAsString();
                if (jobject.has("title") && jobject.get("title") != null) {
                    notification.setSchoolName(jobject.get("title").getAsString());
                } else {
                    notification.setSchoolName("");
                }

                if (jobject.has("from") && jobject.get("from") != null) {
                    notification.setFrom(jobject.get("from").getAsString());
                } else {
                    notification.setFrom("");
                }

                if (jobj.has("notificationId") && jobj.get("notificationId") != null) {
                    notification.setNotificationId(jobj.get("notificationId").getAsInt());
                }
                notification.setType(type);
                // In the location case the coordinates are read from notificationDetails, not from
                // "data".
                if (notification.getType().equals("location")) {
                    Location location = new Location();
                    location.setLatitude(jobj.get("latitude").getAsDouble());
                    location.setLongitude(jobj.get("longitude").getAsDouble());
                    location.setLastUpdatedTime(jobj.get("lastUpdatedOn").getAsString());
                    location.setAccuracy(jobj.get("accuracy").getAsString());
                    notification.setLocation(location);
                } else {
                    notification.setUserId(jobject.get("userId").getAsInt());
                    if (!jobject.get("userRoleId").isJsonNull()) {
                        notification.setUserRoleId(jobject.get("userRoleId").getAsInt());
                    }
                    if (!jobject.get("studentId").isJsonNull()) {
                        notification.setStudentId(jobject.get("studentId").getAsInt());
                    }
                    if (type.equalsIgnoreCase("notice")) {
                        Notice notice = getNotifiedNotice(jobject);
                        notification.setNotice(notice);
                        notification.setTitle(notice.getContent());
                    } else if (type.equalsIgnoreCase("diary")) {
                        Diary diary = getDiaryFromJson(jobject);
                        notification.setDiary(diary);
                        notification.setTitle(diary.getContent());
                    } else if (type.equalsIgnoreCase("message")) {
                        Message message = getNotifiedMessage(jobject);
                        notification.setMessage(message);
                        notification.setTitle(message.getContent());
                    } else if (type.equalsIgnoreCase("homework")) {
                        Homework homework = getNotifiedHomework(jobject);
                        notification.setHomework(homework);
                        notification.setTitle(homework.getDescription());
                    } else if (type.equalsIgnoreCase("StudentLeaveRecord")) {
                        StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                        notification.setStudentLeave(studentLeave);
                        notification.setTitle(studentLeave.getReason());
                    } else if (type.equalsIgnoreCase("StudentLeaveSubmit")) {
                        StudentLeave studentLeave = getNotifiedStudentLeaveRecord(jobject);
                        notification.setStudentLeave(studentLeave);
                        notification.setTitle(studentLeave.getReason());
                    } else if (type.equalsIgnoreCase("FeeReminder")) {
                        Fee fee = getNotifiedFeePayment(jobject);
                        notification.setFee(fee);
                        notification.setTitle(fee.getMessageToDisplay());
                        // For FeeReminder, studentId is read from notificationDetails, so it must
                        // be present and non-null there even when "data" also carries one.
                        notification.setStudentId(jobj.get("studentId").getAsInt());
                    } else if (type.equalsIgnoreCase("EmployeeAttendance")) {
                        Employee employee = getNotifiedEmployeeAttendance(jobject);
                        notification.setEmployeeAttendance(employee);
                        notification.setTitle(employee.getNotificationContent());
                    } else if (type.equalsIgnoreCase("ExternalNotification")) {
                        ExternalNotification externalNotification = getExternalNotification(jobject);
                        notification.setExternalNotification(externalNotification);
                        notification.setTitle(externalNotification.getContent());
                    } else if (type.equalsIgnoreCase("Article")) {
                        ParentEyeFeed parentEyeFeed = getNotifiedFeed(jobject);
                        notification.setParenteyeFeed(parentEyeFeed);
                        notification.setTitle(parentEyeFeed.getLabel());
                    } else if (type.equalsIgnoreCase("Greetings")) {
                        ParentEyeFeed parentEyeFeed = getNotifiedFeed(jobject);
                        notification.setParenteyeFeed(parentEyeFeed);
                        notification.setTitle(parentEyeFeed.getLabel());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Only "content" is used, and it is required.
     */
    private Fee getNotifiedFeePayment(JsonObject jsonObject){
        Fee fee=new Fee();
        fee.setMessageToDisplay(jsonObject.get("content").getAsString());
        return fee;
    }

    /**
     * Only "content" is used, and it is required.
     */
    private Employee getNotifiedEmployeeAttendance(JsonObject jsonObject){
        Employee employee=new Employee();
        employee.setNotificationContent(jsonObject.get("content").getAsString());
        return employee;
    }

    /**
     * id, title, description, reference, from, subject, createdOn, submissionDate and status are
     * required. A missing one throws to the caller.
     */
    public Homework getNotifiedHomework(JsonObject jsonObject) {
        Homework homework =new Homework();
        homework.setId(jsonObject.get("id").getAsInt());
        homework.setTitle(jsonObject.get("title").getAsString());
        homework.setDescription(jsonObject.get("description").getAsString());
        homework.setReference(jsonObject.get("reference").getAsString());
        homework.setFrom(jsonObject.get("from").getAsString());

        // A contentStatus of "Deleted" in any letter case marks the homework deleted. Any other
        // value, null or a missing key leaves the flag at its default.
        if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull()) {
            if (jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                homework.setDeletedStatus(true);
            }
        }
        homework.setSubject(jsonObject.get("subject").getAsString());
        homework.setCreatedOn(jsonObject.get("createdOn").getAsString());
        homework.setSubmissionDate(jsonObject.get("submissionDate").getAsString());
        homework.setStatus(jsonObject.get("status").getAsString());
        // Any JSON array for "attachments", even an empty one, sets hasAttachment true; an empty
        // array gives an empty list. A non-array value sets it false.
        if (jsonObject.get("attachments").isJsonArray() && !jsonObject.get("attachments").isJsonNull()) {
            homework.setHasAttachment(true);

            ArrayList<Attachment> attachment = new ArrayList<>();
            JsonArray jsonArray = jsonObject.get("attachments").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                Attachment attachment1=new Attachment();
                jsonArray.get(i).getAsJsonObject();
                // Every attachment element must be an object with type, url, compressedUrl,
                // uniqueName, mimeType and checksum.
                attachment1.setType(jsonArray.get(i).getAsJsonObject().get("type").getAsString());
                attachment1.setResourceUrl(jsonArray.get(i).getAsJsonObject().get("url").getAsString());
                attachment1.setCompressedResourceUrl(jsonArray.get(i).getAsJsonObject().get("compressedUrl").getAsString());
                attachment1.setUniqueName(jsonArray.get(i).getAsJsonObject().get("uniqueName").getAsString());
                attachment1.setMimeType(jsonArray.get(i).getAsJsonObject().get("mimeType").getAsString());
                attachment1.setMimeType(jsonArray.get(i).getAsJsonObject().get("checksum").getAsString());
                attachment.add(attachment1);
            }

           homework.setAttachments(attachment);
        } else {
            homework.setHasAttachment(false);
        }

        return homework;
    }

/**
 * date, reason and leaveStatus are required. The class id is set only when schoolClassId is
 * present.
 */
public StudentLeave getNotifiedStudentLeaveRecord(JsonObject jsonObject){
         StudentLeave studentLeave =new StudentLeave();
         studentLeave.setDate(jsonObject.get("date").getAsString());
         studentLeave.setReason(jsonObject.get("reason").getAsString());
         studentLeave.setLeaveStatus(jsonObject.get("leaveStatus").getAsString());
         if(jsonObject.has("schoolClassId"))
              studentLeave.setClassId(jsonObject.get("schoolClassId").getAsInt());

        return studentLeave;
}

  /**
   * id, subject, content, from, recipientDetails and studentDiaryId are required. contentStatus
   * follows the same "Deleted" rule as homework.
   */
  public Diary getDiaryFromJson(JsonObject jsonObject) {
      Diary diary=new Diary();
      ArrayList<Attachment> attachmentList;
      diary.setId(jsonObject.get("id").getAsInt());
      diary.setSubject(jsonObject.get("subject").getAsString());
      diary.setContent(jsonObject.get("content").getAsString());
      diary.setFromInfo(jsonObject.get("from").getAsString());
      if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull()) {
          if (jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
              diary.setDeletedStatus(true);
          }
      }
      diary.setRecipientDetails(jsonObject.get("recipientDetails").getAsString());
      diary.setStudentDiaryId(jsonObject.get("studentDiaryId").getAsInt());
      // The attachment list is set only when "attachments" is present. Without the key, the Diary
      // keeps its default list.
      if(jsonObject.has("attachments") && !jsonObject.get("attachments").getAsJsonArray().isJsonNull()) {
          attachmentList=new ArrayList<>();
          JsonArray jsonArray=jsonObject.get("attachments").getAsJsonArray();
          for (int i=0;i<jsonArray.size();i++) {
              Attachment attachment =new Attachment();
              // Each attachment requires id, type, url, checksum, compressedUrl, uniqueName and
              // mimeType.
              attachment.setId(jsonArray.get(i).getAsJsonObject().get("id").getAsInt());
              attachment.setType(jsonArray.get(i).getAsJsonObject().get("type").getAsString());
              attachment.setResourceUrl(jsonArray.get(i).getAsJsonObject().get("url").getAsString());
              attachment.setResourceUrl(jsonArray.get(i).getAsJsonObject().get("checksum").getAsString());
              attachment.setCompressedResourceUrl(jsonArray.get(i).getAsJsonObject().get("compressedUrl").getAsString());
              // fileSize is optional and stays at the Attachment default when absent.
              if (jsonArray.get(i).getAsJsonObject().has("fileSize") ) {
                  attachment.setFileSize(jsonArray.get(i).getAsJsonObject().get("fileSize").getAsInt());
              }
              attachment.setUniqueName(jsonArray.get(i).getAsJsonObject().get("uniqueName").getAsString());
              attachment.setMimeType(jsonArray.get(i).getAsJsonObject().get("mimeType").getAsString());
              attachmentList.add(attachment);
          }
          diary.setAttachmentList(attachmentList);
      }
      return diary;
        
    }


}
