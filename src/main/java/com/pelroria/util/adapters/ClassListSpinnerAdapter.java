/*
 * Shows a list of SchoolClass objects in a spinner, with each row displaying the class name. The
 * closed spinner and every drop-down row are built by the same private row builder. That builder
 * inflates a row only when no recycled view is given and stores the row's title TextView in a
 * holder kept as the view's tag. Recycled rows reuse that holder, so only their text is reset.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.pelroria.entity.SchoolClass;
import com.pelroria.main.R;

import java.util.ArrayList;

public class ClassListSpinnerAdapter extends ArrayAdapter<SchoolClass> {
    ArrayList<SchoolClass> schoolClasses;
    LayoutInflater flater;
    Context context;

    /**
     * The list is kept here as well as passed to ArrayAdapter because rows look up their
     * SchoolClass by position directly in this field.
     */
    public ClassListSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull ArrayList<SchoolClass> objects) {
     super(context,resource,textViewResourceId,objects);
        this.schoolClasses = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView,position);
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return rowview(convertView,position);
    }

    /**
     * Always inflates spinner_listitems_layout and reads the title view, whatever layout and text
     * view ids were passed to the constructor; position must be a valid index into schoolClasses.
     */
    private View rowview(View convertView , int position){
        SchoolClass sc = schoolClasses.get(position);
        viewHolder holder ;
        View rowview = convertView;
        if (rowview == null) {
            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters from a parent are not applied to the
            // row root.
            rowview = flater.inflate(R.layout.spinner_listitems_layout, null, false);
            holder.txtTitle = (TextView) rowview.findViewById(R.id.title);
            rowview.setTag(holder);
        } else {
            // A recycled view always carries the holder set when it was first inflated, so the
            // cast holds for views made by this adapter.
            holder = (viewHolder) rowview.getTag();
        }
        holder.txtTitle.setText(sc.getSchoolClassName());
        return rowview;
    }

    private class viewHolder {
        TextView txtTitle;
    }
}
