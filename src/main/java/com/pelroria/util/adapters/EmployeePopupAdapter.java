/*
 * Feeds employees into a popup list with photo, name and designation, marks selected employees
 * with a different icon, and rewrites the popup's added counter from count each time a row is
 * bound. popupList is what the list shows; getFilter narrows it by name while mOriginalValues
 * keeps the full list to search and to restore when the query is cleared.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelroria.entity.Employee;
import com.pelroria.main.R;
import com.pelroria.util.EmployeeCompletionView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;
import java.util.List;

public class EmployeePopupAdapter extends ArrayAdapter<Employee> {

    public List<Employee> popupList;
    private Activity activity;
    /**
     * Same list object as popupList at construction; it keeps the full list after filtering
     * replaces popupList.
     */
    public List<Employee> mOriginalValues;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Public and seeded from tempcount; every getView reads it to write the counter, so a caller
     * changes it and redraws to update the text.
     */
    public int count=0;
    View popup;
    EmployeeCompletionView completionView;
    PopupWindow popupwin;
    public List<Employee> senddata = new ArrayList<>();
    public List<Employee> removedata = new ArrayList<>();





    public EmployeePopupAdapter(Context context , View popup, final EmployeeCompletionView completionView1, final PopupWindow popupwin, ArrayList<Employee> popupList, int tempcount) {
        // The list also goes to ArrayAdapter, but getCount and getItem read popupList, which the
        // filter may replace.
        super(context, 0, popupList);
        this.popupList = popupList;
        this.mOriginalValues = popupList;
        this.context = context;
        this.popup = popup;
        this.completionView = completionView1;
        this.popupwin = popupwin;
        this.count = tempcount;
    }


    @Override
    public int getCount() {
        return popupList.size();
    }

    @Override
    public Employee getItem(int position) {
        return popupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Employee currentEmployee = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        SharedPreferences prefs = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String userType = prefs.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        // A new row is inflated on every call; convertView is not reused.
        final View retView = inflater.inflate(R.layout.message_compose_popup_list_item, null);

        ParentEyeImageView fresco = (ParentEyeImageView) retView.findViewById(R.id.message_compose_popup_fresco);
        final TextView name = (TextView) retView.findViewById(R.id.message_compose_popup_name);
        TextView from = (TextView) retView.findViewById(R.id.message_compose_popup_from);
        // The second text line shows the designation, not a sender.
        from.setVisibility(View.VISIBLE);
        TextView imageWithSDV = (TextView) retView.findViewById(R.id.message_compose_popup_sdvImage);
        from.setText(currentEmployee.getDesignation());

        if(currentEmployee.name == null){
            name.setText("");
        } else {
            name.setText(currentEmployee.name);
        }

        ImageView add = (ImageView) retView.findViewById(R.id.message_compose_popup_add_icon);
        // addedCount is found in the popup view, not in the row, so every row bind rewrites the
        // same text; count 3 gives "3 Added".
        final TextView addedCount = (TextView) popup.findViewById(R.id.message_compose_popup_added);

        addedCount.setText(String.valueOf(count) + " Added");
        imageWithSDV.setVisibility(View.GONE);
        fresco.setVisibility(View.VISIBLE);

        // A photo loads only for a non-null, non-empty URL; otherwise the image view stays visible
        // with no image set.
        if (currentEmployee.getProfilePic() != null && !currentEmployee.getProfilePic().equals(""))
            fresco.setImage(currentEmployee.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);
        else {
            if(currentEmployee.getProfilePic() != null && !currentEmployee.getProfilePic().equals(""))
                fresco.setImage(currentEmployee.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);
        }

        // Selected employees get tontime_icon; others keep the layout's default add icon.
        if (currentEmployee.isSelected())
            add.setImageResource(R.drawable.tontime_icon);

        return retView;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // popupList now points to the filtered copy or, for an empty query, back to
                // mOriginalValues itself.
                popupList = (ArrayList<Employee>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<Employee> mFilteredList = new ArrayList<>();        // Holds the results of a filtering operation in values
                // The constructor already set mOriginalValues, so this copy is made only when it
                // is null at this point.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(popupList); // saves the original data in mOriginalValues
                }
        /********
         *
         *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
         *  else does the Filtering and returns mFilteredList(Filtered)
         *
         ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Case-insensitive substring match on the name field with the default locale;
                    // "JO" matches "John" and "Major", and a null name never matches.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).name;
                        if (data != null && data.toLowerCase().contains(constraint.toString())) {
                            mFilteredList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = mFilteredList.size();
                    results.values = mFilteredList;
                }
                return results;
            }
        };
    }
}
