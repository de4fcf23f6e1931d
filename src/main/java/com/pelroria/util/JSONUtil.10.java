package com.pelroria.util;
import android.text.TextUtils;
import android.util.Log;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Exam;
import com.pelroria.entity.ExternalNotification;
import com.pelroria.entity.Fee;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notice;
import com.pelroria.entity.ParentEyeFeed;
import com.pelroria.entity.Student;
import com.pelroria.entity.Subject;
import com.pelroria.entity.Term;
import com.pelroria.entity.TransportDelay;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server and push payloads into entity objects. The Gson-based notification parsers let
 * exceptions propagate to the caller. The String-based parsers catch them and return whatever was
 * built before the failure. That is an empty or partial list, or an object with only some fields
 * set.
 */
public class JSONUtil {

    public Notice getNotifiedNotice(JsonObject jsonObject) {
        Notice notice = new Notice();

        notice.setId(jsonObject.get("id").getAsInt());
        notice.setContent(jsonObject.get("content").getAsString());
        notice.setFrom(jsonObject.get("addedBy").getAsString());
        // contentStatus may be absent or JSON null, so both are checked before getAsString, which
        // throws on JsonNull. The deleted flag is only ever set true here, never cleared.
        if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull() && jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
            notice.setDeletedStatus(true);
        }

        notice.setSubject(jsonObject.get("noticeTitle").getAsString());

        notice.setUpcoming(jsonObject.get("upcoming").getAsBoolean());

        notice.setDate(jsonObject.get("eventDate").getAsString());

        notice.setLastUpdatedOn(jsonObject.get("lastUpdatedDate").getAsString());


        // "attachments" must be present as an array. The notice always gets a non-null attachment
        // list, which is empty when the array is empty.
        JsonArray attachmentJsonArray = jsonObject.getAsJsonArray("attachments");


        // Attachment
        if (attachmentJsonArray.size() == 0) {
            notice.setHasAttachment(false);
        } else if (attachmentJsonArray.size() > 0) {
            notice.setHasAttachment(true);
        }

