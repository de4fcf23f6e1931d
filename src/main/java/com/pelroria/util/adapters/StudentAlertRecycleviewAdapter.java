/*
 * Lists external notifications as rows of message, date and time, and pops up a tooltip with all
 * three when a row's message text is tapped. The adapter keeps the caller's list and a context;
 * the context is used to build each tooltip, and each bind reads the entry at its position.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.ExternalNotification;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeToolTip;

import java.util.ArrayList;

public class StudentAlertRecycleviewAdapter extends RecyclerView.Adapter<StudentAlertRecycleviewAdapter.ItemRowHolder> {

    ArrayList<ExternalNotification> externalNotificationArrayList;
    public Context context;
    static int selectedId = -1;

    public StudentAlertRecycleviewAdapter(Context context, ArrayList<ExternalNotification> externalNotificationArrayList) {
        this.context = context;
        this.externalNotificationArrayList = externalNotificationArrayList;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_alert_recycleview_list_item, viewGroup, false);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, final int position) {

        itemRowHolder.alertName.setText(externalNotificationArrayList.get(position).getMessage());
        itemRowHolder.alertDate.setText(externalNotificationArrayList.get(position).getDate());
        itemRowHolder.alertTime.setText(externalNotificationArrayList.get(position).getTime());
        // Selecting the time view lets it marquee-scroll if its layout uses marquee ellipsizing.
        itemRowHolder.alertTime.setSelected(true);

        android.widget.LinearLayout.LayoutParams myParams = new
                android.widget.LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // The listener captures the position at bind time, so after inserts or removals that don't
        // trigger a rebind, a tap reads whatever entry then sits at that index.
        itemRowHolder.alertName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Message, date and time are joined with newlines, so the tooltip shows three
                // lines in that order.
                String content = externalNotificationArrayList.get(position).getMessage() + "\n" + externalNotificationArrayList.get(position).getDate() + "\n" + externalNotificationArrayList.get(position).getTime();
                clicked(view1, content);
            }
        });


    }

    /**
     * Builds a new ParentEyeToolTip from the stored context on each tap and shows it anchored to
     * the tapped view.
     */
    public void clicked(View view, String tooltip_text) {
        ParentEyeToolTip tool = new ParentEyeToolTip(context, tooltip_text);
        tool.show(view);
    }

    @Override
    public int getItemCount() {
        return externalNotificationArrayList.size();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public TextView alertName;
        public TextView alertDate, alertTime;

        public ItemRowHolder(View view) {
            super(view);
            this.alertName = (TextView) view.findViewById(R.id.student_alert_name);
            this.alertDate = (TextView) view.findViewById(R.id.student_alert_date);
            this.alertTime = (TextView) view.findViewById(R.id.student_alert_time);
        }

    }
}
