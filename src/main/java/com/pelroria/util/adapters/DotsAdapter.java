/*
 * Draws one dot per survey in a RecyclerView, picking each dot's drawable from whether its survey
 * is marked and whether its position is the selected one. The constructor captures the list, its
 * size and the selected position. onCreateViewHolder inflates dot_item, the holder keeps its
 * dot_view, and onBindViewHolder then paints that view. Both setters only replace state and do not
 * notify the adapter, so callers must trigger a rebind, such as notifyDataSetChanged, before the
 * dots change on screen.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Survey;
import com.pelroria.main.R;

import java.util.ArrayList;

public class DotsAdapter extends RecyclerView.Adapter<DotsAdapter.ViewHolder> {
    Context context;
    int count;
    ArrayList<Survey> surveys;
    int selectedPosition;

    public DotsAdapter(Context context, ArrayList<Survey> surveys, int selectedPosition){
        this.context = context;
        // The size is stored here and again in setSurveys, and getItemCount returns this stored
        // value.
        this.count = surveys.size();
        this.surveys = surveys;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dot_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Marked is tested before selection, giving four cases: with selectedPosition 2, a marked
     * survey at 2 gets marked_selected_dot, a marked one at 0 gets marked_dot, an unmarked one at
     * 2 gets selected_dot and an unmarked one at 0 gets unselected_dot.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(surveys.get(position).isMarked() && position == selectedPosition){
            holder.dotItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.marked_selected_dot));
        }
        else if(surveys.get(position).isMarked()){
            holder.dotItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.marked_dot));
        }
        else if(position == selectedPosition){
            holder.dotItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selected_dot));
        }
        else{
            holder.dotItem.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unselected_dot));
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public View dotItem;

        public ViewHolder(View itemView){
            super(itemView);
            dotItem = itemView.findViewById(R.id.dot_view);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSurveys(ArrayList<Survey> surveys){
        this.surveys = surveys;
        this.count = surveys.size();
    }
}
