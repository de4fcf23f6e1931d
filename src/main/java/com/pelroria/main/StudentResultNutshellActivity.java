/*
 * Shows one student's marks term by term. onCreate takes the Student from the intent extras, fills
 * the result-type switch menu and requests the nutshell data for that student's id. The response
 * callback stores per-term rows, header cells and term labels in fields and fills the term
 * spinner. Each spinner selection rebuilds the table for the chosen term by putting the header row
 * first, then that term's rows, and drawing them as a bordered grid. The Up button returns to a
 * home screen picked from the stored user type.
 */
package com.pelroria.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Nutshell;
import com.pelroria.entity.Student;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;

import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class StudentResultNutshellActivity extends ParentEyeMainActivity{

    Spinner termwiseSpinner;
    TextView totalStudentsCount;
    TableLayout resultTable;
    Button progressCardBtn;


    ParentEyeProgressDialog parentEyeProgressDialog;

    private FloatingActionsMenu floatingActionsMenu;

    Student student;
    /**
     * Mark rows grouped by term. The outer index matches a spinner position, each middle list is
     * one table row and each string is one cell. The field is replaced on every response that has
     * data.
     */
    ArrayList<ArrayList<ArrayList<String>>> arrayListArrayList;
    /**
     * Term labels shown in the spinner, in the same order as the groups in arrayListArrayList.
     */
    ArrayList<String> spinnerValues;
    /**
     * Cells of the header row, which is always drawn first and in bold.
     */
    ArrayList<String> headerValues;
    private LinearLayout nutshellLayout;


    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nutshell Result");

        setContentView(R.layout.student_result_nutshell_fragment);



        totalStudentsCount = (TextView) findViewById(R.id.total_student_result_count);
        nutshellLayout= (LinearLayout) findViewById(R.id.layout_for_nutshllel);
        errorText= (TextView) findViewById(R.id.error_for_nutshell);


        // The dialog is shown before the request starts and is hidden in each branch of the
        // request callbacks.
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);
        parentEyeProgressDialog.DialogShow();




        if(getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // Without a Student extra no request is made and no switch menu is filled.
            if (bundle.containsKey("Student")) {
                student = (Student) getIntent().getExtras().get("Student");

                floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.floating_result_switch_labels);

                CommonService commonService = new CommonService();
                // Fills the floating menu from the nutshell result types list, with the current
                // student passed along.
                commonService.setFloatinButtonToFlaotingMenu(floatingActionsMenu, this, Arrays.asList(ParentEyeConstant.RESULT_TYPES_FOR_SWITCHING_FOR_NUTSHELL), student);

                getDatafromUtil(student.getId());
            }

        }







    }


    /**
     * Fetches the nutshell result of the student and fills the view with it
     * @param studentId used to give student id
     */
    public void getDatafromUtil(int studentId){

        // Both callbacks hide the progress dialog. onResponse also chooses between showing the
        // result layout and showing the error text.
        ParentEyeDataInterface developerInterf = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONUtil JsonParser = new JSONUtil();
                    Nutshell nutshell = JsonParser.getResultNutshellResponse(response);

                    // Data counts as present only when parsing gives a Nutshell with at least one
                    // term group. An empty group list gets the same message as a missing Nutshell.
                    if(nutshell!=null && nutshell.getMarkArrayList().size()>0) {
                        nutshellLayout.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.GONE);
                        arrayListArrayList = new ArrayList<>();
                        spinnerValues = new ArrayList<>();
                        headerValues = new ArrayList<>();
                        // Concatenating with an empty string turns the count into text. Passing an
                        // int straight to setText would be read as a string resource id.
                        totalStudentsCount.setText("" + nutshell.getTotalNumberofstudents());
                        arrayListArrayList = nutshell.getMarkArrayList();
                        spinnerValues = nutshell.getKeyValues();
                        headerValues = nutshell.getHeaders();

                        // This must run after the three fields are set, because the spinner's
                        // selection listener reads them to build the table.
                        termwiseSpinnerData();
                    }else{
                        nutshellLayout.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("Sorry No mark entered for this student");
                    }
                    parentEyeProgressDialog.DialogHide();
                } catch (Exception e){
                    nutshellLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Sorry No mark entered for this student");
                    parentEyeProgressDialog.DialogHide();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                parentEyeProgressDialog.DialogHide();
                CommonService service = new CommonService();
                // After the dialog is hidden, further handling of the failure is left to
                // CommonService's network check.
                service.isNetworkAvailable(StudentResultNutshellActivity.this);

            }
        };
        // The id is appended as the last path segment, so student 42 gives
        // .../nutshellV1/studentId/42.
        String url = "https://api.example/index.php/parentEyeApi/nutshellV1/studentId/"+studentId;
        Log.i("nutshel",url);
        new ParentEyeDataProvider(developerInterf).doGetRequest(this,url);


    }



    /**
     * generating resultTable from the array
     * @param generateHeadArray rows of the table, header row first
     */

    public void generateResultTable(ArrayList<ArrayList<String>> generateHeadArray) {

        // The table is cleared first, so each spinner change replaces the previous term's rows
        // instead of adding to them.
        resultTable = (TableLayout) findViewById(R.id. table_layout_head);
        resultTable.removeAllViews();
        resultTable.setStretchAllColumns(true);
        resultTable.setStretchAllColumns(true);

        int i,j;
        for( i=0; i<generateHeadArray.size(); i++){

            TableRow dataRow = new TableRow(this);
            // The row's background shows through the 1-pixel margins set around each cell below,
            // which draws the grid lines.
            dataRow.setBackgroundColor(getResources().getColor(R.color.circleBorder));
            dataRow.setPadding(0, 0, 0, 0);

            TableRow.LayoutParams dataRowLayout  = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // One params object is shared by every cell of this row, so all cells get the same
            // wrap-content size and 1-pixel margin.
            dataRowLayout.setMargins(1, 1, 1, 1);

            for( j=0; j<generateHeadArray.get(i).size(); j++){

                LinearLayout linearLayout = new LinearLayout(this);
                // Row 0 is the header and gets the themed background and bold text. Body rows are
                // white.
                if(i==0){
                    linearLayout.setBackgroundColor(getResources().getColor(R.color.mainBg));
                }else {
                    linearLayout.setBackgroundColor(Color.WHITE);
                }

                linearLayout.setLayoutParams(dataRowLayout);
                TextView subjectTextViewHead = new TextView(this);

                if(i==0){
                    subjectTextViewHead.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // In body rows, columns 1 and 2 get wider left padding (100 and 60 pixels) than
                // the other columns (20). Header cells always get 20. For example, a body row
                // [Maths, 78, A] has its cells starting 20, 100 and 60 pixels in.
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

        // Copies the labels as strings into a new list, so the adapter is given this list rather
        // than the field's list.
        ArrayList<String> termsData = new ArrayList<>();
        int size = spinnerValues.size();
        for (int i=0; i < size; i++) {
            termsData.add(spinnerValues.get(i).toString());
        }
        termwiseSpinner = (Spinner) findViewById(R.id.termwise_spinner);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_dropdown,  termsData);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_text);
        termwiseSpinner.setAdapter(arrayAdapter);
        // A Spinner also reports its initial selection once it is laid out, so the table for
        // position 0 is drawn without the user doing anything. Each later choice redraws the
        // table.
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
     * Builds the rows for the selected term. The header row goes at index 0, followed by every row
     * of the group at the spinner's position. With 3 header cells and a term of 5 rows, the table
     * gets 6 rows. The position must be a valid index into arrayListArrayList, which holds when
     * the labels and the groups have the same count.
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up returns to a home screen instead of the previous activity. Returning false leaves
            // the event reported as unhandled.
            case android.R.id.home:
                goBack();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void goBack() {
        // The stored user type picks the home activity. Guardian and CorporateManager each have
        // their own home activity. Any other value, including a missing one read as the empty
        // default, goes to the employee home.
        SharedPreferences userPrefs = getSharedPreferences("user_preference_1", MODE_PRIVATE);
        String userType = userPrefs.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        Intent i ;

        if (userType.equals("Guardian"))
            i = new Intent(this, GuardianMainActivity.class);
        else if (userType.equals("CorporateManager"))
            i = new Intent(this, CorporateManagerMainActivity.class);
        else
            i = new Intent(this, EmployeeMainActivity.class);

        // Tells the target activity to open its home fragment.
        i.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        // NEW_TASK together with CLEAR_TASK discards the current task, so the chosen home activity
        // becomes its only activity and Back does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

}
