/*
 * Supplies name-filtered employee suggestions, each row showing a name and a round profile
 * picture. The superclass holds no items, so the count, item lookup and views all read
 * employeeList, which the Filter replaces with each result set. mOriginalValues keeps the full
 * list, copied on the first filter pass, so every later query searches all employees.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelroria.entity.Employee;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class EmployeeSuggestionAdapter extends ArrayAdapter<Employee> {

    private final Context context;
    public List<Employee> employeeList;
    public ArrayList<Employee> mOriginalValues;

    int selectedStudentId;
    private FirebaseAnalytics firebaseAnalytics;

    public EmployeeSuggestionAdapter(Context context, ArrayList<Employee> employeeList) {

        // The built-in layout id only satisfies the superclass constructor; getView inflates its
        // own row layout.
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.context = context;
        this.employeeList = employeeList;
    }

    @Override
    public int getCount() {
        return employeeList.size();
    }

    @Override
    public Employee getItem(int position) {
        // Indexes the filtered list, so a position taken from a suggestion row maps to the
        // employee shown in that row.
        return employeeList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The cast relies on performFiltering always storing an ArrayList in values.
                employeeList = (ArrayList<Employee>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();
                final ArrayList<Employee> results = new ArrayList<Employee>();
                if (mOriginalValues == null)
                    mOriginalValues = new ArrayList<Employee>(employeeList);
                if (constraint == null || constraint.length() == 0) {

                    oReturn.count = mOriginalValues.size();
                    oReturn.values = mOriginalValues;
                } else {
                    // Case-insensitive substring match on the name. The query "ra" matches "Ravi"
                    // and "Sara". Null names are skipped.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String item = mOriginalValues.get(i).getName();
                        if (item != null && item.toLowerCase().contains(constraint.toString()))
                            results.add(mOriginalValues.get(i));
                    }
                    oReturn.count = results.size();
                    oReturn.values = results;
                }

                return oReturn;


            }

        };
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflates only when no recycled row is given; the name and picture are overwritten on
            // every call.
            convertView = inflater.inflate(R.layout.simple_search_dropdown_item, parent, false);
        }
        Employee employee = employeeList.get(position);
        TextView employeeName = (TextView) convertView.findViewById(R.id.teacher_name);
        ParentEyeImageView teacherProfilePic = (ParentEyeImageView) convertView.findViewById(R.id.teacher_profile_pic);
        employeeName.setText(employee.getName());
        teacherProfilePic.setImage(employee.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);

        return convertView;
    }
}
