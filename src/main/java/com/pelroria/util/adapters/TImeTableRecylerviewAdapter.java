/*
 * Lists one weekday's timetable entries in a RecyclerView, highlighting the selected entry and
 * marking free hours. Each bound row first restores the default colours captured when its holder
 * was created, then applies the selection highlight, then the free-hour override. This order keeps
 * recycled rows from retaining styling from an earlier position. The selection id is static, so
 * setting it through one adapter affects every instance and survives adapter recreation; callers
 * must notify the adapter themselves to redraw.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.TimeTable;
import com.pelroria.entity.WeekdayTimeTable;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;

public class TImeTableRecylerviewAdapter extends RecyclerView.Adapter<TImeTableRecylerviewAdapter.ItemRowHolder> {

    private WeekdayTimeTable WeekdaytimeTable;
    public Context context;
    /**
     * Shared by all instances. Starting at -1, no row is highlighted unless an entry has id -1.
     */
    static int selectedId = -1;
    String userType;
    SharedPreferences userPreferences;


    public TImeTableRecylerviewAdapter(WeekdayTimeTable timeTable, Context context) {
        this.WeekdaytimeTable = timeTable;
        this.context = context;
    }

    public void setTimetableSelected(int id) {
        TImeTableRecylerviewAdapter.selectedId = id;
    }

    @Override
    public TImeTableRecylerviewAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timetable_recyclerview_list_item, parent, false);
        TImeTableRecylerviewAdapter.ItemRowHolder mh = new TImeTableRecylerviewAdapter.ItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(final TImeTableRecylerviewAdapter.ItemRowHolder holder, int position) {
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final TimeTable timeTable = WeekdaytimeTable.getTimeTableArrayList().get(position);
        // Class timetables show only the entry's nick name with a 20-pixel left margin; other
        // timetables prefix the class name and use a 5-pixel margin. Text size 13 is in scaled
        // pixels.
        if (WeekdaytimeTable.getIsClassTimeTable()) {
            textViewParams.setMargins(20, 0, 0, 2);
            holder.className.setLayoutParams(textViewParams);
            holder.className.setText(timeTable.getNickName());
            holder.className.setTextSize(13);
        } else {
            textViewParams.setMargins(5, 0, 0, 2);
            holder.className.setLayoutParams(textViewParams);
            holder.className.setText(timeTable.getClassName() + " " + timeTable.getNickName());
            holder.className.setTextSize(13);
        }

        // Defaults are restored first because holders are reused; without this step, a row that
        // once showed the selected entry would stay green.
        holder.className.setTextColor(holder.defaultTextColors);
        holder.className.setBackground(holder.defaultClassNameBackground);
        holder.recyclerItemLayout.setBackground(holder.defaultLayoutBackground);
        if (selectedId == timeTable.getId()) {
            holder.className.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.className.setBackgroundColor(context.getResources().getColor(R.color.greenBtnBgMain));
            holder.recyclerItemLayout.setBackgroundColor(context.getResources().getColor(R.color.greenBtnBgMain));
        }
        // An id of 0 marks a free hour
        if (timeTable.getId() == 0) {
            // The free-hour override runs after the selection step. A selected id-0 row therefore
            // keeps the green backgrounds but shows the free-hour text in the primary colour.
            holder.className.setLayoutParams(textViewParams);
            holder.className.setText(R.string.free_hour_text);
            holder.className.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.className.setTextSize(13);
        }
    }

    @Override
    public int getItemCount() {
        return WeekdaytimeTable.getTimeTableArrayList().size();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public TextView className;
        public LinearLayout recyclerItemLayout;
        private ColorStateList defaultTextColors;
        private Drawable defaultClassNameBackground;
        private Drawable defaultLayoutBackground;

        public ItemRowHolder(View itemView) {
            super(itemView);
            this.className = itemView.findViewById(R.id.class_name_list_item);
            this.recyclerItemLayout = itemView.findViewById(R.id.timeTable_recyclerview_layout);
            // Defaults are captured before any binding changes the views, so they hold the
            // layout's original colours and backgrounds for later resets.
            this.defaultTextColors = className.getTextColors();
            this.defaultClassNameBackground = className.getBackground();
            this.defaultLayoutBackground = recyclerItemLayout.getBackground();
            // Marks the text view selected, which TextView requires for marquee scrolling when its
            // layout enables marquee.
            className.setSelected(true);
        }
    }
}
