/*
 * Binds students to rows of a searchable popup list and filters them by name, admission number or
 * mobile number. The list passed in is held twice. popupList is what getCount, getItem and getView
 * read, and mOriginalValues is the full list that every search starts from. The filter's
 * publishResults swaps popupList for the result and refreshes the list. performFiltering also sets
 * flags on each matched student, and getView reads those flags to choose the row's subtitle. The
 * "Added" counter redrawn on each bind lives in the separate popup view and comes from the public
 * count field.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelroria.entity.Student;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.StudentCompletionView;

import java.util.ArrayList;
import java.util.List;

public class StudentPopupAdapter extends ArrayAdapter<Student> {

	private final Context context;
	View popup;
	StudentCompletionView completionView;
	PopupWindow popupwin;
	public List<Student> popupList;
	public List<Student> mOriginalValues;
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Number shown in the popup's "N Added" label. It is only read when a row is bound, so a new
	 * value appears once rows are redrawn.
	 */
	public int count = 0;
	public List<Student> senddata = new ArrayList<Student>();
	public List<Student> removedata = new ArrayList<Student>();

	/**
	 * popupList and mOriginalValues start as the same list object, so the shown list and the full
	 * list are one until a filter result is published.
	 */
	public StudentPopupAdapter(Context context, View popup,
							   StudentCompletionView completionView, PopupWindow popupwin,
							   ArrayList<Student> popuplist, int count) {
		super(context, 0, popuplist);
		popupList = popuplist;
		mOriginalValues=popupList;
		this.context = context;
		this.popup = popup;
		this.completionView = completionView;
		this.popupwin = popupwin;
		this.count = count;
	}

	@Override
	public int getCount() {
		// Counts the current, possibly filtered, list. The list handed to the superclass is not
		// changed by publishResults.
		return popupList.size();
	}

	@Override
	public Student getItem(int position) {

		return popupList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Student studentSingle = getItem(position);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context
				.getSharedPreferences(
						"user_preference_1",
						Context.MODE_PRIVATE)
				.getString(
						ParentEyeConstant.CURRENT_USER_TYPE,
						"");
		// Each call inflates a new row instead of reusing convertView, so nothing from an earlier
		// row carries over.
		convertView = inflater.inflate(
				R.layout.message_compose_popup_list_item,
				null);
		ParentEyeImageView imageview = (ParentEyeImageView) convertView
				.findViewById(R.id.message_compose_popup_fresco);
		TextView name = (TextView) convertView
				.findViewById(R.id.message_compose_popup_name);
		TextView from = (TextView) convertView
				.findViewById(R.id.message_compose_popup_from);
		from.setVisibility(View.VISIBLE);
		TextView sdvImage = (TextView) convertView
				.findViewById(R.id.message_compose_popup_sdvImage);

		from.setText(studentSingle.getClassNameToDisplay());

		if (studentSingle.name == null) {
			name.setText("");
		} else {
			name.setText(studentSingle.name);
		}

		final ImageView imageIcon = (ImageView) convertView
				.findViewById(R.id.message_compose_popup_add_icon);
		final TextView added = (TextView) popup
				.findViewById(R.id.message_compose_popup_added);

		// The counter sits in the popup, outside the row, and gets the same text on every bind.
		added.setText(String.valueOf(count) + " Added");

		// A non-empty roll number replaces the photo. Without one, the compressed picture is used
		// when present, then the full picture; if neither is set, the image stays as inflated.
		if (studentSingle.getRollNo() != null && !studentSingle.getRollNo().equals("")) {
			sdvImage.setVisibility(View.VISIBLE);
			sdvImage.setText(studentSingle.getRollNo());
			imageview.setVisibility(View.GONE);

		} else {
			sdvImage.setVisibility(View.GONE);
			imageview.setVisibility(View.VISIBLE);
			if (null !=studentSingle.compressedProfilePic && !studentSingle.compressedProfilePic.equals("")) {

				imageview.setImage(studentSingle.compressedProfilePic,ParentEyeConstant.SHAPES.CIRCLE);
			}else if(null!=studentSingle.profiePic && !studentSingle.profiePic.equals("")){
				imageview.setImage(studentSingle.profiePic,ParentEyeConstant.SHAPES.CIRCLE);
			}
		}
		// A search hit on the mobile number wins over one on the admission number: with both flags
		// set, only the mobile line shows. With neither flag, the class name set above stays.
		if (studentSingle.isShowMobileNumberAsSub()) {

			from.setVisibility(View.VISIBLE);
			from.setTextColor(context.getResources().getColor(R.color.fadeColor));
			from.setText(context.getResources().getString(R.string.mobile_number) + " " + studentSingle.getMobileNo());

		}else if (studentSingle.isShowAdmissionNumberAsSub()) {

			from.setVisibility(View.VISIBLE);
			from.setTextColor(context.getResources().getColor(R.color.fadeColor));
			from.setText(context.getResources().getString(R.string.label_admission_no) + " " + studentSingle.getAdmnNo());
		}
		// Only selected students get the tick icon; other rows keep the icon from the layout.
		if (studentSingle.isSelected()) {
			imageIcon.setImageResource(R.drawable.tontime_icon);
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// popupList now points at either the new filtered list or mOriginalValues itself.
				// mOriginalValues stays whole and is the source for the next search.
				popupList = (ArrayList<Student>) results.values; // has the filtered values
				notifyDataSetChanged();  // notifies the data with new filtered values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
				ArrayList<Student> FilteredArrList = new ArrayList<Student>();

				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<Student>(popupList); // saves the original data in mOriginalValues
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
						// Clearing the flags puts rows back to showing the class name once the
						// search is emptied. The non-empty branch sets them from each match.
						mOriginalValues.get(i).setShowAdmissionNumberAsSub(false);
						mOriginalValues.get(i).setShowMobileNumberAsSub(false);
					}
				} else {
					// Lowercased once so every comparison ignores case. Example: typing "RA"
					// becomes "ra". That matches the name "Rahul" as a substring and the admission
					// number "RA104" as a prefix, which also sets that student's admission flag.
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < mOriginalValues.size(); i++) {
						String data = mOriginalValues.get(i).name;

						String admssionNo=mOriginalValues.get(i).getAdmnNo();
						String mobileNumber=mOriginalValues.get(i).getMobileNo();

						// The name may match anywhere, but the admission and mobile numbers only
						// from their start. So "104" does not match admission number "RA104".
						if (data.toLowerCase().contains(constraint.toString()) || admssionNo.toLowerCase().startsWith(constraint.toString()) || mobileNumber.toLowerCase().startsWith(constraint.toString()) ) {

							// The flags are written on the shared Student objects. They persist in
							// the full list and are cleared only by an empty search.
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