        ArrayList<Attachment> attachmentlist;
        Attachment modelAttachment;
        attachmentlist = new ArrayList<Attachment>();
        //Attachments
        if (notice.isHasAttachment()) {
            for (int istack = 0; istack < attachmentJsonArray.size(); istack++) {
                modelAttachment = new Attachment();
                modelAttachment.setType(attachmentJsonArray.get(istack)
                        .getAsJsonObject().get("type").getAsString());
                modelAttachment.setResourceUrl(attachmentJsonArray.get(istack)
                        .getAsJsonObject().get("url").getAsString());
                attachmentlist.add(modelAttachment);
            }
        }
        notice.setAttachments(attachmentlist);
        return notice;
    }

    public Message getNotifiedMessage(JsonObject jsonObject) {
        Message message = new Message();

        message.setMessageId(jsonObject.get("id").getAsInt());
       // Same deleted-status rule as for notices: absent or null contentStatus leaves the flag
       // untouched.
       if (jsonObject.has("contentStatus") && !jsonObject.get("contentStatus").isJsonNull() && jsonObject.get("contentStatus").getAsString().equalsIgnoreCase("Deleted")) {
            message.setDeletedStatus(true);
       }

        message.setContent(jsonObject.get("content").getAsString());

        message.setThreadId(jsonObject.get("threadId").getAsString());
        message.setOtherUserRoleId(jsonObject.get("addedById").getAsString());
        return message;
    }

    public ExternalNotification getExternalNotification(JsonObject jsonObject) {

        ExternalNotification externalNotification = new ExternalNotification();


        externalNotification.setExternalSystemId(jsonObject.get("externalSystemId").getAsString());
        externalNotification.setStudentId(jsonObject.get("studentId").getAsString());
        externalNotification.setContent(jsonObject.get("content").getAsString());
        return externalNotification;
    }

    public ParentEyeFeed getNotifiedFeed(JsonObject jsonObject) {

        ParentEyeFeed parentEyeFeed = new ParentEyeFeed();

        parentEyeFeed.setId(jsonObject.get("id").getAsInt());
        parentEyeFeed.setType(jsonObject.get("type").getAsString());
        parentEyeFeed.setLabel(jsonObject.get("label").getAsString());

        return parentEyeFeed;
    }
    public TransportDelay getLatestDelayReport(String responsestringTransport) {
        TransportDelay transportDelay = new TransportDelay();
        try {
            JSONObject obj = new JSONObject(responsestringTransport);
            JSONArray jsonArr = obj.getJSONArray("delayReport");
            // Only the first delay report is used. An empty or missing array is caught, and a
            // TransportDelay with no fields set is returned.
            JSONObject explrObject = jsonArr.getJSONObject(0);
            transportDelay.setId(explrObject.getInt("id"));
            transportDelay.setCreatedTime(explrObject.getString("createdTime"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return transportDelay;
    }

    public ArrayList<String> getallowedRoles(String s) {
        ArrayList<String> userRoleList = new ArrayList<>();

        try {

            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(s);
            // A missing recipientRoles key or unparsable input gives an empty list. A non-array
            // value also gives an empty list.
            if (element.getAsJsonObject().get("recipientRoles").isJsonArray()) {
                JsonArray jsonarray2 = element.getAsJsonObject().getAsJsonArray("recipientRoles");
                for (int i = 0; i < jsonarray2.size(); i++) {
                    userRoleList.add(jsonarray2.get(i).getAsString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userRoleList;
    }

    public ArrayList<Exam> getExamTimeTableListFromJSON(String response) {
        ArrayList<Exam> examModelslist = new ArrayList<>();
        try {

            JSONObject obj = new JSONObject(response);

            JSONArray jsonArr = obj.getJSONArray("evaluationActivitySubject");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject explrObject = jsonArr.getJSONObject(i);
                Exam exam = new Exam();
                exam.setId(explrObject.getInt("id"));
                exam.setName(explrObject.getString("evaluationActivityName"));
                // date and topic are optional per exam. id and the activity name are required, and
                // a missing one ends the loop with the exams read so far.
                if (explrObject.has("date"))
                    exam.setDate(explrObject.getString("date"));
                if (explrObject.has("topic"))
                    exam.setTopic(explrObject.getString("topic"));
                examModelslist.add(exam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return examModelslist;
    }

    public ArrayList<Term> getTermListFromResponse(String response) {
        ArrayList<Term> termList = new ArrayList<>();
        ArrayList<Term> paidTermList = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(response);
            // On any failure inside the loop, the due and paid terms collected so far are returned
            // without headers. The paid terms are also dropped, since they are merged only after
            // the loop.
            JsonArray jsonarray2 = element.getAsJsonObject()
                    .getAsJsonObject("feePaymentDetails")
                    .getAsJsonArray("invoiceList");
            
            for (int i = 0; i < jsonarray2.size(); i++) {
                Term term = new Term();
                term.setId(jsonarray2.get(i).getAsJsonObject().get("id").getAsString());
                term.setName(jsonarray2.get(i).getAsJsonObject().get("name").getAsString());
                term.setDueDate(jsonarray2.get(i).getAsJsonObject().get("dueDate").getAsString());
                term.setInvoiceDate(jsonarray2.get(i).getAsJsonObject().get("date").getAsString());
                term.setStatus(jsonarray2.get(i).getAsJsonObject().get("status").getAsString());
                term.setTotalAmount(jsonarray2.get(i).getAsJsonObject().get("amount").getAsString());
                term.setSchoolId(jsonarray2.get(i).getAsJsonObject().get("schoolId").getAsInt());
                term.setSchoolName(jsonarray2.get(i).getAsJsonObject().get("schoolName").getAsString());
                term.setSchoolAddress(jsonarray2.get(i).getAsJsonObject().get("schoolAddress").getAsString());
                term.setPayButtonStatus(jsonarray2.get(i).getAsJsonObject().get("payButton").getAsString());
                term.setCanDownloadReceipt(jsonarray2.get(i).getAsJsonObject().get("canDownloadReceipt").getAsBoolean());
                term.setPaymentGateway(jsonarray2.get(i).getAsJsonObject().get("paymentGateway").getAsString());
                // feePaymentMessage is optional. Every other invoice field above is required, and
                // a missing one throws.
                if(jsonarray2.get(i).getAsJsonObject().has("feePaymentMessage")){
                    term.setFeePaymentMessage(jsonarray2.get(i).getAsJsonObject().get("feePaymentMessage").getAsString());
                }

                Student student = new Student();
                student.setName(jsonarray2.get(i).getAsJsonObject().get("studentName").getAsString());
                student.setId(jsonarray2.get(i).getAsJsonObject().get("studentId").getAsInt());
                term.setStudent(student);
                JsonArray jsonarrayFee = jsonarray2.get(i).getAsJsonObject().getAsJsonArray("feeList");
                ArrayList<Fee> feeList = new ArrayList<>();
                for (int j = 0; j < jsonarrayFee.size(); j++) {
                    Fee fee = new Fee();
                    fee.setName(jsonarrayFee.get(j).getAsJsonObject().get("name").getAsString());
                    fee.setAmount(jsonarrayFee.get(j).getAsJsonObject().get("amount").getAsString());
                    fee.setType("Fee");
                    feeList.add(fee);
                }
                term.setFeeList(feeList);
                // Status must equal "Paid" exactly, including case. Any other value, including
                // "paid", puts the term in the due group.
                if (term.getStatus().equals("Paid")) {
                    // The paymentId and paidOn keys must exist. Only an explicit JSON null skips
                    // them.
                    if (!jsonarray2.get(i).getAsJsonObject().get("paymentId").isJsonNull()) {
                        term.setPaymentId(jsonarray2.get(i).getAsJsonObject().get("paymentId").getAsString());
                    }
                    if (!jsonarray2.get(i).getAsJsonObject().get("paidOn").isJsonNull()) {
                        term.setPaidOn(jsonarray2.get(i).getAsJsonObject().get("paidOn").getAsString());
                    } else {
                        term.setPaymentId("");
                    }
                    paidTermList.add(term);
                } else {
                    termList.add(term);

                }
            }
            if(termList.size() > 0){
                // The list is laid out for a sectioned view: a "Due" header, the due terms, a
                // "Paid" header, the paid terms, then an optional convenience charge row. Each
                // header is added only when its group has at least one term.
                termList.add(0, new Term("Due", "Header"));
            }
            if(paidTermList.size() > 0){
                paidTermList.add(0, new Term("Paid", "Header"));
            }
            termList.addAll(paidTermList);

            if (element.getAsJsonObject().getAsJsonObject("feePaymentDetails").has("convenienceCharge")) {
                Term filterTerm = new Term();
                filterTerm.setName(element.getAsJsonObject().getAsJsonObject("feePaymentDetails").getAsJsonObject("convenienceCharge").get("label").getAsString());
                filterTerm.setTotalAmount(element.getAsJsonObject().getAsJsonObject("feePaymentDetails").getAsJsonObject("convenienceCharge").get("amount").getAsString());
                filterTerm.setType("ConvenienceCharge");
                filterTerm.setSelected(true);
                // Inserting at size() appends, so the convenience charge row always comes after
                // both sections. It starts selected.
                termList.add(termList.size(), filterTerm);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return termList;
    }

    public ArrayList<Term> getNewTermListFromResponse(String strJson) {
        ArrayList<Term> termList = new ArrayList<>();
        ArrayList<Term> paidTermList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONObject jsonFees = jsonData.getJSONObject("student_fee");
            // Both due_list and paid_list must be present, even when empty. Otherwise nothing is
            // parsed.
            JSONArray jsonDueArray = jsonFees.getJSONArray("due_list");
            JSONArray jsonPaidArray = jsonFees.getJSONArray("paid_list");



            for (int i = 0; i < jsonDueArray.length(); i++) {
                Student student = new Student();
                student.setGuardian(jsonDueArray.getJSONObject(i).getString("guardian_name"));
                student.setName(jsonDueArray.getJSONObject(i).getString("student_name"));
                student.setId(jsonDueArray.getJSONObject(i).getInt("student_id"));

                String invoiceDate = jsonDueArray.getJSONObject(i).getString("current_date");
                JSONArray jsonDueTermArray = jsonDueArray.getJSONObject(i).getJSONArray("terms");
                for (int j = 0; j < jsonDueTermArray.length(); j++) {
                    Term term = new Term();
                    term.setName(jsonDueTermArray.getJSONObject(j).getString("term_name"));
                    term.setDueDate(jsonDueTermArray.getJSONObject(j).getString("due_date"));
                    // Only "In Progress" (any case) is kept as the term status. Every other value,
                    // and a missing status, becomes "Due".
                    if(jsonDueTermArray.getJSONObject(j).has("status") && jsonDueTermArray.getJSONObject(j).getString("status").equalsIgnoreCase("In Progress"))
                        term.setStatus(jsonDueTermArray.getJSONObject(j).getString("status"));
                    else
                        term.setStatus("Due");
                    term.setInvoiceDate(invoiceDate);
                    term.setStudent(student);
                    term.setSchoolName(jsonDueArray.getJSONObject(i).getString("school_name"));
                    term.setSchoolAddress(jsonDueArray.getJSONObject(i).getString("school_address"));
                    term.setPaymentGateway(jsonDueArray.getJSONObject(i).getString("payment_gateway"));

                    if(jsonDueTermArray.getJSONObject(j).has("monthly_fee")){
                        term.setMonthlyPayment(jsonDueTermArray.getJSONObject(j).optBoolean("monthly_fee"));
                    }

                    JSONArray jsonFeeArray = jsonDueTermArray.getJSONObject(j).getJSONArray("fees");
                    ArrayList<Fee> feeList = new ArrayList<>();
                    float amount = 0.00f;
                    List<String> feeIds = new ArrayList<>();
                    for (int k = 0; k < jsonFeeArray.length(); k++) {
                        Fee fee = new Fee();
                        fee.setFeeId(jsonFeeArray.getJSONObject(k).getInt("student_fee_id"));
                        fee.setName(jsonFeeArray.getJSONObject(k).getString("fee_name"));
                        fee.setAmount(jsonFeeArray.getJSONObject(k).getString("due_amount"));
                        fee.setStudentName(jsonDueArray.getJSONObject(i).getString("student_name"));
                        fee.setFeeTermName(jsonDueTermArray.getJSONObject(j).getString("term_name"));

                        if(jsonFeeArray.getJSONObject(k).has("due_date"))
                            fee.setDueDate(jsonFeeArray.getJSONObject(k).getString("due_date"));

                        fee.setInvoiceDate(invoiceDate);

                        // Every fee takes the monthly_fee flag from its term, not from its own
                        // object.
                        if(jsonDueTermArray.getJSONObject(j).has("monthly_fee")){
                            fee.setMonthlyPayment(jsonDueTermArray.getJSONObject(j).optBoolean("monthly_fee"));
                        }

                        // The total is a running float sum of the due_amount strings. It is
                        // rewritten after each fee, so it ends as the sum of all of them. For
                        // example, "1500.5" and "250" give 1750.5, stored as "1750.5".
                        // Float-to-string keeps one decimal at least, so 1750 becomes "1750.0". A
                        // term with no fees never gets a total. A non-numeric amount throws and
                        // ends the whole parse.
                        amount += Float.parseFloat(jsonFeeArray.getJSONObject(k).getString("due_amount"));
                        term.setTotalAmount(amount + "");
                        feeIds.add(jsonFeeArray.getJSONObject(k).getString("student_fee_id"));
                        fee.setType("Fee");
                        feeList.add(fee);
                    }
                    String feeIdString = TextUtils.join(",", feeIds);
                    // The term id is the comma-joined student_fee_id values of its fees. For
                    // example, fees 101 and 102 give "101,102". A term with no fees gets an empty
                    // id.
                    term.setId(feeIdString);
                    term.setFeeList(feeList);
                    termList.add(term);
                }
            }

            List<String> paidTerm = new ArrayList<>();
            for (int i = 0; i < jsonPaidArray.length(); i++) {
                Term term = new Term();
                String invoiceDate = jsonPaidArray.getJSONObject(i).getString("current_date");
                // Each paid entry is one payment. The receipt sequence becomes its payment id, and
                // its name is built from the terms of its fees below.
                term.setPaymentId(jsonPaidArray.getJSONObject(i).getString("reciept_sequence"));
                term.setPaymentMethod(jsonPaidArray.getJSONObject(i).getString("payment_method"));
                term.setStatus("Paid");
                term.setPaidOn(jsonPaidArray.getJSONObject(i).getString("paid_on"));
                term.setSchoolName(jsonPaidArray.getJSONObject(i).getString("school_name"));
                term.setSchoolAddress(jsonPaidArray.getJSONObject(i).getString("school_address"));
                term.setInvoiceDate(invoiceDate);
                JSONArray jsonFeeArray = jsonPaidArray.getJSONObject(i).getJSONArray("fees");
                ArrayList<Fee> feeList = new ArrayList<>();
                float amount = 0.00f;
                for (int j = 0; j < jsonFeeArray.length(); j++) {
                    Fee fee = new Fee();
                    fee.setName(jsonFeeArray.getJSONObject(j).getString("fee_name"));
                    fee.setAmount(jsonFeeArray.getJSONObject(j).getString("paid_amount"));
                    fee.setFeeTermName(jsonFeeArray.getJSONObject(j).getString("term_name"));
                    fee.setStudentName(jsonFeeArray.getJSONObject(j).getString("student_name"));
                    Student student = new Student();
                    student.setName(jsonFeeArray.getJSONObject(j).getString("student_name"));
                    student.setId(jsonFeeArray.getJSONObject(j).getInt("student_id"));
                    paidTerm.add(jsonFeeArray.getJSONObject(j).getString("term_name"));
                    // The payment's student is overwritten for each fee, so it ends as the student
                    // of the last fee.
                    term.setStudent(student);
                    amount += Float.parseFloat(jsonFeeArray.getJSONObject(j).getString("paid_amount"));
                    term.setTotalAmount(amount + "");
                    fee.setType("Fee");
                    feeList.add(fee);
                }

                // Distinct term names of this payment
                HashSet<String> set = new HashSet<>(paidTerm);
                paidTerm.clear();
                paidTerm.addAll(set);
                String separator = ", ";
                String names = TextUtils.join(separator, paidTerm);
                
                term.setName(names);
                term.setFeeList(feeList);
                // paidTerm is shared across payments, so it is cleared here. Otherwise the next
                // payment's name would include this payment's terms.
                paidTerm.clear();
                paidTermList.add(term);
            }
            if(termList.size() > 0){
                termList.add(0, new Term("Due", "Header"));
            }
            if(paidTermList.size() > 0){
                paidTermList.add(0, new Term("Paid", "Header"));
            }
            termList.addAll(paidTermList);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("errorOnPArseDAta",e.getMessage());
        }
        return termList;
    }

    /**
     * Flattens all fees into one list: due fees first (term by term), then paid fees. Each fee
     * carries its term name as the header name. The status rules are the same as in
     * getNewTermListFromResponse.
     */
    public ArrayList<Fee> getNewTermListFromResponseForListing(String strJson) {
        ArrayList<Fee> feeList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            JSONObject jsonData = jsonObject.getJSONObject("data");
            JSONObject jsonFees = jsonData.getJSONObject("student_fee");
            JSONArray jsonDueArray = jsonFees.getJSONArray("due_list");
            JSONArray jsonPaidArray = jsonFees.getJSONArray("paid_list");

            for (int i = 0; i < jsonDueArray.length(); i++) {
                JSONArray jsonDueTermArray = jsonDueArray.getJSONObject(i).getJSONArray("terms");
                for (int j = 0; j < jsonDueTermArray.length(); j++) {
                    JSONArray jsonFeeArray = jsonDueTermArray.getJSONObject(j).getJSONArray("fees");
                    for (int k = 0; k < jsonFeeArray.length(); k++) {
                        Fee fee = new Fee();
                        fee.setHeaderName(jsonDueTermArray.getJSONObject(j).getString("term_name"));
                        if(jsonDueTermArray.getJSONObject(j).has("status") && jsonDueTermArray.getJSONObject(j).getString("status").equalsIgnoreCase("In Progress"))
                            fee.setStatus(jsonDueTermArray.getJSONObject(j).getString("status"));
                        else
                            fee.setStatus("Due");
                        fee.setTypeName(jsonFeeArray.getJSONObject(k).getString("fee_name"));
                        fee.setAmount(jsonFeeArray.getJSONObject(k).getString("due_amount"));
                        feeList.add(fee);
                    }
                }
            }

            for (int i = 0; i < jsonPaidArray.length(); i++) {
                JSONArray jsonFeeArray = jsonPaidArray.getJSONObject(i).getJSONArray("fees");
                for (int j = 0; j < jsonFeeArray.length(); j++) {
                    Fee fee = new Fee();
                    fee.setHeaderName(jsonFeeArray.getJSONObject(j).getString("term_name"));
                    fee.setStatus("Paid");
                    fee.setTypeName(jsonFeeArray.getJSONObject(j).getString("fee_name"));
                    fee.setAmount(jsonFeeArray.getJSONObject(j).getString("paid_amount"));
                    feeList.add(fee);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("errorOnPArseDAta",e.getMessage());
        }
        return feeList;
    }


    public Student getStudentFromAdmissionDetails(String response) {
        Student student = new Student();
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject admissionObject = obj.getJSONObject("StudentAdmission");
            JSONObject object = admissionObject.getJSONObject("admissionDetails");
            if (object.has("studentName"))
                student.setName(object.getString("studentName"));
            if (object.has("className"))
                student.setClassName(object.getString("className"));
            if (object.has("fatherName"))
                student.setFatherName(object.getString("fatherName"));
            if (object.has("motherName"))
                student.setMotherName(object.getString("motherName"));
            if (object.has("emailId"))
                student.setEmailId(object.getString("emailId"));
            if (object.has("mobileNo"))
                student.setMobileNo(object.getString("mobileNo"));
            if (object.has("id"))
                student.setStudentRefernceId(object.getInt("id"));
            if (object.has("address"))
                student.setAddress(object.getString("address"));
            if (object.has("dateOfBirth"))
                student.setDob(object.getString("dateOfBirth"));
            // This reads "id" again without a has() check. If it is missing, the JSONException
            // ends parsing, and the fee details below are never read. The fields already set stay
            // on the returned student.
            student.setStudentRefernceId(object.getInt("id"));
            // Fee details are read only when the value is a JSON object. A JSON null or a string
            // leaves needToPayFee unset.
            if (admissionObject.has("feepaymentDetails") && admissionObject.get("feepaymentDetails") instanceof JSONObject) {
                JSONObject feePaymentDetails = admissionObject.getJSONObject("feepaymentDetails");
                student.setNeedToPayFee(true);
                Fee fee = new Fee();
                // Each fee field is optional. A missing one leaves the Fee default in place.
                if (feePaymentDetails.has("amount")) {
                    fee.setAmount(feePaymentDetails.getString("amount"));
                }
                if (feePaymentDetails.has("feeType")) {
                    fee.setType(feePaymentDetails.getString("feeType"));
                }
                if (feePaymentDetails.has("messageToDisplay")) {
                    fee.setMessageToDisplay(feePaymentDetails.getString("messageToDisplay"));
                }

                student.setUtiltityFee(fee);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return student;
    }

    public Fee getFeeFromresponse(String response) {
        Fee fee = new Fee();
        try {
            JSONObject jsonobject = new JSONObject(response);
            JSONObject explrObject = jsonobject.getJSONObject("feeDetails");
            if (explrObject.has("paymentId")) {
                fee.setFeePaymentId(explrObject.getString("paymentId"));
            }else{
                // A missing paymentId is reported as "0" rather than left unset.
                fee.setFeePaymentId(String.valueOf(0));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return fee;
    }

    public ArrayList<Exam> getEvaluationListFromRespone(String responseString) {
        ArrayList<Exam> examsList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(responseString);
            JSONArray jsonArr = obj.getJSONArray("evaluationActivity");
            // The freeze flag defaults to false when the key is absent, null, or not a boolean.
            // optBoolean also accepts the string "true". One flag is applied to every exam in the
            // list.
            boolean isFreezed = obj.has("freeze") && !obj.isNull("freeze") ? obj.optBoolean("freeze", false) : false;
            for (int i = 0; i < jsonArr.length(); i++) {
                Exam examModel = new Exam();
                JSONObject explrObject = jsonArr.getJSONObject(i);
                if (explrObject.has("id"))
                    examModel.setId((Integer) explrObject.get("id"));
                if (explrObject.has("name"))
                    examModel.setName(explrObject.getString("name"));
                examModel.setFreezed(isFreezed);
                examsList.add(examModel);
            }
        } catch (Exception jsone) {

            jsone.printStackTrace();

        }
        return examsList;
    }

    public ArrayList<Subject> getSubjectsListFromResponse(String response) {
        ArrayList<Subject> subjectsList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray subjArr = obj.getJSONArray("subjects");
            for (int istack = 0; istack < subjArr.length(); istack++) {
                Subject subject = new Subject();
                if (subjArr.getJSONObject(istack).has("id"))
                    subject.setId((Integer) subjArr.getJSONObject(istack).get("id"));
                if (subjArr.getJSONObject(istack).has("name"))
                    subject.setSubjectName(
                            (String) subjArr.getJSONObject(istack).get("name")
                    );
                subjectsList.add(subject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subjectsList;
    }

}
