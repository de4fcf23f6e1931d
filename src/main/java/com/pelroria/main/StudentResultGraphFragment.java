/*
 * Draws a bar chart of a student's exam results, filtered by exam and subject. onCreateView sets
 * up the chart and requests the result grid for StudentProfileActivity.selectedStudentId. The
 * reply is parsed into responseArray, whose header row fills the exam spinner and whose middle
 * rows fill the subject spinner. A selection in either spinner runs makeSelectedExamsGarph, which
 * rebuilds temp from row copies of responseArray and narrows it to the chosen exam and subject.
 * getXAxisValues and getDataSet then turn temp into the chart's labels and bar sets. responseArray
 * keeps the parsed grid, and only temp is reshaped.
 */
package com.pelroria.main;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class StudentResultGraphFragment extends Fragment {
    /**
     * Grid read as follows: row 0 holds exam names from cell 1 on; each middle row holds a subject
     * name in cell 0 followed by one value per exam; the last row holds the x-axis labels, one per
     * subject.
     */
    ArrayList<ArrayList<String>> responseArray;
    /**
     * Working copy of the grid, reshaped for the current selection; getDataSet and getXAxisValues
     * read only this field.
     */
    ArrayList<ArrayList<String>> temp;
    BarChart chart;
    ArrayList<String> temparraylist;
    ArrayList<String> temparraylist1,temparraylist2,temparraylist3;
    ParentEyeProgressDialog parentEyeProgressDialog;
    Student student;
    int studentId;
    Spinner termwiseSpinner;
    Spinner subjectWiseSpinner;
    private FloatingActionsMenu floatingActionsMenu;
    View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.graph_result_layout, container, false);
        floatingActionsMenu=(FloatingActionsMenu)fragmentView.findViewById(R.id.floating_result_switch_labels);
        floatingActionsMenu.setVisibility(View.GONE);

        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getActivity());
        parentEyeProgressDialog.DialogShow();


        chart = (BarChart) fragmentView.findViewById(R.id.chart);
        chart.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        chart.setDescription("");

        // Animates both axes over 2000 ms, and zoom(1.5f, 0, ...) scales only the x axis, by one
        // and a half.
        chart.animateXY(2000, 2000);
        chart.setClickable(false);
        // enable grid background
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        chart.zoom(1.5f, 0, 0, 0);
        chart.invalidate();
        studentId = StudentProfileActivity.selectedStudentId;
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String result) {

                JSONUtil jsonUtil = new JSONUtil();
                // The spinners are filled only after the grid is parsed, because their items come
                // from it.
                responseArray = jsonUtil.getGraphResultResponse(result);
                parentEyeProgressDialog.DialogHide();
                termwiseSpinnerData();
                subjectwiseSpinnerData();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService=new CommonService();
                // On error, the code hides the dialog and calls the network check; the chart is
                // left empty.
                commonService.isNetworkAvailable(getActivity().getApplication());
            }
        };

        String url = "https://api.school.example/index.php/parentEyeApi/graphResult/studentId/" + studentId + "/withNickName/1";
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getActivity().getApplication(), url);

        XAxis xl = chart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setSpaceBetweenLabels(5);

        return fragmentView;

    }


    /**
     * Transposes the grid: each exam column becomes one bar set named from row 0, and its value in
     * subject row r becomes an entry at x index r - 1. For example, with header [_, Mid, Final]
     * and rows [Math, 70, 80] and [Sci, 60, 90], the set "Final" holds 80 at x 0 and 90 at x 1.
     * Each value must parse as a float, or the exception reaches the caller's catch.
     */
    private ArrayList<BarDataSet> getDataSet() {

        //for transpose the rows with columns
        HashMap<Integer, ArrayList<BarEntry>> hashMap = new HashMap<>();
        for (int col = 1; col < temp.get(1).size(); col++) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            for (int row = 1; row < temp.size() - 1; row++) {
                float val;
                String ss = temp.get(row).get(col);
                val = Float.valueOf(ss);
                entries.add(new BarEntry(val, row - 1));
            }


            hashMap.put(col, entries);
        }


        Resources resources = getActivity().getApplicationContext().getResources();
        // Bar colours come from the string array resource and are parsed as colour strings.
        String[] arr = resources.getStringArray(R.array.colors);

        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            colors.add(Color.parseColor(arr[i]));
        }
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        int length = temp.get(1).size();
        int length1 = temp.size();
        int x = colors.size();
        for (int i = 1; i < temp.get(0).size(); i++) {

            BarDataSet barDataSet1 = new BarDataSet(hashMap.get(i), temp.get(0).get(i).toString());
            // Data set i uses colour i while i is below the colour count, otherwise colour i modulo
            // that count; e.g. with 10 colours, set 12 uses colour 2.
            if (i < x)
                barDataSet1.setColor(colors.get(i));
            else barDataSet1.setColor(colors.get(i % x)); //colours are repeated after x subject
            // A 75 percent gap is used only when temp has exactly two rows and row 1 has two
            // cells; every other shape uses 20 percent.
            if (length == 2 && length1 == 2)
                barDataSet1.setBarSpacePercent(75f);
            else barDataSet1.setBarSpacePercent(20f);
            barDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(barDataSet1);
        }

        return dataSets;
    }


    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();
        // Subject spinner position p matches grid row p, whose label sits at index p - 1 of the
        // label row; position 0 means all subjects, so every label is used.
        int selsubject = subjectWiseSpinner.getSelectedItemPosition();
        int len = temp.size();


        if (selsubject == 0) {
            for (int i = 0; i < temp.get(len - 1).size(); i++) {
                xAxis.add(temp.get(len - 1).get(i));
            }
        } else {
            xAxis.add(temp.get(len - 1).get(selsubject - 1));
        }

        return xAxis;
    }

    public void subjectwiseSpinnerData() {
        ArrayList<String> subjectList = new ArrayList<>();
        subjectList.add("All Subject");
        // Skips the header and the label row, so item p of the spinner after "All Subject" is
        // responseArray row p.
        for (int i = 1; i < responseArray.size() - 1; i++) {
            subjectList.add(responseArray.get(i).get(0));
        }
        subjectWiseSpinner = (Spinner) fragmentView.findViewById(R.id.subjectwise_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.simple_spinner_dropdown, subjectList);

        dataAdapter.setDropDownViewResource(R.layout.spinner_text);
        subjectWiseSpinner.setAdapter(dataAdapter);
        subjectWiseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each row is copied so that later edits to temp leave responseArray's rows
                // unchanged.
                temp = new ArrayList<>(responseArray.size());
                for (ArrayList<String> r : responseArray) {
                    temp.add((ArrayList) r.clone());
                }


                makeSelectedExamsGarph();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    public void termwiseSpinnerData() {

        ArrayList<String> termList = new ArrayList<>();
        termList.add("All Exam");
        // Item t of the spinner after "All Exam" is column t of the grid.
        for (int i = 1; i < responseArray.get(0).size(); i++) {
            termList.add(responseArray.get(0).get(i));
        }
        termwiseSpinner = (Spinner) fragmentView.findViewById(R.id.termwise_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.simple_spinner_dropdown, termList);

        dataAdapter.setDropDownViewResource(R.layout.spinner_text);
        termwiseSpinner.setAdapter(dataAdapter);
        termwiseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                temp = new ArrayList<>(responseArray.size());
                for (ArrayList<String> r : responseArray) {
                    temp.add((ArrayList) r.clone());
                }


                makeSelectedExamsGarph();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    } //on spinner selection the the chart has to be modified to show chart with specific type (All term then show all , if any one term then show result for the subject of selected result)

    /**
     * Reads both spinners, so both must already hold adapters. The four cases are: all subjects
     * for all exams, one subject for all exams, all subjects for one exam, or one subject for one
     * exam. Exceptions from reshaping or parsing are printed and leave the chart unchanged.
     */
    public void makeSelectedExamsGarph() {
        try {
            int selsubject = subjectWiseSpinner.getSelectedItemPosition(); //selected subject from the subject spinner
            int selterm = termwiseSpinner.getSelectedItemPosition(); // selected exam from the term spinner

            temp = new ArrayList<>();


            if (selsubject == 0 && selterm == 0) {
                temp = new ArrayList<>(responseArray.size()); //all the subjects for all the exams
                for (ArrayList<String> arrayList : responseArray) {
                    temp.add((ArrayList) arrayList.clone());
                }


                // Only the all-and-all case resets the zoom and fits the chart to the screen.
                chart.removeAllViews();
                chart.zoomOut();
                chart.fitScreen();

                BarData data = new BarData(getXAxisValues(), getDataSet());


                chart.setData(data);
            } else if (selterm == 0) {
                ArrayList<ArrayList<String>> temp1 = new ArrayList<>();
                temp = new ArrayList<>(responseArray.size());
                for (ArrayList<String> r : responseArray) {
                    temp.add((ArrayList) r.clone());
                }
                int len = temp.size();

                // Keeps the header, the chosen subject row and the label row; removeAll(temp)
                // empties temp before the three kept rows are added back.
                temp1.add(temp.get(0));
                temp1.add(temp.get(selsubject));
                temp1.add(temp.get(len - 1));
                temp.removeAll(temp);
                temp.addAll(temp1);

                chart.removeAllViews();
                BarData data = new BarData(getXAxisValues(), getDataSet());
                chart.setData(data);

            } else if (selsubject == 0) //if selected subject is all subject then show all the subject of selected exam
            {

                for (ArrayList<String> row : responseArray) // coping response array to temp array so that the response array make uneffected and we get original data
                {
                    temp.add((ArrayList) row.clone());
                }
                // Stops before the label row, so every subject label stays available to
                // getXAxisValues.
                for (int i = 0; i < temp.size() - 1; i++) {
                    ArrayList<String> temp1 = new ArrayList<>();
                    temp1.add(temp.get(i).get(0));
                    // Each row shrinks to its name cell and the chosen exam's cell, which leaves a
                    // single bar set.
                    temp1.add(temp.get(i).get(selterm));
                    temp.get(i).clear();
                    temp.set(i, temp1);
                }

                chart.removeAllViews();
                BarData data = new BarData(getXAxisValues(), getDataSet());
                chart.setData(data);
            } else {
                ArrayList<ArrayList<String>> temp1 = new ArrayList<>();
                temp = new ArrayList<>(responseArray.size());
                for (ArrayList<String> r : responseArray) {
                    temp.add((ArrayList) r.clone());
                }
                // For example, choosing Sci and Final from the grid above gives [[_, Final], [Sci,
                // 90], [labels]], which is one bar of 90 at x 0 labelled with the Sci label.
                temp1.add(temp.get(0));
                temp1.add(temp.get(selsubject));
                int len = temp.size();
                temp1.add(temp.get(len - 1));
                temp.removeAll(temp);
                temp.addAll(temp1);

                for (int i = 0; i < temp.size() - 1; i++) {
                    ArrayList<String> temp2 = new ArrayList<>();
                    temp2.add(temp.get(i).get(0));
                    temp2.add(temp.get(i).get(selterm));
                    temp.get(i).clear();
                    temp.set(i, temp2);
                }

                chart.removeAllViews();
                BarData data = new BarData(getXAxisValues(), getDataSet());
                chart.setData(data);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
