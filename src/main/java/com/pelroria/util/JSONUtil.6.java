package com.pelroria.util;
import android.util.Log;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Attendance;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Homework;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notice;
import com.pelroria.entity.Nutshell;
import com.pelroria.entity.UpcomingEvents;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON text from the server into entity objects.
 */
public class JSONUtil {

	public ArrayList<UpcomingEvents> getUpcomingListFromJSON(String response) {
		ArrayList<UpcomingEvents> upcomingEventslst=new ArrayList<UpcomingEvents>();
		JsonParser parser=new JsonParser();
		// One try covers the whole loop. A missing or wrong-typed field in any event stops
		// parsing, and only the events completed before it are returned. Unparseable input returns
		// an empty list.
		try {
			JsonElement jsonArr=parser.parse(response);
			JSONObject jArray=new JSONObject(response);
			JsonObject json=jsonArr.getAsJsonObject();

			JsonArray dataArray=json.getAsJsonArray("upcomingEventList");

			for (int i = 0; i < dataArray.size(); i++) {

				UpcomingEvents upcomingEvents =new UpcomingEvents();
				
				JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
				upcomingEvents.setEventName(jsonObject.get("content").getAsString());
				upcomingEvents.setDate(jsonObject.get("submissionDate").getAsString());
				upcomingEvents.setType(jsonObject.get("type").getAsString());




				// Type names are matched case-sensitively, so "notice" matches none of the
				// branches.
				if(upcomingEvents.getType().equals("Notice")){
					int length = dataArray.size();
				
					Notice notice=new Notice();
					notice.setId(jsonObject.getAsJsonObject("object").get("id").getAsInt());
					// Only setDeletedStatus depends on these three nested checks. The setters that
					// follow always run, whatever their indentation suggests. A missing or
					// JSON-null contentStatus leaves the deleted flag unset, and the status is
					// compared case-insensitively.
					if(jsonObject.getAsJsonObject("object").has("contentStatus"))
						if(!jsonObject.getAsJsonObject("object").get("contentStatus").isJsonNull())
						if(jsonObject.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
							notice.setDeletedStatus(true);
						notice.setContent(jsonObject.getAsJsonObject("object").get("content").getAsString());
						notice.setFrom(jsonObject.getAsJsonObject("object").get("addedBy").getAsString());
						notice.setSubject(jsonObject.getAsJsonObject("object").get("title").getAsString());
						notice.setUpcoming(jsonObject.getAsJsonObject("object").get("upcoming").getAsBoolean());
						notice.setDate(jsonObject.getAsJsonObject("object").get("eventDate").getAsString());
						notice.setLastUpdatedOn(jsonObject.getAsJsonObject("object").get("lastUpdatedDate").getAsString());

						JsonArray attachmentsArray = jsonObject.getAsJsonObject("object").getAsJsonArray("attachments");
						if(attachmentsArray.size()==0)
							notice.setHasAttachment(false);
						else notice.setHasAttachment(true);
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						if(notice.isHasAttachment()){

							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
								attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
								attachments.add(attachment);
							}

						}
						notice.setAttachments(attachments);
						upcomingEvents.setNotice(notice);
					}
					if(upcomingEvents.getType().equals("Homework")){
						
						Homework homework=new Homework();
						homework.setId(jsonObject.getAsJsonObject("object").get("id").getAsInt());
						homework.setTitle(jsonObject.getAsJsonObject("object").get("title").getAsString());
						if(jsonObject.getAsJsonObject("object").has("contentStatus"))
							if(!jsonObject.getAsJsonObject("object").get("contentStatus").isJsonNull())
							if(jsonObject.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
								homework.setDeletedStatus(true);
						homework.setDescription(jsonObject.getAsJsonObject("object").get("description").getAsString());
						homework.setReference(jsonObject.getAsJsonObject("object").get("reference").getAsString());
						homework.setFrom(jsonObject.getAsJsonObject("object").get("from").getAsString());
						homework.setSubject(jsonObject.getAsJsonObject("object").get("subject").getAsString());
						homework.setSubmissionDate(jsonObject.getAsJsonObject("object").get("submissionDate").getAsString());
						homework.setCreatedOn(jsonObject.getAsJsonObject("object").get("createdOn").getAsString());
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						JsonArray jsnUiid = new JsonArray();

						JsonArray attachmentsArray = jsonObject.getAsJsonObject("object").getAsJsonArray("attachments");
						if(attachmentsArray.size()>0){
							homework.setHasAttachment(true);
							// Homework attachments require compressedUrl, uniqueName and mimeType
							// as well as type and url. Notice attachments read only type and url.
							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
								attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
								attachment.setCompressedResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("compressedUrl").getAsString());
								attachment.setUniqueName(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
								attachment.setMimeType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
								attachments.add(attachment);
							} 
						}
						else
						{
							homework.setHasAttachment(false);
						}
						homework.setAttachments(attachments);
						upcomingEvents.setHomework(homework);
					}
					
					if(upcomingEvents.getType().equals("Diary"))
					{
						Diary diary=new Diary();
						diary.setId(jsonObject.getAsJsonObject("object").get("id").getAsInt());
						diary.setContent(jsonObject.getAsJsonObject("object").get("content").getAsString());
						diary.setSubject(jsonObject.getAsJsonObject("object").get("subject").getAsString());
						diary.setFromInfo(jsonObject.getAsJsonObject("object").get("from").getAsString());
					    if(jsonObject.getAsJsonObject("object").has("contentStatus")){
							if(!jsonObject.getAsJsonObject("object").get("contentStatus").isJsonNull())
						   if(jsonObject.getAsJsonObject("object").get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
								diary.setDeletedStatus(true);
					    }
					    JsonArray attachmentsArray = jsonObject.getAsJsonObject("object").getAsJsonArray("attachments");
						if(attachmentsArray.size()!=0)
							diary.setHasAttachment(true);
						else
							diary.setHasAttachment(false);
						// studentDiaryId comes from the outer event's id, while the diary id above
						// comes from the nested "object".
						diary.setStudentDiaryId(jsonObject.get("id").getAsInt());
						ArrayList<Attachment> attachments = new ArrayList<Attachment>();
						if(diary.isHasAttachment()){
							
							for (int j = 0; j < attachmentsArray.size(); j++) {
								Attachment attachment = new Attachment();
								attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
								attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
								// fileSize is the only optional attachment field. Every other key
								// read here must be present, or the whole list stops at this
								// event.
								if(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").has("fileSize"))
									attachment.setFileSize(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("fileSize").getAsInt());
								attachment.setUniqueName(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("uniqueName").getAsString());
								attachment.setMimeType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("mimeType").getAsString());
								attachments.add(attachment);
							}

						}
						diary.setAttachmentList(attachments);
						upcomingEvents.setDiary(diary);
					}
					// Every event is added whatever its type, but only after its nested object
					// parsed fully. An unmatched type leaves notice, homework and diary unset.
					upcomingEventslst.add(upcomingEvents);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return upcomingEventslst;
	}
	
	public ArrayList<Attendance> getAttendanceReportForPrincipal(String response) {
		ArrayList<Attendance> classAttendanceLlist = new ArrayList<Attendance>();
		JSONObject jobj;
		try {
			jobj = new JSONObject(response);

			JSONArray jArray = jobj.getJSONArray("attendanceReport");

			for (int i = 0; i < jArray.length(); i++) {
				Attendance classAttendance = new Attendance();
				classAttendance.setClassName(jArray.getJSONObject(i).getString("class"));
				classAttendance.setSchoolClassId(jArray.getJSONObject(i).getInt("schoolClassId"));
				// message and noOfAbsentees are optional. class, schoolClassId, totalStudents and
				// teacherName are required, and a missing one ends the list at that row.
				if(jArray.getJSONObject(i).has("message"))
					classAttendance.setMessage(jArray.getJSONObject(i).getString("message"));
				if(jArray.getJSONObject(i).has("noOfAbsentees"))
					classAttendance.setNoAbsenteesClass(jArray.getJSONObject(i).getInt("noOfAbsentees"));
				classAttendance.setNoStudentsClass(jArray.getJSONObject(i).getInt("totalStudents"));
				classAttendance.setTeacherName(jArray.getJSONObject(i).getString("teacherName"));
				classAttendanceLlist.add(classAttendance);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return classAttendanceLlist;
	}
	
	/**
	 * Returns an empty string when the JSON cannot be parsed or lacks version.version.
	 */
	public String getVersionFromJSON(String json) {
		String version = "";
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject result = jObject.getJSONObject("version");
			version = result.getString("version");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Returns false when forceUpdate is absent or parsing fails.
	 */
	public boolean getVersionUpdateStatusFromJSON(String json) {
		boolean force = false;
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject result = jObject.getJSONObject("version");
			if(result.has("forceUpdate"))
			force = result.getBoolean("forceUpdate");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return force;
	}
	
	public Notice getNoticeObjectFromJSON(String response){
		Notice notice=null;
		// The Notice is created before parsing, so a failure returns a partly filled Notice, never
		// null.
		try{
		notice= new Notice();
			JsonParser parse=new JsonParser();
			JsonElement elet=parse.parse(response);
			JsonObject main=elet.getAsJsonObject();
			notice.setId(main.getAsJsonObject("object").get("id").getAsInt());
			// contentStatus is read from the top-level object here, while every other field comes
			// from its nested "object".
			if(main.has("contentStatus"))
				if(!main.get("contentStatus").isJsonNull())
				if(main.get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
					notice.setDeletedStatus(true);
			notice.setContent(main.getAsJsonObject("object").get("content").getAsString());
			notice.setFrom(main.getAsJsonObject("object").get("addedBy").getAsString());
			notice.setSubject(main.getAsJsonObject("object").get("title").getAsString());
			notice.setUpcoming(main.getAsJsonObject("object").get("upcoming").getAsBoolean());
			notice.setDate(main.getAsJsonObject("object").get("eventDate").getAsString());
			notice.setLastUpdatedOn(main.getAsJsonObject("object").get("lastUpdatedDate").getAsString());

			JsonArray attachmentsArray = main.getAsJsonObject("object").getAsJsonArray("attachments");
			if(attachmentsArray.size()==0)
				notice.setHasAttachment(false);
			else notice.setHasAttachment(true);
			ArrayList<Attachment> attachments = new ArrayList<Attachment>();
			if(notice.isHasAttachment()){
				for (int j = 0; j < attachmentsArray.size(); j++) {
					Attachment attachment = new Attachment();
					attachment.setType(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("type").getAsString());
					attachment.setResourceUrl(attachmentsArray.get(j).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString());
					attachments.add(attachment);
				}
			}
				notice.setAttachments(attachments);
			}
		    catch (Exception e) {
			e.printStackTrace();
		}	
		
		return notice;
	}
	
	public Message getMessagefromJSON(String response){
		Message message=new Message();
		// On failure the Message keeps the fields set before the failing key, and all later ones
		// stay unset.
		try{
			JsonParser parse=new JsonParser();
			JsonElement elet=parse.parse(response);
			JsonObject jObj=elet.getAsJsonObject();
			message.setMessageId(jObj.get("id").getAsInt());
			message.setFromName(jObj.get("fromName").getAsString());
			message.setDesignation(jObj.get("designation").getAsString());
			message.setDate(jObj.get("date").getAsString());
			message.setSubject(jObj.get("subject").getAsString());
			message.setContent(jObj.get("content").getAsString());
			if(jObj.has("contentStatus"))
				if(!jObj.get("contentStatus").isJsonNull())
				if(jObj.get("contentStatus").getAsString().equalsIgnoreCase("Deleted"))
					message.setDeletedStatus(true);
			message.setThreadId(jObj.get("threadId").getAsString());
			message.setOtherUserRoleId(jObj.get("otherUserRoleId").getAsString());
			message.setType(jObj.get("type").getAsString());
			message.setProfilePic(jObj.get("profilePic").getAsString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	public Nutshell getResultNutshellResponse(String result) {
		Nutshell nutshell = new Nutshell();
		ArrayList<String> keyValue = new ArrayList<String>();


		ArrayList<ArrayList<ArrayList<String>>> markArrayList = new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<String> headersList = new ArrayList<String>();
		try {
			
			JsonParser parse = new JsonParser();
			JsonElement jsonEl = parse.parse(result);
			JsonObject jobj = jsonEl.getAsJsonObject();
			// "totalStudents" maps to an int and "headers" to a flat string list. Any other key is
			// a subject whose value is an array of string arrays. Entries are visited in the JSON
			// object's order.
			JsonObject firstObj = jobj.getAsJsonObject("nutshell");
			for (Map.Entry<String, JsonElement> entry : firstObj.entrySet()) {

				ArrayList<ArrayList<String>> markList = new ArrayList<ArrayList<String>>();
				if (!entry.getKey().equals("totalStudents")) {

					JsonArray jsonArray = entry.getValue()
							.getAsJsonArray();
					int len = jsonArray.size();
                   
					if (!entry.getKey().equals("headers")&&!entry.getKey().equals("totalStudents")) {
						
						// keyValue and markArrayList grow together, so index n in one matches
						// index n in the other.
						keyValue.add(entry.getKey());
						for (int i = 0; i < jsonArray.size(); i++) {
							ArrayList<String> testMarks = new ArrayList<String>();
							for (int j = 0; j < jsonArray.get(i)
									.getAsJsonArray().size(); j++) {
								testMarks.add(jsonArray.get(i).getAsJsonArray()
										.get(j).getAsString());
								int sizeOfTestMark = testMarks.size();
								

							}

							markList.add(testMarks);
						}
						markArrayList.add(markList);

					} else {
						if (entry.getKey().equals("headers")) {

							for (int i = 0; i < jsonArray.size(); i++) {

								headersList.add(jsonArray.get(i).getAsString());
							}
						}
					}

				}else{
					nutshell.setTotalNumberofstudents(entry.getValue().getAsInt());
				}
			}
			
			// The lists are attached only after every entry parsed. On failure the Nutshell
			// carries at most the student total.
			nutshell.setHeaders(headersList);
			nutshell.setKeyValues(keyValue);
			nutshell.setMarkArrayList(markArrayList);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("exception", e.getMessage());
		}

		return nutshell;

	}
	
	public ArrayList<ArrayList<String>> getResultProgresscardResponse(
			String result) {
		ArrayList<ArrayList<String>> progressCardList = new ArrayList<ArrayList<String>>();
		try {

			JSONObject jobj = new JSONObject(result);

			JSONArray reportCardArray = jobj.getJSONArray("progressCard");

			if (reportCardArray != null) {

				for (int i = 0; i < reportCardArray.length(); i++) {
					JSONArray reportCardArrayList = reportCardArray
							.getJSONArray(i);

					ArrayList<String> reportMarks = new ArrayList<String>();

					for (int j = 0; j < reportCardArrayList.length(); j++) {

						// toString turns numbers into text, for example 45 becomes "45".
						reportMarks.add(reportCardArrayList.get(j).toString());

					}

					progressCardList.add(reportMarks);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return progressCardList;
	}
	
	public ArrayList<ArrayList<String>> getGraphResultResponse(String result) {

		ArrayList<ArrayList<String>> graphMarksList = new ArrayList<ArrayList<String>>();
		
		ArrayList<String> graphMarks = new ArrayList<String>();

		try {

			JSONObject jobj = new JSONObject(result);

			JSONArray graphArray = jobj.getJSONArray("graphAnalysis");

			if (graphArray != null) {

				// Row 0 is copied as is. In later rows the first element is itself an array.
				for (int i = 0; i < graphArray.length(); i++) {

					JSONArray graphArrayList = graphArray.getJSONArray(i);

					ArrayList<String> graphMarksVal = new ArrayList<String>();
					for (int j = 0; j < graphArrayList.length(); j++) {
						if (i!=0&&j==0) {

							JSONArray jsonArray = graphArrayList
									.getJSONArray(j);

							// The second value of the leading row array is collected apart; the rest stay in the row
							for (int k = 0; k < jsonArray.length(); k++) {

								// For example, rows [["h1","h2"],[["A","90","x"],"y"]] give
								// [["h1","h2"],["A","x","y"],["90"]].
								if(k==1)
									graphMarks.add(jsonArray.get(1).toString());
								else
									graphMarksVal.add(jsonArray.get(k).toString());
							}
						} else

							graphMarksVal.add(graphArrayList.get(j).toString());

					}

					graphMarksList.add(graphMarksVal);

				}

				// The collected values go in as one extra last row. On success the result has one
				// more row than graphAnalysis, and on failure that row is missing.
				graphMarksList.add(graphMarks);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        return graphMarksList;
	}
}
