/*
 * Shows a teacher's classes as cards in a RecyclerView, highlighting the class whose id equals the
 * id given at construction. Each bind sets both the background and the text colour in either
 * branch, so recycled holders never keep the highlighted style from another position.
 */
package com.pelroria.util.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.ClassSubject;
import com.pelroria.main.R;

import java.util.ArrayList;

public class TeacherClassListAdapter extends RecyclerView.Adapter<TeacherClassListAdapter.ItemRowHolder> {

    private ArrayList<ClassSubject> dataList;
    /**
     * Compared against each entry's class id. The constructor sets it, so changing the highlight
     * means assigning it and rebinding the rows.
     */
    int selectedId;

    public TeacherClassListAdapter(ArrayList<ClassSubject> dataList, int selectedId) {
        this.dataList = dataList;
        this.selectedId = selectedId;
    }

    @Override
    public TeacherClassListAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent,
                                                                          int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_single_card, parent, false);
        ItemRowHolder mh = new ItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, int position) {
        final ClassSubject classSubject = dataList.get(position);

        // The matching class gets the selected oval drawable with white text; every other class
        // gets the plain oval with the basic font colour.
        if (selectedId == classSubject.getClassId()) {
            holder.className.setBackgroundDrawable(
                    holder.itemView.getResources().getDrawable(R.drawable.ovel_selected));
            holder.className.setTextColor(holder.itemView.getResources().getColor(R.color.colorWhite));
        } else {
            holder.className.setBackgroundDrawable(
                    holder.itemView.getResources().getDrawable(R.drawable.ovel));
            holder.className.setTextColor(holder.itemView.getResources().getColor(R.color.basicFontColor));
        }

        holder.className.setText(classSubject.getClassName());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public TextView className;

        public ItemRowHolder(View itemView) {
            super(itemView);

            this.className = itemView.findViewById(R.id.tvTitle);
            // Selecting the text view lets a marquee ellipsis scroll when the layout enables
            // marquee.
            className.setSelected(true);
        }

    }
}
