/*
 * Shows one editable mark row per student for a single evaluation and posts the edited marks to
 * the school API in one batch. Row listeners write straight into the shared Student objects.
 * Focus, typing and the absent/NA menu set the mark and the changed flag, and that flag is what
 * saveStudentsMark checks. A save sends each changed row whose mark is non-empty and within the
 * maximum. The response or error callback then writes a per-student status back into the same
 * objects and rebinds, so the labels are redrawn from the model.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Student;
import com.pelroria.main.R;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarkEntryAdapter extends RecyclerView.Adapter<MarkEntryAdapter.ViewHolder> {

    ArrayList<Student> studentList;
    Context context;
    EvaluationActivitySubject classTest;
    int schoolClassId;
    private final ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Status labels. Each student's save status is matched against these ignoring case, and the
     * save callback writes the literal "Saved", which matches SAVED.
     */
    static String SAVED="Saved";
    static String ERROR_OCCURED="Error Occured";
    static String MAX_MARK_ERROR="Mark is More than max";

    /**
     * Builds the progress dialog once, so every call to saveStudentsMark shows and hides the same
     * dialog.
     */
    public MarkEntryAdapter(Context context, ArrayList<Student> studentList, EvaluationActivitySubject classTest,int schoolClassId) {
        this.context=context;
        this.studentList=studentList;
        this.classTest=classTest;
        this.schoolClassId=schoolClassId;
        this.parentEyeProgressDialog=new ParentEyeProgressDialog();

        this.parentEyeProgressDialog.CreateDialog(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mark_entry_student_list_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only hands a
     * recycled holder back to the same position while the list order stays the same.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Student student=studentList.get(position);
        // Binding keeps the changed flag, so a row edited before its holder was rebuilt is still
        // saved. Focus, typing or the status menu set it.
        holder.mView.setId(student.getId());
        holder.studentName.setText(student.getName());
        // Clears the label first, then sets text and colour only for the three known statuses. Any
        // other value, such as an empty status, leaves the label blank.
        holder.saveStatus.setText("");

        if (student.getSaveStatus().equalsIgnoreCase(SAVED)){
            holder.saveStatus.setText(student.getSaveStatus());
            holder.saveStatus.setTextColor(context.getResources().getColor(R.color.greenText));
        } else if(student.getSaveStatus().equalsIgnoreCase(ERROR_OCCURED)){
            holder.saveStatus.setText(ERROR_OCCURED);
            holder.saveStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(student.getSaveStatus().equalsIgnoreCase(MAX_MARK_ERROR)){
            holder.saveStatus.setText(MAX_MARK_ERROR);
            holder.saveStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        // The stored mark is loaded before this bind attaches its TextWatcher, so loading it does
        // not run the watcher added below.
        holder.mEditText.setText(student.getMark());
        holder.mEditText.setId(student.getId());

        holder.mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter, a numeric entry is checked against the maximum. Over it, only the
                // label turns red; otherwise the parsed value is stored back, so "7" becomes
                // "7.0". AB, NA and empty text are left untouched.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if(!holder.mEditText.getText().toString().equalsIgnoreCase("AB") && !holder.mEditText.getText().toString().equalsIgnoreCase("NA") &&
                                    !holder.mEditText.getText().toString().equalsIgnoreCase("")){
                                float mark=convertMarkTtoFlaot(holder.mEditText.getText().toString());
                                if(mark>classTest.getMaxMark()){
                                    holder.saveStatus.setText(MAX_MARK_ERROR);
                                    holder.saveStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                                }else{
                                    student.setMark(String.valueOf(mark));
                                }
                            }
                            // Returning false lets the EditText still handle Enter itself.
                            return false;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        holder.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing a row counts as a change even if nothing is typed. It also clears the
                // stored status, so a later rebind no longer shows Saved or an error for that row.
                if(hasFocus){
                    student.setStudentResultChanged(true);
                    student.setSaveStatus("");
                }
            }
        });

        holder.mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including deleting the text, flags the row. The raw text is stored
                // only when it is not AB, NA or empty, so clearing the box keeps the previous mark
                // in the model.
                student.setStudentResultChanged(true);
                if(!holder.mEditText.getText().toString().equalsIgnoreCase("AB") && !holder.mEditText.getText().toString().equalsIgnoreCase("NA") &&
                        !holder.mEditText.getText().toString().equalsIgnoreCase("")){
                    float mark=convertMarkTtoFlaot(holder.mEditText.getText().toString());
                    // An over-maximum mark is still stored. With a maximum of 20, typing 25 shows
                    // the red label here, and saveStudentsMark later withholds the row and sets
                    // MAX_MARK_ERROR on it.
                    if(mark>classTest.getMaxMark()){
                        holder.saveStatus.setText(MAX_MARK_ERROR);
                        holder.saveStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    }
                student.setMark(holder.mEditText.getText().toString());
                }
            }


        });

        holder.statusSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflatter = popup.getMenuInflater();
                inflatter.inflate(R.menu.mark_entry_status_selection_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the item titled exactly Absent gives AB, and every other item gives
                        // NA. The mark is set on the student directly because the TextWatcher
                        // fired by setText skips AB and NA.
                        if(item.getTitle().equals("Absent")){
                            holder.mEditText.setText("AB");
                            student.setMark("AB");
                        }else{
                            holder.mEditText.setText("NA");
                            student.setMark("NA");
                        }
                        student.setStudentResultChanged(true);
                    return true;
                    }
                });

                popup.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public final View mView;

        private final EditText mEditText;
        private final TextView saveStatus;
        TextView studentName;
        private final ImageView statusSelector;


        public Student student;

        /**
         * Looks up the row's views once so every bind can reuse them.
         */
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mEditText = (EditText) mView.findViewById(R.id.student_mark_mark_entry);
            studentName = (TextView) mView.findViewById(R.id.student_name_mark_entry);
            statusSelector=(ImageView)mView.findViewById(R.id.mark_entry_status_selector);
            saveStatus=(TextView)mView.findViewById(R.id.mark_entry_saving_message);
            saveStatus.setText("");

        }


    }

    /**
     * Shows the dialog first. Every path below hides it again, either directly or from the
     * response or error callback.
     */
    public void saveStudentsMark(){
        parentEyeProgressDialog.DialogShow();
        final Map<String, String> params = new HashMap<>();
        int count=0;
        // Only flagged rows with a non-empty mark are considered. AB and NA go out unchanged,
        // while a numeric mark over the maximum gets MAX_MARK_ERROR and stays flagged instead of
        // being sent.
        for(int i=0;i<studentList.size();i++) {
            if(studentList.get(i).isStudentResultChanged){
            Log.i("studenresultchnaged",studentList.get(i).getName());
            }
            if ((studentList.get(i).isStudentResultChanged)) {
                if(!studentList.get(i).getMark().equalsIgnoreCase("")) {
                    if(!studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB") && convertMarkTtoFlaot(studentList.get(i).getMark())>classTest.getMaxMark()){
                        studentList.get(i).setSaveStatus(MAX_MARK_ERROR);
                    }else {
                        // The form index is count, not i, so the sent entries are numbered without
                        // gaps: if only rows 0 and 3 changed, they go out as entries 0 and 1. A
                        // mark that does not parse counts as 0 for the check and is sent as typed.
                        params.put("StudentAcademicEvaluationV1[" + (count) + "][evaluationActivitySubjectId]", String.valueOf(classTest.getId()));
                        params.put("StudentAcademicEvaluationV1[" + (count) + "][studentId]", String.valueOf(studentList.get(i).getId()));
                        params.put("StudentAcademicEvaluationV1[" + (count) + "][mark]", studentList.get(i).getMark());
                        params.put("StudentAcademicEvaluationV1[" + (count) + "][schoolClassId]", String.valueOf(schoolClassId));
                        count++;
                    }
                }
            }
        }
    if(!params.isEmpty()){
        ParentEyeDataInterface dataInterface=new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
        // Each returned student is matched to the list by id. A matched row is unflagged, marked
        // Saved and takes the mark the server returned. Rows missing from the response stay
        // flagged and are sent again on the next save. When the response holds no students,
        // nothing changes and only the dialog closes.
        ArrayList<Student> updatedStudentList=new JSONUtil().getStudentListFromMarkEntryResponse(response);
        if(updatedStudentList.size()>0){
            for(int i=0;i<studentList.size();i++){
                for(int j=0;j<updatedStudentList.size();j++){
                    if(updatedStudentList.get(j).getId()==studentList.get(i).getId()){
                        studentList.get(i).setStudentResultChanged(false);
                        Log.i("studentStatusChnaged",studentList.get(i).getName());
                        studentList.get(i).setSaveStatus("Saved");
                        studentList.get(i).setMark(updatedStudentList.get(j).getMark());

                    }
                }
            }
            notifyDataSetChanged();
            parentEyeProgressDialog.DialogHide();
        }else {
            parentEyeProgressDialog.DialogHide();
        }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrash.log("CrashFromMarkEntryAdapter_"+error.getMessage());
                // Every still-flagged row gets the error status. This includes rows withheld for
                // being over the maximum, since those were never unflagged.
                for(int i=0;i<studentList.size();i++){
                    if (studentList.get(i).isStudentResultChanged)
                        studentList.get(i).setSaveStatus(ERROR_OCCURED);
                }
                notifyDataSetChanged();
                parentEyeProgressDialog.DialogHide();
            }
        };
        ParentEyeDataProvider parentEyeDataProvider=new ParentEyeDataProvider(dataInterface);
        parentEyeDataProvider.doPostRequest(context, "https://portal.school.example/index.php/schoolApi/studentAcademicEvaluationV1", params);
        Log.i("url","https://portal.school.example/index.php/schoolApi/studentAcademicEvaluationV1");

    }else{
        // Reached when no row qualified, for example when nothing was edited or every changed mark
        // was empty or over the maximum.
        parentEyeProgressDialog.DialogHide();
        Toast toast = Toast.makeText(context,R.string.enter_mark_for_any_students, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    }

    /**
     * Parses a mark such as "12.5" to 12.5. Text that does not parse, or null, is logged to crash
     * reporting and yields 0, so callers treat it as a zero mark.
     */
    public float convertMarkTtoFlaot(String strMark){
        float  floatMark=0;
        try{
            floatMark=Float.parseFloat(strMark);

        }catch (Exception e){
            FirebaseCrash.log("Crash while converting mark to float in class test mark entry_"+e.getMessage());
        }
        return floatMark;
    }

}
