/*
 * Binds students to rows of a popup list in one of several modes chosen by the calledWhich string,
 * and filters them by name. "StudentAttendance" shows the row icon and an "N Added" count. Other
 * modes show a pass/fail button and a pass, fail and not-published summary. Result colouring
 * applies only to "StudentPromotion", and absence marking applies to every other mode. The four
 * counters are static, so all instances share them and each new adapter resets them. studentArray
 * is the list shown, and mOriginalValues is the full list searches start from; setStudentArray
 * refills both, and setPresentStudentArray affects later binds.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelroria.entity.Student;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class StudentPopupAdapterAttendance extends ArrayAdapter<Student> {
	private String holderName;
    Context context;
	View popup ;
	PopupWindow popupwin;
	/**
	 * Static, so these values are shared by all instances. The most recently built adapter's list
	 * decides what any instance's popup label shows.
	 */
	public static int count = 0;
	public static boolean isAnyStudentsResultChnaged = false;
	public static int passedStudentsCount = 0;
	public static int failedStudentsCount = 0;
	public static int noResultStudentsCount = 0;
	ArrayList<Student> studentArray;
	ArrayList<Student> mOriginalValues;
	ListView popupListView;
	TextView added;
	ImageView imageIcon;
	private ImageView failedIcon;
	TextView name;
	LinearLayout itemLayout;
	private Button studentPassedOrFailedButton;
	private ArrayList<String> presentStudentArray;
	/**
	 * Each student falls in exactly one bucket, checked in order: absent, passed, failed,
	 * otherwise no result. Example: an absent student who also passed adds 1 to count only. Each
	 * student's isStudentResultChanged flag and the shared changed marker are cleared as well.
	 */
	public StudentPopupAdapterAttendance (Context classContext,
										  View popup,
										  PopupWindow popupwin,
										  ArrayList<Student> studentsArray, String calledWhich){

		super(classContext, 0, studentsArray);
		this.popup = popup;
		this.popupwin = popupwin;
        this.context = classContext;
		this.studentArray=studentsArray;
		this.mOriginalValues=studentArray;
		this.holderName=calledWhich;
		isAnyStudentsResultChnaged = false;
		count = 0;
		passedStudentsCount = 0;
		failedStudentsCount = 0;
		noResultStudentsCount = 0;
		for (int i=0; i<studentsArray.size(); i++){
			studentsArray.get(i).isStudentResultChanged = false;
			if(studentsArray.get(i).isAbsent || studentsArray.get(i).isAbsentByScanning()) {
				count++;
			}else if(studentsArray.get(i).isPassed){
				passedStudentsCount = passedStudentsCount + 1;
			}else if(studentsArray.get(i).isFailed){
				failedStudentsCount = failedStudentsCount + 1;
			}else{
				noResultStudentsCount = noResultStudentsCount + 1;
			}
		}

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        final Student singleStudentObject = getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated each time. The view fields assigned below are instance fields,
		// so they end up pointing at the views of the last row bound.
		convertView = inflater.inflate(R.layout.message_compose_popup_list_item, null);
			ParentEyeImageView studentImageView = (ParentEyeImageView) convertView
					.findViewById(R.id.message_compose_popup_fresco);
			itemLayout = (LinearLayout) convertView
					.findViewById(R.id.message_compose_popup_list_item);
			name = (TextView) convertView
					.findViewById(R.id.message_compose_popup_name);
			TextView studentRollNo = (TextView) convertView
					.findViewById(R.id.message_compose_popup_sdvImage);
			TextView from = (TextView) convertView
					.findViewById(R.id.message_compose_popup_from);
			imageIcon = (ImageView) convertView
					.findViewById(R.id.message_compose_popup_add_icon);
			// The summary label belongs to the popup, not the row, so it is rewritten from the
			// static counters on every bind.
			added = (TextView) popup
					.findViewById(R.id.message_compose_popup_added);
			studentPassedOrFailedButton = (Button) convertView.findViewById(R.id.button_for_result_status_of_student);

		// The mode string is compared ignoring case. Only this exact mode hides the result button.
		if(holderName.equalsIgnoreCase("StudentAttendance")){
			studentPassedOrFailedButton.setVisibility(View.GONE);
			imageIcon.setVisibility(View.VISIBLE);
			added.setText(Integer.toString(count) + " Added");
		}
		else{
			studentPassedOrFailedButton.setVisibility(View.VISIBLE);
			imageIcon.setVisibility(View.GONE);
			added.setText(passedStudentsCount + " Pass \n" + failedStudentsCount + " Fail \n" + noResultStudentsCount + " Not Published");
		}

		// A non-empty roll number replaces the photo. Otherwise the full profile picture is loaded
		// if there is one.
		if (singleStudentObject.getRollNo() != null && !singleStudentObject.getRollNo().equals("")) {
			studentRollNo.setVisibility(View.VISIBLE);
			studentRollNo.setText(singleStudentObject.getRollNo());
			studentImageView.setVisibility(View.GONE);
		} else {
			studentRollNo.setVisibility(View.GONE);
			studentImageView.setVisibility(View.VISIBLE);
			if (singleStudentObject.profiePic != null && !singleStudentObject.profiePic.equals("")) {
				studentImageView.setImage(singleStudentObject.profiePic, ParentEyeConstant.SHAPES.CIRCLE);
			}
		}
			from.setVisibility(View.GONE);
			name.setText(singleStudentObject.getName());

		// The button stays visible only for students with a result. A student flagged both passed
		// and failed ends with "F", because that check runs second.
		if(holderName.equalsIgnoreCase("StudentPromotion")){
			if(!singleStudentObject.isPassed && !singleStudentObject.isFailed){
				studentPassedOrFailedButton.setVisibility(View.GONE);
			}
			if (singleStudentObject.isPassed) {
				studentPassedOrFailedButton.setTextColor(context.getResources().getColor(R.color.greenBtnBgMain));
				studentPassedOrFailedButton.setText("P");
				name.setTextColor(context.getResources().getColor(R.color.greenBtnBgMain));
			}
			if (singleStudentObject.isFailed) {
				studentPassedOrFailedButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				studentPassedOrFailedButton.setText("F");
				name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			}
		}
	else {
			// In every mode except promotion, a student whose id, as a string, is in
			// presentStudentArray is marked absent on the Student object while binding. count is
			// recomputed only by the constructor and setStudentArray.
			if (presentStudentArray != null && presentStudentArray.contains("" + singleStudentObject.getId())) {
				singleStudentObject.setAbsent(true);
			}
			if(singleStudentObject.isAbsent || singleStudentObject.isAbsentByScanning()) {
				imageIcon.setImageResource(R.mipmap.absent_icon);
				name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				// The scan icon replaces the plain absent icon when the absence came from
				// scanning.
				if(singleStudentObject.isAbsentByScanning()){
					imageIcon.setImageResource(R.mipmap.absent_scan_icon);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
    	
        // Reads studentArray, which publishResults repoints at each filter result.
        return studentArray.size();
    }

	@Override
	public Student getItem(int position)
    {
        return studentArray.get(position);
    }

	@Override
	public long getItemId(int position)
    {
        return position;
    }

	//getting filter
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// studentArray now refers to the filtered list, or to mOriginalValues itself after
				// an empty search, which restores every student.
				studentArray =  (ArrayList<Student>) results.values; // has the filtered values
				notifyDataSetChanged();  // notifies the data with new filtered values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
				ArrayList<Student> FilteredArrList = new ArrayList<Student>();

				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<Student>(studentArray); // saves the original data in mOriginalValues
				}

				/********
				 *
				 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
				 *  else does the Filtering and returns FilteredArrList(Filtered)
				 *
				 ********/
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return
					results.count = mOriginalValues.size();
					results.values = mOriginalValues;
				} else {
					// Example: "AN" becomes "an" and keeps both "Anita" and "Joanna".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < mOriginalValues.size(); i++) {
						String data = mOriginalValues.get(i).name == null ? "" : mOriginalValues.get(i).name;
						// Only the name is searched, as a case-insensitive substring. A missing
						// name is treated as empty.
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
		return filter;
	}

	public ArrayList<String> getPresentStudentArray() {
		return presentStudentArray;
	}

	/**
	 * Takes effect only for rows bound afterwards; nothing is redrawn here.
	 */
	public void setPresentStudentArray(ArrayList<String> presentStudentArray) {
		this.presentStudentArray = presentStudentArray;
	}

	public void setStudentArray(ArrayList<Student> studentArray){
		// The contents of the shown list and of mOriginalValues are replaced in place, so the list
		// objects stay the same. Only the absent count is recomputed; the pass, fail and
		// no-result counts keep their earlier values.
		if (mOriginalValues != this.studentArray) {
			mOriginalValues.clear();
			mOriginalValues.addAll(studentArray);
		}
		this.studentArray.clear();
		this.studentArray.addAll(studentArray);
		count = 0;
		// The bound comes from this.studentArray while the elements come from the parameter. Both
		// hold the same elements after the addAll above.
		for (int i=0; i<this.studentArray.size(); i++){
			if(studentArray.get(i).isAbsent || studentArray.get(i).isAbsentByScanning()) {
				count++;
			}
		}
	}
}
