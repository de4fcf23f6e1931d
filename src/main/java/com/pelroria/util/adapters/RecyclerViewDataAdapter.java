/*
 * Binds a list of class-subject entries to pill-shaped text items and highlights the one whose
 * class id matches the selected id. Callers change the selection with setClassIdAsSelected, which
 * stores the id without notifying the view, so a rebind must be requested afterwards for the
 * highlight to move.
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

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {

    private ArrayList<ClassSubject> dataList;
    /**
     * Starts at 0, so a class whose id is 0 shows as selected before setClassIdAsSelected is ever
     * called.
     */
    int selectedId;
    public RecyclerViewDataAdapter(ArrayList<ClassSubject> dataList) {
        this.dataList = dataList;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.class_recycler_view_list_item, viewGroup, false);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        ClassSubject singleItem = dataList.get(i);
        // Both branches set the background and the text color; recycled holders would otherwise
        // keep a previous row's highlight.
        if (selectedId == singleItem.getClassId()) {
            itemRowHolder.className.setBackgroundDrawable(itemRowHolder.itemView.getResources()
                    .getDrawable(R.drawable.oval_red));
            itemRowHolder.className.setTextColor(itemRowHolder.itemView.getResources().getColor(R.color.colorWhite));
        } else {
            itemRowHolder.className.setBackgroundDrawable(itemRowHolder.itemView.getResources().
                    getDrawable(R.drawable.oval));
            itemRowHolder.className.setTextColor(itemRowHolder.itemView.getResources().getColor(R.color.basicFontColor));
        }
        itemRowHolder.className.setText(singleItem.getClassName());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setClassIdAsSelected(int itemId) {
        this.selectedId = itemId;

    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public TextView className;

        public ItemRowHolder(View view) {
            super(view);
            this.className = (TextView) view.findViewById(R.id.class_name_list_item);
            // Marking the TextView selected lets it marquee-scroll if its layout uses marquee
            // ellipsizing.
            className.setSelected(true);
        }

    }

}
