/*
 * Shows a list of schools in a spinner, with separate layouts for the closed spinner and its
 * drop-down rows. Drop-down rows show the school name, in bold for the entry whose id is 0. The
 * closed spinner shows the school's nick name, falling back to the full name. Both paths inflate a
 * fresh view on every call and hide the image in it.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelroria.entity.School;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class SwitchingSchoolSpinnerAdapter extends ArrayAdapter<School> {
    private Context context;
    private ArrayList<School> schoolArrayList;
    private boolean innerActivity;

    public SwitchingSchoolSpinnerAdapter(Context context, int textViewResourceId,
                                         ArrayList<School> schoolArrayList, boolean innerActivity) {
        super(context, textViewResourceId, schoolArrayList);
        this.context = context;
        this.schoolArrayList = schoolArrayList;
        this.innerActivity = innerActivity;
    }

    /**
     * convertView is ignored and a new row is inflated each time, so styling set for one position,
     * such as the bold face, cannot carry over into another.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.switch_menu_spinner_item, parent, false);
        TextView label = convertView.findViewById(R.id.student_name);
        ParentEyeImageView imageView = convertView.findViewById(R.id.student_image_switch_spinner);
        imageView.setVisibility(View.GONE);
        // The entry with id 0 is set apart from the real schools by a bold label.
        if (schoolArrayList.get(position).getId() == 0) {
            label.setText(schoolArrayList.get(position).getSchoolName());
            imageView.setVisibility(View.GONE);
            label.setTypeface(null, Typeface.BOLD);
        } else {
            label.setText((schoolArrayList.get(position).getSchoolName()));
        }

        return convertView;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    /**
     * Builds the closed spinner's view. The divider and image are hidden, and the school's display
     * name goes into the switch label rather than the name label.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.switch_student_selected_item, parent, false);

        TextView label = row.findViewById(R.id.student_name);
        TextView switchtomelabel = row.findViewById(R.id.switch_to_me_label);
        View divider = row.findViewById(R.id.switch_to_me_divider);
        ParentEyeImageView imageView = row.findViewById(R.id.student_image_switch_spinner);
        imageView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);


        // Prefer the school's nick name when one is set
        if (!schoolArrayList.get(position).getSchoolNickName().equals("")) {
            switchtomelabel.setText(schoolArrayList.get(position).getSchoolNickName());

        } else {
            // An empty nick name means none is set, so the full school name is shown instead.
            switchtomelabel.setText(schoolArrayList.get(position).getSchoolName());
        }
        return row;
    }


}
