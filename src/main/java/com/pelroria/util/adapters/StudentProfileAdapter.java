/*
 * Binds students to profile rows and filters them by name, admission number or mobile number. The
 * row's secondary line depends on the screen type string and on search matches. studentList is
 * what the adapter shows, and mOriginalValues is the full list each search starts from. Both begin
 * as the list passed in, and publishResults repoints studentList at each result. performFiltering
 * sets flags on the Student objects, and getView reads them to replace the reason line with the
 * matched number. Each row's call button opens the dialer with the student's mobile number.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.entity.Student;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class StudentProfileAdapter extends ArrayAdapter<Student> {
	boolean showRollNo;
	LinearLayout studentDetailsLayout,rollNoSection;
	ArrayList<Student> studentList;
	public ArrayList<Student> mOriginalValues;
	Context context;
	String type;
	boolean isNewFeeManagement = false;

	public StudentProfileAdapter(ArrayList<Student> students,
			final Context context, String type, boolean showRollNo) {
		super(context, 0, students);

		this.studentList = students;
		this.context = context;
		this.type = type;
		this.mOriginalValues = studentList;
		this.showRollNo=showRollNo;
		// Read once when the adapter is built, so a later change to this preference does not
		// affect this instance.
		isNewFeeManagement = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE)
				.getBoolean(ParentEyeConstant.NEW_FEE_MANAGEMENT_APP, false);
	}

	@Override
	public int getCount() {
		return studentList.size();
	}

	@Override
	public Student getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Student studentSingle = getItem(position);
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated against parent without attaching it, so the layout parameters apply. A new row
		// is made on every call.
		convertView = inflator.inflate(R.layout.student_profile_list_item,
				parent, false);

		studentDetailsLayout=(LinearLayout)convertView.findViewById(R.id.student_details_section);
		rollNoSection=(LinearLayout)convertView.findViewById(R.id.roll_number_section);
		ParentEyeImageView student_circular_profile = (ParentEyeImageView) convertView
				.findViewById(R.id.absent_student_profile_pic);

		// The picture is loaded only when a path is present; otherwise the image view keeps its
		// inflated state.
		if (studentSingle.profiePic != null && !studentSingle.profiePic.equals("")) {

			student_circular_profile.setImage(studentSingle.getProfiePic(), ParentEyeConstant.SHAPES.CIRCLE);
		}

		TextView student_name = (TextView) convertView
				.findViewById(R.id.student_name);
		student_name.setText(studentSingle.getName());

		// Smaller name text for the "PricipalActivity" type, which also shows leave reasons below.
		if(type.equals("PricipalActivity")){
			student_name.setTextSize(14);
		}

		TextView reason_text = (TextView) convertView
				.findViewById(R.id.reason_text);
		TextView reason_for_leave = (TextView) convertView
				.findViewById(R.id.reason_for_leave);

			// The blocks below run in order, and later ones overwrite earlier text. The type picks
			// the reason or fee line, promotion mode then sets the result word, and a search match
			// finally replaces both labels. Example: in "StudentPromotion" with a mobile-number
			// match, the label shows the mobile number label instead of "Passed".
			if (type.equals("TeacherActivity") ||type.equals("PricipalActivity")) {

				reason_text.setVisibility(View.VISIBLE);
				reason_for_leave.setVisibility(View.VISIBLE);
				reason_for_leave.setText(studentSingle.getReason());

			}
			else if (type.equals("StudentProfileActivity") && !studentSingle.getDueAmount().equals("")) {
				// Fee due appears only for "StudentProfileActivity" when the due amount is
				// non-empty, drawn small and in red. It is hidden again when the new fee
				// management preference is on.
				reason_text.setVisibility(View.VISIBLE);
				reason_for_leave.setVisibility(View.VISIBLE);
				reason_text.setText("Fee Due");
					reason_for_leave.setText(" "+studentSingle.getDueAmount()+"/-");
				reason_text.setTextColor(Color.RED);
				reason_for_leave.setTextColor(Color.RED);
				reason_text.setTextSize(10);
				reason_for_leave.setTextSize(10);

				if(isNewFeeManagement){
					reason_text.setVisibility(View.GONE);
					reason_for_leave.setVisibility(View.GONE);
				}

			} else {
				reason_text.setVisibility(View.GONE);
				reason_for_leave.setVisibility(View.GONE);

			}

			// The second label stays hidden by the else branch above, so in this mode only the
			// result word shows.
			if (type.equalsIgnoreCase("StudentPromotion")) {
				reason_text.setVisibility(View.VISIBLE);
				if(studentSingle.isPassed) {
					reason_text.setText("Passed");
					reason_text.setTextColor(context.getResources().getColor(R.color.greenBtnBgMain));
				} else if (studentSingle.isFailed){
					reason_text.setText("Failed");
					reason_text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				} else {
					reason_text.setText("Not Published");
					reason_text.setTextColor(context.getResources().getColor(R.color.fadeColor));
				}
			}

			// A mobile-number match wins over an admission-number match when a search hit both.
			// With neither flag set, the earlier text stays.
			if (studentSingle.isShowMobileNumberAsSub()) {
				reason_text.setVisibility(View.VISIBLE);
				reason_for_leave.setVisibility(View.VISIBLE);
				reason_text.setTextColor(context.getResources().getColor(R.color.alertboxborder));
				reason_for_leave.setTextColor(context.getResources().getColor(R.color.fadeColor));
				reason_text.setText(context.getResources().getString(R.string.mobile_number));
				reason_for_leave.setText(studentSingle.getMobileNo());
			} else if (studentSingle.isShowAdmissionNumberAsSub()) {
				reason_text.setVisibility(View.VISIBLE);
				reason_for_leave.setVisibility(View.VISIBLE);
				reason_text.setTextColor(context.getResources().getColor(R.color.alertboxborder));
				reason_for_leave.setTextColor(context.getResources().getColor(R.color.fadeColor));
				reason_text.setText(context.getResources().getString(R.string.label_admission_no));
				reason_for_leave.setText(studentSingle.getAdmnNo());
			}

			// Absent students are highlighted except in promotion mode. The else branch sets the
			// normal colour explicitly.
			if (studentSingle.isAbsent() && !type.equalsIgnoreCase("StudentPromotion")) {
				student_name.setTextColor(context.getResources().getColor(
						R.color.colorPrimary));
			} else {
				student_name.setTextColor(context.getResources().getColor(
						R.color.basicFontColor));
			}

			View call_btn = convertView.findViewById(R.id.student_call_btn);
			call_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL only fills in the dialer without placing the call.
					// FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an activity.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + studentSingle.getMobileNo()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

			return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// studentList now refers to the filtered list, or to mOriginalValues after an
				// empty search, which shows everyone again.
				studentList = (ArrayList<Student>) results.values; // has the filtered values
				notifyDataSetChanged();  // notifies the data with new filtered values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
				ArrayList<Student> FilteredArrList = new ArrayList<Student>();


				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<Student>(studentList); // saves the original data in mOriginalValues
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

					//Reset the mOriginalvalue inEntity
					for (int i = 0; i < mOriginalValues.size(); i++) {
						// Clearing the flags restores the usual subtitles once the search is
						// emptied. The other branch sets them from each match.
						mOriginalValues.get(i).setShowAdmissionNumberAsSub(false);
						mOriginalValues.get(i).setShowMobileNumberAsSub(false);
					}
				} else {
					// Lowercased once so matching ignores case. Example: "98" keeps a student
					// whose mobile number starts with "98", with the mobile flag set. It also
					// keeps one whose name contains "98".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < mOriginalValues.size(); i++) {
						String data = mOriginalValues.get(i).name;

						String admssionNo=mOriginalValues.get(i).getAdmnNo();
						String mobileNumber=mOriginalValues.get(i).getMobileNo();

						// The name may match anywhere, but the numbers only as a prefix.
						if (data.toLowerCase().contains(constraint.toString()) || admssionNo.toLowerCase().startsWith(constraint.toString()) || mobileNumber.toLowerCase().startsWith(constraint.toString()) ) {

							// The flags stay on the shared Student objects until an empty search
							// clears them.
							mOriginalValues.get(i).setShowAdmissionNumberAsSub(admssionNo.toLowerCase().startsWith(constraint.toString()));

							mOriginalValues.get(i).setShowMobileNumberAsSub(mobileNumber.toLowerCase().startsWith(constraint.toString()));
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
}
