package com.pelroria.util;

import android.util.Log;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Employee;
import com.pelroria.entity.Exam;
import com.pelroria.entity.ExamMarkList;
import com.pelroria.entity.ExamSubject;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Notice;
import com.pelroria.entity.SchoolClass;
import com.pelroria.entity.Student;
import com.pelroria.entity.TimeTable;
import com.pelroria.entity.TimeTableActivities;
import com.pelroria.entity.UpcomingEvents;
import com.pelroria.entity.WeekdayTimeTable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

// Converts JSON strings into entity lists and objects.
public class JSONUtil {

    /**
     * Every method here catches all exceptions and returns what it built so far. The result is
     * never null, but a failure part way through leaves a partly filled list or object. This
     * method reads "employeeList" with camelCase keys.
     */
    public ArrayList<Employee> getEmloyeeListfromJson(String resonse) {
        JSONObject jsonObject = null;
        ArrayList<Employee> employeeArrayList = new ArrayList<Employee>();

        try {
            jsonObject = new JSONObject(resonse);
            JSONArray jsonArray = jsonObject.getJSONArray("employeeList");
            for (int i = 0; i < jsonArray.length(); i++) {
                Employee employee = new Employee();
                employee.setId(jsonArray.getJSONObject(i).getInt("id"));
                employee.setName(jsonArray.getJSONObject(i).getString("name"));
                employee.setDesignation(jsonArray.getJSONObject(i).getString("designation"));
                employee.setClassInCharge(jsonArray.getJSONObject(i).getString("classInCharge"));
                employee.setMobileNo(jsonArray.getJSONObject(i).getString("mobileNo"));
                employee.setProfilePic(jsonArray.getJSONObject(i).getString("profilePicUrl"));
                // substituted is optional and defaults to false when absent.
                if (jsonArray.getJSONObject(i).has("substituted")) {
                    employee.setShiftedSuccess(jsonArray.getJSONObject(i).getBoolean("substituted"));
                } else {
                    employee.setShiftedSuccess(false);
                }

                if (jsonArray.getJSONObject(i).has("freeHour")) {
                    // freeHour must arrive as a JSON string; a numeric value makes this cast
                    // throw, which ends parsing, so only the employees read before this one are
                    // returned.
                    employee.setNoOfFreeHours((String) jsonArray.getJSONObject(i).get("freeHour"));
                } else {
                    employee.setNoOfFreeHours("");
                }
                employeeArrayList.add(employee);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return employeeArrayList;
    }

    public ArrayList<Employee> getEmployeeListfromJson(String resonse) {
        JSONObject jsonObject = null;
        ArrayList<Employee> employeeArrayList = new ArrayList<Employee>();

        try {
            jsonObject = new JSONObject(resonse);
            // This variant reads the "message" array with snake_case keys. Every field is
            // required, so one missing key drops that employee and all later ones.
            JSONArray jsonArray = jsonObject.getJSONArray("message");
            for (int i = 0; i < jsonArray.length(); i++) {
                Employee employee = new Employee();
                employee.setId(jsonArray.getJSONObject(i).getInt("id"));
                employee.setName(jsonArray.getJSONObject(i).getString("name"));
                employee.setDesignation(jsonArray.getJSONObject(i).getString("designation"));

                employee.setEmail(jsonArray.getJSONObject(i).getString("email"));
                employee.setMobileNo(jsonArray.getJSONObject(i).getString("mobile_no"));
                employee.setProfilePic(jsonArray.getJSONObject(i).getString("profile_pic"));
                employee.setEmployeeType(jsonArray.getJSONObject(i).getString("employee_type"));

                employeeArrayList.add(employee);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return employeeArrayList;
    }


    public ArrayList<ClassSubject> getClassSubjectListfromJson(String resonse) {
        JSONObject jsonObject = null;
        ArrayList<ClassSubject> classSubjectArrayList = new ArrayList<ClassSubject>();
        try {
            jsonObject = new JSONObject(resonse);
            JSONArray jsonArray = jsonObject.getJSONArray("schoolClass");

            for (int i = 0; i < jsonArray.length(); i++) {
                ClassSubject classSubject = new ClassSubject();
                // Both fields are optional; an entry missing them is still added with the entity's
                // defaults.
                if (jsonArray.getJSONObject(i).has("id")) {
                    classSubject.setClassId(jsonArray.getJSONObject(i).getInt("id"));
                }

                if (jsonArray.getJSONObject(i).has("className")) {
                    classSubject.setClassName(jsonArray.getJSONObject(i).getString("className"));
                }

                classSubjectArrayList.add(classSubject);
            }

        } catch (Exception e) {
            Log.e("exp", e.getMessage());
            e.printStackTrace();
        }
        Log.i("sizeOFClass", String.valueOf(classSubjectArrayList.size()));
        return classSubjectArrayList;
    }

    public ArrayList<SchoolClass> getSchoolClassListfromJson(String response) {
        JSONObject jsonObject = null;
        ArrayList<SchoolClass> schoolClassArrayList = new ArrayList<SchoolClass>();
        try {
            jsonObject = new JSONObject(response);
            // The list sits at data.user.class_subject_list; a missing level throws and yields an
            // empty list.
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("user").getJSONArray("class_subject_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                SchoolClass classSubject = new SchoolClass();

                classSubject.setSchoolClassId(jsonArray.getJSONObject(i).getInt("school_class_id"));
                classSubject.setSchoolClassName(jsonArray.getJSONObject(i).getString("class_name"));

                schoolClassArrayList.add(classSubject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return schoolClassArrayList;
    }

    public TimeTableActivities getTimeTableActivities(String response) {
        TimeTableActivities timeTableActivities = new TimeTableActivities();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            JSONObject jsonObject2 = jsonObject.getJSONObject("schoolClass");
            timeTableActivities.setTotalNoOfStudent(jsonObject2.getString("totalNoOfStudent"));
            timeTableActivities.setNoOfAbsent(jsonObject2.getString("noOfAbsent"));
            timeTableActivities.setSchoolClassId(jsonObject2.getInt("schoolClassId"));
            // getJSONArray throws when "activities" is absent, so the class totals set above are
            // kept but the activities list stays unset.
            if (jsonObject2.getJSONArray("activities") != null && jsonObject2.getJSONArray("activities").length() != 0) {
                // The whole response string is passed, not the "activities" array, because
                // getActivitiesListFromJSON parses it again from the root and walks
                // schoolClass.activities itself.
                timeTableActivities.setActivitiesList(getActivitiesListFromJSON(response));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeTableActivities;
    }

    public ArrayList<UpcomingEvents> getActivitiesListFromJSON(String respone) {
        ArrayList<UpcomingEvents> upcomingEventsArrayList = new ArrayList<UpcomingEvents>();
        JsonArray jsonArray = null;

        try {
            JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(respone);
            JSONObject jsonObject = new JSONObject(respone);
            jsonArray = tradeElement.getAsJsonObject().getAsJsonObject("schoolClass").getAsJsonArray("activities");

            for (int i = 0; i < jsonArray.size(); i++) {
                UpcomingEvents upcomingEvents = new UpcomingEvents();
                JsonObject jsonObject1 = jsonArray.get(i).getAsJsonObject();
                // content, submissionDate and type are required on every activity; a missing one
                // throws and stops the list at the previous activity.
                upcomingEvents.setEventName(jsonObject1.get("content").getAsString());
                upcomingEvents.setDate(jsonObject1.get("submissionDate").getAsString());
                upcomingEvents.setType(jsonObject1.get("type").getAsString());

                // Type matching is case-sensitive. Activities of any other type are still added,
                // carrying only name, date and type.
                if (upcomingEvents.getType().equals("Notice")) {
                    int num = jsonArray.size();
                    Notice notice = new Notice();
                    notice.setId(jsonObject1.getAsJsonObject("object").get("id").getAsInt());
                    notice.setContent(jsonObject1.getAsJsonObject("object").get("content").getAsString());
                    // contentStatus may be absent or JSON null; either way the deleted flag is
                    // left at its default, and "deleted" matches in any case.
                    if (jsonObject1.getAsJsonObject("object").has("contentStatus") && !jsonObject1.getAsJsonObject("object").get("contentStatus").isJsonNull()) {
                        if (jsonObject1.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                            notice.setDeletedStatus(true);
                        }
                    }
                    notice.setFrom(jsonObject1.getAsJsonObject("object").get("addedBy").getAsString());
                    notice.setSubject(jsonObject1.getAsJsonObject("object").get("title").getAsString());
                    notice.setUpcoming(jsonObject1.getAsJsonObject("object").get("upcoming").getAsBoolean());
                    notice.setDate(jsonObject1.getAsJsonObject("object").get("eventDate").getAsString());
                    notice.setLastUpdatedOn(jsonObject1.getAsJsonObject("object").get("lastUpdatedDate").getAsString());
                    JsonArray jsonArray1 = jsonObject1.getAsJsonObject("object").getAsJsonArray("attachments");
                    // The attachments array is required; when it is absent, size() is called on
                    // null, which throws and ends the activity list at this entry.
                    if (jsonArray1.size() == 0) {
                        notice.setHasAttachment(false);
                    } else {
                        notice.setHasAttachment(true);
                    }
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    if (notice.isHasAttachment()) {
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            Attachment attachment = new Attachment();
                            // Notice attachments read only type and url, while homework also needs
                            // compressedUrl, uniqueName and mimeType, and diary needs uniqueName
                            // and mimeType.
                            attachment.setType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                            attachment.setResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                            attachments.add(attachment);
                        }
                    }
                    notice.setAttachments(attachments);
                    upcomingEvents.setNotice(notice);
                }

                if (upcomingEvents.getType().equals("Homework")) {
                    Homework homework = new Homework();
                    homework.setId(jsonObject1.getAsJsonObject("object").get("id").getAsInt());
                    homework.setTitle(jsonObject1.getAsJsonObject("object").get("title").getAsString());
                    homework.setDescription(jsonObject1.getAsJsonObject("object").get("description").getAsString());
                    homework.setReference(jsonObject1.getAsJsonObject("object").get("reference").getAsString());
                    homework.setFrom(jsonObject1.getAsJsonObject("object").get("from").getAsString());
                    homework.setSubject(jsonObject1.getAsJsonObject("object").get("subject").getAsString());
                    if (jsonObject1.getAsJsonObject("object").has("contentStatus") && !jsonObject1.getAsJsonObject("object").get("contentStatus").isJsonNull()) {
                        if (jsonObject1.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                            homework.setDeletedStatus(true);
                        }
                    }
                    homework.setSubmissionDate(jsonObject1.getAsJsonObject("object").get("submissionDate").getAsString());
                    homework.setCreatedOn(jsonObject1.getAsJsonObject("object").get("createdOn").getAsString());
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    JsonArray jsonArray1 = new JsonArray();
                    // Gson returns null for an absent key, so without "attachments" the size check
                    // below throws and the homework is not added.
                    jsonArray1 = jsonObject1.getAsJsonObject("object").getAsJsonArray("attachments");
                    if (jsonArray1.size() > 0) {
                        homework.setHasAttachment(true);
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            Attachment attachment = new Attachment();
                            attachment.setType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                            attachment.setResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                            attachment.setCompressedResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                            attachment.setUniqueName(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                            attachment.setMimeType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                            attachments.add(attachment);
                        }
                    } else
                        homework.setHasAttachment(false);
                    homework.setAttachments(attachments);
                    upcomingEvents.setHomework(homework);
                }

                if (upcomingEvents.getType().equals("Diary")) {
                    Diary diary = new Diary();
                    diary.setId(jsonObject1.getAsJsonObject("object").get("id").getAsInt());
                    diary.setContent(jsonObject1.getAsJsonObject("object").get("content").getAsString());
                    diary.setSubject(jsonObject1.getAsJsonObject("object").get("subject").getAsString());
                    diary.setFromInfo(jsonObject1.getAsJsonObject("object").get("from").getAsString());
                    if (jsonObject1.getAsJsonObject("object").has("contentStatus") && !jsonObject1.getAsJsonObject("object").get("contentStatus").isJsonNull()) {
                        if (jsonObject1.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                            diary.setDeletedStatus(true);
                        }
                    }
                    JsonArray jsonArray1 = jsonObject1.getAsJsonObject("object").getAsJsonArray("attachments");
                    if (jsonArray1.size() != 0) {
                        diary.setHasAttachment(true);
                    } else {
                        diary.setHasAttachment(false);
                    }
                    // The diary's student diary id comes from the outer activity entry, while the
                    // diary id above comes from the nested "object"; the two ids are read from
                    // different levels.
                    diary.setStudentDiaryId(jsonObject1.get("id").getAsInt());
                    ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
                    if (diary.isHasAttachment()) {
                        for (int j = 0; j < jsonArray1.size(); j++) {
                            Attachment attachment = new Attachment();
                            attachment.setType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                            attachment.setResourceUrl(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                            // fileSize is the only optional attachment field; any other missing
                            // key ends parsing of the activity list.
                            if (jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").has("fileSize")) {
                                attachment.setFileSize(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
                            }
                            attachment.setUniqueName(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                            attachment.setMimeType(jsonArray1.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                            attachmentList.add(attachment);
                        }
                    }
                    diary.setAttachmentList(attachmentList);
                    upcomingEvents.setDiary(diary);
                }
                upcomingEventsArrayList.add(upcomingEvents);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upcomingEventsArrayList;
    }


    public ArrayList<Exam> getExamListFromJSON(String response) {
        ArrayList<Exam> examArrayList = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);

            JSONArray jsonArray = jsonObject.getJSONArray("examList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Exam exam = new Exam();
                exam.setId(jsonObject1.getInt("id"));
                exam.setName(jsonObject1.getString("name"));
                examArrayList.add(exam);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return examArrayList;
    }

    public ArrayList<ExamSubject> getExamSubjectListForMarkEntry(String response) {
        ArrayList<ExamSubject> examSubjectArrayList = new ArrayList<ExamSubject>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);

            // Subjects and students both come from the same "studentExamList" object, so one
            // response feeds both mark entry methods.
            JSONArray jsonArray = jsonObject.getJSONObject("studentExamList").getJSONArray("subjectList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                ExamSubject examSubject = new ExamSubject();
                if (jsonObject1.has("examSubjectId")) {
                    examSubject.setId(jsonObject1.getInt("examSubjectId"));
                }
                if (jsonObject1.has("subjectName")) {
                    examSubject.setExamSubjectName(jsonObject1.getString("subjectName"));
                }

                if (jsonObject1.has("subjectId")) {
                    examSubject.setSubjectId(jsonObject1.getInt("subjectId"));
                }
                if (jsonObject1.has("maxMark")) {
                    examSubject.setMaxMark(jsonObject1.getInt("maxMark"));
                }
                // A subject that already has a positive max mark is shown selected and locked. One
                // without maxMark keeps the entity's default and is left editable.
                if (examSubject.getMaxMark() > 0) {
                    examSubject.setSelected(true);
                    examSubject.setDisabled(true);
                }


                examSubjectArrayList.add(examSubject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return examSubjectArrayList;
    }

    public ArrayList<Student> getStudentListForMarkEntry(String response) {
        ArrayList<Student> studentArrayList = new ArrayList<Student>();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONObject("studentExamList").getJSONArray("studentList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Student student = new Student();
                if (jsonObject1.has("studentId")) {
                    student.setId(jsonObject1.getInt("studentId"));

                }
                if (jsonObject1.has("studentName")) {
                    student.setName(jsonObject1.getString("studentName"));
                }
                if (jsonObject1.has("examSubjectId")) {
                    student.setExamSubjectId(jsonObject1.getInt("examSubjectId"));
                }

                if (jsonObject1.has("subjectName")) {
                    student.setSubjectName(jsonObject1.getString("subjectName"));
                }
                if (jsonObject1.has("maxMark")) {
                    student.setMaxMark(jsonObject1.getInt("maxMark"));
                }
                if (jsonObject1.has("subjectId")) {
                    student.setSubjectId(jsonObject1.getInt("subjectId"));
                }
                if (jsonObject1.has("mark")) {
                    // Concatenating with "" turns a numeric or string mark into text; a JSON null
                    // becomes the text "null", not an empty string.
                    student.setMark(jsonObject1.get("mark") + "");
                }


                studentArrayList.add(student);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studentArrayList;
    }

    public String getMaxMark(String response) {
        String maxMark = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("studentExamList").has("maxMark")) {
                // Like the mark field, maxMark is turned into text whatever its JSON type, and it
                // stays "" when the key or the response is missing.
                maxMark = jsonObject.getJSONObject("studentExamList").get("maxMark") + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxMark;
    }

    public Student getStudentFromJSONForMarkEntry(String response) {
        Student student = new Student();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
            // Only the id is guarded; name and offset are read without a check, so a missing
            // studentDetails throws there and the student keeps its default fields.
            if (jsonObject.getJSONObject("studentExamList").has("studentDetails")) {

                student.setId(jsonObject.getJSONObject("studentExamList").getJSONObject("studentDetails").getInt("id"));
            }
            student.setName(jsonObject.getJSONObject("studentExamList").getJSONObject("studentDetails").getString("name"));
            student.setOffset(jsonObject.getJSONObject("studentExamList").getJSONObject("studentDetails").getInt("offset"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return student;
    }

    public ArrayList<WeekdayTimeTable> getTeacherWeektimeTable(String response) {
        ArrayList<WeekdayTimeTable> weekdayTimetableArrayList = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(response);

            // When "timeTable" is not an object, for example an array or null, the result is an
            // empty list rather than an error.
            if (tradeElement.getAsJsonObject().get("timeTable").isJsonObject()) {
                Set<Map.Entry<String, JsonElement>> entries = tradeElement.getAsJsonObject().getAsJsonObject("timeTable").entrySet();

                // Weekdays come out in the order the server lists them, because Gson's JsonObject
                // keeps insertion order.
                for (Map.Entry<String, JsonElement> entry : entries) {
                    WeekdayTimeTable weekdayTimetable = new WeekdayTimeTable();
                    weekdayTimetable.setWeakDay(entry.getKey());
                    weekdayTimetable.setNeedToshow(true);
                    weekdayTimetable.setIsClassTimeTable(false);
                    ArrayList<TimeTable> timeTableArrayList = new ArrayList<TimeTable>();
                    JsonArray jsonArray = entry.getValue().getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        TimeTable timeTable = new TimeTable();
                        // This inner try drops only the period that fails, so one bad entry does
                        // not remove the rest of the weekday or the other weekdays.
                        try {

                            JsonObject jsonObject1 = jsonArray.get(i).getAsJsonObject();
                            // A JSON null id is stored as 0, so a 0 id here means the slot came
                            // without an id.
                            if (jsonObject1.get("id").isJsonNull()) {
                                timeTable.setId(0);
                            } else timeTable.setId(jsonObject1.get("id").getAsInt());
                            String temString = jsonObject1.get("classId").getAsString();
                            // An empty classId leaves the class id unset; a non-numeric value
                            // throws and drops this period only.
                            if (!temString.equals(""))
                                timeTable.setSchoolClassId(Integer.parseInt(temString));

                            if (!jsonObject1.get("substitutionDetails").isJsonNull()) {
                                timeTable.setSubstitutionDetails(jsonObject1.get("substitutionDetails").getAsString());
                            } else timeTable.setSubstitutionDetails("");
                            timeTable.setSetColor(false);
                            timeTable.setNickName(jsonObject1.get("subjectNickName").getAsString());

                            timeTable.setClassName(jsonObject1.get("className").getAsString());
                            timeTable.setSubjectName(jsonObject1.get("subjectName").getAsString());

                            timeTableArrayList.add(timeTable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list is attached inside the period loop, so a weekday whose array is
                        // empty never gets its list set, though the weekday is still added.
                        weekdayTimetable.setTimeTableArrayList(timeTableArrayList);
                    }

                    weekdayTimetableArrayList.add(weekdayTimetable);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return weekdayTimetableArrayList;
    }

    public ExamMarkList getStudentProgressCard(String response) {

        ExamMarkList examMarkList = new ExamMarkList();
        ArrayList<ExamSubject> examSubjectsList = new ArrayList<>();

        try {
            JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(response);
            JsonObject jsonObject1 = tradeElement.getAsJsonObject().getAsJsonObject("progressCard");
            JsonArray jsonArray = jsonObject1.getAsJsonArray("headers");
            ArrayList<String> examNames = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                // Headers become the exam names; each header must be a JSON primitive or
                // getAsString throws and the whole card comes back empty.
                examNames.add(jsonArray.get(i).getAsString());
            }
            JsonObject jsonObject2 = jsonObject1.getAsJsonObject("markList");


            for (Map.Entry<String, JsonElement> entry : jsonObject2.entrySet()) {
                ExamSubject examSubject = new ExamSubject();
                examSubject.setExamSubjectName(entry.getKey());
                // A markList value that is an object is a subject with sub-subjects, and an array
                // holds its marks. Any other value type still adds the subject, with only its name
                // set.
                if (jsonObject2.get(entry.getKey()).isJsonObject()) {
                    examSubject.setBranched(true);
                    JsonObject jsonObject3 = jsonObject2.getAsJsonObject(entry.getKey());
                    ArrayList<ExamSubject> examsubjectList = new ArrayList<>();
                    // Nested subjects are parsed recursively from the inner object; the branched
                    // flag tells readers to use that list instead of a mark list.
                    examSubject.setExamSubjectsList(getInnerSubjectForProgressCard(jsonObject3));

                } else if (jsonObject2.get(entry.getKey()).isJsonArray()) {
                    JsonArray jsonArray1 = jsonObject2.getAsJsonArray(entry.getKey());
                    examSubject.setBranched(false);
                    ArrayList<String> examSubjectMarkList = new ArrayList<>();
                    for (int i = 0; i < jsonArray1.size(); i++) {
                        // Marks are kept as strings, so numeric and text marks are stored the same
                        // way.
                        examSubjectMarkList.add(jsonArray1.get(i).getAsString());
                    }
                    examSubject.setExamSubjectMarkList(examSubjectMarkList);
                }


                examSubjectsList.add(examSubject);
            }
            examMarkList.setExamSubjectsList(examSubjectsList);
            examMarkList.setExamNames(examNames);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return examMarkList;

    }
}
