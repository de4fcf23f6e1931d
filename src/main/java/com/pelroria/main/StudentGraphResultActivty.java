/*
 * Shows a student's results as a grouped bar chart, with one bar set per exam and one bar group
 * per subject. onCreate reads the Student from the intent extras, shows a progress dialog and
 * requests the graph data for that student's id. The response is parsed into the responseArray
 * table, which then fills the exam spinner and the subject spinner. Each selection in either
 * spinner copies responseArray into temp, and makeSelectedExamsGarph trims temp to the chosen exam
 * column and/or subject row before getXAxisValues and getDataSet turn it into chart data. The code
 * assumes this table layout: row 0 holds exam names from index 1, the middle rows hold a subject
 * name at index 0 followed by one score per exam, and the last row holds the x-axis labels.
 */
package com.pelroria.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class StudentGraphResultActivty extends AppCompatActivity
{
    /**
     * Set only from the "Student" intent extra; the activity finishes at once when that extra is
     * absent.
     */
    Student student;
    /**
     * responseArray is the parsed server table and is never trimmed; temp is the working copy that
     * each selection rebuilds from it before filtering, so filters never pile up across
     * selections.
     */
    ArrayList<ArrayList<String>> responseArray,temp;
    BarChart chart;
    Spinner termwiseSpinner,subjectWiseSpinner;
    Legend legend;
    private FloatingActionsMenu floatingActionsMenu;
    ArrayList<String> temparraylist;
    ArrayList<String> temparraylist1;
    ArrayList<String> temparraylist2;
    ArrayList<String> temparraylist3;
    ParentEyeProgressDialog parentEyeProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_result_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Graph");
        getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.back_arrow));
        Spinner spinner=(Spinner)findViewById(R.id.termwise_spinner);
        // The floating result-switch menu is built only when a student was passed; with no
        // student, the check below ends the activity before any dialog or request is made.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("Student"))
        {
            student = (Student) getIntent().getExtras().get("Student");
            floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.floating_result_switch_labels);
            new CommonService().setFloatinButtonToFlaotingMenu(floatingActionsMenu, this, Arrays.asList(ParentEyeConstant.RESULT_TYPES_FOR_SWITCHING_FOR_Graph), this.student);
        }
        if (student == null)
        {
            finish();
            return;
        }

        // The dialog stays up until one of the two callbacks below hides it.
        parentEyeProgressDialog=new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(StudentGraphResultActivty.this);
        parentEyeProgressDialog.DialogShow();
        chart = (BarChart) findViewById(R.id.chart);
        chart.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        chart.setDescription("");
        // Both axes animate over 2000 ms.
        chart.animateXY(2000, 2000);
        chart.setClickable(false);
        chart.setDrawGridBackground(true);
        chart.setGridBackgroundColor(Color.TRANSPARENT);
        chart.zoom(1.5f, 0, 0, 0);
        chart.invalidate();
        // On success the table is parsed and the exam spinner is filled before the subject
        // spinner; makeSelectedExamsGarph reads both spinners' positions, so both must be assigned
        // before a selection is handled.
        ParentEyeDataInterface listener = new ParentEyeDataInterface() {
            public void onResponse(String response)
            {
                JSONUtil jsonUtil = new JSONUtil();
                 responseArray = jsonUtil.getGraphResultResponse(response);
                parentEyeProgressDialog.DialogHide();
                termwiseSpinnerData();
                subjectwiseSpinnerData();

            }

            // On failure the dialog is hidden and no chart data is set, so the chart stays empty.
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService commonService = new CommonService();
                Context context = getApplication();
                commonService.isNetworkAvailable(context);
            }
        };
        String url = "https://app.school-portal.example/index.php/parentEyeApi/graphResult/studentId/"+student.getId()+"/withNickName/1";
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(listener);
        Context context = getApplication();
        parentEyeDataProvider.doGetRequest(context, url);


        // X-axis labels are drawn under the bars, with a label spacing setting of 5.
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(5);

    }
    /**
     * Builds one bar set per exam column of temp. For each column i from 1, it takes that column's
     * score from every subject row (rows 1 to size-2, skipping the header and the label row) and
     * places it at x index row-1. Example: a header, 3 subject rows, a label row and 2 exams give
     * 2 sets of 3 bars each. Scores go through Float.valueOf, so a non-numeric score throws, and
     * makeSelectedExamsGarph catches it.
     */
    private ArrayList<BarDataSet> getDataSet()
    {
        HashMap<Integer,ArrayList<BarEntry>> hashMap=new HashMap<>();
        // Entries are keyed by row 1's column count, while the set count below comes from the
        // header row, so the two rows must have the same length or hashMap.get returns null for
        // the extra columns.
        for(int i=1;i<temp.get(1).size();i++)
        {
            ArrayList<BarEntry> dataSets=new ArrayList<>();
            for(int j=1;j<temp.size()-1;j++)
            {
                BarEntry v=new BarEntry(Float.valueOf(temp.get(j).get(i)),j-1);
                dataSets.add(v);
            }
            hashMap.put(i,dataSets);
        }
        // Each entry of the colors string array resource must be a value Color.parseColor accepts.
        String []colors=getApplicationContext().getResources().getStringArray(R.array.colors);
        List<Integer> colorList=new ArrayList<Integer>();
        for(int i=0;i<colors.length;i++)
        {
            colorList.add(Color.parseColor(colors[i]));
        }
        ArrayList<BarDataSet> finalList=new ArrayList<>();
        int current_col=temp.get(1).size();
        int current_row=temp.size();
        int current_color=colorList.size();
        // Because i starts at 1, palette entry 0 is used only when the index wraps, e.g. set 5
        // with 5 colors.
        for(int i=1;i<temp.get(0).size();i++)
        {
            BarDataSet barDataSet=new BarDataSet(hashMap.get(i),temp.get(0).get(i).toString());
            // Colors wrap around past the end of the palette. With 5 colors, set 6 takes colorList
            // index 1.
            if(i>=current_color)
            {
                barDataSet.setColor(colorList.get(i%current_color));
            }
            else
            {
                barDataSet.setColor(colorList.get(i));
            }
            // The wide 75% spacing applies only when temp has exactly two rows and row 1 has two
            // columns; every other shape gets 20%.
            if(current_col==2 && current_row==2)
            {
                barDataSet.setBarSpacePercent(75);
            }
            else
            {
                barDataSet.setBarSpacePercent(20);
            }
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            finalList.add(barDataSet);
        }
        return finalList;
    }
    /**
     * Labels come from the last row of temp. Position 0 ("All Subject") returns the whole row; any
     * other position p returns only label p-1, because subject rows start at row 1 while labels
     * start at index 0. Example: spinner position 2 (row 2) gives label index 1, matching the
     * single bar group that getDataSet builds for that subject.
     */
    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();
         int currentSubjectItem= subjectWiseSpinner.getSelectedItemPosition();
         int sizeofBarDataSet=temp.size();
        if(currentSubjectItem==0)
        {
            for(int i=0;i<temp.get(sizeofBarDataSet-1).size();i++)
            {
                xAxis.add(temp.get(sizeofBarDataSet-1).get(i));
             }
            return xAxis;
        }
        else
        {
            xAxis.add(temp.get(sizeofBarDataSet-1).get(currentSubjectItem-1));
            return xAxis;

        }


    }
    @Override
    public void onBackPressed() {
        finish();

    }

    /**
     * The home item, the up arrow enabled in onCreate, finishes the activity just as Back does;
     * other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Fills the subject spinner with "All Subject" followed by column 0 of every middle row, so
     * spinner position p maps directly to responseArray row p.
     */
    public void subjectwiseSpinnerData()
    {
        ArrayList<String> exam=new ArrayList<>();
        exam.add("All Subject");
        for(int i=1;i<responseArray.size()-1;i++)
        {
            exam.add(responseArray.get(i).get(0));
        }
        subjectWiseSpinner=(Spinner)findViewById(R.id.subjectwise_spinner);
        ArrayAdapter<String> subject_Adapter=new ArrayAdapter<String>(this,R.layout.simple_spinner_dropdown,exam);
        subject_Adapter.setDropDownViewResource(R.layout.spinner_text);
        subjectWiseSpinner.setAdapter(subject_Adapter);
        // Each selection redraws the chart from a fresh copy of responseArray, with each row
        // cloned so that trimming temp's rows never changes the source table.
        subjectWiseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                {
                    temp=new ArrayList<ArrayList<String>>(responseArray.size());
                    for (ArrayList<String> array: responseArray){
                        temp.add((ArrayList<String>) array.clone());
                    }
                    makeSelectedExamsGarph();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    /**
     * Fills the exam spinner with "All Exam" followed by the header row's exam names, so spinner
     * position p maps directly to column p of every table row.
     */
    public void termwiseSpinnerData()
    {
        ArrayList<String> exam=new ArrayList<>();
        exam.add("All Exam");
        for(int i=1;i<responseArray.get(0).size();i++)
        {
            exam.add(responseArray.get(0).get(i));
        }
        termwiseSpinner=(Spinner)findViewById(R.id.termwise_spinner);
        ArrayAdapter<String> exam_Adapter=new ArrayAdapter<String>(this,R.layout.simple_spinner_dropdown,exam);
        exam_Adapter.setDropDownViewResource(R.layout.spinner_text);
        termwiseSpinner.setAdapter(exam_Adapter);

        termwiseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                temp=new ArrayList<ArrayList<String>>(responseArray.size());
                for (ArrayList<String> array: responseArray){
                    temp.add((ArrayList<String>) array.clone());
                }
                makeSelectedExamsGarph();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Rebuilds temp from responseArray for the current pair of spinner positions and hands the
     * result to the chart. There are four cases: everything; one subject, where temp becomes the
     * header, that subject row and the label row; one exam, where each row but the last is cut to
     * its name and that exam's column; or both cuts. Any exception, such as an index outside the
     * table or a score Float.valueOf cannot parse, is printed and the chart keeps its previous
     * data.
     */
    public void makeSelectedExamsGarph()
    {
        try
        {
            int selectedItem=termwiseSpinner.getSelectedItemPosition();
            int selectedSubject=subjectWiseSpinner.getSelectedItemPosition();
            temp=new ArrayList<>();
            if(selectedSubject==0 && selectedItem==0)
            {
                temp=new ArrayList<ArrayList<String>>(responseArray.size());
                for (ArrayList<String> array: responseArray){
                    temp.add((ArrayList<String>) array.clone());
                }
                chart.removeAllViews();
                // Only the unfiltered view resets zoom and pan before its data is set.
                chart.zoomOut();
                chart.fitScreen();
                BarData data = new BarData(getXAxisValues(), getDataSet());
                chart.setData(data);

            }
            else if(selectedItem==0 && selectedSubject!=0 )
            {
                ArrayList<ArrayList<String>> temp1=new ArrayList<>();
                temp = new ArrayList<ArrayList<String>>(responseArray.size());
                for (ArrayList<String> array : responseArray) {
                    temp.add((ArrayList<String>) array.clone());
                }
                int sizeofTemp = temp.size();
                temp1.add(temp.get(0));
                temp1.add(temp.get(selectedSubject));
                temp1.add(temp.get(sizeofTemp-1));

                // removeAll(temp) empties the list, while temp1 still holds the three row
                // references, so addAll puts back exactly those rows. Example: with 4 subjects and
                // position 2, temp becomes the header, row 2 and the label row.
                temp.removeAll(temp);
                temp.addAll(temp1);
                chart.removeAllViews();
                BarData data = new BarData(getXAxisValues(), getDataSet());
                chart.setData(data);
            }
            else if(selectedSubject==0 && selectedItem!=0)
            {
                // temp was emptied at the start of the method, so the copied rows are appended to
                // it directly.
                for(ArrayList<String> array:responseArray)
                {
                    temp.add((ArrayList<String>) array.clone());
                }
                // The loop stops before the last row so the subject labels keep every entry; the
                // header is cut too, which leaves one exam name and so one bar set. Example:
                // position 3 keeps column 3, so the header becomes its first entry plus the third
                // exam's name.
                for(int i=0;i<temp.size()-1;i++)
                {
                    ArrayList<String> temp1=new ArrayList<>();
                    temp1.add(temp.get(i).get(0));
                    temp1.add(temp.get(i).get(selectedItem));
                    temp.get(i).clear();
                    temp.set(i,temp1);
                }
                chart.removeAllViews();
                BarData data = new BarData(getXAxisValues(), getDataSet());
                chart.setData(data);

            }
            else
                {
                    ArrayList<ArrayList<String>> temp1=new ArrayList<>();
                    temp = new ArrayList<ArrayList<String>>(responseArray.size());
                    for (ArrayList<String> array : responseArray) {
                        temp.add((ArrayList<String>) array.clone());
                    }
                    temp1.add(temp.get(0));
                    temp1.add(temp.get(selectedSubject));
                    int sizeofTemp = temp.size();
                    temp1.add(temp.get(sizeofTemp-1));

                    temp.removeAll(temp);
                    temp.addAll(temp1);

                    // Applies the same column cut to the rows left after the subject cut, giving
                    // one set with a single bar.
                    for(int i=0;i<temp.size()-1;i++)
                    {
                        ArrayList<String> temp2=new ArrayList<>();
                        temp2.add(temp.get(i).get(0));
                        temp2.add(temp.get(i).get(selectedItem));
                        temp.get(i).clear();
                        temp.set(i,temp2);
                    }
                    chart.removeAllViews();
                    BarData data = new BarData(getXAxisValues(), getDataSet());
                    chart.setData(data);
                }
          }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }



    }

}
