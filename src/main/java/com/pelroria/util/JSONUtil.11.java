package com.pelroria.util;
import android.util.Log;

import com.pelroria.entity.Achievements;
import com.pelroria.entity.Employee;
import com.pelroria.entity.EvaluationActivity;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.EvaluationCategory;
import com.pelroria.entity.ExamMarkList;
import com.pelroria.entity.ExamSubject;
import com.pelroria.entity.ExternalNotification;
import com.pelroria.entity.Fee;
import com.pelroria.entity.Quote;
import com.pelroria.entity.Student;
import com.pelroria.entity.Subject;
import com.pelroria.entity.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * A subject whose id or name is missing or null is still added, with that field left unset.
	 */
	public ArrayList<Subject> getNewSubjectsListFromResponse(String response) {
		ArrayList<Subject> subjectList = new ArrayList<Subject>();
		try {

			JSONObject jsonObject = new JSONObject(response);

			JSONObject dataObject = jsonObject.getJSONObject("data");
			JSONArray array = dataObject.getJSONArray("subject_list");
			for (int i = 0; i < array.length(); i++) {

				Subject subject = new Subject();

				if (array.getJSONObject(i).has("id")
						&& !array.getJSONObject(i).isNull("id")) {
					subject.setId(array.getJSONObject(i).getInt("id"));
				}

				if (array.getJSONObject(i).has("name")
						&& !array.getJSONObject(i).isNull("name")) {
					subject.setSubjectName(array.getJSONObject(i).getString(
							"name"));
				}

				subjectList.add(subject);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return subjectList;
	}

	/**
	 * Student ids are the member keys of "studentList", for example "42" becomes id 42. A
	 * non-numeric key or a missing studentName, mark or rollNo aborts the loop. The caller then
	 * gets only the students parsed so far.
	 */
	public ArrayList<Student> getStudentListWithMarkFromResponse(String response) {

		ArrayList<Student> studentList = new ArrayList<Student>();
		try {
				
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(response);
			JsonObject rootObject = element.getAsJsonObject();

			rootObject = rootObject.getAsJsonObject("studentEvaluationSubjectList");
			rootObject = rootObject.getAsJsonObject("studentList");
			Set<Entry<String, JsonElement>> entries = rootObject.entrySet();// will return members of your object
			Iterator<Entry<String, JsonElement>> iterator = entries.iterator();
			while (iterator.hasNext()) {
				Student student = new Student();
				Map.Entry<String, JsonElement> mEntry = iterator.next();

				JsonObject studentDetails = rootObject.getAsJsonObject(mEntry.getKey());
				student.setId(Integer.parseInt(mEntry.getKey()));
				student.setName(studentDetails.get("studentName").getAsString());
				student.setMark(studentDetails.get("mark").getAsString());
				// ceMark is set to null explicitly when absent, so callers can tell "no CE mark"
				// from an empty one.
				if (studentDetails.has("ceMark"))
					student.setCeMark(studentDetails.get("ceMark").getAsString());
				else
					student.setCeMark(null);
				student.setRollNo(studentDetails.get("rollNo").getAsString());
				if (studentDetails.has("gender"))
					student.setGender(studentDetails.get("gender").getAsString());

				studentList.add(student);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentList;
	}

	public ArrayList<EvaluationActivitySubject> getClassTestList(String response) {
		ArrayList<EvaluationActivitySubject> testList = new ArrayList<EvaluationActivitySubject>();
		Log.i("evaluation__:",response);
		try {
		JSONObject rootObject = new JSONObject(response);
			JSONArray classTestListing = rootObject.getJSONArray("classTestListing");
			for (int i = 0; i < classTestListing.length(); i++) {
				JSONObject classTestDetails = classTestListing.getJSONObject(i);
				EvaluationActivitySubject testDetails = new EvaluationActivitySubject();
				testDetails.setId(classTestDetails.getInt("id"));
				if (classTestDetails.has("name"))
					testDetails.setName(classTestDetails.getString("name"));
				
				if (classTestDetails.has("maxMark") && !classTestDetails.isNull("maxMark"))
					testDetails.setMaxMark(classTestDetails.getInt("maxMark"));
				
				// Missing or null markEntered counts as false, so callers always get a definite
				// flag.
				if (classTestDetails.has("markEntered") && !classTestDetails.isNull("markEntered"))
					testDetails.setMarkEntered(classTestDetails.getBoolean("markEntered"));
				else
					testDetails.setMarkEntered(false);
				// This inner catch lets one bad subject field fail without losing the whole test
				// list.
				try {
					if (classTestDetails.has("subject")) {
						Subject subject = new Subject();
						subject.setSubjectName(classTestDetails.getString("subject"));
						// An Integer cast rather than getInt. A subjectId sent as a number string
						// throws here, and the inner catch keeps the test but drops its subject.
						if (classTestDetails.has("subjectId")&& !classTestDetails.get("subjectId").equals(""))
							subject.setId((Integer) classTestDetails
									.get("subjectId"));
						testDetails.setSubject(subject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				if (classTestDetails.has("date"))
					testDetails.setDate(classTestDetails.getString("date"));
				if (classTestDetails.has("time"))
					testDetails.setTime(classTestDetails.getString("time"));
				if (classTestDetails.has("topic"))
					testDetails.setTopic(classTestDetails .getString("topic"));
				if (classTestDetails.has("mark"))
					testDetails.setStudentMark(classTestDetails .getString("mark"));
				// The same Integer cast as subjectId. Here a non-integer value is caught only by
				// the outer catch, which ends the loop.
				if (classTestDetails.has("addedBy") && !classTestDetails.get("addedBy").equals(""))
					testDetails.setAddedById((Integer) classTestDetails.get("addedBy"));
				if (classTestDetails.has("addedByName"))
					testDetails.setAddedByName(classTestDetails .getString("addedByName"));
				// Status comes from the "upcoming" field. It falls back to an empty string, not
				// null, when absent.
				if (classTestDetails.has("upcoming"))
					testDetails.setStatus(classTestDetails.getString("upcoming"));
				else 
					testDetails.setStatus("");
				if(classTestDetails.has("examType") && classTestDetails.get("examType")!=null)
					testDetails.setExamType(classTestDetails.getString("examType"));
				testList.add(testDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return testList;
	}

	
	public ArrayList<Student> getStudentListForClassTestMarkEntry(String json) {
		ArrayList<Student> studentList = new ArrayList<Student>();
		try {	
			JsonParser parser = new JsonParser();
	        JsonElement element = parser.parse(json);
	        
	        JsonObject root=element.getAsJsonObject();
			JsonObject classTestMarkList = root.getAsJsonObject("classTestMarkList");
			Set<Entry<String, JsonElement>> entries = classTestMarkList.entrySet();//will return members of your object
			
			// The map key is only logged. The id comes from the "id" field inside each entry.
			for (Entry<String, JsonElement> entry: entries) {	
				JsonObject studentDetail = entry.getValue().getAsJsonObject();
				Student student = new Student();
					if(studentDetail.has("id") && !studentDetail.get("id").isJsonNull())
					student.setId(studentDetail.get("id").getAsInt());
					
					
					if(studentDetail.has("name") && !studentDetail.get("name").isJsonNull())
					student.setName(studentDetail.get("name").getAsString());
					
					if(studentDetail.has("sex") && !studentDetail.get("sex").isJsonNull())
					student.setGender(studentDetail.get("sex").getAsString());
					
					if(studentDetail.has("mark") && !studentDetail.get("mark").isJsonNull())
					student.setMark(studentDetail.get("mark").getAsString());
					
					// A freshly parsed list starts with every student marked unchanged, so later
					// edits can be detected against it.
					student.setStudentResultChanged(false);
				studentList.add(student);
				Log.i("keryy", entry.getKey());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentList;
	}
	
	
	public ArrayList<Student> getStudentListFromMarkEntryResponse(String response){
		ArrayList<Student> studentList = new ArrayList<Student>();
		try {
			JSONObject rootObject = new JSONObject(response);
			JSONArray array = rootObject.getJSONArray("studentAcademicEvaluation");
		
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				// The per-row catch skips one malformed student and keeps parsing the rest.
				try {
				Student stud = new Student();
					// Requires studentId to be a JSON integer. A string or decimal id fails the
					// cast and only that row is skipped.
					stud.setId((Integer) jsonObject.get("studentId"));
					stud.setName(jsonObject.get("studentName").toString());
					stud.setMark(jsonObject.get("mark").toString());
					studentList.add(stud);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return studentList;
	}
	
	/**
	 * Parses without a try block, so malformed JSON or a missing "evaluationActivitySubject" array
	 * throws to the caller. Every element writes into the same object, so for overlapping fields
	 * the last element wins. An empty array returns an object with no fields set.
	 */
	public EvaluationActivitySubject getEvaluationActivitySubjectFromResponse(String response) {
		EvaluationActivitySubject cet = new EvaluationActivitySubject();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject obj = element.getAsJsonObject();
		JsonArray testArray = obj.getAsJsonArray("evaluationActivitySubject");
		for (int i = 0; i < testArray.size(); i++) {
			JsonObject details = testArray.get(i).getAsJsonObject();
			cet.setId(details.get("id").getAsInt());
			// JsonNull prints as the bare text null. A JSON string "null" prints with its quotes,
			// so it does not match and is read as a value.
			if (details.has("maxMark") && !details.get("maxMark").toString().matches("null"))
				cet.setMaxMark(details.get("maxMark").getAsInt());
			if (details.has("ceMaxMark") && !details.get("ceMaxMark").toString().matches("null"))
				cet.setMaxMark(details.get("ceMaxMark").getAsInt());
			if (details.has("name") && !details.get("name").toString().matches("null"))
				cet.setName(details.get("name").getAsString());
			if (details.has("date"))
				cet.setDate(details.get("date").getAsString());
		}
		return cet;
	}
	
	
	/**
	 * Has no try block. A missing "studentEvaluationSubjectList", "examDetails" or "id" throws to
	 * the caller.
	 */
	public EvaluationActivitySubject getEvaluationActivitySubjectFromStudentList(String response){
		EvaluationActivitySubject cet = new EvaluationActivitySubject();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject obj = element.getAsJsonObject();
		obj = obj.getAsJsonObject("studentEvaluationSubjectList");
		
		JsonObject details = obj.getAsJsonObject("examDetails");
		cet.setId(details.get("id").getAsInt());
		// An absent or null maxMark becomes 0. The boolean flags below likewise default to false,
		// so callers never see them unset.
		if (details.has("maxMark") && !details.get("maxMark").isJsonNull())
			cet.setMaxMark(details.get("maxMark").getAsInt());
		else 
			cet.setMaxMark(0);
		if (details.has("ceMaxMark") && !details.get("ceMaxMark").isJsonNull())
			cet.setCeMaxMark(details.get("ceMaxMark").getAsInt());
		
		
		if(details.has("ceEnabled") && !details.get("ceEnabled").isJsonNull())
			cet.setCeEnabled(details.get("ceEnabled").getAsBoolean());
		else
			cet.setCeEnabled(false);
		if(details.has("markEntered") && !details.get("markEntered").isJsonNull())
			cet.setMarkEntered(details.get("markEntered").getAsBoolean());
		else
			cet.setMarkEntered(false);
		if(details.has("ceMarkEntered") && !details.get("ceMarkEntered").isJsonNull())
			cet.setCeMarkEntered(details.get("ceMarkEntered").getAsBoolean());
		else
			cet.setCeMarkEntered(false);
		if (details.has("date"))
			cet.setDate(details.get("date").getAsString());
			
		if(details.has("status"))
			cet.setStatus(details.get("status").getAsString());
		if(details.has("draftOwner") && !details.get("draftOwner").isJsonNull())
			cet.setDraftOwnerId(details.get("draftOwner").getAsInt());
		if(details.has("statusMsg") && !details.get("statusMsg").isJsonNull())
			cet.setDraftStatusMessage(details.get("statusMsg").getAsString());
		
		return cet;
	}
	
	
	public ArrayList<String> getGroupListFromRespone(String response){

		ArrayList<String> groupList = new ArrayList<String>();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		// Keys come back in JSON order because Gson's JsonObject keeps insertion order.
		// "progressCardType" is a flag rather than a group, so it is skipped.
		if(element.getAsJsonObject().get("studentProgressCard").isJsonObject()){
			Set<Entry<String, JsonElement>> entries = element.getAsJsonObject().getAsJsonObject("studentProgressCard").entrySet();
			for (Entry<String, JsonElement> entry: entries) {
				if(!entry.getKey().equalsIgnoreCase("progressCardType"))
					groupList.add(entry.getKey());
			}
		}
		return groupList;
	}

	/**
	 * Has no try block. groupName must be a key under "studentProgressCard", such as one returned
	 * by getGroupListFromRespone, or the lookup yields null and the next call throws.
	 */
	public ArrayList<EvaluationCategory> getEvalautionCategoryListForSelectedGroupFromResponse(String groupName,String response){

		ArrayList<EvaluationCategory> eCategoryList = new ArrayList<EvaluationCategory>();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(response);
		JsonObject rootObject = element.getAsJsonObject().getAsJsonObject("studentProgressCard");

		JsonObject groupObject = rootObject.get(groupName).getAsJsonObject();
		Set<Entry<String, JsonElement>> entries = groupObject.entrySet();
		for (Entry<String, JsonElement> entry: entries) {
			EvaluationCategory eCategory= new EvaluationCategory();
			eCategory.setEvaluationCategoryName(entry.getKey());

			//set exam list

			JsonObject examObject = groupObject.get(entry.getKey()).getAsJsonObject();
			ExamMarkList eList = new ExamMarkList();
			ArrayList<ExamSubject> subjectsList= new ArrayList<ExamSubject>();
			Set<Entry<String, JsonElement>> entries1 = examObject.entrySet();
			for (Entry<String, JsonElement> entry1: entries1) {
				Log.i("key", entry1.getKey());
				if(entry1.getKey().equalsIgnoreCase("header") && examObject.get(entry1.getKey()).isJsonArray()){
					//exam list is an array
					ArrayList<String> headerList = new ArrayList<String>();
					JsonArray arr = examObject.get("header").getAsJsonArray();
					for (int i = 0; i < arr.size(); i++) {
						headerList.add(arr.get(i).getAsString());
					}
					eList.setExamNames(headerList);
				}else if(entry1.getKey().equalsIgnoreCase("header") && examObject.get(entry1.getKey()).isJsonObject()){
					//exam list is an object
					ArrayList<String> headerList = new ArrayList<String>();
					ArrayList<String> headerFullNameList = new ArrayList<String>();
					// Keys are short names and values are full names. Both lists are filled in the
					// same loop, so index i of one matches index i of the other.
					Set<Entry<String, JsonElement>> headerMapEntries = examObject.get("header").getAsJsonObject().entrySet();
					for (Entry<String, JsonElement> headerMapEntry: headerMapEntries) {
						//setting shortname and fullname for header map
						headerList.add(headerMapEntry.getKey());
						headerFullNameList.add(headerMapEntry.getValue().getAsString());
					}
					eList.setExamNames(headerList);
					eList.setExamHeaderNames(headerFullNameList);
				}else{
					//set actual subjects list
					ExamSubject exSub = new ExamSubject();
					exSub.setExamSubjectName(entry1.getKey());

					// The root-level "progressCardType" flag decides the subject shape. When it is
					// true, only object-valued subjects are expanded into inner subjects. When it
					// is false, every subject must be an object of activities. A subject that fits
					// neither branch is still added, with no lists set.
					if(examObject.get(entry1.getKey()).isJsonObject() && !entry1.getKey().equalsIgnoreCase("header") && rootObject.get("progressCardType").getAsBoolean()){
						//subObject is an object
						exSub.setBranched(true);
						JsonObject subObject = examObject.getAsJsonObject(entry1.getKey());
						ArrayList<ExamSubject> innerSubList = new ArrayList<ExamSubject>();
						exSub.setExamSubjectsList(getInnerSubjectForProgressCard(subObject));
					}else if(!entry1.getKey().equalsIgnoreCase("header") && !rootObject.get("progressCardType").getAsBoolean()){
						// not a progress card type
						exSub.setBranched(false);
						JsonObject subObject = examObject.get(entry1.getKey()).getAsJsonObject();
						ArrayList<EvaluationActivity> eActivityList = new ArrayList<EvaluationActivity>();
						Set<Entry<String, JsonElement>> entries2 = subObject.entrySet();
						for (Entry<String, JsonElement> entry2: entries2) {
							EvaluationActivity activity = new EvaluationActivity();
							activity.setName(entry2.getKey());
							//set grade mark te ce
							JsonObject inMarkObject = subObject.get(entry2.getKey()).getAsJsonArray().get(0).getAsJsonObject();
							if(inMarkObject.has("Grade"))
								activity.setGrade(inMarkObject.get("Grade").getAsString());
							if(inMarkObject.has("Mark"))
								activity.setMark(inMarkObject.get("Mark").getAsString());
							if(inMarkObject.has("Exams")){
								JsonObject examsobject = inMarkObject.get("Exams").getAsJsonObject();
								if(examsobject.has("TE"))
									activity.setTeMark(examsobject.get("TE").getAsString());
								if(examsobject.has("CE"))
									activity.setCeMark(examsobject.get("CE").getAsString());
							}
							eActivityList.add(activity);
						}
						exSub.setEvaluationActivityList(eActivityList);
					}
					subjectsList.add(exSub);			
				}
			}
			eList.setExamSubjectsList(subjectsList);
			eCategory.setExamMarkList(eList);
			eCategoryList.add(eCategory);
		}
		return eCategoryList;
	}
	

	/**
	 * Each invoice is flattened into one Fee per item in its feeList. Every Fee carries a copy of
	 * the invoice's name and status. If "feePaymentDetails" or "invoiceList" is missing, the
	 * result is an empty list.
	 */
	public ArrayList<Fee> getDueFeesFromJSON(String response) {
		ArrayList<Fee> feesList = new ArrayList<Fee>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("feePaymentDetails")) {
				jsonObject = jsonObject.getJSONObject("feePaymentDetails");
				if(jsonObject.has("invoiceList")){
					JSONArray array = jsonObject.getJSONArray("invoiceList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject headerObject = array.getJSONObject(i);
						JSONArray feeListArray = headerObject.getJSONArray("feeList");
						for (int j = 0; j < feeListArray.length(); j++) {
							JSONObject jsonObject2 = feeListArray.getJSONObject(j);
							Fee fee = new Fee();
							if(headerObject.has("name"))
								fee.setHeaderName(headerObject.getString("name"));
							if(headerObject.has("status"))
								fee.setStatus(headerObject.getString("status"));
						
							if(jsonObject2.has("name"))
								fee.setTypeName(jsonObject2.getString("name"));
							if(jsonObject2.has("amount"))
								fee.setAmount(jsonObject2.getString("amount"));
							feesList.add(fee);
						}
					}
				}
				

				

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feesList;
	}


	/**
	 * Only JSONException is caught. A missing required field ends parsing, and the list holds the
	 * recipients read so far.
	 */
	public ArrayList<User> getFrequentlyUsedRecipients(String responseString){
		ArrayList<User> recipients = new ArrayList<User>();
		try {
			JSONObject rootObject = new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("recipientDetails");
			for (int i = 0; i < array.length(); i++) {
				User user = new User();

				JSONObject jsonObject = array.getJSONObject(i);
				user.setId(jsonObject.getInt("Id"));
				user.setName(jsonObject.getString("name"));
				user.setDesignation(jsonObject.getString("designation"));
                user.setEmployeeInCharge(jsonObject.getString("class"));
				user.setImageUrl(jsonObject.getString("Profile"));
				// Entries without a "relation" field fall back to the EMPLOYEE role.
				try {
					user.setUserRole(jsonObject.getString("relation"));
					
				} catch (Exception e) {
					user.setUserRole(ParentEyeConstant.EMPLOYEE);
				}
				recipients.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recipients;
	}

	/**
	 * Every listed field is required. The first entry missing one stops the loop, and only earlier
	 * employees are returned.
	 */
	public ArrayList<Employee> getEmployeeAttendanceFromResponse(
			String responseString) {
		ArrayList<Employee> employeeList = new ArrayList<Employee>();
		try {
			JSONObject rootObject=new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("employeeAttendance");
			for (int i = 0; i < array.length(); i++) {
				Employee employee = new Employee();
				JSONObject jsonObject = array.getJSONObject(i);
				employee.setName(jsonObject.getString("empName"));
				employee.setDesignation(jsonObject.getString("designation"));
				employee.setMobileNo(jsonObject.getString("mobileNo"));
				employee.setInTime(jsonObject.getString("entryTime"));
				employee.setOutTime(jsonObject.getString("exitTime"));
				employee.setLateEntry(jsonObject.getBoolean("late"));
				employee.setEarlyExit(jsonObject.getBoolean("early"));
				employeeList.add(employee);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return employeeList;
	}

	public ArrayList<ExternalNotification> getStudentAlertFromResponse(
			String responseString) {
		ArrayList<ExternalNotification> notificationList = new ArrayList<ExternalNotification>();
		try {
			JSONObject rootObject= new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("studentAlerts");
			for (int i = 0; i < array.length(); i++) {
				ExternalNotification notification = new ExternalNotification();
				JSONObject jsonObject  = array.getJSONObject(i);
				notification.setMessage(jsonObject.getString(
						"messageTemplate"));
				notification.setDate(jsonObject.getString("alertDate"));
				notification.setTime(jsonObject.getString("alertTime"));
				notificationList.add(notification);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notificationList;
	}

	/**
	 * Both this method and the next catch every exception and return whatever was parsed before
	 * the failure, never null.
	 */
	public ArrayList<Quote> getQuoteFromResponse(String responseString) {
		ArrayList<Quote> quoteList = new ArrayList<Quote>();
		try {
			JSONObject rootObject= new JSONObject(responseString);
			JSONArray array = rootObject.getJSONArray("Quotes");
			for (int i = 0; i < array.length(); i++) {
				Quote quote = new Quote();
				JSONObject jsonObject  = array.getJSONObject(i);
				quote.setAuthor(jsonObject.getString(
						"author"));
				quote.setId(jsonObject.getInt("id"));
				quote.setQuote(jsonObject.getString("quote"));
				quoteList.add(quote);
			}
		} catch (Exception e) {			e.printStackTrace();		}
		return quoteList;
	}
	public ArrayList<Achievements> getAchievementsTypeListfromJson(String response){
		ArrayList<Achievements> achievementsList = new ArrayList<Achievements>();
		try{
			JSONObject rootObject =new JSONObject(response);
			JSONObject dataObject=rootObject.getJSONObject("data");
			JSONArray array=dataObject.getJSONArray("appraisal_def");
			for (int i = 0; i < array.length(); i++) {
				Achievements achievements=new Achievements();
				achievements.setAchievementTypeId(array.getJSONObject(i).getInt("id"));
				achievements.setAchievementType(array.getJSONObject(i).getString("appraisal"));
				achievements.setColour(array.getJSONObject(i).getString("colour"));
				achievementsList.add(achievements);
			}
		}catch(Exception e){e.printStackTrace();}
		return achievementsList;
	}

}
