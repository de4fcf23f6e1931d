/*
 * Supplies student name suggestions for an autocomplete box by querying the school API as the user
 * types. Once more than two characters are entered, the Filter runs loadSuggestions on its
 * background thread and parses the reply into students. publishResults then swaps those students
 * into studentList on the UI thread. getCount and getItem read that list rather than
 * ArrayAdapter's own storage, so the dropdown shows whatever the last search returned.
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MarkEntryStudentSuggetionAdapter extends ArrayAdapter<Student> {
    private final Context context;
    /**
     * Starts as the list passed in and is replaced by each search result.
     */
    public List<Student> studentList;
    protected static final String TAG = "SuggestionAdapter";
    int selectedStudentId;
    int selectedClassId;


    public MarkEntryStudentSuggetionAdapter(Activity context, ArrayList<Student> studentList, int selectedClassId) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.context=context;
        this.studentList=studentList;
        this.selectedClassId=selectedClassId;
    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Student getItem(int position) {
        return studentList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Bundle headerData=new Bundle();
                Bundle params = new Bundle();
                FilterResults filterResults = new FilterResults();
                String responseString="";
                // Null input or input of up to two characters gives results with no values and a
                // count of zero. The current list is then kept but the dropdown is invalidated.
                if (constraint != null && constraint.length()>2) {
                    responseString = loadSuggestions(constraint);
                    JSONUtil jsonUtil=new JSONUtil();
                    List<Student> suggestions=jsonUtil.getSuggestionListFromJSON(responseString);
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A result with values replaces the list even when it is empty. Only a non-zero
                // count refreshes the dropdown instead of invalidating it.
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
        return nameFilter;
    }
    /**
     * Blocks on the network, so it must run off the UI thread, as it does from performFiltering.
     * Any failure is caught, and its message, which may be null, becomes the result handed to the
     * suggestion parser.
     */
    public String loadSuggestions(CharSequence charSequence) {
        String result="";
        HttpURLConnection conn = null;
        try {

            JSONUtil jsonUtil=new JSONUtil();
            SharedPreferences prefs = context.getSharedPreferences(
                    "user_preference_1", Context.MODE_PRIVATE);
            String loginResponse=prefs.getString("loginResponse","");
            ArrayList<ClassSubject> classSubjectList=jsonUtil.getClassSubjectListFromLoginResponse(loginResponse);
            String teacherAllocatedClassIds="";
            // Joins the class ids of the logged-in user's class subjects with a leading comma,
            // which substring(1) then drops, so ids 4 and 7 give "4,7". With no class subjects the
            // string is empty, substring(1) throws, and the exception message is returned.
            for(int i=0;i<classSubjectList.size();i++) {
                teacherAllocatedClassIds=teacherAllocatedClassIds+","+classSubjectList.get(i).getClassId();
            }
            teacherAllocatedClassIds=teacherAllocatedClassIds.substring(1);
            // the typed name is encoded so it stays a single path segment
            String urlString="https://portal.school.example/index.php/schoolApi/student/schoolClassIdList/"+selectedClassId+"/nameLike/"+Uri.encode(charSequence.toString());
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            BufferedReader reader ;
            // A non-200 reply is still read, from the error stream, so its body is returned like a
            // normal response. Lines are joined without separators.
            if (conn.getResponseCode() == 200) {
                reader=new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));

            } else{
                reader=new BufferedReader(new InputStreamReader(conn.getErrorStream(),"UTF-8"));
            }
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
           reader.close();
           result= sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            result=e.getMessage();
        } finally {
            // Disconnects on every path, including after a failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }



}
