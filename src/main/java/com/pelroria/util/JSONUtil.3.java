package com.pelroria.util;
import android.util.Log;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Employee;
import com.pelroria.entity.Group;
import com.pelroria.entity.StudentLeave;
import com.pelroria.main.EmployeeDiaryFragment;
import com.pelroria.main.StudentDiaryFragment;
import com.pelroria.room.EmployeeDiaryWithAttachment;
import com.pelroria.room.StudentDiaryWithAttachment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts diary, recipient, usage and leave data from server JSON or stored rows into flat lists
 * for display. Every method catches its own exceptions and returns whatever it had built, never
 * null.
 */
public class JSONUtil {

    /**
     * Expects a root object whose clickedOn member maps each date key to an array of entries.
     * These are flattened into one list in which every date group ends with a divider item. A
     * failure outside the per-entry try returns whatever was built up to that point.
     */
    public ArrayList<Diary> getGroupedDiaryList(String string, StudentDiaryFragment studentDiaryFragment, EmployeeDiaryFragment employeeDiaryFragment, String clickedOn) {
        ArrayList<Diary> groupDiariesList = new ArrayList<>();
        JsonArray jsonArray;
        try {
            JsonElement jsonElement = new JsonParser().parse(string);
            // A missing clickedOn key makes get() return null and throws into the outer catch, so
            // the result is empty. A value that is not an object also yields an empty list.
            if (jsonElement.getAsJsonObject().get(clickedOn).isJsonObject()) {
                Set<Map.Entry<String, JsonElement>> entrySet = jsonElement.getAsJsonObject().getAsJsonObject(clickedOn).entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    jsonArray = entry.getValue().getAsJsonArray();
                    int size = jsonArray.size();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        Diary diaryAdapter = new Diary();
                        // A malformed entry is logged and skipped; the rest of the list is still parsed
                        try {
                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            // Only "diary" entries get their fields filled. For any other key,
                            // each item carries just its date and the layout flags.
                            if (clickedOn.equals("diary")) {
                                diaryAdapter.setId(jsonObject.get("id").getAsInt());
                                if (jsonObject.has("contentStatus") &&
                                        !jsonObject.get("contentStatus").isJsonNull() && jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
                                    diaryAdapter.setDeletedStatus(true);
                                }
                                diaryAdapter.setContent(jsonObject.get("content").getAsString());
                                // An absent time becomes an empty string rather than being left
                                // unset.
                                if (jsonObject.has("time")) {
                                    diaryAdapter.setTime(jsonObject.get("time").getAsString());
                                } else {
                                    diaryAdapter.setTime("");
                                }
                                diaryAdapter.setSubject(jsonObject.get("subject").getAsString());
                                diaryAdapter.setFromInfo(jsonObject.get("from").getAsString());

                                // addedById, status and recipientDetails stay at the Diary
                                // defaults when absent.
                                if (jsonObject.has("addedById")) {
                                    diaryAdapter.setAddedById(jsonObject.get("addedById").getAsInt());
                                }
                                // studentDiaryId always equals id on this path.
                                diaryAdapter.setStudentDiaryId(jsonObject.get("id").getAsInt());
                                if(jsonObject.has("status")) {
                                    diaryAdapter.setStatus(jsonObject.get("status").getAsString());
                                }
                                if(jsonObject.has("recipientDetails")) {
                                    diaryAdapter.setRecipientDetails(jsonObject.get("recipientDetails").getAsString());
                                }
                            }
                            diaryAdapter.setDate(entry.getKey());

                            ArrayList<Attachment> attachmentList = new ArrayList<>();
                            // Starts empty so that for any clickedOn other than "diary" the item
                            // gets no attachments and hasAttachment false.
                            JsonArray allAttachment = new JsonArray();
                            if (clickedOn.equals("diary")) {
                                // getAsJsonArray yields null when "attachments" is absent. The
                                // size check below then throws, and the whole diary entry is
                                // skipped, not just its attachments.
                                allAttachment = jsonObject.getAsJsonArray("attachments");
                            }
                            if (allAttachment.size() > 0) {
                                diaryAdapter.setHasAttachment(true);
                                for (int j = 0; j < allAttachment.size(); j++) {
                                    Attachment attachment = new Attachment();
                                    attachment.setId(allAttachment.get(j).getAsJsonObject().get("id").getAsInt());
                                    attachment.setType(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
                                    attachment.setResourceUrl(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
                                    attachment.setCompressedResourceUrl(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
                                    // fileSize is the only optional attachment field. Any other
                                    // missing key throws and discards the whole diary entry.
                                    if (allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").has("fileSize")) {
                                        attachment.setFileSize(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
                                    }
                                    attachment.setUniqueName(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
                                    attachment.setMimeType(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
                                    attachment.setFileName(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("realName").getAsString());
                                    attachment.setChecksum(allAttachment.get(j).getAsJsonObject().getAsJsonObject("attachment").get("checksum").getAsString());
                                    attachmentList.add(attachment);
                                }
                            } else {
                                diaryAdapter.setHasAttachment(false);
                            }
                            diaryAdapter.setAttachmentList(attachmentList);
                            // Both display flags follow the index in the server array, not the
                            // position in the output list. If entry 0 fails to parse, no item of
                            // that date shows the date header.
                            if (i == 0) {
                                diaryAdapter.setShowDate(true);
                            } else {
                                diaryAdapter.setShowDate(false);
                            }

                            // The last entry of a date group hides its left border, so the
                            // connector ends at that group.
                            if (i == size - 1) {
                                diaryAdapter.setShowLeftBorder(false);
                            } else {
                                diaryAdapter.setShowLeftBorder(true);
                            }
                            diaryAdapter.setDivider(false);
                            // Exactly one fragment is expected to be non-null. When both are null,
                            // the increment throws after the item is built, so the inner catch
                            // drops that entry. The offset counts only real entries, never the
                            // divider rows.
                            if (studentDiaryFragment != null) {
                                studentDiaryFragment.currentOffset++;
                            } else {
                                employeeDiaryFragment.currentOffset++;
                            }
                            groupDiariesList.add(diaryAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The divider is added even when the date's array is empty or every entry in
                    // it failed. Two dividers can then sit next to each other.
                    Diary nextDateDateDiary = new Diary();
                    nextDateDateDiary.setDivider(true);
                    groupDiariesList.add(nextDateDateDiary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupDiariesList;
    }

    public ArrayList<Diary> getStudentDiaryGroupItems(List<StudentDiaryWithAttachment> allStudentDiaryList, StudentDiaryFragment studentDiaryFragment) {
        ArrayList<Diary> homeworkList = new ArrayList<>();
        // A single try covers the whole conversion, so one bad row (for example a null content
        // status at the equalsIgnoreCase call) ends processing. Only the items built before it are
        // returned.
        try {
            // LinkedHashMap keeps dates in first-seen order. Rows sharing a date are gathered into
            // one group even when they are not adjacent in the input. For example, dates A, B, A
            // give groups A(2), B(1).
            LinkedHashMap<String, ArrayList<StudentDiaryWithAttachment>> diaryItems = new LinkedHashMap<>();
            for (int i = 0; i < allStudentDiaryList.size(); i++) {
                ArrayList<StudentDiaryWithAttachment> smallList = new ArrayList<>();
                if (diaryItems.containsKey(allStudentDiaryList.get(i).getStudentDiaryLite().getDate())) {
                    ArrayList<StudentDiaryWithAttachment> newList = diaryItems.get(allStudentDiaryList.get(i).getStudentDiaryLite().getDate());
                    newList.add(allStudentDiaryList.get(i));
                    // The list was already changed in place. Putting it again under an existing
                    // key does not move that key's position in the insertion order.
                    diaryItems.put(allStudentDiaryList.get(i).getStudentDiaryLite().getDate(), newList);
                } else {
                    smallList.add(allStudentDiaryList.get(i));
                    diaryItems.put(allStudentDiaryList.get(i).getStudentDiaryLite().getDate(), smallList);
                }
            }

            Set<Map.Entry<String, ArrayList<StudentDiaryWithAttachment>>> entrySet = diaryItems.entrySet();
            for (Map.Entry<String, ArrayList<StudentDiaryWithAttachment>> entry : entrySet) {
                ArrayList<StudentDiaryWithAttachment> attachmentLites = entry.getValue();
                int size = attachmentLites.size();
                for (int i = 0; i < size; i++) {
                    Diary diaryAdapter = new Diary();
                    diaryAdapter.setId(attachmentLites.get(i).getStudentDiaryLite().getId());
                    diaryAdapter.setStudentDiaryId(attachmentLites.get(i).getStudentDiaryLite().getId());
                    diaryAdapter.setSubject(attachmentLites.get(i).getStudentDiaryLite().getSubject());
                    diaryAdapter.setContent(attachmentLites.get(i).getStudentDiaryLite().getContent());
                    if(attachmentLites.get(i).getStudentDiaryLite().getContentStatus().equalsIgnoreCase("Deleted")) {
                        diaryAdapter.setDeletedStatus(true);
                    }
                    diaryAdapter.setTime(attachmentLites.get(i).getStudentDiaryLite().getTime());
                    diaryAdapter.setStatus(attachmentLites.get(i).getStudentDiaryLite().getStatus());
                    diaryAdapter.setFromInfo(attachmentLites.get(i).getStudentDiaryLite().getFrom());
                    diaryAdapter.setDate(attachmentLites.get(i).getStudentDiaryLite().getDate());
                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    if (attachmentLites.get(i).getAttachmentLite().size() > 0) {
                        diaryAdapter.setHasAttachment(true);
                        for (int j = 0; j < attachmentLites.get(i).getAttachmentLite().size(); j++) {
                            Attachment imageUrls = new Attachment();
                            imageUrls.setId(attachmentLites.get(i).getAttachmentLite().get(j).getId());
                            imageUrls.setFileName(attachmentLites.get(i).getAttachmentLite().get(j).getRealName());
                            imageUrls.setChecksum(attachmentLites.get(i).getAttachmentLite().get(j).getChecksum());
                            imageUrls.setCompressedResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getCompressedUrl());
                            imageUrls.setMimeType(attachmentLites.get(i).getAttachmentLite().get(j).getMimeType());
                            imageUrls.setUniqueName(attachmentLites.get(i).getAttachmentLite().get(j).getUniqueName());
                            imageUrls.setResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getUrl());
                            imageUrls.setType(attachmentLites.get(i).getAttachmentLite().get(j).getType());
                            // Only a positive size is copied. Zero or negative leaves the
                            // Attachment's default value.
                            if (attachmentLites.get(i).getAttachmentLite().get(j).getFileSize() > 0) {
                                imageUrls.setFileSize(attachmentLites.get(i).getAttachmentLite().get(j).getFileSize());
                            }
                            attachmentList.add(imageUrls);
                        }
                    } else {
                        diaryAdapter.setHasAttachment(false);
                    }

                    diaryAdapter.setAttachmentList(attachmentList);
                    if (i == 0) {
                        diaryAdapter.setShowDate(true);
                    } else {
                        diaryAdapter.setShowDate(false);
                    }

                    if (i == size - 1) {
                        diaryAdapter.setShowLeftBorder(false);
                    } else {
                        diaryAdapter.setShowLeftBorder(true);
                    }
                    diaryAdapter.setDivider(false);
                    // Unlike the JSON path, a null fragment is allowed here and simply skips
                    // offset tracking.
                    if (studentDiaryFragment != null) {
                        studentDiaryFragment.currentOffset++;
                    }
                    homeworkList.add(diaryAdapter);
                }
                Diary nextDateDateDiary = new Diary();
                nextDateDateDiary.setDivider(true);
                homeworkList.add(nextDateDateDiary);
            }
        } catch (Exception e) {
            Log.e("format sqlite data", "exception", e);
        }
        return homeworkList;
    }

    public ArrayList<Diary> getEmployeeDiaryGroupItems(List<EmployeeDiaryWithAttachment> allEmployeeDiaryList, EmployeeDiaryFragment employeeDiaryFragment) {
        ArrayList<Diary> homeworkList = new ArrayList<>();
        try {
            LinkedHashMap<String, ArrayList<EmployeeDiaryWithAttachment>> diaryItems = new LinkedHashMap<>();
            for (int i = 0; i < allEmployeeDiaryList.size(); i++) {
                ArrayList<EmployeeDiaryWithAttachment> smallList = new ArrayList<>();
                if (diaryItems.containsKey(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate())) {
                    ArrayList<EmployeeDiaryWithAttachment> newList = diaryItems.get(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate());
                    newList.add(allEmployeeDiaryList.get(i));
                    diaryItems.put(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate().toString(), newList);
                } else {
                    smallList.add(allEmployeeDiaryList.get(i));
                    diaryItems.put(allEmployeeDiaryList.get(i).getEmployeeDiaryLite().getDate().toString(), smallList);
                }
            }

            Set<Map.Entry<String, ArrayList<EmployeeDiaryWithAttachment>>> entrySet = diaryItems.entrySet();
            for (Map.Entry<String, ArrayList<EmployeeDiaryWithAttachment>> entry : entrySet) {
                ArrayList<EmployeeDiaryWithAttachment> attachmentLites = entry.getValue();
                int size = attachmentLites.size();
                for (int i = 0; i < size; i++) {
                    Diary diaryAdapter = new Diary();
                    // The employee row's diary id fills both id fields, matching the student path
                    // where id and studentDiaryId are equal.
                    diaryAdapter.setId(attachmentLites.get(i).getEmployeeDiaryLite().getDiaryId());
                    diaryAdapter.setStudentDiaryId(attachmentLites.get(i).getEmployeeDiaryLite().getDiaryId());
                    diaryAdapter.setSubject(attachmentLites.get(i).getEmployeeDiaryLite().getSubject());
                    diaryAdapter.setContent(attachmentLites.get(i).getEmployeeDiaryLite().getContent());
                    if(attachmentLites.get(i).getEmployeeDiaryLite().getContentStatus().equalsIgnoreCase("Deleted")) {
                        diaryAdapter.setDeletedStatus(true);
                    }
                    diaryAdapter.setTime(attachmentLites.get(i).getEmployeeDiaryLite().getTime());
                    diaryAdapter.setRecipientDetails(attachmentLites.get(i).getEmployeeDiaryLite().getRecipientDetails());
                    diaryAdapter.setFromInfo(attachmentLites.get(i).getEmployeeDiaryLite().getFrom());
                    diaryAdapter.setDate(attachmentLites.get(i).getEmployeeDiaryLite().getDate().toString());
                    diaryAdapter.setAddedById(attachmentLites.get(i).getEmployeeDiaryLite().getAddedById());

                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    if (attachmentLites.get(i).getAttachmentLite().size() > 0) {
                        diaryAdapter.setHasAttachment(true);
                        for (int j = 0; j < attachmentLites.get(i).getAttachmentLite().size(); j++) {
                            Attachment imageUrls = new Attachment();
                            imageUrls.setId(attachmentLites.get(i).getAttachmentLite().get(j).getId());
                            imageUrls.setFileName(attachmentLites.get(i).getAttachmentLite().get(j).getRealName());
                            imageUrls.setChecksum(attachmentLites.get(i).getAttachmentLite().get(j).getChecksum());
                            imageUrls.setCompressedResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getCompressedUrl());
                            imageUrls.setMimeType(attachmentLites.get(i).getAttachmentLite().get(j).getMimeType());
                            imageUrls.setUniqueName(attachmentLites.get(i).getAttachmentLite().get(j).getUniqueName());
                            imageUrls.setResourceUrl(attachmentLites.get(i).getAttachmentLite().get(j).getUrl());
                            imageUrls.setType(attachmentLites.get(i).getAttachmentLite().get(j).getType());
                            if (attachmentLites.get(i).getAttachmentLite().get(j).getFileSize() > 0) {
                                imageUrls.setFileSize(attachmentLites.get(i).getAttachmentLite().get(j).getFileSize());
                            }
                            attachmentList.add(imageUrls);
                        }
                    } else {
                        diaryAdapter.setHasAttachment(false);
                    }

                    diaryAdapter.setAttachmentList(attachmentList);
                    if (i == 0) {
                        diaryAdapter.setShowDate(true);
                    } else {
                        diaryAdapter.setShowDate(false);
                    }

                    if (i == size - 1) {
                        diaryAdapter.setShowLeftBorder(false);
                    } else {
                        diaryAdapter.setShowLeftBorder(true);
                    }
                    diaryAdapter.setDivider(false);
                    // A null fragment is allowed and simply skips offset tracking.
                    if (employeeDiaryFragment != null) {
                        employeeDiaryFragment.currentOffset++;
                    }
                    homeworkList.add(diaryAdapter);
                }

                Diary nextDateDateDiary = new Diary();
                nextDateDateDiary.setDivider(true);
                homeworkList.add(nextDateDateDiary);
            }
        } catch (Exception e) {
            Log.e("format_SQLite_data_empl", "exception", e);
        }
        return homeworkList;
    }

    public ArrayList<Group> getallowedRecipients(String string) {
        ArrayList<Group> allowedRecipients = new ArrayList<>();

        try {
            JsonElement jsonElement = new JsonParser().parse(string);
            // A missing "recipientRoles" key throws into the catch, so the result is an empty
            // list.
            if (jsonElement.getAsJsonObject().get("recipientRoles").isJsonArray()) {
                JsonArray jsonArray = jsonElement.getAsJsonObject().getAsJsonArray("recipientRoles");

                // name, value and id are required. A missing one ends the loop with only the
                // groups read so far.
                for (int i = 0; i < jsonArray.size(); i++) {
                    Group group = new Group();
                    group.setGroupName(jsonArray.get(i).getAsJsonObject().get("name").getAsString());
                    group.setValue(jsonArray.get(i).getAsJsonObject().get("value").getAsString());
                    group.setId(jsonArray.get(i).getAsJsonObject().get("id").getAsInt());

                    // When "canEdit" is absent, the Group's default is kept.
                    if(jsonArray.get(i).getAsJsonObject().has("canEdit")) {
                        group.setCanEdit(jsonArray.get(i).getAsJsonObject().get("canEdit").getAsBoolean());
                    }

                    // An absent "groupEnable" means enabled. Only an explicit false disables the
                    // group.
                    if(jsonArray.get(i).getAsJsonObject().has("groupEnable")) {
                        group.setGroupEnabled(jsonArray.get(i).getAsJsonObject().get("groupEnable").getAsBoolean());
                    }else {
                        group.setGroupEnabled(true);
                    }
                    allowedRecipients.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowedRecipients;
    }

    public ArrayList<Employee> getUsageReportFromJSON(String data) {
        ArrayList<Employee> employeeList = new ArrayList<>();
        try {
            JSONObject usageReportObject = new JSONObject(data);
            JSONArray usageReportArray = usageReportObject.getJSONArray("usageReport");
            // Any missing key or wrong type stops parsing. The employees read before it are still
            // returned.
            for(int i = 0; i < usageReportArray.length(); i++) {
                Employee student = new Employee();
                student.setId(usageReportArray.getJSONObject(i).getInt("id"));
                student.setName(usageReportArray.getJSONObject(i).getString("name"));
                // The counts are read with getString. Android's org.json coerces numeric values to
                // their text, so either a number or a string is accepted.
                student.setDiaryAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfDiary"));
                student.setNoticeAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfNotice"));
                student.setHomeworkAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfHomework"));
                student.setMessageAnalyticsCount(usageReportArray.getJSONObject(i).getString("noOfMessage"));
                employeeList.add(student);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return employeeList;
    }

    public ArrayList<StudentLeave> getStudentLeavesFromJSON(String studentLeaveJSON) {
        ArrayList<StudentLeave> studentLeaves = new ArrayList<>();
        try {
            JSONObject eventsObject = new JSONObject(studentLeaveJSON);
            JSONArray eventArray = eventsObject.getJSONArray("studentAbsentRecord");
            for(int i = 0; i < eventArray.length(); i++) {
                StudentLeave studentLeave = new StudentLeave();
                studentLeave.setDate(eventArray.getJSONObject(i).getString("date"));
                studentLeave.setReason(eventArray.getJSONObject(i).getString("reason"));
                studentLeave.setLeaveStatus(eventArray.getJSONObject(i).getString("leaveStatus"));
                // "description" must be present, because getString throws on a missing key. That
                // ends the loop with the leaves read so far.
                if(!eventArray.getJSONObject(i).getString("description").isEmpty()) {
                    studentLeave.setDescription(eventArray.getJSONObject(i).getString("description"));
                }else {
                    studentLeave.setDescription("");
                }
                studentLeaves.add(studentLeave);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return studentLeaves;
    }

    public ArrayList<String> getReasonsForLeave(String reasonsForLeaveJSON){
        ArrayList<String> reasons = new ArrayList<>();
        try {
            JSONObject reasonsJsonObject = new JSONObject(reasonsForLeaveJSON);
            // Reasons are read from data.enum. Each value is stored as its JSON text, so
            // non-string values are kept in their printed form.
            JSONArray reasonsJSONArray = reasonsJsonObject.getJSONObject("data").getJSONArray("enum");
            for(int i = 0; i < reasonsJSONArray.length(); i++) {
                reasons.add(reasonsJSONArray.get(i).toString());
            }
        } catch (Exception e) {
            // On any failure these two defaults are appended, so the caller always receives a
            // non-empty list. Failures normally happen before the loop adds anything, so the
            // defaults usually stand alone.
            reasons.add("Medical");
            reasons.add("Personal");
            e.printStackTrace();
        }
        return reasons;
    }
}
