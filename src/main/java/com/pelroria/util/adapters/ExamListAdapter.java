/*
 * Shows exams in a RecyclerView as a table with a fixed header row on top. Adapter position 0 is
 * the header, and each later position p shows examList entry p - 1, so there is one more row than
 * there are exams. Rows use the leave-list layout: its date view carries the exam date, its reason
 * view the exam name, and its remark view the topic.
 */
package com.pelroria.util.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Exam;
import com.pelroria.main.R;

import java.util.ArrayList;

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ViewHolder> {

    private ArrayList<Exam> examList;

    public ExamListAdapter(ArrayList<Exam> examList) {
        this.examList = examList;
    }

    // Create new views
    @Override
    public ExamListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_leave_list_item, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Holders move between the header and exam rows, so both branches set background, text,
        // typeface and visibility again. Skipping one would leave the header's bold type or its
        // hidden views on an exam row.
        if (position == 0) {
            // Row 0 is the header row
            holder.linearLayout.setBackgroundResource(R.color.mainBg);
            holder.examDate.setText("Date");
            holder.examName.setText("ExamName");
            holder.examDate.setTypeface(Typeface.DEFAULT_BOLD);
            holder.examName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.examDescription.setVisibility(View.GONE);
            holder.examListInfo.setVisibility(View.GONE);
        } else {
            holder.linearLayout.setBackgroundResource(R.color.colorWhite);
            // Shifted by one for the header. With three exams there are four rows, and row 2 shows
            // examList.get(1).
            holder.examDate.setText(examList.get(position - 1).getDate());
            holder.examName.setText(examList.get(position - 1).getName());
            holder.examDate.setTypeface(Typeface.DEFAULT);
            holder.examName.setTypeface(Typeface.DEFAULT);
            // A null or empty topic hides the description line completely.
            if (examList.get(position - 1).getTopic() != null && !examList.get(position - 1).getTopic().equals("")) {
                holder.examDescription.setText(examList.get(position - 1).getTopic());
                holder.examDescription.setVisibility(View.VISIBLE);
            } else {
                holder.examDescription.setVisibility(View.GONE);
            }
            // Long topics stay on one line and are cut with an ellipsis at the end.
            holder.examDescription.setSingleLine(true);
            holder.examDescription.setEllipsize(TextUtils.TruncateAt.END);
            holder.examListInfo.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of your dataset plus the header row (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty exam list still yields one row, the header on its own.
        return examList.size() + 1;
    }

    /**
     * Finds the row's views once, when the holder is created, so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        private TextView examDate;
        private TextView examName;
        private TextView examDescription;
        private final ImageView examListInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.student_leave_item_layout);
            examDate = itemView.findViewById(R.id.student_leave_item_date);
            examName = itemView.findViewById(R.id.student_leave_item_reason);
            examDescription = itemView.findViewById(R.id.student_leave_item_remark);
            examListInfo = itemView.findViewById(R.id.exam_list_info);
        }
    }
}
