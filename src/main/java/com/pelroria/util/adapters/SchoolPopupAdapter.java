/*
 * Feeds a popup list of schools, with a filter that narrows it by a case-insensitive substring
 * match on the school name. getCount, getItem and getView read popupList, which starts as the
 * constructor's list and is replaced by each filter result. mOriginalValues keeps the unfiltered
 * list that every filter pass searches. Each row shows the name, the name's first letter in a
 * circle and, for selected schools, a marker icon. Each row also writes the count field into the
 * "Added" label of the outer popup view.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelroria.entity.School;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.SchoolCompletionView;

import java.util.ArrayList;
import java.util.List;

public class SchoolPopupAdapter extends ArrayAdapter<School> {

    private final Context context;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Public and set from the constructor; every row bind writes it into the popup's added label
     * as "N Added", for example 2 gives "2 Added".
     */
    public int count = 0;
    public List<School> senddata = new ArrayList<School>();
    public List<School> removedata = new ArrayList<School>();
    /**
     * Starts as the same list object as popupList, so the null branch in performFiltering runs
     * only if a caller sets this field to null.
     */
    public List<School> mOriginalValues; // Original Values

    public List<School> popupList;

    View popup;
    SchoolCompletionView commonCompletionView;
    PopupWindow popupwin;

    public SchoolPopupAdapter(Context context, View popup,
                              SchoolCompletionView commonCompletionView,
                              PopupWindow popupwin,
                              ArrayList<School> popuplistdata, int cnt) {
        // The base adapter also receives the list, but the overridden getCount and getItem read
        // popupList, so the filtered list is what the view shows.
        super(context, 0, popuplistdata);
        popupList = popuplistdata;
        this.context = context;
        mOriginalValues = popuplistdata;
        this.popup = popup;
        this.commonCompletionView = commonCompletionView;
        this.popupwin = popupwin;
        count = cnt;
    }

    @Override
    public int getCount() {
        return popupList.size();
    }

    @Override
    public School getItem(int i) {
        return popupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a new row for every position with a null parent; the view argument is not reused.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        final School single = getItem(i);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = null;
        row = inflater.inflate(R.layout.message_compose_popup_list_item,
                null);

        ParentEyeImageView photo = (ParentEyeImageView) row.findViewById(R.id.message_compose_popup_fresco);
        photo.setVisibility(View.GONE);
        TextView textView = (TextView) row
                .findViewById(R.id.message_compose_popup_name);
        TextView from = (TextView) row
                .findViewById(R.id.message_compose_popup_from);
        from.setVisibility(View.GONE);

        TextView firstIntialWithImage = (TextView) row
                .findViewById(R.id.message_compose_popup_sdvImage);
        textView.setText(this.popupList.get(i).getSchoolName());
        firstIntialWithImage.setBackgroundResource(R.drawable.message_circle);
        // substring(0, 1) throws on an empty school name, so every name needs at least one
        // character.
        firstIntialWithImage.setText(this.popupList.get(i).getSchoolName()
                .substring(0, 1));
        ImageView addIcon = (ImageView) row
                .findViewById(R.id.message_compose_popup_add_icon);
        // This label lives in the outer popup rather than in the row, so every bound row rewrites
        // the same text with the current count.
        TextView addedCount = (TextView) popup
                .findViewById(R.id.message_compose_popup_added);
        addedCount.setText(String.valueOf(count) + " Added");
        // Rows are inflated fresh, so unselected rows keep the layout's default icon and only
        // selected rows get the marker.
        if (this.popupList.get(i).isSelected() == true) {
            addIcon.setImageResource(R.drawable.tontime_icon);
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Only the visible reference changes; mOriginalValues stays untouched, so a later
                // empty constraint brings back the full list.
                popupList = (ArrayList<School>) results.values; // has
                // the
                // filtered
                // values
                notifyDataSetChanged(); // notifies the data with new
                // filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults(); // Holds the
                // results
                // of a
                // filtering
                // operation
                // in
                // values
                ArrayList<School> FilteredArrList = new ArrayList<School>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<School>(popupList); // saves
                    // the
                    // original
                    // data
                    // in
                    // mOriginalValues
                }

                /*
                 * If constraint(CharSequence that is received) is null returns
                 * the mOriginalValues(Original) values else does the Filtering
                 * and returns FilteredArrList(Filtered)
                 */
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Both sides are lowercased, so "oak" matches "Big Oak High"; a null school
                    // name would throw in the loop, so names must be non-null.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getSchoolName();
                        if (data.toLowerCase().contains(constraint.toString())) {

                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

}
