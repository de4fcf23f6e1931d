/*
 * Shows who a diary entry was delivered to, one row per student, with name, class, picture, a dial
 * button for the student's mobile number, and a date and time. The status given at construction
 * chooses the timestamps for every row: "Read" shows the diary's updated date and time, and any
 * other value shows its added date and time. A "read via" label appears on a row only when that
 * student's own diary is marked Read and has a read-via value.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelroria.entity.Diary;
import com.pelroria.entity.Student;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class DiaryDeliveryReportAdapter extends BaseAdapter {
    public ArrayList<Student> studentArrayList;
    /**
     * Refers only to the label of the most recently built row, because getView reassigns it on
     * every call.
     */
    public TextView readVia;
    /**
     * Adapter-wide status compared with "Read" in getView; it is separate from each student's own
     * diary status.
     */
    public String status;
    private final Context context;

    public DiaryDeliveryReportAdapter(Context context , ArrayList<Student> studentArrayList,String status) {
        this.context = context;
        this.studentArrayList = studentArrayList;
        this.status = status;
    }
    @Override
    public int getCount() {
        return studentArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return studentArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Student student = (Student) getItem(position);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call; the parent supplies layout parameters, and
        // attachToRoot is false because the list view adds the row itself.
        convertView = layoutInflater.inflate(R.layout.diary_details_list_item, parent, false);
        TextView studentName = (TextView) convertView.findViewById(R.id.diary_details_student_name);
        TextView classTeacher = (TextView) convertView.findViewById(R.id.diary_details_class);
        TextView diaryDate = (TextView) convertView.findViewById(R.id.diary_details_date);
        TextView diaryTime = (TextView) convertView.findViewById(R.id.diary_details_time);
        View call = convertView.findViewById(R.id.diary_details_call_btn);
        ParentEyeImageView fresco = (ParentEyeImageView) convertView.findViewById(R.id.diary_details_fresco);
        readVia = (TextView) convertView.findViewById(R.id.read_via_text);


        // Both conditions must hold: a diary marked Read with a null read-via value hides the
        // label. GONE is used so the hidden label takes no space.
        if (student.getDiary().getStatus().equals("Read") && student.getDiary().getReadVia() != null) {
            readVia.setText(student.getDiary().getReadVia());
            readVia.setVisibility(View.VISIBLE);
        } else {
            readVia.setVisibility(View.GONE);
        }
        Diary diary = student.getDiary();


        convertView.setVisibility(View.VISIBLE);

        // The picture loads only for a non-empty URL; otherwise the image view keeps the layout's
        // default.
        if (student.profiePic != null && !student.profiePic.equals("")){
            fresco.setImage(student.profiePic,ParentEyeConstant.SHAPES.CIRCLE);
        }

        // A null name is shown as empty text.
        if (student.name != null) {
            studentName.setText(student.name);
        } else {
            studentName.setText("");
        }

        classTeacher.setText(student.className);
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        // NEW_TASK lets the intent start from a context that may not be an activity.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callintent = new Intent(Intent.ACTION_DIAL);
                callintent.setData(Uri.parse("tel:" + student.getMobileNo()));
                callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callintent);
            }
        });

        // This uses the adapter's status, not the student's diary status, so all rows show the
        // same kind of timestamp.
        if (status.equals("Read")) {
            diaryDate.setText(diary.getDiaryUpdatedDate());
            diaryTime.setText(diary.getDiaryUpdatedTime());
        } else {
            diaryDate.setText(diary.getDiaryAddedDate());
            diaryTime.setText(diary.getDiaryAddedTime());
        }
        return convertView;

    }
}
