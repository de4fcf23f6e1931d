package com.pelroria.main;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Student;
import com.pelroria.util.ParentEyeConstant;
import java.util.ArrayList;

public class MarkEntryActivity extends ParentEyeMainActivity {

    private EvaluationActivitySubject evaluationActivitySubject;
    private SharedPreferences userPreferences;
    private RecyclerView studentRecyclerView;
    private CommonMarkEntryAdapter commonmarkEntryAdapter;
    private TextView publishExam, maxMarkSection, teMaxMarkSection, ceMaxMarkSection, abMaxMarkSection;
    private Button save, publishBtn;
    private int totalMaxMark;
    private int teMaxMark;
    private int ceMaxMark;
    private boolean forClassTest, hasTE, hasCE;
    private Boolean hasShownError;
    private MenuItem mitem;
    private View examCeCardLayout;
    private int userRoleId;

    String MAX_MARK_ERROR="Mark is More than max";
    String TE_MAX_MARK_ERROR="Mark is More than TE max";
    String CE_MAX_MARK_ERROR="CE Mark is More than CE max";
    String SAVED="Saved";
    String ERROR_OCCURED="Error Occured";

    /**
     * Confirms publishing, since marks can't be edited afterwards. Outside taps don't close it, so
     * the user has to choose PROCEED or EXIT.
     */
    public void showPublishAlert() {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_publish);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView dialog_text1 = dialog.findViewById(R.id.dialog_info);
        dialog_text1.setTextSize(18);
        dialog_text1.setTextColor(getResources().getColor(R.color.mainBg_for_excel));
        dialog_text1.setText("Once you publish the exam you can't edit the marks");


        ImageView infoIcon = dialog.findViewById(R.id.dialog_image);
        infoIcon.setImageResource(R.drawable.error_icon);

        TextView ok = dialog.findViewById(R.id.dialog_ok);
        ok.setText("PROCEED");

