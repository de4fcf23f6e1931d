package com.pelroria.util;
import android.util.Log;

import com.pelroria.entity.Achievements;
import com.pelroria.entity.ArrivalPick;
import com.pelroria.entity.Article;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.DeviceDetails;
import com.pelroria.entity.Employee;
import com.pelroria.entity.EvaluationActivity;
import com.pelroria.entity.EvaluationGroup;
import com.pelroria.entity.Greeting;
import com.pelroria.entity.Notification;
import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.entity.Quiz;
import com.pelroria.entity.QuizOption;
import com.pelroria.entity.SMS;
import com.pelroria.entity.SupportContact;
import com.pelroria.entity.Survey;
import com.pelroria.entity.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses server responses into entity objects and builds JSON payloads for
 * achievements, devices, logs, app versions, notifications, SMS usage and
 * employee lists.
 */
public class JSONUtil {

    /**
     * Reads "data" → "achivement_def", with that key spelling. Any failure is only printed, and
     * the definitions parsed before it are still returned.
     */
    public ArrayList<Achievements> getAchievementsDefListfromJson(String response) {
        ArrayList<Achievements> achievementDefs = new ArrayList<Achievements>();
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
            JSONArray jsonArray = jsonObject2.getJSONArray("achivement_def");

            for (int i = 0; i < jsonArray.length(); i++) {
                Achievements achievementDef = new Achievements();
                achievementDef.setAchievementDefId(jsonArray.getJSONObject(i).getInt("id"));
                achievementDef.setAchievementDef(jsonArray.getJSONObject(i).getString("name"));
                achievementDef.setAppraisalForStudent(jsonArray.getJSONObject(i).getBoolean("is_for_student"));
                achievementDefs.add(achievementDef);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null; an unparsable response gives an empty list.
        return achievementDefs;
    }

    /**
     * convert the given response from the server into a list of
     * EvaluationGroup
     *
     * @param response
     * @return
     */
    public ArrayList<EvaluationGroup> getTermAndExamFromResponse(String response) {
        ArrayList<EvaluationGroup> evaluationgroup = new ArrayList<>();
        JSONArray evaluationgroupList;
        try {
            JSONObject object = new JSONObject(response);
            evaluationgroupList = object.
                    getJSONArray("EvaluationGroup");

            // The synthetic "All" entry with id 0 is always at index 0, but only when the
            // "EvaluationGroup" array was found. A response without it yields an empty list.
            EvaluationGroup groupAll = new EvaluationGroup();
            groupAll.setName("All");
            groupAll.setId(0);
            evaluationgroup.add(groupAll);

            for (int i = 0; i < evaluationgroupList.length(); i++) {
                EvaluationGroup evaluation = new EvaluationGroup();
                JSONObject jsonObject = evaluationgroupList.getJSONObject(i);
                evaluation.setId(jsonObject.getInt("id"));
                evaluation.setName(jsonObject.getString("groupName"));
                // Groups whose "examList" is absent or empty are still added, but they have no
                // activity list set and the exam spinner flag is left untouched.
                if (jsonObject.has("examList"))
                    if (jsonObject.getJSONArray("examList").length() > 0) {
                        evaluation.setExamSpinnerShow(true);
                        ArrayList<EvaluationActivity> evaluationactivityList = new ArrayList<>();

                        // The "All" exam is given a name only; no id is set on it.
                        EvaluationActivity examAll = new EvaluationActivity();
                        examAll.setName("All");
                        evaluationactivityList.add(examAll);

                        JSONArray jsonArray = jsonObject
                                .getJSONArray("examList");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            EvaluationActivity examch = new EvaluationActivity();
                            JSONObject jsonarray = jsonArray.getJSONObject(j);
                            examch.setId(jsonarray.getInt("id"));
                            examch.setName(jsonarray.getString("name"));
                            evaluationactivityList.add(examch);
                        }
                        evaluation.setEvaluationActivities(evaluationactivityList);
                    }
                evaluationgroup.add(evaluation);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return evaluationgroup;
    }

    public ArrayList<ParentEyeFeed> getFeedsFromResponse(String response) {

        // received array of Feeds from server
        ArrayList<ParentEyeFeed> feeds = new ArrayList<ParentEyeFeed>();
        JSONArray jsonFeeds;
        ParentEyeFeed feed;
        try {
            // A response without the feed array returns the empty list at once; the second try
            // only covers per-item parsing.
            jsonFeeds = new JSONObject(response).getJSONArray("ParentEyeFeed");
        } catch (Exception e) {

            e.printStackTrace();
            return feeds;
        }

        // Parse JSON Array Response
        try {
            // A failure on any feed outside the inner tries ends the loop. The feeds already added
            // are still returned.
            for (int i = 0; i < jsonFeeds.length(); i++) {
                feed = new ParentEyeFeed();
                JSONObject currentFeed = jsonFeeds.getJSONObject(i);

                feed.setId(currentFeed.getInt("id"));
                feed.setType(currentFeed.getString("type"));
                feed.setLabel(currentFeed.getString("feed_label"));
                feed.setStatus(currentFeed.getString("status"));

                if (feed.getAttachement() == null) {
                    Attachment a = new Attachment();
                    // Image attachments keep their URL and type. Every other type keeps only the
                    // type. A missing "attachment_url" block is logged and the feed is still added
                    // without an attachment.
                    try {
                        if (currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("type").equals("Image")) {
                            a.setResourceUrl(currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("url"));
                            a.setType(currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("type"));
                            feed.setAttachement(a);
                        } else {
                            a.setType(currentFeed.getJSONObject("attachment_url").getJSONObject("attachment").getString("type"));
                            feed.setAttachement(a);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // A missing or non-integer "isPublic" is logged and does not drop the feed.
                try {
                    if (currentFeed.getInt("isPublic") == 0) {
                        // Private feed
                    } else {
                        // Public Feed
                        feed.isPublic();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                feeds.add(feed);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return feeds;
    }

    public Quiz getQuizDetailsfromResponse(String response) {

        Quiz quiz = new Quiz();
        ArrayList<QuizOption> options = new ArrayList<QuizOption>();
        JSONArray AnswerOptions;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject object2 = object.getJSONObject("ParenteyeFeedQuiz");

            quiz.setId(object2.getInt("Id"));
            quiz.setQuestion(object2.getString("Question"));
            // Options have their own try so a malformed option list still returns the quiz with
            // its id, question and the options parsed before the failure.
            try {
                AnswerOptions = object2.getJSONArray("Option");
                int size = AnswerOptions.length();

                for (int i = 0; i < size; i++) {

                    JSONObject jsonObject = AnswerOptions.getJSONObject(i);
                    QuizOption option = new QuizOption();

                    option.setId(jsonObject.getInt("optionId"));
                    option.setOptions(jsonObject.getString("optionName"));
                    options.add(option);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            quiz.setQuizOptions(options);
            // This is read after the options are stored, so a missing attachment URL leaves the
            // options in place but the URL unset.
            quiz.setAttachment_url(object2.getString("attachment_url"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return quiz;
    }

    public ArrayList<Article> getArticlesFromRespnse(String response) {
        ArrayList<Article> artcleslist = new ArrayList<>();
        JSONArray jsonArray;
        try {
            // A response without "ParenteyeFeedArticle" yields an empty list. One bad article ends
            // the loop but keeps the ones before it.
            JSONObject object = new JSONObject(response);
            jsonArray = object.getJSONArray("ParenteyeFeedArticle");

            int size = jsonArray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Article article = new Article();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    article.setId(jsonObject.getInt("Id"));
                    article.setContent(jsonObject.getString("Text"));
                    try {
                        article.setattachment_url(article.getattachment_url());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    artcleslist.add(article);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artcleslist;
    }

    public ArrayList<Survey> getSurveyFromResponse(String response) {

        ArrayList<Survey> survey = new ArrayList<>();
        JSONArray jsonarray;
        try {
            JSONObject object = new JSONObject(response);
            jsonarray = object.getJSONArray("ParenteyeFeedSurvey");

            int size = jsonarray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Survey survey2 = new Survey();
                    JSONObject jsonObject = jsonarray.getJSONObject(i);

                    survey2.setId(jsonObject.getInt("Id"));
                    survey2.setSurvey_question(jsonObject.getString("Question"));

                    ArrayList<QuizOption> surveyoptionsList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("Option");
                    // Every survey must carry an "Option" array. One missing array or bad option
                    // aborts all remaining surveys, not just that one.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        QuizOption option = new QuizOption();
                        JSONObject optionObject = jsonArray.getJSONObject(j);

                        option.setId(optionObject.getInt("optionId"));
                        option.setOptions(optionObject.getString("optionName"));

                        surveyoptionsList.add(option);

                    }

                    survey2.setSurveyOptions(surveyoptionsList);
                    survey.add(survey2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return survey;
    }

    public Greeting getGreetingsFromResponse(String response) {
        Greeting greeting = new Greeting();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray jsonarray = object.getJSONArray("ParenteyeFeedGreetings");
            // Only the first greeting in the array is used. An empty array throws here and an
            // empty Greeting is returned.
            JSONObject jsonObject = jsonarray.getJSONObject(0);

            greeting.setId(jsonObject.getInt("Id"));
            greeting.setContent(jsonObject.getString("content"));
            greeting.setTitle(jsonObject.getString("title"));
            try {
                // The key is read as "attachement_url", spelled as it stands. Its absence is
                // tolerated.
                greeting.setattachment_url(jsonObject.getString("attachement_url"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "attachments" is required. If it is missing, the attachment list and "addedOnDate"
            // are never set.
            JSONArray attachments = jsonObject.getJSONArray("attachments");

            if (attachments.length() == 0) {
                // no attachement for this feed
                greeting.setHasAttachment(false);
            } else {
                // has attachements for the feed
                greeting.setHasAttachment(true);
            }
            ArrayList<Attachment> attachmentList = new ArrayList<>();
            if (greeting.isHasAttachment()) {

                // Each attachment must carry all six fields inside "attachment"; one missing field
                // drops the whole list and the date.
                for (int i = 0; i < attachments.length(); i++) {
                    Attachment attachment = new Attachment();
                    attachment.setType(attachments.getJSONObject(i).getJSONObject("attachment").getString("type"));
                    attachment.setResourceUrl(attachments.getJSONObject(i).getJSONObject("attachment").getString("url"));
                    attachment.setCompressedResourceUrl(attachments.getJSONObject(i).getJSONObject("attachment").getString("compressedUrl"));
                    attachment.setFileName(attachments.getJSONObject(i).getJSONObject("attachment").getString("realName"));
                    attachment.setUniqueName(attachments.getJSONObject(i).getJSONObject("attachment").getString("uniqueName"));
                    attachment.setMimeType(attachments.getJSONObject(i).getJSONObject("attachment").getString("mimeType"));
                    attachmentList.add(attachment);
                }
            }
            greeting.setAttachments(attachmentList);

            greeting.setaddedOnDate((jsonObject.getString("addedOnDate")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return greeting;
    }

    public SupportContact getSupportContact(String res) {
        SupportContact contact = new SupportContact();
        try {
            JSONObject object = new JSONObject(res);
            // On any failure the contact is returned without a support number set.
            object = object.getJSONObject("SupportContact");
            contact.setSupportNumber(object.getString("contactNumber"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contact;
    }

    /**
     * Reads "data" → "appraisal". Each element must have every field except the two nullable
     * definition fields.
     */
    public ArrayList<Achievements> getAchievementsListfromJson(String response) {
        ArrayList<Achievements> achievementsModels = new ArrayList<Achievements>();
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
            JSONArray jsonArray = jsonObject2.getJSONArray("appraisal");

            for (int i = 0; i < jsonArray.length(); i++) {
                Achievements achievementsModel = new Achievements();
                achievementsModel.setId(jsonArray.getJSONObject(i).getInt("id"));
                achievementsModel.setAchievementType(jsonArray.getJSONObject(i).getString("appraisal"));
                achievementsModel.setAchievementTypeId(jsonArray.getJSONObject(i).getInt("appraisal_id"));
                achievementsModel.setPrivate(jsonArray.getJSONObject(i).getBoolean("internal_view"));
                achievementsModel.setRating(jsonArray.getJSONObject(i).getString("rating"));
                achievementsModel.setDate(jsonArray.getJSONObject(i).getString("added_on"));
                achievementsModel.setAddedById(jsonArray.getJSONObject(i).getInt("added_by_id"));
                achievementsModel.setAddedBy(jsonArray.getJSONObject(i).getString("added_by_name"));
                // A JSON null description definition is stored as the literal four-letter string
                // "null", not as a Java null. Code comparing against it must use that string.
                if (jsonArray.getJSONObject(i).isNull("achievement_def")) {
                    achievementsModel.setAchievementDef("null");
                } else {
                    achievementsModel.setAchievementDef(jsonArray.getJSONObject(i).getString("achievement_def"));
                }
                // A null definition id becomes 0. Every other field in the element is required,
                // and a missing one ends the loop with the items parsed so far.
                if (jsonArray.getJSONObject(i).isNull("achievement_def_id")) {
                    achievementsModel.setAchievementDefId(0);
                } else {
                    achievementsModel.setAchievementDefId(jsonArray.getJSONObject(i).getInt("achievement_def_id"));
                }
                achievementsModel.setColour(jsonArray.getJSONObject(i).getString("colour"));
                achievementsModel.setAchievementDescr(jsonArray.getJSONObject(i).getString("description"));
                achievementsModel.setAdded(jsonArray.getJSONObject(i).getBoolean("is_added"));
                achievementsModel.setUpdatedDate(jsonArray.getJSONObject(i).getString("updated_date"));
                achievementsModels.add(achievementsModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return achievementsModels;
    }


    public JSONObject postAchievement(Achievements achievements, Integer profileId, Integer instituteId) {
        JSONObject mainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONArray postAchievementsJson = new JSONArray();
        try {
            jsonObject.put("achievement_def_id", achievements.getAchievementDefId());
            jsonObject.put("description", achievements.getAchievementDescr());
            jsonObject.put("appraisal_id", achievements.getAchievementTypeId());
            jsonObject.put("rating", achievements.getRating());
            // The id key depends on ACHIEVEMENT_STATE. If it is neither "Student" nor "Employee",
            // the request carries no student_id or employee_id at all.
            if (ParentEyeConstant.ACHIEVEMENT_STATE.equalsIgnoreCase("Student")) {
                jsonObject.put("student_id", profileId);
            } else if (ParentEyeConstant.ACHIEVEMENT_STATE.equalsIgnoreCase("Employee")) {
                jsonObject.put("employee_id", profileId);
            }
            jsonObject.put("internal_view", achievements.isPrivate());
            // The single achievement is wrapped in a one-element array under "achievements".
            postAchievementsJson.put(jsonObject);
            mainObject.put("achievements", postAchievementsJson);
        } catch (Exception e) {
        }
        return mainObject;
    }

    /**
     * Builds the update body with the same fields as postAchievement but without a profile id and
     * without the array wrapper.
     */
    public JSONObject patchAchievement(Achievements achievements) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("achievement_def_id", achievements.getAchievementDefId());
            jsonObject.put("description", achievements.getAchievementDescr());
            jsonObject.put("appraisal_id", achievements.getAchievementTypeId());
            jsonObject.put("rating", achievements.getRating());
            jsonObject.put("internal_view", achievements.isPrivate());
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public JSONObject postAchievementDef(String achievementDef, Boolean isForStudent) {
        JSONObject mainObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONArray postAchievementsJson = new JSONArray();
        try {
            jsonObject.put("name", achievementDef);
            jsonObject.put("is_for_student", isForStudent);
            postAchievementsJson.put(jsonObject);
            // The definition goes out under "achievement_def", the same key
            // getAchievementsDefListfromJson reads back inside "data".
            mainObject.put("achievement_def", postAchievementsJson);
        } catch (Exception e) {
        }
        return mainObject;
    }

    /**
     * convert object of DeviceDetails to JSONObject
     *
     * @param parentid
     * @param deviceDetails
     * @return
     */
    public JSONObject deviceDetailsPost(int parentid,
                                        DeviceDetails deviceDetails) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A parentid of 0 sends only the device token and device id. Any other value sends the
            // full device profile tied to that user.
            if (parentid == 0) {
                jsonObject.put("device_token", deviceDetails.getDeviceToken());
                jsonObject.put("device_id", deviceDetails.getDeviceId());

            } else {
                jsonObject.put("user_id", parentid);
                jsonObject
                        .put("device_token", deviceDetails.getDeviceToken());
                jsonObject.put("device_name", deviceDetails.getDeviceName());
                jsonObject.put("app_version", deviceDetails.getAppVersion());
                jsonObject.put("device_os", deviceDetails.getDeviceOS());
                jsonObject.put("package_name", deviceDetails.getPackageName());
                jsonObject.put("device_type", deviceDetails.getDeviceType());
                jsonObject.put("device_id", deviceDetails.getDeviceId());
            }

        } catch (Exception e) {
            Log.e("DeviceDetails", "deviceDetailsPost: JSONUtil", e);
        }
        return jsonObject;
    }

    public JSONObject logDetailsPost(DeviceDetails dd, User user,
                                     String loggingSource, String dateTime, JSONObject dataObj) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("user_id", user.getId());
            jsonObject.put("user_role_id", user.getUserRoleId());
            jsonObject.put("user_type", user.getUserRole());
            jsonObject.put("username", user.getUsername());
            jsonObject.put("date_time", dateTime);
            jsonObject.put("device_id", dd.getDeviceId());
            jsonObject.put("device_name", dd.getDeviceName());
            // The key "loging_source" is spelled as it stands; correcting it changes the payload
            // sent.
            jsonObject.put("loging_source", loggingSource);
            jsonObject.put("device_model", dd.getDeviceModel());
            // dataObj is nested as-is under "datas".
            jsonObject.put("datas", dataObj);

        } catch (Exception e) {
            Log.e("LogDetails", "LogDetailsPost: JSONUtil", e);
        }
        return jsonObject;
    }

    public JSONObject exceptionLogData(Exception e, String activityName) {
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }

    public ArrayList<ArrivalPick> getStudentArvlPickFromJSON(String response) {

        ArrayList<ArrivalPick> studPickList = new ArrayList<>();
        try {
            JSONObject object1 = new JSONObject(response);
            JSONArray jsonArray = object1.getJSONArray("message");
            // Only the first element of "message" is read; any further elements are ignored.
            JSONArray jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("arrival_pickup");

            int i;
            for (i = 0; i < jsonArray1.length(); i++) {
                ArrivalPick pickDetails = new ArrivalPick();
                pickDetails.setDate(jsonArray1.getJSONObject(i).getString("date"));
                pickDetails.setStatus(jsonArray1.getJSONObject(i).getString("status"));
                pickDetails.setTime(jsonArray1.getJSONObject(i).getString("time"));
                studPickList.add(pickDetails);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return studPickList;
    }

    public JSONObject getAppVersionDetails(String response, String type) {

        JSONObject apk_object = new JSONObject();
        try {
            JSONObject object1 = new JSONObject(response);
            JSONObject jsonArray = object1.getJSONObject("data");
            JSONObject jsonArray1 = jsonArray.getJSONObject("version");

            // When the requested type is absent, or parsing fails, an empty JSONObject is returned
            // rather than null, so callers check its contents.
            if (jsonArray1.has(type)) {
                apk_object = jsonArray1.getJSONObject(type);
            }
        } catch (Exception e) {
            Log.e("JSONUtil", "getAppVersionDetails: ", e);
        }
        return apk_object;
    }

    public Notification grabOtherNotificationFromResponse(String rawResponse, String actionType) {

        Notification notification = new Notification();
        try {
            // Success is set before anything is parsed, so it stays true even when the payload
            // cannot be read and every field below is left unset.
            notification.setSuccess(true);
            notification.setType(actionType);

            JSONObject jsonResponse_contents = new JSONObject(rawResponse);
            // All fields are read from the "nameValuePairs" object, not from the top level of the
            // raw response.
            jsonResponse_contents = jsonResponse_contents.getJSONObject("nameValuePairs");

            // 0. School Name
            if (jsonResponse_contents.has("title") && jsonResponse_contents.get("title") != null) {
                notification.setSchoolName(jsonResponse_contents.getString("title"));
            } else {
                notification.setSchoolName("");
            }

            // 1. Student ID
            if (jsonResponse_contents.has("studentId") && jsonResponse_contents.get("studentId") != null) {
                // A studentId that is present but not an integer throws and skips every later
                // field, because the whole parse shares one catch.
                notification.setStudentId(jsonResponse_contents.getInt("studentId"));
            } else {
                notification.setStudentId(0);
            }

            // 2. Title / content
            if (jsonResponse_contents.has("content") && jsonResponse_contents.get("content") != null) {
                notification.setTitle(jsonResponse_contents.getString("content"));
            } else {
                notification.setTitle("");
            }

            // 3. From
            if (jsonResponse_contents.has("from") && jsonResponse_contents.get("from") != null) {
                notification.setFrom(jsonResponse_contents.getString("from"));
            } else {
                notification.setFrom("");
            }

            // 4. Image URL
            if (jsonResponse_contents.has("imageUrl")) {
                notification.setImageURL(jsonResponse_contents.getString("imageUrl"));
            }

            // 5. If it is article
            if (actionType.equalsIgnoreCase("Article")) {
                notification.setParenteyeFeed(getNotifiedArticle(jsonResponse_contents));
            }

        } catch (Exception e) {
            Log.e("Exception", "other_notification_content", e);
        }

        return notification;
    }

    /**
     * Failures leave the feed with whatever was set before the throw. The notification is returned
     * either way.
     */
    private ParentEyeFeed getNotifiedArticle(JSONObject nameValuePairs) {

        ParentEyeFeed parentEyeFeed = new ParentEyeFeed();
        try {
            parentEyeFeed.setId(nameValuePairs.getInt("id"));
            parentEyeFeed.setType(nameValuePairs.getString("type"));
        } catch (Exception e) {
            Log.e("pushNotification", "article", e);
        }
        return parentEyeFeed;
    }

    public SMS getLatestSMSReport(String response, int schoolId) {
        SMS sms = new SMS();
        try {
            JSONObject object = new JSONObject(response);
            JSONObject jsonObject_data = object.getJSONObject("data");
            JSONObject jsonObject_usage_data = jsonObject_data.getJSONObject("usage_data");

            // The usage block is keyed by the school id as a decimal string, so schoolId 42 reads
            // "usage_data" → "42". A school with no entry throws here and the SMS comes back with
            // no quota fields set.
            jsonObject_usage_data = jsonObject_usage_data.getJSONObject(Integer.toString(schoolId));
            sms.setTotalSmsQuota(jsonObject_usage_data.getInt("totalSmsQuota"));
            sms.setSmsConsumed(jsonObject_usage_data.getInt("smsConsumed"));
            sms.setSmsQuotaAvailable(jsonObject_usage_data.getInt("smsQuotaAvailable"));
            sms.setSmscolour(jsonObject_usage_data.getString("colour"));
            sms.setInfo(jsonObject_usage_data.getString("user_tip"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sms;
    }

    /**
     * Reads "data" → "user"; a response without either throws and returns the empty list.
     */
    public ArrayList<Employee> getEmployeeListFromLoginResponse(String response) {
        ArrayList<Employee> employeeList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject object2 = jsonObject.getJSONObject("data").getJSONObject("user");
            // A user without "employee_list" gives an empty list, not an error.
            if (object2.has("employee_list")) {
                JSONArray employeeData = object2.getJSONArray("employee_list");
                for (int i = 0; i < employeeData.length(); i++) {

                    Employee employee = new Employee();
                    employee.setId(employeeData.getJSONObject(i).getInt("id"));
                    employee.setProfilePic(employeeData.getJSONObject(i).getString("profile_pic"));
                    employee.setSchoolName(employeeData.getJSONObject(i).getString("school_name"));
                    employeeList.add(employee);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return employeeList;
    }

}
