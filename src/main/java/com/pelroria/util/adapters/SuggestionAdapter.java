/*
 * Suggests message recipients for an auto-complete field by querying a server with the typed name
 * together with either a selected student or a role and school. The filter calls loadSuggestions
 * on the filter's worker thread, parses the JSON into users, and publishResults swaps them into
 * userList. getView then draws each user's name, designation and a one-based serial number in a
 * custom row. userList starts empty, so nothing is shown until a filter pass with at least three
 * characters returns results.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelroria.entity.User;
import com.pelroria.main.R;
import com.pelroria.util.JSONUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<User> {

    protected static final String TAG = "SuggestionAdapter";
    public List<User> userList;
    private final Context context;
    /**
     * Query parameters fixed at construction. A positive student id selects the per-student
     * recipients query; otherwise a positive role id selects the search query scoped to
     * selectedSchoold.
     */
    int selectedStudentId, userRoleId, selectedSchoold;


    public SuggestionAdapter(Activity context, int studentId, int id, int sentToSchoolId) {
        super(context, R.layout.suggestion_adapter_item);
        this.context = context;
        this.userList = new ArrayList<User>();
        this.selectedStudentId = studentId;
        this.userRoleId = id;
        this.selectedSchoold = sentToSchoolId;


    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // This is a performance optimization.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.suggestion_adapter_item, parent, false);
        }

        // Reads from userList, not the ArrayAdapter's storage, which stays empty because the super
        // constructor is given no objects.
        final User user = userList.get(position);
        TextView serialNo = convertView.findViewById(R.id.serial_no_text);
        TextView name = convertView.findViewById(R.id.name);
        name.setText(user.getName());
        TextView designation = convertView.findViewById(R.id.designation);
        designation.setText(user.getDesignation());
        if (getCount() > 0) {
            serialNo.setVisibility(View.VISIBLE);
            // Positions are zero-based, so the first row shows "1 ".
            serialNo.setText((position + 1) + " ");
        }
        return convertView;
    }

    public int getCount() {
        return userList.size();
    }

    public User getItem(int position) {
        return userList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter dataFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // Only query the server once at least three characters were typed
                if (constraint != null && constraint.length() > 2) {
                    String suggestionJSON = loadSuggestions(constraint);
                    JSONUtil jsonUtil = new JSONUtil();
                    List<User> suggestions = jsonUtil.getUserSuggestionListFromJSON(suggestionJSON);
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A short constraint leaves values null, so the old recipients remain in userList
                // while the else branch below invalidates the data set.
                if (results != null && results.values != null) {
                    userList = (List<User>) results.values;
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
     * Performs a blocking GET and returns the response body as one string with line breaks
     * dropped. Non-200 responses return the error stream's body, and exceptions return their
     * message instead of being thrown.
     */
    public String loadSuggestions(CharSequence constraint) {
        HttpURLConnection conn = null;
        try {
            String uri = "";
            // The student id takes precedence: with studentId 12 and role id 3, the per-student
            // query is used and the school id is not sent.
            if (selectedStudentId > 0) {
                uri = "https://app.school-portal.example/index.php/portalApi/" + "recipients/id/" + userRoleId + "/studentId/"
                        + selectedStudentId + "/nameLike/" + Uri.encode(String.valueOf(constraint));

            } else if (userRoleId > 0) {
                uri = "https://app.school-portal.example/index.php/portalApi/" + "recipientsSearch/id/" + userRoleId + "/nameLike/"
                        + Uri.encode(String.valueOf(constraint)) + "/school/" + selectedSchoold;
            }

            String result_JSON = "";
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            int HttpResult = conn.getResponseCode();
            BufferedReader br;
            String line;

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
            br.close();
            result_JSON = result.toString();

            return result_JSON;
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionMessage = e.getMessage();
            return exceptionMessage;
        } finally {
            // The connection is disconnected here whether reading succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
