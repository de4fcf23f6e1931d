/*
 * Feeds a fixed list of subjects to an auto-complete or dropdown view using a custom row layout.
 * Its filter never narrows or replaces subjectList; each pass only reports the current list so the
 * view redisplays it. getCount and getItem read subjectList because the ArrayAdapter's own storage
 * is left empty.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.pelroria.entity.Subject;
import com.pelroria.main.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SubjectSuggestionAdapter extends ArrayAdapter<Subject> {

    public List<Subject> subjectList;
    private final Context context;
    private FirebaseAnalytics firebaseAnalytics;


    public SubjectSuggestionAdapter(Context context, ArrayList<Subject> subjectArrayList) {
        super(context, R.layout.spinner_item_subject);
        this.context = context;
        this.subjectList = subjectArrayList;
    }

    public int getCount() {
        return subjectList.size();
    }

    public Subject getItem(int position) {
        return subjectList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter dataFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Always offers the whole subject list, regardless of the typed text
                FilterResults filterResults = new FilterResults();
                filterResults.values = subjectList;
                filterResults.count = subjectList.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty subject list yields count 0 and invalidates the data set; otherwise the
                // view is told to refresh with the same list.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return dataFilter;
    }
}
