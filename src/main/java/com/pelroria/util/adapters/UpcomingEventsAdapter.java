/*
 * Feeds a list view with upcoming events taken from a list the adapter holds by reference rather
 * than from ArrayAdapter's own storage. getCount and getItem read that list, and getView inflates
 * a new row on every call, ignoring convertView. getView then splits each event's date on "-" into
 * the day, month and year labels.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelroria.entity.UpcomingEvents;
import com.pelroria.main.R;

import java.util.ArrayList;

public class UpcomingEventsAdapter extends ArrayAdapter<UpcomingEvents> {

    private final Context context;
    public ArrayList<UpcomingEvents> upcomingList;
    public UpcomingEventsAdapter(Context context, ArrayList<UpcomingEvents> allItems) {
        // The superclass gets no items. The overrides below serve data from upcomingList, so
        // changes to that shared list appear after notifyDataSetChanged.
        super(context,0);
        this.context = context;
        upcomingList = allItems;
    }

    @Override
    public int getCount() {
        return upcomingList.size();
    }

    @Override
    public UpcomingEvents getItem(int pos) {

        return upcomingList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so they are not stable when the list changes.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = inflater.inflate(R.layout.upcoming_events, parent, false);
        final UpcomingEvents item = getItem(position);
        final TextView event_name =  (TextView) rowView.findViewById(R.id.event_name);
        final TextView year =  (TextView) rowView.findViewById(R.id.year);
        final TextView month_name =  (TextView) rowView.findViewById(R.id.month_name);
        final TextView event_date =  (TextView) rowView.findViewById(R.id.event_date);
        event_name.setText(item.getEventName());
        // The date must have at least three dash-separated parts in day-month-year order. With
        // fewer parts, date[2] throws ArrayIndexOutOfBoundsException.
        final String[] date = item.getDate().split("-");
        year.setText(date[2]);
        month_name.setText(date[1]);
        event_date.setText(date[0]);
        return rowView;
    }
}
