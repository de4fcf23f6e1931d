/*
 * Binds one attendance row per employee in a RecyclerView, showing name, designation, in time and
 * out time, with colours flagging late entries and early exits. onBindViewHolder reads every field
 * from the employee list and treats the literal string "null" as a missing time. Tapping a name
 * passes the employee's name, designation and mobile number to clicked, which shows them in a
 * ParentEyeToolTip anchored to the tapped view. ItemRowHolder looks up the four text views once
 * per inflated row so binding can reuse them.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Employee;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeToolTip;

import java.util.ArrayList;

public class EmployeeAttendanceRecylerviewAdapter extends RecyclerView.Adapter<EmployeeAttendanceRecylerviewAdapter.ItemRowHolder> {

    public Context context;
    static int selectedId = -1;

    ArrayList<Employee> employeeArrayList;


    public EmployeeAttendanceRecylerviewAdapter(final Context context, ArrayList<Employee> employeeArrayList) {
        this.context = context;
        this.employeeArrayList = employeeArrayList;
    }



    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_attendance_recyclerview_list_item, parent, false);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder holder, final int position) {

        holder.employeeName.setText(employeeArrayList.get(position).getName());
        holder.employeeDesignation.setText(employeeArrayList.get(position).getDesignation());
        holder.employeeInTime.setText(employeeArrayList.get(position).getInTime());
        // A missing out time arrives as the string "null", and a dash is shown in its place.
        if( !employeeArrayList.get(position).getOutTime().equals("null") ){
            holder.employeeOutTime.setText(employeeArrayList.get(position).getOutTime());
        }
        else {
            holder.employeeOutTime.setText(" - ");
        }



        // These colours are provisional: the in-time block below can overwrite the in-time colour,
        // so the final colour depends on both passes.
        if(employeeArrayList.get(position).getLateEntry()){
            holder.employeeInTime.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        else {
            holder.employeeInTime.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

        if(employeeArrayList.get(position).getEarlyExit()){
            holder.employeeOutTime.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        else {
            holder.employeeOutTime.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

        holder.employeeInTime.setSelected(true);
        holder.employeeOutTime.setSelected(true);

        // Layout params are rebuilt on every bind because holders are recycled, so an absent row's
        // wider cell must not carry over into a present row.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // An in time of "null" marks the employee as absent: the in-time cell gets weight 2 rather
        // than 1 and shows bold "Absent" in colorPrimary, overriding the time and colour set
        // above.
        if(employeeArrayList.get(position).getInTime().equals("null")){
            param.weight = 2;
            holder.employeeInTime.setLayoutParams(param);
            holder.employeeInTime.setText("Absent");
            holder.employeeInTime.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.employeeInTime.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }
        else {
            param.weight = 1;
            holder.employeeInTime.setLayoutParams(param);
            holder.employeeInTime.setText(employeeArrayList.get(position).getInTime());
            // The dark colour is reset only when neither flag is set; a late entry keeps
            // colorPrimary from above, and an early exit alone has already left it dark.
            if(!employeeArrayList.get(position).getEarlyExit() && !employeeArrayList.get(position).getLateEntry())
                holder.employeeInTime.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            // Resetting to normal undoes the bold that a recycled absent row would otherwise
            // carry.
            holder.employeeInTime.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        holder.employeeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time selects the employee, and name, designation
                // and mobile number are joined with newlines for the tooltip.
                clicked(v, employeeArrayList.get(position).getName() + "\n" + employeeArrayList.get(position).getDesignation() + "\n" + employeeArrayList.get(position).getMobileNo());
            }
        });
    }

    public void clicked(View v, final String text) {
        new ParentEyeToolTip(context, text).show(v);
    }


    @Override
    public int getItemCount() {

        return employeeArrayList.size();
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public TextView employeeName;
        public TextView employeeDesignation;
        public TextView employeeInTime;
        public TextView employeeOutTime;


        public ItemRowHolder(View itemView) {
            super(itemView);
            employeeName = (TextView) itemView.findViewById(R.id.employee_attendance_employee_name);
            employeeDesignation = (TextView) itemView.findViewById(R.id.employee_attendance_employee_designation);
            employeeInTime = (TextView) itemView.findViewById(R.id.employee_attendance_employee_in_time);
            employeeOutTime = (TextView) itemView.findViewById(R.id.employee_attendance_employee_out_time);

        }

    }




}
