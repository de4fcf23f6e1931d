/*
 * Shows a list of student leave records, each row with the date, the reason, an optional remark
 * and a submit button that only guardians see, and only for records not yet submitted. Tapping
 * submit swaps a StudentLeaveFormFragment carrying the record's date into the activity's
 * student_leave_fragment_layout container, so the adapter needs a FragmentActivity as its context.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelroria.entity.StudentLeave;
import com.pelroria.main.R;
import com.pelroria.main.StudentLeaveFormFragment;
import com.pelroria.util.ParentEyeConstant;

import java.util.ArrayList;

public class StudentLeaveListAdapter extends BaseAdapter{

    Context context;
    ArrayList<StudentLeave> studentLeaveArrayList;
    StudentLeaveFormFragment studentLeaveFragment;
    public StudentLeaveListAdapter(Context context,ArrayList<StudentLeave> studentLeaveArrayList) {
        this.context=context;
        this.studentLeaveArrayList=studentLeaveArrayList;
    }

    @Override
    public int getCount() {
        return studentLeaveArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return studentLeaveArrayList.get(i);
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public  View getView(int position, View convertView, ViewGroup parent) {

        final StudentLeave studentLeave = (StudentLeave) getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The user type is read from shared preferences on each bind and decides whether the
        // submit button can appear.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        String userType = sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE,"");
        View rowView= inflater.inflate(R.layout.student_leave_list_item, parent, false);
        TextView leaveDateTextView=(TextView)rowView.findViewById(R.id.student_leave_item_date);
        TextView leaveReasonTextView=(TextView)rowView.findViewById(R.id.student_leave_item_reason);
        TextView leaveRemarkTextView=(TextView)rowView.findViewById(R.id.student_leave_item_remark);
        Button submitButton=(Button)rowView.findViewById(R.id.student_leave_item_submit_button);
        submitButton.setClickable(false);
        leaveDateTextView.setText(studentLeave.getDate());
        leaveReasonTextView.setText(studentLeave.getReason());
        leaveRemarkTextView.setVisibility(View.GONE);


        // A null description throws on equals and is caught here, leaving the remark hidden; empty
        // text and the string "null" also keep it hidden.
        try{
            if(!studentLeave.getDescription().equals("") && (!studentLeave.getDescription().equals(null))&& (!studentLeave.getDescription().equals("null"))){
                leaveRemarkTextView.setVisibility(View.VISIBLE);
                leaveRemarkTextView.setTextColor(context.getResources().getColor(R.color.fadeColor));
                leaveRemarkTextView.setText(studentLeave.getDescription());
            }
        }catch (Exception e){
            e.printStackTrace();
        }




        // Only guardians can submit a leave that has not been submitted yet
        if(userType.equals("Guardian")){
            // Any other leave status, and any non-guardian user, gets an INVISIBLE button that
            // still takes its space in the row.
            if(studentLeave.getLeaveStatus().equals(ParentEyeConstant.LEAVE_NOT_SUBMITTED)){
                submitButton.setVisibility(View.VISIBLE);
            }else{
                submitButton.setVisibility(View.INVISIBLE);
            }
        }else{
            submitButton.setVisibility(View.INVISIBLE);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops repeated taps on this row until getView rebuilds it.
                submitButton.setClickable(false);
                studentLeaveFragment=new StudentLeaveFormFragment();
                Bundle b=new Bundle();
                b.putString("date",studentLeave.getDate());
                studentLeaveFragment.setArguments(b);
                // The cast needs the adapter's context to be a FragmentActivity; replace swaps out
                // whatever fragment is in the container and tags the new one with
                // LEAVE_FORM_FRAGMENT so it can be looked up later.
                FragmentTransaction fragmentTransaction=((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.student_leave_fragment_layout,studentLeaveFragment, ParentEyeConstant.LEAVE_FORM_FRAGMENT);
                fragmentTransaction.commit();
            }
        });

        return rowView;
    }




}
