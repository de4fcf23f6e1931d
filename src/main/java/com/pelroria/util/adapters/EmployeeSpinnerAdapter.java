/*
 * Feeds a spinner with employees. The closed spinner shows the selected employee's round picture,
 * plus a drop-down arrow, a label and a divider that appear only when there is more than one
 * entry. The open list shows each entry's school name with its picture. Both kinds of view are
 * inflated anew on every call, and convertView is not reused.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelroria.entity.Employee;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class EmployeeSpinnerAdapter extends ArrayAdapter<Employee> {
    private Context context;
    private ArrayList<Employee> employeeList;

    public EmployeeSpinnerAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Employee> employeeList) {
        // The list also goes to the superclass, so the count and the items it reports come from
        // the same list this class indexes.
        super(context, resource, employeeList);

        this.context = context;
        this.employeeList = employeeList;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The closed spinner's view is built by getCustomView.
        return getCustomView(position, convertView, parent);
    }

    // It gets a View that displays in the drop down popup the data at the specified position

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater layoutInflater = (inflater);
        View view = layoutInflater.inflate(R.layout.switch_menu_spinner_item, parent, false);
        TextView studentName = (TextView) view.findViewById(R.id.student_name);
        ParentEyeImageView imageView = (ParentEyeImageView) view.findViewById(R.id.student_image_switch_spinner);

        // A null school name shows as blank text.
        if (employeeList.get(position).getSchoolName() == null) {
            studentName.setText("");

        } else {
            studentName.setText(employeeList.get(position).getSchoolName());
        }
        // An entry with id 0 gets no picture, and GONE frees its space; its text turns bold
        // instead.
        if (employeeList.get(position).id == 0) {
            imageView.setVisibility(View.GONE);
            studentName.setTypeface(null, Typeface.BOLD);
        } else {
            // An exception while loading the picture is printed and swallowed, so the row is still
            // returned.
            try {
                imageView.setImage(employeeList.get(position).getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater layoutInflater = (inflater);
        View view = layoutInflater.inflate(R.layout.switch_student_selected_item, parent, false);
        TextView studentName = (TextView) view.findViewById(R.id.student_name);
        ParentEyeImageView imageView = (ParentEyeImageView) view.findViewById(R.id.student_image_switch_spinner);
        try {

            imageView.setImage(employeeList.get(position).getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView drop_down = (ImageView) view.findViewById(R.id.drop_down);
        TextView switch_to_me_label = (TextView) view.findViewById(R.id.switch_to_me_label);
        View divider = view.findViewById(R.id.switch_to_me_divider);

        // With one employee there is nothing to switch to. The arrow is removed from the layout,
        // while the label and divider turn INVISIBLE and keep their space.
        if (employeeList.size() == 1) {
            drop_down.setVisibility(View.GONE);
            switch_to_me_label.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
        } else {
            // With two or more entries the arrow gets this icon and the label and divider show.
            drop_down.setImageResource(R.drawable.dropdown_icon);
            switch_to_me_label.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

        }
        return view;
    }
}
