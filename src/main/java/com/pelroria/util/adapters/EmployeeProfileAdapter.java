/*
 * Shows a list of employees, each row with a name, a designation, a round profile picture and a
 * call button, and narrows the list by name through a Filter. The superclass is given no items, so
 * getCount, getItem and getView all read employeeArrayList instead. Filtering replaces that field
 * with the matched subset. mOriginalValues keeps a copy taken on the first filter pass, so every
 * later search starts from the full set. Tapping a row opens the employee's profile screen, and
 * tapping the call button opens the phone dialer.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelroria.entity.Employee;
import com.pelroria.main.EmployeeProfileActivity;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class EmployeeProfileAdapter extends ArrayAdapter<Employee> {

    Context context;
    /**
     * The list currently shown. publishResults replaces it after each filter pass, so positions
     * always refer to the filtered list.
     */
    public ArrayList<Employee> employeeArrayList;
    /**
     * Null until the first filter call copies employeeArrayList into it; from then on it is the
     * list every search scans.
     */
    public ArrayList<Employee> mOriginalValues;

    ParentEyeImageView employeeProfilepic;


    public EmployeeProfileAdapter(Context context, ArrayList<Employee> employeeList) {
        // Resource id 0 and no items are passed because the overrides below supply the count, the
        // items and the inflated row themselves.
        super(context, 0);
        this.context = context;
        this.employeeArrayList = employeeList;
    }

    @Override
    public int getCount() {
        return employeeArrayList.size();
    }

    @Override
    public Employee getItem(int position) {
        return employeeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Reuses a recycled row when one is offered; each text and visibility below is set again
        // on every call, so nothing from the previous employee stays.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.employee_profile_list_item, parent, false);


        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.teacher_details_section);
        TextView teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
        TextView teacherDescription = (TextView) convertView.findViewById(R.id.teacher_designation);
        Button callBtn = (Button) convertView.findViewById(R.id.teacher_call_btn);
        ParentEyeImageView teacherProfilePic = (ParentEyeImageView) convertView.findViewById(R.id.teacher_profile_pic);

        final Employee employee = employeeArrayList.get(position);
        // A name that is null, empty or the literal text "null" shows as blank; the designation
        // follows the same rule.
        if ((employee.getName() != null && !employee.getName().equals("") && !employee.getName().equals("null"))) {
            teacherName.setText(employee.getName());
        } else {
            teacherName.setText("");
        }
        if ((employee.getDesignation() != null && !employee.getDesignation().equals("") && !employee.getDesignation().equals("null"))) {
            teacherDescription.setText(employee.getDesignation());
        } else {

            teacherDescription.setText("");
        }
        if (employee.getProfilePic() != null && !employee.getProfilePic().equals("")) {

            teacherProfilePic.setVisibility(View.VISIBLE);
            teacherProfilePic.setImage(employee.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);
        } else {
            // INVISIBLE rather than GONE keeps the picture's space, so rows without a photo stay
            // aligned with the rest.
            teacherProfilePic.setVisibility(View.INVISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Employee employee = new Employee();
                // Reads the employee when the row is tapped, so after filtering the position
                // points into the filtered subset.
                employee = employeeArrayList.get(position);

                Intent intent = new Intent(context, EmployeeProfileActivity.class);
                // Lets the activity start even when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("employeeObject", employee);
                intent.putExtra("completeEmployee", employeeArrayList);
                context.startActivity(intent);

            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((employee.getMobileNo() != null && !employee.getMobileNo().equals("") && !employee.getMobileNo().equals("null"))) {

                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + employee.getMobileNo()));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialIntent);
                } else {
                    Toast.makeText(context, "No contact number", Toast.LENGTH_SHORT).show();

                }
            }
        });
        return convertView;

    }

    @Override
    @NonNull
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                employeeArrayList = (ArrayList<Employee>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults oReturn = new FilterResults();
                final ArrayList<Employee> results = new ArrayList<Employee>();
                if (mOriginalValues == null)
                    mOriginalValues = new ArrayList<Employee>(employeeArrayList);
                if (constraint == null || constraint.length() == 0) {

                    oReturn.count = mOriginalValues.size();
                    // A null or empty query returns the snapshot itself, restoring the full list.
                    oReturn.values = mOriginalValues;
                } else {
                    // Matching is a case-insensitive substring test on the name. The query "An"
                    // becomes "an" and keeps "Anita" and "Joan" but not "Bob". Employees with a
                    // null name never match.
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

}
