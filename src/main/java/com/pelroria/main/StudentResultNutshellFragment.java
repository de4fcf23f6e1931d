/*
 * Shows the nutshell result table inside a fragment, for the student whose id is held in
 * StudentProfileActivity.selectedStudentId. onCreateView inflates the shared nutshell layout,
 * hides the total-students block and the switch menu, shows a progress dialog and starts the
 * request. The callback stores the per-term rows, header cells and term labels, then fills the
 * term spinner, and each selection redraws the table for that term. Every view lookup goes through
 * fragmentView, so the request must not run before onCreateView has set it.
 */
package com.pelroria.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.pelroria.entity.Nutshell;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.ArrayList;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class StudentResultNutshellFragment extends Fragment{

    int studentId;
    Spinner termwiseSpinner;
    TextView totalStudentsCount;
    TableLayout resultTable;
    Button progressCardBtn;

    ParentEyeProgressDialog parentEyeProgressDialog;
    private FloatingActionsMenu floatingActionsMenu;

    /**
     * Mark rows grouped by term and indexed by spinner position. Each middle list is one row of
     * cells.
     */
    ArrayList<ArrayList<ArrayList<String>>> arrayListArrayList;
    /**
     * Term labels, one per group in arrayListArrayList and in the same order.
     */
    ArrayList<String> spinnerValues;
    /**
     * Cells of the header row, which is always drawn first and in bold.
     */
    ArrayList<String> headerValues;

    /**
     * Root of the inflated layout. Every later findViewById goes through it.
     */
    View fragmentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.student_result_nutshell_fragment, container, false);
        totalStudentsCount = (TextView) fragmentView.findViewById(R.id.total_student_result_count);

        LinearLayout totalStudentLayout = (LinearLayout) fragmentView.findViewById(R.id.result_total_student_layout);
        // The total-students block and the switch menu from the shared layout are hidden. The
        // count text is still set later but stays out of sight.
        totalStudentLayout.setVisibility(View.GONE);
        floatingActionsMenu = (FloatingActionsMenu) fragmentView.findViewById(R.id.floating_result_switch_labels);
        floatingActionsMenu.setVisibility(View.GONE);

        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(getActivity());
        // The dialog is shown before the request so it stays up until a callback hides it.
        parentEyeProgressDialog.DialogShow();
        // This runs after fragmentView is assigned, because the callbacks look up views through
        // it.
        getDatafromUtil();
        return fragmentView;
    }

    /**
     * generating resultTable from the array
     * @param generateHeadArray rows of the table, header row first
     */

    public void generateResultTable(ArrayList<ArrayList<String>> generateHeadArray) {

        // Clearing first makes each spinner change replace the table instead of appending to it.
        resultTable = (TableLayout) fragmentView.findViewById(R.id. table_layout_head);
        resultTable.removeAllViews();
        resultTable.setStretchAllColumns(true);
        resultTable.setStretchAllColumns(true);

        int i,j;
        for( i=0; i<generateHeadArray.size(); i++){

            TableRow dataRow = new TableRow(getActivity());
            // The row colour shows through the 1-pixel cell margins as grid lines.
            dataRow.setBackgroundColor(getResources().getColor(R.color.circleBorder));
            dataRow.setPadding(0, 0, 0, 0);

            TableRow.LayoutParams dataRowLayout  = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            dataRowLayout.setMargins(1, 1, 1, 1);

            for( j=0; j<generateHeadArray.get(i).size(); j++){

                LinearLayout linearLayout = new LinearLayout(getActivity());
                // The header row (index 0) gets the themed background and bold text. All other
                // rows are white.
                if(i==0){
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.mainBg));
                }else {
                    linearLayout.setBackgroundColor(Color.WHITE);
                }

                linearLayout.setLayoutParams(dataRowLayout);
                TextView subjectTextViewHead = new TextView(getActivity());

                if(i==0){
                    subjectTextViewHead.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // In body rows, columns 1 and 2 start 100 and 60 pixels in and all other columns
                // start 20. Header cells all use 20. For example, a body row [Maths, 78, A] starts
                // at 20, 100 and 60.
                if(j==1 && (i!=0)){
                    subjectTextViewHead.setText(generateHeadArray.get(i).get(j));
                    subjectTextViewHead.setPadding(100, 5, 10, 5);

                }else if(j==2 && (i!=0)){
                    subjectTextViewHead.setText(generateHeadArray.get(i).get(j));
                    subjectTextViewHead.setPadding(60, 5, 10, 5);
                }
                else {

                    subjectTextViewHead.setText(generateHeadArray.get(i).get(j));
                    subjectTextViewHead.setPadding(20, 5, 10, 5);
                }

                linearLayout.addView(subjectTextViewHead);

                dataRow.addView(linearLayout);
            }
            resultTable.addView(dataRow);
        }

    }

    /**
     * Creating spinner from array values
     */
    public void termwiseSpinnerData() {
        ArrayList<String> termsData = new ArrayList<>();
        int size = spinnerValues.size();
        for (int i=0; i < size; i++) {
            termsData.add(spinnerValues.get(i).toString());
        }
        termwiseSpinner = (Spinner) fragmentView.findViewById(R.id.termwise_spinner);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown,  termsData);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
        termwiseSpinner.setAdapter(arrayAdapter);
        // The spinner reports its initial selection after layout, so the first term's table
        // appears without user action.
        termwiseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id){
                makeResultTableArray();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView){

            }

        });
    }

    /**
     * Puts the header row at index 0 and appends every row of the term group at the spinner's
     * position. A header plus a 4-row term gives 5 table rows. The position must be a valid index
     * into arrayListArrayList.
     */
    public void makeResultTableArray(){
        int spinnerPosition = termwiseSpinner.getSelectedItemPosition();
        ArrayList<ArrayList<String>> generateHeadArray = new ArrayList<>();
        generateHeadArray.add(0, headerValues);
        int i;

        for( i=0; i<arrayListArrayList.get(spinnerPosition).size(); i++){

            generateHeadArray.add(arrayListArrayList.get(spinnerPosition).get(i));
        }

        int sizeValue = generateHeadArray.size();
        generateResultTable(generateHeadArray);
    }


    /**
     * Fetches the nutshell result of the selected student and fills the view with it
     */

    public void getDatafromUtil(){

        // The id is read from a static field when the request starts, so the data fetched is for
        // the student selected at that moment.
        studentId = StudentProfileActivity.selectedStudentId;

        ParentEyeDataInterface developerInterf = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                // When the fragment is no longer attached to an activity, only the dialog is
                // hidden and no view is touched.
                if (getActivity() == null) {
                    parentEyeProgressDialog.DialogHide();
                    return;
                }

                JSONUtil JsonParser = new JSONUtil();
                Nutshell nutshell = JsonParser.getResultNutshellResponse(response);

                TextView nutshellText = (TextView) fragmentView.findViewById(R.id.error_for_nutshell);


                // Null headers or a null mark list count as no data. Empty lists still pass this
                // check and reach the spinner.
                if(nutshell !=null && nutshell.getHeaders()!=null && nutshell.getMarkArrayList()!=null){


                    arrayListArrayList = new ArrayList<>();
                    spinnerValues = new ArrayList<>();
                    headerValues = new ArrayList<>();
                    // The empty-string prefix turns the int into text. A bare int would be taken
                    // as a resource id.
                    totalStudentsCount.setText("" + nutshell.getTotalNumberofstudents());
                    arrayListArrayList = nutshell.getMarkArrayList();
                    spinnerValues = nutshell.getKeyValues();
                    headerValues = nutshell.getHeaders();

                    // This runs after the fields are set, because the selection listener reads
                    // them.
                    termwiseSpinnerData();
                    parentEyeProgressDialog.DialogHide();
                }else {
                    parentEyeProgressDialog.DialogHide();

                    nutshellText.setVisibility(View.VISIBLE);
                    nutshellText.setText("No results generated");
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService service = new CommonService();
                service.isNetworkAvailable(getContext());

            }
        };
        // The id ends the URL path, so id 7 gives .../nutshellV1/studentId/7.
        String url = "https://api.example/index.php/parentEyeApi/nutshellV1/studentId/"+studentId;
        new ParentEyeDataProvider(developerInterf).doGetRequest(getContext(),url);
        JSONUtil JsonParser = new JSONUtil();


    }
}