        TextView cancel = dialog.findViewById(R.id.dialog_cancel);
        cancel.setText("EXIT");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is started before the dialog is dismissed. EXIT only dismisses and
                // saves nothing.
                commonmarkEntryAdapter.saveAllStudentsMark(true);
                dialog.dismiss();
            }
        });

    }


    /**
     * Adapter for one editable row per student, with a TE field, a CE field and popup status
     * selectors, driven by the activity's continuous-evaluation flags.
     */
    private class CommonMarkEntryAdapter extends RecyclerView.Adapter<CommonMarkEntryAdapter.ViewHolder> implements Filterable {
        private ArrayList<Student> studentListWithMark;
        private ArrayList<Student> mOriginalValues;
        private EvaluationActivitySubject evaluationActivitySubject;
        private Filter fRecords;
        private boolean isFocused = false;


        /**
         * These repeat the activity's strings and hide them inside the adapter. Status comparisons
         * in onBindViewHolder use these copies, so both sets must stay identical.
         */
        String MAX_MARK_ERROR="Mark is More than max";
        String TE_MAX_MARK_ERROR="Mark is More than TE max";
        String CE_MAX_MARK_ERROR="CE Mark is More than CE max";
        String SAVED="Saved";
        String ERROR_OCCURED="Error Occured";

        private Boolean textFieldChanged = false;

        CommonMarkEntryAdapter(ArrayList<Student> studentListWithMark, EvaluationActivitySubject evaluationActivitySubject) {
            this.studentListWithMark = studentListWithMark;
            this.evaluationActivitySubject = evaluationActivitySubject;
            // Both fields point at the same list, so any in-place change to one is seen through
            // the other until one of them is reassigned.
            mOriginalValues = studentListWithMark;
        }

        @Override
        public CommonMarkEntryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mark_entry_student_list_item, parent, false);
            return new CommonMarkEntryAdapter.ViewHolder(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull final CommonMarkEntryAdapter.ViewHolder holder, final int position) {
            // Edit access by status: "draft" only for the draft owner whose id equals userRoleId,
            // "edit" always, "Active" never, and any other status (including "Published") grants
            // it. Published is still locked further down.
            boolean isRoleAccessMark = false;

            if (evaluationActivitySubject.getStatus().equalsIgnoreCase("draft")) {
                if (evaluationActivitySubject.getDraftOwnerId() == userRoleId) {
                    isRoleAccessMark = true;
                } else {
                    isRoleAccessMark = false;
                }
            } else if (evaluationActivitySubject.getStatus().equalsIgnoreCase("edit")) {
                isRoleAccessMark = true;
            } else if (!evaluationActivitySubject.getStatus().equalsIgnoreCase("draft") && !evaluationActivitySubject.getStatus().equalsIgnoreCase("Active")) {
                isRoleAccessMark = true;

            }

            Student student = studentListWithMark.get(position);
            Log.i("Studentname.." + student.getName(), student.isStudentResultChanged() + "");
            holder.mView.setId(student.getId());
            holder.studentName.setText(student.getName());
            // Holders are recycled, so the status text is cleared before this student's own status
            // is applied.
            holder.saveStatus.setText("");
            if (student.getSaveStatus().equalsIgnoreCase(SAVED)) {
                holder.saveStatus.setText(student.getSaveStatus());
                holder.saveStatus.setTextColor(getResources().getColor(R.color.greenText));
            } else if (student.getSaveStatus().equalsIgnoreCase(ERROR_OCCURED)) {
                holder.saveStatus.setText(ERROR_OCCURED);
                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else if (student.getSaveStatus().equalsIgnoreCase(MAX_MARK_ERROR)) {
                // A stored MAX_MARK_ERROR is shown with the TE wording when continuous evaluation
                // is on outside a class test, matching what the mark listeners write.
                if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest)
                    holder.saveStatus.setText(TE_MAX_MARK_ERROR);
                else
                    holder.saveStatus.setText(MAX_MARK_ERROR);
                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else if (student.getSaveStatus().equalsIgnoreCase(CE_MAX_MARK_ERROR)) {
                holder.saveStatus.setText(CE_MAX_MARK_ERROR);
                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            holder.mEditText.setText(student.getMark());
            holder.ceEditText.setText(student.getCeMark());

            // Class tests stay editable whatever the subject status or role access. Otherwise a
            // published subject or missing access locks both fields and hides the status selector.
            if (forClassTest) {
                holder.mEditText.setEnabled(true);
                holder.ceEditText.setEnabled(true);
                studentRecyclerView.setEnabled(true);
            } else if (!forClassTest && (evaluationActivitySubject.getStatus().equals("Published") || !isRoleAccessMark)) {
                holder.statusSelector.setVisibility(View.GONE);
                holder.mEditText.setEnabled(false);
                holder.ceEditText.setEnabled(false);
                studentRecyclerView.setEnabled(false);
            } else {
                holder.mEditText.setEnabled(true);
                holder.ceEditText.setEnabled(true);
                studentRecyclerView.setEnabled(true);
            }

            // mitem is used without a null check, so it must be assigned before the first row is
            // bound when forClassTest is true.
            if (forClassTest) {
                publishExam.setVisibility(View.GONE);
                publishBtn.setVisibility(View.GONE);
                mitem.setVisible(false);
            }

            /** to hide the keyboard when we scroll the recycler view**/
            studentRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(holder.mEditText.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(holder.ceEditText.getWindowToken(), 0);
                    return false;
                }
            });

            // With continuous evaluation outside a class test, TE and CE are entered separately
            // and the header shows totalMaxMark. Otherwise only the single mark field is used
            // against the subject's max mark.
            if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                if (!hasCE) {
                    holder.ceEditText.setVisibility(View.GONE);
                    holder.ceStatusSelector.setVisibility(View.GONE);
                    ceMaxMarkSection.setText("");
                } else {
                    holder.ceEditText.setVisibility(View.VISIBLE);
                    ceMaxMarkSection.setVisibility(View.VISIBLE);
                    // The CE branch hides the status selector and the TE branch below shows it
                    // again. The TE block must run second so that a subject with both parts keeps
                    // the Absent/NA selector.
                    holder.statusSelector.setVisibility(View.GONE);
                    abMaxMarkSection.setVisibility(View.GONE);
                    ceMaxMarkSection.setText("CE Max:" + String.valueOf(ceMaxMark));
                }

                if (!hasTE) {
                    holder.mEditText.setVisibility(View.GONE);
                    teMaxMarkSection.setVisibility(View.GONE);
                } else {
                    holder.mEditText.setHint("TE");
                    holder.mEditText.setVisibility(View.VISIBLE);
                    teMaxMarkSection.setVisibility(View.VISIBLE);
                    holder.statusSelector.setVisibility(View.VISIBLE);
                    abMaxMarkSection.setVisibility(View.VISIBLE);
                    teMaxMarkSection.setText("TE Max:" + String.valueOf(teMaxMark));
                }
                maxMarkSection.setText("Max Mark:" + String.valueOf(totalMaxMark));
            } else {
                maxMarkSection.setText("Max Mark:" + String.valueOf(evaluationActivitySubject.getMaxMark()));
                holder.ceEditText.setVisibility(View.GONE);
                holder.ceStatusSelector.setVisibility(View.GONE);
                holder.mEditText.setVisibility(View.VISIBLE);
                examCeCardLayout.setVisibility(View.GONE);
            }

            // Only when both fields are present does Next move between them, which lets entry run
            // TE, CE, TE down the list.
            if (hasCE && hasTE) {
                holder.mEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                holder.ceEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            }

            // Listeners are attached only to a visible field, so the visibility settings above
            // must come first.
            if (holder.mEditText.getVisibility() == View.VISIBLE) {
                holder.mEditText.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                            // "AB" and "NA" (any case) are status values, not numbers, so they
                            // skip the max-mark check.
                            if(!holder.mEditText.getText().toString().equalsIgnoreCase("AB") &&
                                    !holder.mEditText.getText().toString().equalsIgnoreCase("NA")) {
                                float enteredMarked = convertMarkTtoFlaot(holder.mEditText.getText().toString());
                                // The TE field is checked against the subject's max mark, and
                                // teMaxMark plays no part. An over-max entry shows an error and
                                // leaves the student's mark unchanged.
                                if (enteredMarked > evaluationActivitySubject.getMaxMark()) {
                                    if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                                        holder.saveStatus.setText(TE_MAX_MARK_ERROR);
                                    } else {
                                        holder.saveStatus.setText(MAX_MARK_ERROR);
                                    }
                                    holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    holder.saveStatus.setText("");
                                    // The parsed float is stored back as text, so an entry of "45"
                                    // becomes "45.0".
                                    student.setMark(String.valueOf(enteredMarked));
                                }
                            }
                        }
                        // Returning false lets the EditText still handle the Enter key normally.
                        return false;
                    }
                });


                holder.mEditText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            student.setFocused(true);
                            holder.mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                        // The last row is detected by comparing student ids. On
                                        // it, Next closes the keyboard and consumes the action. On
                                        // other rows, returning false leaves focus to move on as
                                        // usual.
                                        if (studentListWithMark.get(position).getId() == studentListWithMark.get(getItemCount() - 1).getId()) {
                                            InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(holder.mEditText.getWindowToken(), 0);
                                            return true;
                                        } else {
                                            return false;
                                        }

                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });


                holder.mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Only a field that has had focus marks the result as changed. The setText
                        // calls during binding fire this watcher, and without this check every
                        // bound row would count as edited.
                        if (student.isFocused()) {
                            student.setStudentResultChanged(true);
                        }

                        if(!holder.mEditText.getText().toString().equalsIgnoreCase("AB") &&
                                !holder.mEditText.getText().toString().equalsIgnoreCase("NA")) {
                            if (convertMarkTtoFlaot(holder.mEditText.getText().toString()) > evaluationActivitySubject.getMaxMark()) {
                                if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest) {
                                    holder.saveStatus.setText(TE_MAX_MARK_ERROR);
                                } else {
                                    holder.saveStatus.setText(MAX_MARK_ERROR);
                                }

                                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.saveStatus.setText("");

                            }
                            // Unlike the Enter handler, the raw text is stored even when it
                            // exceeds the max, so the student's mark can hold an out-of-range
                            // value. AB/NA are not stored here because the selector sets them
                            // directly.
                            student.setMark(holder.mEditText.getText().toString());
                        }



                    }
                });
            }


            if (holder.ceEditText.getVisibility() == View.VISIBLE) {
                holder.ceEditText.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            if(!holder.ceEditText.getText().toString().equalsIgnoreCase("NA")) {
                                float enteredCeMark = convertMarkTtoFlaot(holder.ceEditText.getText().toString());
                                if (enteredCeMark > evaluationActivitySubject.getCeMaxMark()) {
                                    holder.saveStatus.setText(CE_MAX_MARK_ERROR);
                                    holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    holder.saveStatus.setText("");

                                    student.setCeMark(String.valueOf(enteredCeMark));
                                }
                            }
                        }
                        return false;
                    }
                });


                holder.ceEditText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            student.setFocused(true);
                            holder.ceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                                        // On the last row, Next closes the keyboard from the CE
                                        // field only when there is no TE field to move to.
                                        if (studentListWithMark.get(position).getId() == studentListWithMark.get(getItemCount() - 1).getId() && !hasTE) {
                                            InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(holder.ceEditText.getWindowToken(), 0);
                                            return true;
                                        } else {
                                            return false;
                                        }

                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });

                holder.ceEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Only "NA" is exempt for CE. Any other text, "AB" included, goes through
                        // convertMarkTtoFlaot and the CE max check.
                        if(!holder.ceEditText.getText().toString().equalsIgnoreCase("NA")) {
                            if (convertMarkTtoFlaot(holder.ceEditText.getText().toString()) > evaluationActivitySubject.getCeMaxMark()) {
                                holder.saveStatus.setText(CE_MAX_MARK_ERROR);
                                holder.saveStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                            } else {
                                holder.saveStatus.setText("");
                            }
                            student.setCeMark(holder.ceEditText.getText().toString());
                        }
                        // The change flag is set after the CE mark is stored, whether or not the
                        // text was "NA".
                        if (student.isFocused()) {
                            student.setStudentResultChanged(true);
                        }

                    }
                });
            }


            holder.ceStatusSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu menu = new PopupMenu(MarkEntryActivity.this, view);
                    menu.getMenuInflater().inflate(R.menu.mark_entry_status_selection_menu, menu.getMenu());
                    // The CE menu hides item one. Only the "NA" title changes the CE mark, but
                    // every pick, including any other one, marks the result as changed.
                    menu.getMenu().findItem(R.id.one).setVisible(false);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuitem) {
                            if (menuitem.getTitle().equals("NA")) {
                                holder.ceEditText.setText("NA");
                                student.setCeMark("NA");
                            }
                            student.setStudentResultChanged(true);

                            return true;
                        }
                    });
                    menu.show();
                }
            });

            holder.statusSelector.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    final PopupMenu menu = new PopupMenu(MarkEntryActivity.this, v);
                    menu.getMenuInflater().inflate(R.menu.mark_entry_status_selection_menu, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuitem) {
                            // Any choice other than "Absent" sets the mark to "NA".
                            if (menuitem.getTitle().equals("Absent")) {
                                holder.mEditText.setText("AB");
                                student.setMark("AB");
                            } else {
                                holder.mEditText.setText("NA");
                                student.setMark("NA");
                            }
                            student.setStudentResultChanged(true);
                            return true;
                        }
                    });
                    menu.show();
                }
            });

            // The status now on screen is written back to the student, so a rebind after recycling
            // shows the same text. A live max-mark error set by a listener is therefore kept only
            // once the row is rebound.
            student.setSaveStatus(holder.saveStatus.getText().toString());
        }

        @Override
        public int getItemCount() {
            return studentListWithMark.size();
        }
    }

    /**
     * Shows the save or publish error, chosen by isSave, and offers retry, cancel or a support
     * call. hasShownError is set as soon as the dialog opens.
     */
    public void showSaveErrorDialog(boolean isSave) {

        hasShownError = true;
        final String supportNumber = userPreferences.getString(ParentEyeConstant.SUPPORT_NUMBER, "");
        String message = isSave ? getResources().getString(R.string.mark_save_error_dialog_message) : getResources().getString(R.string.mark_publish_error_dialog_message);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_error);
        final TextView titleTV = dialog.findViewById(R.id.dialog_info);
        final TextView messageTV = dialog.findViewById(R.id.dialog_message);
        final TextView okCallBackBtn = dialog.findViewById(R.id.dialog_try_again);
        final TextView cancelBtn = dialog.findViewById(R.id.dialog_cancel);
        final View help = dialog.findViewById(R.id.call_support);
        dialog.setTitle(getResources().getString(R.string.mark_save_error_dialog_title));
        messageTV.setText(message);
        titleTV.setText(R.string.mark_save_error_dialog_title);
        dialog.show();


        okCallBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Retrying a save keeps hasShownError true, while retrying a publish resets it to
                // false before the publish button is clicked again.
                if (isSave) {
                    hasShownError = true;
                    save.performClick();
                } else {
                    hasShownError = false;
                    publishBtn.performClick();
                }

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialler opens with the stored support number and is not called directly, so
                // no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + supportNumber));
                startActivity(intent);
            }
        });

    }
}
