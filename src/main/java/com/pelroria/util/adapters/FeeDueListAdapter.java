/*
 * Lists fee items, one row per Fee, showing each item's header, type, amount and status; any of
 * these that is null shows as blank text. Every getView call inflates a new row and does not reuse
 * convertView.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelroria.entity.Fee;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;

import java.util.ArrayList;

public class FeeDueListAdapter extends BaseAdapter {
    Context context;
    ArrayList<Fee> feeDueList;


    public FeeDueListAdapter(Context context, ArrayList<Fee> feeDueList) {
        this.context = context;
        this.feeDueList = feeDueList;


    }

    @Override
    public int getCount() {
        return feeDueList.size();
    }

    @Override
    public Object getItem(int position) {
        return feeDueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so an id follows the position rather than the fee
        // when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because getItem returns elements of the Fee list.
        Fee fee = (Fee) getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        // Always inflates a fresh row; a recycled convertView passed in is discarded.
        convertView = inflater.inflate(R.layout.fee_due_list_item, parent, false);

        TextView header = (TextView) convertView.findViewById(R.id.header);
        TextView feeType = (TextView) convertView.findViewById(R.id.fee_type);
        TextView amount = (TextView) convertView.findViewById(R.id.amount);
        TextView status = (TextView) convertView.findViewById(R.id.status);

        // A null value shows as empty text rather than leaving the layout's default text.
        if (fee.getHeaderName() != null) {
            header.setText(fee.getHeaderName());
        } else {
            header.setText("");
        }
        if (fee.getTypeName() != null) {
            feeType.setText(fee.getTypeName());
        } else {
            feeType.setText("");
        }
        if (fee.getAmount() != null) {
            amount.setText(fee.getAmount());
        } else {
            amount.setText("");
        }
        if (fee.getStatus() != null) {
            status.setText(fee.getStatus());
        } else {
            status.setText("");
        }
        return convertView;
    }
}
