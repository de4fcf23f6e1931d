package com.pelroria.util;

import android.content.Context;
import android.util.Log;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Magazine;
import com.pelroria.entity.SchoolClass;
import com.pelroria.entity.Subject;
import com.pelroria.entity.TimeTable;
import com.pelroria.entity.WeekdayTimeTable;
import com.pelroria.main.HomeworkFragment;
import com.pelroria.service.CommonService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON responses into entity objects, using Gson for some formats and org.json for
 * others. Parse errors are caught and logged here rather than thrown to the caller.
 */
public class JSONUtil {

    /**
     * Parses a response whose "homework" member is an object mapping each group key to an array of
     * homeworks. Each group's homeworks are followed by one divider entry, and groups follow the
     * key order of the JSON object. A failure outside a single homework ends parsing and returns
     * what was built so far. A missing or non-object "homework" yields an empty list.
     */
    public ArrayList<Homework> getGroupedHomeworkList(String json, HomeworkFragment homeworkFragment) {
        ArrayList<Homework> items = new ArrayList<Homework>();
        try {

            JsonElement jelement = new JsonParser().parse(json);

            if (jelement.getAsJsonObject().get("homework").isJsonObject()) {

                JsonObject obj1 = jelement.getAsJsonObject().getAsJsonObject("homework");
                Set<Map.Entry<String, JsonElement>> a = obj1.entrySet();

                for (Map.Entry<String, JsonElement> arr : a) {
                    JsonArray forKeys = arr.getValue().getAsJsonArray();
                    // Taken from the raw array size. When the last homework fails to parse, no
                    // kept item of the group gets showLeftBorder false.
                    int maxKeyLength = forKeys.size();

                    for (int i = 0; i < forKeys.size(); i++) {
                        // A homework missing a required field, or holding null in one, throws here
                        // and is skipped. Its group still gets its divider.
                        try {
                            Homework homework = new Homework();
                            JsonObject homeworkObj = forKeys.get(i).getAsJsonObject();
                            homework.setId(homeworkObj.get("id").getAsInt());

                            // A present but null "time" is not handled here and skips the whole
                            // homework.
                            if (homeworkObj.has("time")) {
                                homework.setTime(homeworkObj.get("time").getAsString());
                            } else {
                                homework.setTime("");
                            }

                            homework.setTitle(homeworkObj.get("title").getAsString());
                            homework.setDescription(homeworkObj.get("description").getAsString());
                            homework.setReference(homeworkObj.get("reference").getAsString());
                            homework.setFrom(homeworkObj.get("from").getAsString());

                            // Only ever sets the flag to true; any other value leaves the Homework
                            // default.
                            if (homeworkObj.has("contentStatus")
                                    && !(homeworkObj.get("contentStatus").isJsonNull())) {
                                if (homeworkObj.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                                    homework.setDeletedStatus(true);
                                }
                            }

                            if (homeworkObj.has("addedById")) {
                                homework.setAddedById(homeworkObj.get("addedById").getAsInt());
                            }

                            homework.setSubject(homeworkObj.get("subject").getAsString());
                            homework.setSubmissionDate(homeworkObj.get("submissionDate").getAsString());
                            homework.setCreatedOn(homeworkObj.get("createdOn").getAsString());

                            if (homeworkObj.has("status")
                                    && !(homeworkObj.get("status").isJsonNull())) {
                                homework.setStatus(homeworkObj.get("status").getAsString());
                            } else {
                                homework.setStatus("");
                            }

                            ArrayList<Attachment> attachmentArray = new ArrayList<Attachment>();
                            JsonArray attachmentJson = new JsonArray();
                            // A missing "attachments" member gives null here, and the size call
                            // then skips the whole homework.
                            attachmentJson = homeworkObj.getAsJsonArray("attachments");

                            if (attachmentJson.size() > 0) {
                                homework.setHasAttachment(true);
                                for (int k = 0; k < attachmentJson.size(); k++) {
                                    Attachment attachment = new Attachment();
                                    if (!attachmentJson.get(k).getAsJsonObject()
                                            .getAsJsonObject("attachment").get("type")
                                            .isJsonNull()) {
                                        attachment.setType(attachmentJson.get(k)
                                                .getAsJsonObject().getAsJsonObject("attachment")
                                                .get("type").getAsString());
                                    } else {
                                        attachment.setType("");
                                    }
                                    attachment.setResourceUrl(attachmentJson.get(k)
                                            .getAsJsonObject().getAsJsonObject("attachment")
                                            .get("url").getAsString());

                                    attachment.setCompressedResourceUrl(attachmentJson.get(k)
                                            .getAsJsonObject().getAsJsonObject("attachment")
                                            .get("compressedUrl").getAsString());

                                    attachment.setUniqueName(attachmentJson.get(k)
                                            .getAsJsonObject().getAsJsonObject("attachment")
                                            .get("uniqueName").getAsString());
                                    if (!attachmentJson.get(k).getAsJsonObject()
                                            .getAsJsonObject("attachment").get("mimeType")
                                            .isJsonNull()) {
                                        attachment.setMimeType(attachmentJson.get(k)
                                                .getAsJsonObject().getAsJsonObject("attachment")
                                                .get("mimeType").getAsString());
                                    } else {
                                        attachment.setMimeType("");
                                    }
                                    attachmentArray.add(attachment);

                                }

                            } else {
                                homework.setHasAttachment(false);
                            }
                            homework.setAttachments(attachmentArray);

                            if (i == 0) {
                                homework.setShowDate(true);
                            } else {
                                homework.setShowDate(false);
                            }

                            if (i == (maxKeyLength - 1)) {
                                homework.setShowLeftBorder(false);
                            } else {
                                homework.setShowLeftBorder(true);
                            }
                            homework.setDivider(false);
                            // Counts only homeworks parsed successfully; divider entries are not
                            // counted.
                            homeworkFragment.currentOffset += 1;

                            items.add(homework);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Added for every group, including one whose array is empty or whose homeworks
                    // all failed, so two dividers can be adjacent.
                    Homework homework = new Homework();
                    homework.setDivider(true);

                    items.add(homework);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;

    }
    /**
     * Returns one page of the flattened homework stream. count runs across all groups, and only
     * homeworks whose running position falls in [currentOffset, offset) are kept. A divider
     * follows a group only when that group's last processed item allows it. homeworkFragment is
     * not read here. If the whole response fails to parse, the items gathered so far are returned.
     */
    public ArrayList<Homework> getNewGroupedHomeworkList(String json, HomeworkFragment homeworkFragment, int offset, int currentOffset) {
        ArrayList<Homework> items = new ArrayList<Homework>();
        boolean addDivider=true;
        int count=0;
        try {

            JSONObject jobject = new JSONObject(json);

            if (jobject.has("data")) {

                JSONObject data = jobject.getJSONObject("data");
                JSONArray groups = data.getJSONArray("homework");

                    for (int m = 0; m < groups.length(); m++)
                    {
                        // Each group is an array whose element at index 1 holds the homework
                        // objects; index 0 is not read.
                        JSONArray homeworks = groups.getJSONArray(m).getJSONArray(1);
                        for (int j = 0; j < homeworks.length(); j++)
                        {
                            Homework homework = new Homework();
                            try {
                                JSONObject homeworkObj = homeworks.getJSONObject(j);

                                homework.setId(homeworkObj.getInt("id"));
                                homework.setTitle(homeworkObj.getString("title"));
                                homework.setDescription(homeworkObj.getString("description"));
                                homework.setReference(homeworkObj.getString("reference"));
                                homework.setFrom(homeworkObj.getString("from"));

                                if (homeworkObj.has("time") && !(homeworkObj.isNull("time"))) {
                                    homework.setTime(homeworkObj.getString("time"));
                                } else {
                                    homework.setTime("");
                                }

                                if (homeworkObj.has("status")
                                        && !(homeworkObj.isNull("status"))) {
                                    if (homeworkObj.getString("status").equalsIgnoreCase("Deleted")) {
                                        homework.setDeletedStatus(true);
                                    }
                                }

                                if (homeworkObj.has("to_details") && !homeworkObj.isNull("to_details")) {
                                    homework.setToDetails(homeworkObj.getString("to_details"));
                                }
                                if (homeworkObj.has("added_by_id")) {
                                    homework.setAddedById(homeworkObj.getInt("added_by_id"));
                                }

                                homework.setSubject(homeworkObj.getString("subject"));
                                CommonService commonService = new CommonService();
                                homework.setCreatedOn(commonService.getFormatedDateTime(homeworkObj.getString("created_on"), "yyyy-MM-dd", "dd-MMM-yy"));
                                if (homeworkObj.has("submission_date") && !homeworkObj.isNull("submission_date")) {
                                    homework.setSubmissionDate(commonService.getFormatedDateTime(homeworkObj.getString("submission_date"), "yyyy-MM-dd", "dd-MMM-yy"));
                                } else {
                                    homework.setSubmissionDate("");
                                }

                                if (homeworkObj.has("read_status") && !(homeworkObj.isNull("read_status"))) {
                                    homework.setStatus(homeworkObj.getString("read_status"));
                                } else {
                                    homework.setStatus("");
                                }

                                ArrayList<Attachment> attachmentArray = new ArrayList<Attachment>();
                                JSONArray attachmentJson = new JSONArray();
                                // A missing "attachments" array throws and skips the homework,
                                // which then takes no window position.
                                attachmentJson = homeworkObj.getJSONArray("attachments");

                                if (attachmentJson.length() > 0) {
                                    homework.setHasAttachment(true);
                                    for (int k = 0; k < attachmentJson.length(); k++) {
                                        Attachment attachment = new Attachment();
                                        JSONObject attachmentObj = attachmentJson.getJSONObject(k);
                                        if (!attachmentObj.isNull("type")) {
                                            attachment.setType(attachmentObj.getString("type"));
                                        } else {
                                            attachment.setType("");
                                        }

                                        attachment.setFileName(attachmentObj.getString("real_name"));
                                        attachment.setResourceUrl(attachmentObj.getString("url"));
                                        attachment.setCompressedResourceUrl(attachmentObj.getString("compressed_url"));
                                        attachment.setUniqueName(attachmentObj.getString("unique_name"));
                                        attachment.setChecksum(attachmentObj.getString("checksum"));

                                        if (attachmentObj.has("mime_type") && !attachmentObj.isNull("mime_type")) {
                                            attachment.setMimeType(attachmentObj.getString("mime_type"));
                                        } else {
                                            attachment.setMimeType("");
                                        }

                                        attachmentArray.add(attachment);

                                    }

                                } else {
                                    homework.setHasAttachment(false);
                                }
                                homework.setAttachments(attachmentArray);

                                // showDate and showLeftBorder follow the position within the
                                // group, not within the page. A page that starts mid-group
                                // therefore begins with an item whose showDate is false.
                                if (j == 0) {
                                    homework.setShowDate(true);
                                } else {
                                    homework.setShowDate(false);
                                }

                                if (j == (homeworks.length() - 1)) {
                                    homework.setShowLeftBorder(false);
                                } else {
                                    homework.setShowLeftBorder(true);
                                }
                                homework.setDivider(false);

                               // only items in the window [currentOffset, offset) are added
                               if (count < offset) {
                                    if (count >= currentOffset) {
                                        items.add(homework);
                                        addDivider=true;
                                    }
                                    else
                                    {
                                        addDivider=false;
                                    }
                                    count++;
                                } else {
                                   addDivider=false;
                                    // This break leaves only the current group. The outer loop
                                    // still runs, but every later group breaks on its first item,
                                    // so nothing more is added once offset is reached.
                                    break;
                                }


                            } catch (Exception e) {
                                Log.e("Exception","Exception in New Homework API Parsing ",e);
                                // A homework that fails to parse is neither counted nor added. If
                                // it was the last one processed, it still lets a divider follow
                                // the group.
                                addDivider=true;
                            }
                        }

                    // addDivider reflects only the last processed item of the group. The isDivider
                    // check stops two dividers in a row, for example after an empty group, which
                    // leaves addDivider unchanged.
                    if (addDivider&&items.size()!=0&&!items.get(items.size()-1).isDivider()) {
                        Homework homework = new Homework();
                        homework.setDivider(true);
                         items.add(homework);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }


    /**
     * context is not read. Each entry needs "id" and "subject". The first bad entry stops parsing,
     * and the subjects read before it are returned.
     */
    public ArrayList<Subject> getSubjectsListFromJson( Context context,String json) {
        ArrayList<Subject> subejctList = new ArrayList<>();
        try {
            JSONObject jobject=new JSONObject(json);
            JSONArray list = jobject.getJSONArray("subjects");
            for(int u=0;u<list.length();u++) {
                Subject subject = new Subject();
                subject.setId(list.getJSONObject(u).getInt("id"));
                subject.setSubjectName(list.getJSONObject(u).getString("subject"));
                subejctList.add(subject);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return subejctList;
    }

    /**
     * The first entry lacking "id" or "className" stops parsing; the classes read before it are
     * returned.
     */
    public ArrayList<ClassSubject> getClassFromSelectedSubjectFromLoginResponse(String json) {
        ArrayList<ClassSubject> classSubjectList = new ArrayList<>();
        try {
            JSONObject jobject=new JSONObject(json);
            JSONArray list = jobject.getJSONArray("classList");

            for(int u=0;u<list.length();u++) {
                ClassSubject classSubject = new ClassSubject();
                classSubject.setClassId(list.getJSONObject(u).getInt("id"));
                classSubject.setClassName(list.getJSONObject(u).getString("className"));
                classSubjectList.add(classSubject);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return classSubjectList;
    }

    /**
     * Entries before the first bad one are returned; a missing "magazine" array gives an empty
     * list.
     */
    public ArrayList<Magazine> getMagazineList(String json) {
        ArrayList<Magazine> magazineList=new ArrayList<>();

        try{
            JSONObject obj=new JSONObject(json);
            JSONArray array=obj.getJSONArray("magazine");
            for(int i=0;i<array.length();i++)
            {
                Magazine magazine=new Magazine();
                magazine.setId(array.getJSONObject(i).getInt("id"));
                magazine.setTitle(array.getJSONObject(i).getString("title"));
                magazine.setStudentName(array.getJSONObject(i).getString("studentName"));
                magazine.setStudentClass(array.getJSONObject(i).getString("studentClass"));
                magazine.setProfilePic(array.getJSONObject(i).getString("profilePic"));
                magazineList.add(magazine);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return magazineList;
    }

    /**
     * Only the first element of the "magazine" array is read. Unlike the list parsers, any failure
     * returns null rather than a partial object, including an empty array or a missing field.
     */
    public Magazine getMagazineDetails(String json) {

        Magazine magazine = new Magazine();

        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("magazine");


                magazine.setId(array.getJSONObject(0).getInt("id"));
                magazine.setTitle(array.getJSONObject(0).getString("title"));
                magazine.setDetails(array.getJSONObject(0).getString("description"));
                magazine.setStudentName(array.getJSONObject(0).getString("studentName"));
                magazine.setStudentClass(array.getJSONObject(0).getString("studentClass"));
                magazine.setAddedBy(array.getJSONObject(0).getString("addedBy"));
                magazine.setType(array.getJSONObject(0).getString("type"));
                magazine.setProfilePic(array.getJSONObject(0).getString("profilePic"));
                magazine.setCompressedProfilePic(array.getJSONObject(0).getString("compressedProfilePic"));
                JSONArray attachmentArray = array.getJSONObject(0).getJSONArray("attachments");
                if (attachmentArray.length() == 0) {
                    magazine.setHasAttachment(false);
                } else {
                    magazine.setHasAttachment(true);

                }
                // The attachment list is always set, and is empty when the array has none.
                ArrayList<Attachment> attachmentJsons = new ArrayList<Attachment>();
                if (magazine.isHasAttachment()) {
                    for (int i = 0; i < attachmentArray.length(); i++) {
                        Attachment attachment = new Attachment();
                        attachment.setType(attachmentArray.getJSONObject(i).getJSONObject("attachment").getString("type"));
                        attachment.setResourceUrl(attachmentArray.getJSONObject(i).getJSONObject("attachment").getString("url"));
                        attachment.setCompressedResourceUrl(attachmentArray.getJSONObject(i).getJSONObject("attachment").getString("compressedUrl"));
                        attachmentJsons.add(attachment);
                    }
                }
                magazine.setAttachments(attachmentJsons);


        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }

        return magazine;
    }

    /**
     * Never returns null. On failure the SchoolClass holds whatever was filled before the
     * exception. A missing or non-object "schoolClass" leaves it with its defaults.
     */
    public SchoolClass getTimetablefromResponse(String json) {
        ArrayList<WeekdayTimeTable> weekdayTimeTables=new ArrayList<>();
        SchoolClass schoolClass= new SchoolClass();
        try{
            JsonElement jelement = new JsonParser().parse(json);

            if (jelement.getAsJsonObject().get("schoolClass").isJsonObject()) {

                JsonObject obj1 = jelement.getAsJsonObject().getAsJsonObject("schoolClass");
                schoolClass.setSchoolClassId(obj1.get("id").getAsInt());
                schoolClass.setSchoolClassName(obj1.get("name").getAsString());

                if (obj1.has("classInCharge")) {

                    // A present but null classInCharge throws here and ends parsing, leaving the
                    // timetable unset.
                    JsonObject classincharge = obj1.getAsJsonObject("classInCharge").getAsJsonObject();
                    schoolClass.setSchoolClassInChargeId(classincharge.get("id").getAsInt());
                    schoolClass.setSchoolClassInChargeMobileNo(classincharge.get("mobileNo").getAsString());
                    schoolClass.setSchoolClassInChargeName(classincharge.get("name").getAsString());
                    schoolClass.setSchoolClassInChargeProfilePic(classincharge.get("profilePicUrl").getAsString());

                }

                if (obj1.has("timeTable")) {

                    Set<Map.Entry<String, JsonElement>> a = obj1.getAsJsonObject()
                            .getAsJsonObject("timeTable").entrySet();
                    // One WeekdayTimeTable per key, in the key order of the JSON object. A day is
                    // kept even if all its entries fail.
                    for (Map.Entry<String, JsonElement> arr : a) {

                        WeekdayTimeTable weekdayTimeTable = new WeekdayTimeTable();
                        weekdayTimeTable.setWeakDay(arr.getKey());
                        weekdayTimeTable.setNeedToshow(true);
                        weekdayTimeTable.setIsClassTimeTable(true);

                        ArrayList<TimeTable> timeTables = new ArrayList<>();
                        JsonArray forKeys = arr.getValue().getAsJsonArray();
                        for (int i = 0; i < forKeys.size(); i++) {
                            try {

                                TimeTable timeTable = new TimeTable();
                                JsonObject tt = forKeys.get(i).getAsJsonObject();

                                // A null id becomes 0. The other fields must be present and
                                // non-null, except substitutionDetails and teachingFaculty, which
                                // must be present but may be null and then become empty strings.
                                if (tt.get("id").isJsonNull()) {
                                    timeTable.setId(0);
                                } else {
                                    timeTable.setId(tt.get("id").getAsInt());
                                }
                                timeTable.setClassName(tt.get("className").getAsString());
                                timeTable.setSubjectName(tt.get("subjectName").getAsString());
                                timeTable.setSchoolClassId(tt.get("classId").getAsInt());
                                timeTable.setNickName(tt.get("subjectNickName").getAsString());
                                boolean subDetails = tt.get("substitutionDetails").isJsonNull();

                                if (!subDetails) {

                                    timeTable.setSubstitutionDetails(tt.get("substitutionDetails").getAsString());
                                } else {
                                    timeTable.setSubstitutionDetails("");
                                }

                                if (!(tt.get("teachingFaculty").isJsonNull())) {
                                    timeTable.setEmployeeName(tt.get("teachingFaculty").getAsString());
                                } else {
                                    timeTable.setEmployeeName("");
                                }

                                timeTable.setSetColor(false);

                                timeTables.add(timeTable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Set inside the loop, so a day with an empty array never has its list
                            // set. The same list object is assigned on each pass.
                            weekdayTimeTable.setTimeTableArrayList(timeTables);
                        }

                        weekdayTimeTables.add(weekdayTimeTable);

                    }

                    schoolClass.setWeekDaytimeTableArrayList(weekdayTimeTables);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schoolClass;
    }


}
