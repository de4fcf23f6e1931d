/*
 * Shows one row per employee with a usage count whose kind depends on a fragment type string.
 * Callers pass both the list and the type through setDataToView. onBindViewHolder then picks the
 * matching count getter on Employee for that type.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Employee;
import com.pelroria.main.R;

import java.util.ArrayList;

public class AnalyticsRecyclerViewAdapater extends RecyclerView.Adapter<AnalyticsRecyclerViewAdapater.SimpleViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setDataToView supplies a list.
     */
    ArrayList<Employee> employees;
    private final Context context;
    /**
     * Null until setDataToView runs, and onBindViewHolder dereferences it, so setDataToView must
     * be called before any row is bound.
     */
    String fragmentType;
    LinearLayout layout;


    public AnalyticsRecyclerViewAdapater(Context context) {
        this.context = context;
        employees = new ArrayList<>();
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView employeeName;
        TextView analyticsCount;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.employee_detail_layout);
            employeeName = (TextView) itemView.findViewById(R.id.employee_name_adapter_text);
            analyticsCount = (TextView) itemView.findViewById(R.id.analytics_count_adapter_text);
        }
    }

    public Employee getItem(int position) {
        return employees.get(position);
    }


    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the row proper RecyclerView layout
        // params while letting the RecyclerView add it.
        View view = LayoutInflater.from(context).inflate(R.layout.analytics_recycler_item_layout, parent, false);
        return new SimpleViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

        // A null name is shown as empty text, so a recycled row never keeps an earlier employee's
        // name.
        if (employees.get(position).getName() == null) {
            holder.employeeName.setText("");
        } else {
            holder.employeeName.setText(employees.get(position).getName());
        }
        // The recognised types are "Diary", "Notice", "Homework" and "Message"; for any other
        // type, the count view keeps whatever text the recycled holder last showed.
        if (fragmentType.equals("Diary")) {
            holder.analyticsCount.setText(employees.get(position).getDiaryAnalyticsCount());
        }
        else if(fragmentType.equals("Notice")){
            holder.analyticsCount.setText(employees.get(position).getNoticeAnalyticsCount());
        }
        if(fragmentType.equals("Homework")) {
            holder.analyticsCount.setText(employees.get(position).getHomeworkAnalyticsCount());
        }
        if(fragmentType.equals("Message")) {
            holder.analyticsCount.setText(employees.get(position).getMessageAnalyticsCount());
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return employees.size();
    }

    /**
     * Replaces the list reference and the type without notifying the adapter, so the caller must
     * call notifyDataSetChanged for the rows to redraw.
     */
    public void setDataToView(ArrayList<Employee> employees, String fragementType){
        this.employees = employees;
        this.fragmentType = fragementType;
    }
}
