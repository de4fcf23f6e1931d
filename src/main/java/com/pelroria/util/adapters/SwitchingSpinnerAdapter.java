/*
 * Shows the user's students in a spinner used to switch between them, with one drop-down row per
 * student and a separate layout for the closed spinner. Drop-down rows show the name and a
 * circular profile picture, except the id-0 entry, which gets a bold name and no picture. The
 * closed view shows the current student's picture. It also adjusts the drop-down icon, switch
 * label and divider according to innerActivity and whether there is more than one student. Every
 * call inflates a fresh view.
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

import com.pelroria.entity.Student;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class SwitchingSpinnerAdapter extends ArrayAdapter<Student> {
    private Context context;
    private ArrayList<Student> studentList;
    /**
     * When true, the closed view uses the white drop-down icon and always hides the switch label
     * and divider.
     */
    private boolean innerActivity;

    public SwitchingSpinnerAdapter(Context context, int textViewResourceId,
                                   ArrayList<Student> studentList, boolean innerActivity) {
        super(context, textViewResourceId, studentList);
        this.context = context;
        this.studentList = studentList;
        this.innerActivity = innerActivity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.switch_menu_spinner_item, parent, false);
        TextView label = convertView.findViewById(R.id.student_name);
        ParentEyeImageView imageView = convertView.findViewById(R.id.student_image_switch_spinner);
        // The id-0 entry is styled as a heading, with bold text and no picture. In both branches a
        // null name is shown as empty text.
        if (studentList.get(position).id == 0) {
            if (studentList.get(position).name == null) {
                label.setText("");
            } else {
                label.setText(studentList.get(position).name);
            }
            imageView.setVisibility(View.GONE);
            label.setTypeface(null, Typeface.BOLD);
        } else {
            if (studentList.get(position).name == null) {
                label.setText("");
            } else {
                label.setText(studentList.get(position).name);
            }
            // Image loading failures are caught and logged so that one bad picture does not stop
            // the row from being returned.
            try {
                imageView.setImage(studentList.get(position).profiePic, ParentEyeConstant.SHAPES.CIRCLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.switch_student_selected_item, parent, false);

        TextView label = row.findViewById(R.id.student_name);
        ParentEyeImageView imageView = row.findViewById(R.id.student_image_switch_spinner);
        try {
            imageView.setImage(studentList.get(position).profiePic, ParentEyeConstant.SHAPES.CIRCLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a single student there is nothing to switch to, so both branches remove the
        // drop-down icon in that case.
        if (innerActivity) {
            ImageView icon = row.findViewById(R.id.drop_down);
            TextView switchtomelabel = row.findViewById(R.id.switch_to_me_label);
            View divider = row.findViewById(R.id.switch_to_me_divider);
            if (studentList.size() == 1) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource(R.drawable.white_dropdown_icon);
            }
            switchtomelabel.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);

        } else {
            ImageView icon = row.findViewById(R.id.drop_down);
            TextView switchtomelabel = row.findViewById(R.id.switch_to_me_label);
            View divider = row.findViewById(R.id.switch_to_me_divider);
            // Outside the inner screen, the switch label and divider are shown only when there are
            // at least two students. One student hides them; three students show them alongside
            // the standard icon.
            if (studentList.size() == 1) {
                icon.setVisibility(View.GONE);
                switchtomelabel.setVisibility(View.INVISIBLE);
                divider.setVisibility(View.INVISIBLE);
            } else {
                icon.setImageResource(R.drawable.dropdown_icon);
                switchtomelabel.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
        return row;
    }


}
