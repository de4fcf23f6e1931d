/*
 * Supplies student name suggestions for an auto-complete field by asking a server for students in
 * the signed-in user's classes whose names match the typed text. The filter from getFilter runs
 * loadSuggestions on the filter's worker thread and parses the returned JSON into students.
 * publishResults then swaps those students into studentList on the UI thread. getCount and getItem
 * read studentList rather than the ArrayAdapter's own storage, which stays empty because the super
 * constructor is given no objects.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Student;
import com.pelroria.util.JSONUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StudentSuggestionAdapter extends ArrayAdapter<Student> {

    protected static final String TAG = "SuggestionAdapter";
    /**
     * Backing list for getCount and getItem. Each filter pass that produces values replaces it
     * wholesale, and it is public so callers can read or set it directly.
     */
    public List<Student> studentList;
    private final Context context;
    int selectedStudentId;
    private FirebaseAnalytics firebaseAnalytics;

    public StudentSuggestionAdapter(Activity context, ArrayList<Student> studentArrayList) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.context = context;
        this.studentList = studentArrayList;
    }

    public int getCount() {
        return studentList.size();
    }

    public Student getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter dataFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Logs a search analytics event on every filtering pass, including passes with
                // fewer than three characters. The search-term parameter is a fixed word, not the
                // typed text.
                firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SEARCH_TERM, "Searched");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
                FilterResults filterResults = new FilterResults();
                // Only query the server once at least three characters were typed
                if (constraint != null && constraint.length() > 2) {
                    // This is a blocking network call, which is acceptable here because
                    // performFiltering runs on the Filter's worker thread rather than the UI
                    // thread.
                    String suggestionList_JSON = loadSuggestions(constraint);
                    JSONUtil jsonUtil = new JSONUtil();
                    List<Student> suggestions = jsonUtil.getSuggestionListFromJSON(suggestionList_JSON);
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A constraint that is too short leaves values null, so the previous suggestions
                // stay in studentList while the else branch below invalidates the data set. For
                // example, deleting back to "ab" keeps the list fetched for "abc".
                if (results != null && results.values != null) {
                    studentList = (List<Student>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return dataFilter;
    }

    /**
     * Builds a query from the class ids found in the stored login response plus the URL-encoded
     * constraint, performs a blocking GET, and returns the whole body as one string with line
     * breaks dropped. A non-200 response returns the error stream's body instead, and an exception
     * returns its message, so the caller receives a string rather than an exception.
     */
    public String loadSuggestions(CharSequence constraint) {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            String classIds = "";
            JSONUtil jsonUtil = new JSONUtil();
            SharedPreferences userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            String loginResponse_JSON = userPreferences.getString("loginResponse", "");
            ArrayList<ClassSubject> classSubjectList = jsonUtil.getClassSubjectListFromLoginResponse(loginResponse_JSON);
            for (int i = 0; i < classSubjectList.size(); i++) {
                // Each id is added with a leading comma, which the substring below strips. Ids 4
                // and 7 give ",4,7", which becomes "4,7".
                classIds = classIds + "," + classSubjectList.get(i).getClassId();
            }
            classIds = classIds.substring(1);
            String uri = "https://app.school-portal.example/index.php/portalApi/" + "student/schoolClassIdList/" + classIds
                    + "/nameLike/" + Uri.encode(String.valueOf(constraint));

            String result_JSON = "";
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            int HttpResult = conn.getResponseCode();
            String line;

            // Non-OK responses are read from the error stream so that the server's error body is
            // still returned to the caller.
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            } else {
                br = new BufferedReader(
                        new InputStreamReader(conn.getErrorStream(), "UTF-8"));
            }

            StringBuffer result = new StringBuffer();
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            result_JSON = result.toString();
            return result_JSON;
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionMessage = e.getMessage();
            return exceptionMessage;
        } finally {
            // The reader and the connection are released here so both are closed whether reading
            // succeeded or threw.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
