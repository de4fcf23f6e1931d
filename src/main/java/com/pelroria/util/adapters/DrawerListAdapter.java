/*
 * Feeds a list widget with navigation rows built from NavItem entries, each row showing a title,
 * an icon and a label. getCount and getItem read straight from the list passed to the constructor,
 * and getView fills one row per call from the entry at that position.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.entity.NavItem;
import com.pelroria.main.R;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<NavItem> mNavItems;

    public DrawerListAdapter(Context context, ArrayList<NavItem> navItems) {
        mContext = context;
        mNavItems = navItems;
    }

    @Override
    public int getCount() {
        return mNavItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only inflated when the widget has none to offer;
        // every field is overwritten below, so no stale text or icon survives from the row's
        // previous use.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_item, null);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
        TextView label = (TextView) convertView.findViewById(R.id.label);

        titleView.setText(mNavItems.get(position).mTitle);
        iconView.setImageResource(mNavItems.get(position).mIcon);
        label.setText(mNavItems.get(position).mLabel);

        return convertView;
    }

}
