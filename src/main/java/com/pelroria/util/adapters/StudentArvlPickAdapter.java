/*
 * Lists arrival and pick-up entries as date, time and status rows; before display, CommonService
 * reformats the stored time and date strings, while the status is shown as stored.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelroria.entity.ArrivalPick;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;

import java.util.ArrayList;

public class StudentArvlPickAdapter extends BaseAdapter {

    Context context;
    ArrayList<ArrivalPick> studentArvlPickList;

    public StudentArvlPickAdapter(Context context, ArrayList<ArrivalPick> studentArvlPickList) {
        this.context = context;
        this.studentArvlPickList = studentArvlPickList;
    }

    @Override
    public int getCount() {
        return studentArvlPickList.size();
    }

    @Override
    public Object getItem(int i) {
        return studentArvlPickList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast is needed because getItem returns Object; the list holds only ArrivalPick
        // entries.
        final ArrivalPick studentArvlPickItem = (ArrivalPick)getItem(position);
        final LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String currentUserType = prefs.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

        View row = null;
        // Inflates a new row for every position instead of reusing convertView; attachToRoot is
        // false, so parent only supplies layout params.
        row = inflater.inflate(R.layout.student_arvl_pick_list_item, parent, false);
        TextView studDate = (TextView)row.findViewById(R.id.student_arvl_pick_item_date);
        TextView studTime = (TextView)row.findViewById(R.id.student_arvl_pick_item_time);
        TextView studStatus = (TextView)row.findViewById(R.id.student_arvl_pick_item_status);
        // A new CommonService is created for each row, used only for the two formatting calls
        // below.
        CommonService commonService=new CommonService();

        // Passes the 24-hour HH:mm:ss pattern and the 12-hour hh:mm a pattern, which adds an AM/PM
        // marker.
        studTime.setText(commonService.getFormatedDateTime(studentArvlPickItem.getTime(),"HH:mm:ss","hh:mm a"));
        // The date string is passed with a year-first pattern and a day-first pattern.
        studDate.setText(commonService.getFormatedDateTime(studentArvlPickItem.getDate(),"yyyy-mm-dd","dd-mm-yyyy"));
        studStatus.setText(studentArvlPickItem.getStatus());

        return row;
    }
}
