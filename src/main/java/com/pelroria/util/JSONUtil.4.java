package com.pelroria.util;

import android.content.Context;
import android.content.SharedPreferences;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Student;
import com.pelroria.entity.StudentLeave;
import com.pelroria.entity.TransportDelay;
import com.pelroria.entity.User;
import com.pelroria.main.NoticeFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @category This class is used to perform all JSON operations like parsing,
 *           de-parsing etc
 */
public class JSONUtil {

	/**
	 * @category This method is used to update a student's profile pic URL into
	 *           his own list of students in sharedpref
	 * @param context
	 * @param studentId
	 * @param profilePic
	 */
	public void updateProfilePicForStudent(Context context, int studentId,
			String profilePic) {
		Student student = new Student();
		JSONArray studentList = new JSONArray();
		try {
			SharedPreferences preferences = context
					.getSharedPreferences(
							"user_preference_1",
							Context.MODE_PRIVATE);

			String loginResponse = preferences.getString(
					"loginResponse", "");
			// An empty stored response means there is no logged-in data, and nothing is written.
			if (!loginResponse.equals("")) {
				JSONObject loginResponseObject = new JSONObject(loginResponse);

				JSONObject dataObject = loginResponseObject.getJSONObject("data");
				JSONObject userObject = dataObject
						.getJSONObject("user");
				studentList = userObject
						.getJSONArray("student_list");
				for (int i = 0; i < studentList.length(); i++) {
					// Every entry with a matching id is updated, not only the first.
					if (studentId == studentList.getJSONObject(i).getInt("id")) {
						studentList.getJSONObject(i).put("profile_pic",
								profilePic);
					}
				}

				// The stored JSON is written back in full, so the rest of the login response is
				// kept unchanged.
				userObject.put("student_list",
						studentList);
				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.putString(
						"loginResponse",
						loginResponseObject.toString());
				// commit writes synchronously on the calling thread. Its result is not checked.
				preferencesEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category This method is used to update the user's profile pic url into
	 *           shared preference
	 * @param context
	 * @param profilePic
	 */
	public void updateProfilePicForUser(Context context, String profilePic) {
		try {
			SharedPreferences preferences = context
					.getSharedPreferences(
							"user_preference_1",
							Context.MODE_PRIVATE);

			String loginResponse = preferences.getString(
					"loginResponse", "");
			// Without a stored login response, the profile pic URL is not saved under either key.
			if (!loginResponse.equals("")) {
				JSONObject loginResponseObject = new JSONObject(loginResponse);

				JSONObject dataObject = loginResponseObject.getJSONObject("data");
				JSONObject userObject = dataObject
						.getJSONObject("user");
				userObject.put("profile_pic", profilePic);
				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.putString(
						"loginResponse",
						loginResponseObject.toString());
				// The URL is also saved under its own key, so readers do not have to parse the
				// whole login response.
				preferencesEditor.putString(
						"userProfilePicUrl",
						profilePic);
				preferencesEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category This method is used to extract a list of Student object from
	 *           the JSON that we get when we search for a student to display
	 *           for auto-suggestion list.
	 * @param studentListJSONResponse
	 * @return a list of Student object
	 */
	public ArrayList<Student> getStudentSuggestionListFromJSON(
			String studentListJSONResponse) {
		JSONObject mainJSONObject = null;
		ArrayList<Student> studentSuggestionList = new ArrayList<Student>();
		try {
			mainJSONObject = new JSONObject(studentListJSONResponse);
			JSONArray studentListArray = mainJSONObject
					.getJSONArray("studentList");
			for (int i = 0; i < studentListArray.length(); i++) {
				Student student = new Student();
				student.id = studentListArray.getJSONObject(i).getInt(
						"id");
				// Every field here is required except rollNo. A missing one throws, which ends
				// parsing, and the students read so far are returned.
				student.admnNo = studentListArray.getJSONObject(i).getString(
						"admissionNo");
				student.name = studentListArray.getJSONObject(i).getString(
						"name");
				student.profiePic = studentListArray.getJSONObject(i)
						.getString("profilePic");
				student.mobileNo = studentListArray.getJSONObject(i)
						.getString("mobileNo");
				student.compressedProfilePic = studentListArray
						.getJSONObject(i).getString(
								"compressedProfilePic");
				// rollNo is optional here, and a missing key or JSON null leaves it unset.
				if(!studentListArray.getJSONObject(i).isNull("rollNo")){
					student.setRollNo(studentListArray.getJSONObject(i).getString("rollNo"));
				}
				student.setClassNameToDisplay(studentListArray.getJSONObject(i)
						.getString("classNameToDisplay"));
				studentSuggestionList.add(student);
			}
		} catch (Exception e) {
			// On any failure the students parsed before the bad entry are returned, and an
			// unparseable response gives an empty list.
			e.printStackTrace();
		}
		return studentSuggestionList;
	}

	/**
	 * @category This method is used to get a list of Students of a particular
	 *           class from the server
	 * @param jsonResponseStr
	 * @return
	 */
	public ArrayList<Student> getStudentsOfClass(String jsonResponseStr) {
		JSONObject mainJSONObject = null;
		ArrayList<Student> studentList = new ArrayList<Student>();
		try {
			mainJSONObject = new JSONObject(jsonResponseStr);
			JSONArray studentArray = mainJSONObject
					.getJSONArray("studentList");
			for (int i = 0; i < studentArray.length(); i++) {
				Student student = new Student();
				// Every field here is optional, so a sparse row still yields a Student instead of
				// aborting the list.
				if(studentArray.getJSONObject(i).has("id")){
					student.setId(studentArray.getJSONObject(i).getInt(
							"id"));
				}
				if(studentArray.getJSONObject(i).has("name")){
					student.setName(studentArray.getJSONObject(i).getString(
							"name"));
				}
				if(studentArray.getJSONObject(i).has("profilePic")){
					student.setProfiePic(studentArray.getJSONObject(i).getString(
							"profilePic"));
				}
				if(studentArray.getJSONObject(i).has("compressedProfilePic")){
					student.setCompressedProfilePic(studentArray.getJSONObject(
							i).getString(
							"compressedProfilePic"));
				}
				if(studentArray.getJSONObject(i).has("mobileNo")){
					student.setMobileNo(studentArray.getJSONObject(i).getString(
							"mobileNo"));
				}
				if(studentArray.getJSONObject(i).has("isAbsent")){
					student.setIsAbsent(studentArray.getJSONObject(i)
							.getBoolean("isAbsent"));
				}
				if(studentArray.getJSONObject(i).has("admissionNo")){
					student.setAdmnNo(studentArray.getJSONObject(i).getString(
							"admissionNo"));
				}
				if(studentArray.getJSONObject(i).has("dueAmount")){
					student.setDueAmount(studentArray.getJSONObject(i)
							.getString("dueAmount"));
				}
				if(studentArray.getJSONObject(i).has("beaconId")){
					student.setBeaconId(studentArray.getJSONObject(i).getString(
							"beaconId"));
				}
				if(studentArray.getJSONObject(i).has("isAbsentMarkedByBeacon")){
					student.setAbsentByScanning(studentArray.getJSONObject(i)
							.getBoolean(
									"isAbsentMarkedByBeacon"));
				}
				// Roll numbers are shown for the whole list or not at all, and only the first
				// student carries the flag. If any student has a non-null rollNo, the first one is
				// flagged. For example, if only the third student has a roll number,
				// studentList.get(0) is flagged when index 2 is read. get(0) always exists for i >
				// 0 because every earlier pass ended with an add.
				if(!studentArray.getJSONObject(i).isNull("rollNo")){
					if(i==0){
						student.setShowRollNo(true);
					}else{
						studentList.get(0).setShowRollNo(true);
					}
					student.setRollNo(studentArray.getJSONObject(i).getString("rollNo"));
				}
				
				// Both flags start false. A "result" matching neither constant, compared ignoring
				// case, leaves the student neither passed nor failed.
				student.setFailed(false);
				student.setPassed(false);
				if(studentArray.getJSONObject(i).has("result")){
					if(studentArray.getJSONObject(i).getString("result").equalsIgnoreCase(ParentEyeConstant.STUDENT_RESULT_STATUS_PASSED)){
						student.setPassed(true);
					}else if(studentArray.getJSONObject(i).getString("result").equalsIgnoreCase(ParentEyeConstant.STUDENT_RESULT_STATUS_FAILED)){
						student.setFailed(true);
					}
				}
				
				// A JSON null for addedByAdmin means not promoted. A missing key leaves whatever
				// the Student default is.
				if(studentArray.getJSONObject(i).has("addedByAdmin")){
					if(studentArray.getJSONObject(i).isNull("addedByAdmin")){
						student.setPromotedByAdmin(false);
					}
					else{
						student.setPromotedByAdmin(studentArray.getJSONObject(i).getBoolean("addedByAdmin"));
					}
				}
				
				studentList.add(student);
			}
		} catch (Exception e) {
			// Students added before the failure are kept, so a bad row truncates the list rather
			// than emptying it.
			e.printStackTrace();
		}

		return studentList;
	}

	/**
	 * @category This method is used to get all details of a particular student
	 *           from JSON
	 * @param studentDetailsJSONStr
	 * @return Student object
	 */
	public Student getCompleteDetailsOfStudent(String studentDetailsJSONStr) {
		Student student = new Student();
		JSONObject mainJSONObject = null;
		try {
			mainJSONObject = new JSONObject(studentDetailsJSONStr);
			JSONArray studentListArray = mainJSONObject
					.getJSONArray("studentList");
			student.setId(studentListArray.getJSONObject(0)
					.getJSONObject(
							"student")
					.getInt("id"));
			student.setName(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("name"));
			student.setClassName(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("className"));
			student.setClassId(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getInt("classId"));
			student.setClassTeacher(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("classTeacher"));
			student.setProfiePic(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("profilePic"));
			student.setCompressedProfilePic(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("compressedProfilePic"));
			student.setDob(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("dob"));
			
			// The server's serialNo is stored as the roll number, and "" means it is absent.
			if(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject("student")
					.has("serialNo")){
				
				student.setRollNo(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("serialNo"));
			}else{
				student.setRollNo("");
			}
			
			student.setAdmnNo(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("AdmnNo"));
			student.setPassportNo(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("passportNo"));
			student.setTransportType(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("transportType"));
			// The comparison is exact and case-sensitive. Only "SchoolBus" reads the four bus
			// fields. Any other transport type sets them to "", so they are never left unset here.
			if (student.getTransportType().equals(
					"SchoolBus")) {
				student.setBusRegNo(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("regNo"));
				student.setContactNo(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("contactNo"));
				student.setBusId(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("busId"));
				student.setBusName(mainJSONObject
						.getJSONArray("studentList")
						.getJSONObject(0)
						.getJSONObject(
								"student")
						.getString("busNo"));
			} else {
				student.setBusRegNo("");
				student.setContactNo("");
				student.setBusId("");
				student.setBusName("");
			}
			student.setAddress(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("address"));
			student.setMobileNo(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("mobileNo"));
			student.setGuardian(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("parentName"));
			TransportDelay transportDelay = new TransportDelay();
			transportDelay.setDelayReport(mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONObject(
							"student")
					.getString("delayReport"));
			student.setTransportDelay(transportDelay);
			// Each leave needs date, reason and leaveStatus. A missing one makes the whole method
			// return null.
			ArrayList<StudentLeave> studentLeaves = new ArrayList<StudentLeave>();
			JSONArray studentLeavesJsonArray = mainJSONObject
					.getJSONArray("studentList")
					.getJSONObject(0)
					.getJSONArray("leaves");
			for (int i = 0; i < studentLeavesJsonArray.length(); i++) {
				StudentLeave studentLeave = new StudentLeave();
				studentLeave.setDate(studentLeavesJsonArray.getJSONObject(i)
						.getString("date"));
				studentLeave.setReason(studentLeavesJsonArray.getJSONObject(i)
						.getString("reason"));
				studentLeave
						.setLeaveStatus(studentLeavesJsonArray.getJSONObject(i)
								.getString(
										"leaveStatus"));
				studentLeaves.add(studentLeave);
			}

			student.setStudentLeaves(studentLeaves);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the list parsers, this returns null on any failure rather than a partly
			// filled object, so callers must check for null. Only the first entry of studentList
			// is read; its "student" object holds the profile and its "leaves" array holds the
			// leave history.
			return null;
		}
		return student;
	}

	/**
	 * @category This method is used to get a list of Student object from the
	 *           JSON that we get when we search for a student to display for
	 *           auto-suggestion list.
	 * @param JSONResponse
	 * @return a list of Student object
	 */
	public ArrayList<Student> getSuggestionListFromJSON(String JSONResponse) {
		JSONObject mainJSONObject = null;
		ArrayList<Student> studentSuggestionList = new ArrayList<Student>();
		try {
			// Only id and name are read. Missing either ends parsing, and the students parsed so
			// far are returned.
			mainJSONObject = new JSONObject(JSONResponse);
			JSONArray studentListArray = mainJSONObject
					.getJSONArray("studentList");
			for (int i = 0; i < studentListArray.length(); i++) {
				Student student = new Student();
				student.setId(studentListArray.getJSONObject(i).getInt(
						"id"));
				student.setName(studentListArray.getJSONObject(i).getString(
						"name"));
				studentSuggestionList.add(student);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentSuggestionList;
	}

	/**
	 * @category This method is used to extract a list of StudentObject of
	 *           Absentees from the response
	 * @param mainJSONObject
	 * @return
	 */
	public ArrayList<Student> getAbsenteesListFromResponse(
			JSONObject mainJSONObject) {
		ArrayList<Student> absenteesList = new ArrayList<Student>();
		try {
			JSONArray absenteesArray = mainJSONObject
					.getJSONArray("studentAbsentRecord");
			for (int i = 0; i < absenteesArray.length(); i++) {
				Student absentee = new Student();
				absentee.name = absenteesArray.getJSONObject(i).getString(
						"student");
				absentee.reason = absenteesArray.getJSONObject(i).getString(
						"reason");
				// Every entry in studentAbsentRecord is absent by definition, and the student's
				// name comes from the "student" key.
				absentee.isAbsent = true;
				absentee.profiePic = absenteesArray.getJSONObject(i)
						.getString("profilePic");
				absentee.mobileNo = absenteesArray.getJSONObject(i).getString(
						"mobileNo");
				absentee.id = absenteesArray.getJSONObject(i).getInt(
						"studentId");
				
				// Same rule as for class lists: one absentee with a non-null rollNo flags the
				// first absentee, so the whole list shows roll numbers. isNull is true for both a
				// missing key and a JSON null.
				if(!absenteesArray.getJSONObject(i).isNull("rollNo")){
					if(i==0){
						absentee.setShowRollNo(true);
					}else{
						absenteesList.get(0).setShowRollNo(true);
					}
					absentee.setRollNo(absenteesArray.getJSONObject(i).getString("rollNo"));
				}
				
				absenteesList.add(absentee);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return absenteesList;
	}

	/**
	 * @category This method is used to get a TransportDelay object from the
	 *           bus delay response
	 * @param response
	 * @return
	 */
	public TransportDelay getDelayFromJSON(String response) {
		TransportDelay delay = new TransportDelay();
		try {
			// If the response lacks busDelay or delayReport, the returned delay object is empty
			// rather than null.
			JSONObject jsonResponse = new JSONObject(response);
			delay.setDelayReport(jsonResponse.getJSONObject("busDelay")
					.getString("delayReport"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delay;
	}

	/**
	 * @category This method is used to get Notice objects by parsing the JSON
	 *           response of the notice list
	 * @param response
	 * @param fragment
	 * @return
	 */
	public ArrayList<Notice> getNotificationListFromJSON(String response,
			NoticeFragment fragment) {
		// The result mixes notices and divider entries in display order, and it is empty if the
		// top-level parse fails.
		ArrayList<Notice> noticeList = new ArrayList<Notice>();
		int i;
		try {
			JsonElement je = new JsonParser().parse(response);
			// also validates the response with org.json
			JSONObject jo = new JSONObject(response);
			JsonObject jsonObject = je.getAsJsonObject();
			JsonObject noticeListObject = jsonObject
					.getAsJsonObject("noticeList");
			Iterator<Map.Entry<String, JsonElement>> ite = noticeListObject
					.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, JsonElement> entry = ite.next();
				JsonArray jsonArray = entry.getValue().getAsJsonArray();
				int size = jsonArray.size();
				for (i = 0; i < jsonArray.size(); i++) {
					Notice notice = new Notice();
					// Each notice has its own catch, so one malformed notice is skipped and the
					// rest of its group still loads.
					try {
						JsonObject insideObject = jsonArray.get(i)
								.getAsJsonObject();
						notice.setId(insideObject
								.get("id")
								.getAsInt());
						if(insideObject.has("contentStatus")){
							if(!insideObject.get("contentStatus").isJsonNull()){
								if(insideObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")){
									notice.setDeletedStatus(true);
								}
							}
						}
						notice.setContent(insideObject
								.get("content")
								.getAsString());
						notice.setFrom(insideObject
								.get("addedBy")
								.getAsString());
						notice.setAddedById(insideObject.get(
								"addedById")
								.getAsInt());
						notice.setSubject(insideObject
								.get("title")
								.getAsString());
						notice.setUpcoming(insideObject.get(
								"upcoming")
								.getAsBoolean());
						notice.setLastUpdatedOn(insideObject
								.get("lastUpdatedDate")
								.getAsString());
						// Notices are grouped under date keys of the noticeList object. The key
						// becomes the notice date, and the groups are walked in the order Gson
						// keeps them.
						notice.setDate(entry.getKey());
						if (insideObject.has("time"))
							notice.setTime(insideObject.get(
									"time").getAsString());
						else
							notice.setTime("");

						JsonArray attachmentsArray = insideObject
								.getAsJsonArray("attachments");
						// hasAttachment mirrors whether the array is non-empty. Attachments are
						// built only when it is true, and an empty list is set otherwise.
						if (attachmentsArray.size() == 0) {
							notice.setHasAttachment(false);
						} else {
							notice.setHasAttachment(true);
						}
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						if (notice.isHasAttachment()) {
							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment
										.setType(attachmentsArray.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("type")
												.getAsString());
								attachment
										.setResourceUrl(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("url")
												.getAsString());
								attachment.setCompressedResourceUrl(attachmentsArray
										.get(j)
										.getAsJsonObject()
										.getAsJsonObject(
												"attachment")
										.get("compressedUrl")
										.getAsString());
								attachment
										.setFileName(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("realName")
												.getAsString());
								attachment
										.setUniqueName(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("uniqueName")
												.getAsString());
								attachment
										.setMimeType(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("mimeType")
												.getAsString());
								attachment
										.setChecksum(attachmentsArray
												.get(j)
												.getAsJsonObject()
												.getAsJsonObject(
														"attachment")
												.get("checksum")
												.getAsString());
								attachments.add(attachment);
							}
						}
						notice.setAttachments(attachments);
						// Display flags are set per date group, using i, the index within that
						// group. Take a group of three notices. The first shows the date header.
						// The first two draw the left border and the last does not. The offset
						// grows by 3, and one divider follows. i also advances past a notice that
						// throws, so if the first notice of a group fails, no notice in that group
						// shows a date.
						if (i == 0) {
							notice.setShowDate(true);
						} else {
							notice.setShowDate(false);
						}
						notice.setDivider(false);
						// This is reached only after every field parsed, so the offset counts real
						// notices. Skipped notices and dividers are not counted.
						fragment.currentOffset++;
						if (i == size - 1) {
							notice.setLeftSideBorder(false);
						} else {
							notice.setLeftSideBorder(true);
						}
						noticeList.add(notice);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A divider entry closes every date group, including the last one and any group
				// whose notices all failed. Consumers must check isDivider before reading other
				// fields.
				Notice divider = new Notice();
				divider.setDivider(true);
				noticeList.add(divider);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return noticeList;
	}

	/**
	 * @category This method is used to convert the JSON response fetched from
	 *           the server into a list of Attachment object for the provided
	 *           data
	 * @param response
	 * @param attachmentList
	 *            key of the attachment array in the response
	 * @return a list of Attachment objects
	 */
	public ArrayList<Attachment> getAttachmentListFromJSON(String response,
			String attachmentList) {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		try {
			// also validates the response with org.json
			JSONObject responseJSONObject = new JSONObject(response);
			JsonElement je = new JsonParser().parse(response);
			JsonObject jo = je.getAsJsonObject();
			JsonObject data = jo.getAsJsonObject();
			// The caller supplies the key of the attachment array, so one parser serves any
			// response shaped as a list of {"attachment": {...}} objects.
			JsonArray attachmentArray = data.get(attachmentList)
					.getAsJsonArray();
			for (int i = 0; i < attachmentArray.size(); i++) {
				JsonObject attachmentJSONObject = attachmentArray.get(i)
						.getAsJsonObject();
				Attachment attachment = new Attachment();
				attachment
						.setResourceUrl(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("url")
								.getAsString());
				attachment
						.setType(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("type")
								.getAsString());

				// fileSize is optional. When it is absent, the Attachment keeps its default size.
				if (attachmentJSONObject
						.get("attachment")
						.getAsJsonObject()
						.has("fileSize")) {
					attachment
							.setFileSize(attachmentJSONObject
									.get("attachment")
									.getAsJsonObject()
									.get("fileSize")
									.getAsInt());
				}

				attachment
						.setUniqueName(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("uniqueName")
								.getAsString());
				attachment
						.setMimeType(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("mimeType")
								.getAsString());
				attachment
						.setCompressedResourceUrl(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("compressedUrl")
								.getAsString());
				attachment
						.setFileName(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("realName")
								.getAsString());
				attachment
						.setChecksum(attachmentJSONObject
								.get("attachment")
								.getAsJsonObject()
								.get("checksum")
								.getAsString());
				attachments.add(attachment);
			}
		} catch (Exception e) {
			// Attachments parsed before a failure are kept. checksum, mimeType, realName and the
			// URLs are all required.
			e.printStackTrace();
		}
		return attachments;
	}

	/**
	 * @category This method is used to extract a list of User objects from the
	 *           response returned on click on 'Role'
	 * @param jsonResponse
	 * @return
	 */
	public ArrayList<User> getUserRolePopupListFromJSON(String jsonResponse) {
		ArrayList<User> userList = new ArrayList<User>();
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			JSONArray userArray = jsonObject.getJSONArray("recipients");
			// mobileNo and messageDeliveryStatus are optional. Other missing fields end parsing,
			// and the users read so far are returned.
			for (int i = 0; i < userArray.length(); i++) {
				User user = new User();
				user.setId(userArray.getJSONObject(i).getInt("id"));
				user.setName(userArray.getJSONObject(i).getString("name"));
				user.setImageUrl(userArray.getJSONObject(i).getString(
						"profilePic"));
				// isNull covers both a missing key and a JSON null, so mobileNo stays unset in
				// either case.
				if(!userArray.getJSONObject(i).isNull("mobileNo")){
					user.setMobileNo(userArray.getJSONObject(i).getString(
							"mobileNo"));
				}
				
				// compressedProfilePic is treated as optional. If reading it fails, the user is
				// still added, just without the compressed URL.
				try {
					user.setCompressedImageUrl(userArray.getJSONObject(i).getString("compressedProfilePic"));
				}catch(Exception e){
					e.printStackTrace();
				}
				user.setDesignation(userArray.getJSONObject(i).getString(
						"designation").replace(',', '\n'));
				if(!userArray.getJSONObject(i).isNull("messageDeliveryStatus"))
				{
					user.setDeliveryStatus(userArray.getJSONObject(i).getString("messageDeliveryStatus"));
				}
				userList.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}

	/**
	 * @category This method is used to extract a list of USerObject from the
	 *           response returned when the user searches a User by name
	 * @param jsonResponse
	 * @return
	 */
	public ArrayList<User> getUserSuggestionListFromJSON(String jsonResponse) {
		ArrayList<User> userList = new ArrayList<User>();
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			JSONArray userArray = jsonObject.getJSONArray("recipients");
			// Only id, name and designation are read, and designation keeps its commas here.
			for (int i = 0; i < userArray.length(); i++) {
				User user = new User();
				user.setId(userArray.getJSONObject(i).getInt("id"));
				user.setName(userArray.getJSONObject(i).getString("name"));
				user.setDesignation(userArray.getJSONObject(i).getString(
						"designation"));
				userList.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}
}
