/*
 * Shows one analytics page: a vertical list of employees sorted in descending order by the count
 * that matches its type. The activity calls functionForNotifyView whenever a report arrives or the
 * page's tab is selected.
 */
package com.pelroria.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelroria.entity.Employee;
import com.pelroria.util.adapters.AnalyticsRecyclerViewAdapater;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnalyticsFragment extends Fragment
{

    RecyclerView recyclerView;
    AnalyticsRecyclerViewAdapater analyticsRecyclerViewAdapater;

    /**
     * The initial empty list and empty type are used by the first call in onCreateView.
     */
    ArrayList<Employee> employees = new ArrayList<>();
    String fragmentType = "";
    String response = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.analytics_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.tabular_analytics);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        analyticsRecyclerViewAdapater = new AnalyticsRecyclerViewAdapater(getContext());
        recyclerView.setAdapter(analyticsRecyclerViewAdapater);

        // The first call shows an empty list; with the empty type, the comparator falls back to
        // name order.
        functionForNotifyView(employees, fragmentType);
        return view;
    }

    /**
     * Sorts the caller's list in place, so the activity's shared list is reordered too, then gives
     * it and the type to the adapter and redraws. This relies on onCreateView having set the
     * adapter.
     */
    public void functionForNotifyView(ArrayList<Employee> employeeList, final String fragmentType)
    {
        Collections.sort(employeeList, new Comparator<Employee>()
        {
            @Override
            public int compare(Employee o1, Employee o2)
            {
                // Compares o2 with o1, giving descending order; BigInteger orders counts
                // numerically, so "10" comes before "9". A non-numeric count throws
                // NumberFormatException. The type is matched with ==, so only the same interned
                // literal selects a count; any other value sorts names from Z to A.
                if(fragmentType == "Diary")
                    return new BigInteger(o2.getDiaryAnalyticsCount()).compareTo(new BigInteger(o1.getDiaryAnalyticsCount()));
                else if(fragmentType == "Notice")
                    return new BigInteger(o2.getNoticeAnalyticsCount()).compareTo(new BigInteger(o1.getNoticeAnalyticsCount()));
                else if(fragmentType == "Homework")
                    return new BigInteger(o2.getHomeworkAnalyticsCount()).compareTo(new BigInteger(o1.getHomeworkAnalyticsCount()));
                else if(fragmentType == "Message")
                    return new BigInteger(o2.getMessageAnalyticsCount()).compareTo(new BigInteger(o1.getMessageAnalyticsCount()));
                else
                    return o2.getName().compareTo(o1.getName());
            }
        });
        analyticsRecyclerViewAdapater.setDataToView(employeeList, fragmentType);
        analyticsRecyclerViewAdapater.notifyDataSetChanged();
    }
}
