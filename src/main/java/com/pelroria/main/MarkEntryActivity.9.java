package com.pelroria.main;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.EvaluationActivitySubject;
import com.pelroria.entity.Student;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.google.firebase.crash.FirebaseCrash;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarkEntryActivity extends ParentEyeMainActivity {
	String MAX_MARK_ERROR = "Mark is More than max";
	String TE_MAX_MARK_ERROR = "Mark is More than TE max";
	String CE_MAX_MARK_ERROR = "CE Mark is More than CE max";

	private ParentEyeProgressDialog progressDialog;
	private int userRoleId;
	private int classId;
	private SharedPreferences userPreferences;
	private boolean isMarkEntryPublishButtonEnabled;
	private ArrayList<Student> studentList;
	private EvaluationActivitySubject evaluationActivitySubject;
	private boolean hasCE;
	private boolean hasTE;
	private boolean forClassTest;
	private Boolean isForcedDraft;

	private class CommonMarkEntryAdapter extends RecyclerView.Adapter<CommonMarkEntryAdapter.ViewHolder> implements Filterable {
		private ArrayList<Student> studentListWithMark;
		private EvaluationActivitySubject evaluationActivitySubject;
		String MAX_MARK_ERROR = "Mark is More than max";
		String TE_MAX_MARK_ERROR = "Mark is More than TE max";
		String CE_MAX_MARK_ERROR = "CE Mark is More than CE max";

		void saveAllStudentsMark(boolean isforPublish) {
			progressDialog.DialogShow();
			Map<String, String> map = new HashMap<>();
			int propertyIndex = 0;
			for (int i = 0; i < studentList.size(); i++) {
				if (studentList.get(i).isStudentResultChanged) {
					// Validation runs only for changed rows. "NA" and "AB" are accepted as entered
					// and are never compared against a maximum.
					if (hasCE && hasTE && !studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB")) {
						if ((convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark() &&
								convertMarkTtoFlaot(studentList.get(i).getCeMark()) > evaluationActivitySubject.getCeMaxMark() && !studentList.get(i).getCeMark().equalsIgnoreCase("NA")) {

							if (!studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB") && (convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark()) {
								// The "TE" wording is used only when continuous evaluation is on
								// and this is not a class test. Otherwise the plain max-mark
								// message is used.
								if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false)) {
									if (!forClassTest) {
										studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
										continue;
									}
								}
								studentList.get(i).setSaveStatus(MAX_MARK_ERROR);
								continue;
							}
							if (!studentList.get(i).getCeMark().equalsIgnoreCase("NA") && (convertMarkTtoFlaot(studentList.get(i).getCeMark())) > evaluationActivitySubject.getCeMaxMark()) {
								studentList.get(i).setSaveStatus(CE_MAX_MARK_ERROR);
								continue;
							}
							if (!studentList.get(i).getMark().equalsIgnoreCase("NA") && (convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark()) {
								studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
							}
							continue;
						}
					}
					if (!studentList.get(i).getMark().equalsIgnoreCase("NA")
							&& (convertMarkTtoFlaot(studentList.get(i).getMark())) > evaluationActivitySubject.getMaxMark()) {
						studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
						continue;
					}

					if (hasCE && !hasTE &&
							convertMarkTtoFlaot(studentList.get(i).getCeMark()) > evaluationActivitySubject.getCeMaxMark() && !studentList.get(i).getCeMark().equalsIgnoreCase("NA")) {
						studentList.get(i).setSaveStatus(CE_MAX_MARK_ERROR);
						continue;
					}
					if (!hasCE && hasTE && !studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB")
							&& convertMarkTtoFlaot(studentList.get(i).getMark()) > evaluationActivitySubject.getMaxMark()) {
						if (userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest){
							studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
							continue;
						}
						studentList.get(i).setSaveStatus(MAX_MARK_ERROR);
						continue;
					}

					if (hasTE && !studentList.get(i).getMark().equalsIgnoreCase("NA") && !studentList.get(i).getMark().equalsIgnoreCase("AB") && convertMarkTtoFlaot(studentList.get(i).getMark()) > evaluationActivitySubject.getMaxMark()) {
						if(userPreferences.getBoolean(ParentEyeConstant.IS_ENABLE_CONTINUOUS_EVALUATION, false) && !forClassTest){
							studentList.get(i).setSaveStatus(TE_MAX_MARK_ERROR);
						} else {
							studentList.get(i).setSaveStatus(MAX_MARK_ERROR);
						}

					} else {
						if (hasTE) {
							studentList.get(i).setSaveStatus("");
							// Keys are indexed form fields, e.g. the second changed student's mark
							// is sent as "StudentAcademicEvaluationV1[1][mark]".
							map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][mark]", studentList.get(i).getMark());
						}

					}

					if (hasCE && convertMarkTtoFlaot(studentList.get(i).getCeMark()) > evaluationActivitySubject.getCeMaxMark()) {
						studentList.get(i).setSaveStatus(CE_MAX_MARK_ERROR);
					} else {
						if (hasCE) {
							studentList.get(i).setSaveStatus("");
							map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][ceMark]", studentList.get(i).getCeMark());
						}

					}

					if (studentList.get(i).getSaveStatus() == "") {
						// Only a row whose status is still empty gets its id fields. A row without
						// them is never posted alone, because any non-empty status empties the
						// whole map below.
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][evaluationActivitySubjectId]", String.valueOf(evaluationActivitySubject.getId()));
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][studentId]", String.valueOf(studentList.get(i).getId()));
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][schoolClassId]", String.valueOf(classId));
						map.put("StudentAcademicEvaluationV1[" + propertyIndex + "][lastUpdatedById]", String.valueOf(userRoleId));
					}

				    // The index moves on for every changed row, valid or not. Changed students at
				    // positions 2 and 5 therefore use indices 0 and 1.
				    propertyIndex = propertyIndex + 1;
				}
			}


			// any invalid mark blocks the whole save
			for(int i = 0; i < studentList.size(); i++){
				if(studentList.get(i).getSaveStatus() != ""){
					map.clear();
				}
			}

			// An empty map means either nothing changed or some mark was rejected. On publish, the
			// publish dialog is shown in both cases.
			if (map.isEmpty()) {
				progressDialog.DialogHide();
				boolean exist = false;
				String studentname = "";
				for (int i = 0; i < studentList.size(); i++) {
					if (studentList.get(i).getSaveStatus() != "") {
						exist = true;
						studentname = studentList.get(i).getName();
						break;
					}
				}
				if (isforPublish) {
					showAlertDialog(true, true);
				} else {
					if (exist) {
						showAlertDialog("One or more marks entered are invalid");
					} else {
						Toast toast = Toast.makeText(MarkEntryActivity.this, "No changes made to be saved.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				return;
			}

			ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
				@Override
				public void onResponse(String response) {
					// A successful save resets the forced-draft flag.
					isForcedDraft = false;
					JSONUtil jsonUtil = new JSONUtil();
					ArrayList<Student> tmpStudentList = jsonUtil.getStudentListFromMarkEntryResponse(response);
					// An empty or unparsable response leaves the local marks and changed flags as
					// they were and only hides the progress dialog.
					if (tmpStudentList.size() > 0) {
						for (int i = 0; i < studentList.size(); i++) {
							// Every row is marked unchanged, including students the server did not
							// return, so they are not resent on the next save.
							studentList.get(i).setStudentResultChanged(false);
							studentList.get(i).setFocused(false);
							for (int j = 0; j < tmpStudentList.size(); j++) {
								if (tmpStudentList.get(j).getId() == studentList.get(i).getId()) {
									// Server values replace local ones only when present, so a
									// field the server omits keeps the value typed locally.
									if(tmpStudentList.get(j).getMark() != null) {
										studentList.get(i).setMark(tmpStudentList.get(j).getMark());
									}
									if(tmpStudentList.get(j).getCeMark() != null) {
										studentList.get(i).setCeMark(tmpStudentList.get(j).getCeMark());
									}
									studentList.get(i).setStudentResultChanged(false);
									studentList.get(i).setFocused(false);
								}
							}
							Log.i(studentList.get(i).getName(), studentList.get(i).isStudentResultChanged() + "");
						}
						notifyDataSetChanged();
						// The publish confirmation follows a save only outside class tests and
						// when publishing is enabled. Every other path just reports success.
						if (!forClassTest && isforPublish && isMarkEntryPublishButtonEnabled) {
							showAlertDialog(true, true);
						} else {
							progressDialog.DialogShow();
							showSnackbarMessage("Marks Saved Successfully");
							progressDialog.DialogHide();
						}
					} else {
						progressDialog.DialogHide();
					}

				}

				@Override
				public void onErrorResponse(VolleyError error) {
					FirebaseCrash.log("CrashFromMarkEntryAdapter_" + error.getMessage());
					// The publish path and the plain save path pass opposite flags to the error
					// dialog.
					if (!forClassTest && isforPublish && isMarkEntryPublishButtonEnabled) {
						showSaveErrorDialog(false);
					} else {
						progressDialog.DialogShow();
						showSaveErrorDialog(true);
					}
					progressDialog.DialogHide();
					progressDialog.DialogHide();
				}
			};
			ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
			parentEyeDataProvider.doPostRequest(MarkEntryActivity.this, "https://app.markbook.example/index.php/schoolApi/studentAcademicEvaluationV1", map);
			Log.i("url", "https://app.markbook.example/index.php/schoolApi/studentAcademicEvaluationV1");

		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type. RecyclerView reuses a holder only for the same
			// type, so a row's holder is never rebound to another student.
			return position;
		}

		private ArrayList<Student> mOriginalValues; // Original Values

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected void publishResults(CharSequence constraint,
											  FilterResults results) {
					studentListWithMark = (ArrayList<Student>) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();

					ArrayList<Student> FilteredArrList = new ArrayList<>();

					// The full list is copied once, on the first filter run. Rows added to the
					// adapter list later are not seen by any filter.
					if (mOriginalValues == null) {
						mOriginalValues = new ArrayList<>(studentListWithMark);
					}

					// An empty or null query restores the full snapshot.
					if (constraint == null || constraint.length() == 0) {
						results.count = mOriginalValues.size();
						results.values = mOriginalValues;
					} else {
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < mOriginalValues.size(); i++) {
							String data = mOriginalValues.get(i).getName();
							// Matching is a case-insensitive substring test on the student name.
							// Saving walks the activity's studentList, so filtering never changes
							// what gets posted.
							if (data.toLowerCase().contains(constraint.toString())) {
								FilteredArrList.add(mOriginalValues.get(i));
							}
						}
						// set the Filtered result to return
						results.count = FilteredArrList.size();
						results.values = FilteredArrList;
					}
					return results;
				}
			};
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			private final EditText mEditText;
			private final EditText ceEditText;
			TextView studentName;
			private final ImageView statusSelector;
			private final ImageView ceStatusSelector;
			private final TextView saveStatus;
			public Student student;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				mEditText = (EditText) mView.findViewById(R.id.student_mark_mark_entry);
				ceEditText = (EditText) mView.findViewById(R.id.student_ce_mark_mark_entry);
				studentName = (TextView) mView.findViewById(R.id.student_name_mark_entry);
				statusSelector = (ImageView) mView.findViewById(R.id.mark_entry_status_selector);
				ceStatusSelector = (ImageView) mView.findViewById(R.id.ce_mark_entry_status_selector);
				saveStatus = (TextView) mView.findViewById(R.id.mark_entry_saving_message);
				// A fresh row starts with no save message, since an empty status means the mark
				// passed validation.
				saveStatus.setText("");
			}
		}
	}
}
