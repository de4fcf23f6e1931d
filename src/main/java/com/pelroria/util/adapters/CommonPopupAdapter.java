/*
 * Lists ClassSubject entries in a message-compose popup, showing each class name and its first
 * letter as a round badge, plus the school name for a corporate manager user. Each time a row is
 * built, it also writes the "N Added" count, passed in at construction, into a label on the
 * enclosing popup view. The adapter's count and item methods read popupList, so the filter changes
 * the visible rows by swapping that reference. mOriginalValues keeps the full list that every
 * search runs against.
 */
package com.pelroria.util.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelroria.entity.ClassSubject;
import com.pelroria.main.R;
import com.pelroria.util.CommonCompletionView;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;
import java.util.List;

public class CommonPopupAdapter extends ArrayAdapter<ClassSubject> {
	private Activity activity;
	private LayoutInflater inflater;
	public List<ClassSubject> popupList;
	private final Context context;
	/**
	 * Unfiltered list that each filter pass searches; it starts as the same list object as
	 * popupList, so later filtering never shrinks it.
	 */
	public List<ClassSubject> mOriginalValues;
	/**
	 * Value shown in the popup's "Added" label; set by the constructor or by callers writing this
	 * public field.
	 */
	public int count = 0;
	public List<ClassSubject> senddata = new ArrayList<ClassSubject>();
	public List<ClassSubject> removedata = new ArrayList<ClassSubject>();
	View popup;
	CommonCompletionView commonCompletionView;
	PopupWindow popupwin;

	public CommonPopupAdapter(Context context, View popup,
			CommonCompletionView commonCompletionView, PopupWindow popupwin,
			ArrayList<ClassSubject> popupList, int count) {
		super(context, 0, popupList);
		this.popupList = popupList;
		this.context = context;
		mOriginalValues = popupList;
		this.popup = popup;
		this.commonCompletionView = commonCompletionView;
		this.popupwin = popupwin;
		this.count = count;

	}

	/**
	 * Overrides ArrayAdapter's count so that the current, possibly filtered popupList decides how
	 * many rows appear, not the base class's own list.
	 */
	@Override
	public int getCount() {
		return popupList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public ClassSubject getItem(int position) {
		return popupList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ClassSubject entry = getItem(position);
		LayoutInflater infalInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The stored user type decides whether the school-name line shows; a missing key yields
		// "", which hides it.
		SharedPreferences preferences = context.getSharedPreferences(
				"user_preference_1",
				Context.MODE_PRIVATE);
		String currentUserType = preferences.getString(
				ParentEyeConstant.CURRENT_USER_TYPE, "");

		

		// A new row is inflated on every call and any recycled view is ignored, so no icon or
		// visibility from an earlier row carries over.
		convertView = infalInflater.inflate(
				R.layout.message_compose_popup_list_item, null);
		ParentEyeImageView draweeView = (ParentEyeImageView) convertView
				.findViewById(R.id.message_compose_popup_fresco);
		 draweeView.setVisibility(View.GONE);

		TextView PopList_name = (TextView) convertView
				.findViewById(R.id.message_compose_popup_name);
		TextView PopList_from = (TextView) convertView
				.findViewById(R.id.message_compose_popup_from);

		if (currentUserType.equals("CorporateManager")) {
			PopList_from.setText(entry.getSchoolName());
		} else {
			PopList_from.setVisibility(View.GONE);
		}

		TextView draweeView1 = (TextView) convertView
				.findViewById(R.id.message_compose_popup_sdvImage);

		PopList_name.setText(entry.getClassName());

		draweeView1.setBackgroundResource(R.drawable.message_circle);
		// The badge shows the first character of the class name; for example, "Maths" gives "M".
		// An empty name makes substring throw StringIndexOutOfBoundsException.
		draweeView1.setText(entry.getClassName().substring(0, 1));

		ImageView small_icon = (ImageView) convertView
				.findViewById(R.id.message_compose_popup_add_icon);
		// The count label belongs to the popup, not the row, so every row build rewrites the same
		// label; for example, count 3 shows "3 Added".
		TextView personCount = (TextView) popup
				.findViewById(R.id.message_compose_popup_added);
		personCount.setText(String.valueOf(count) + " Added");

		// Only selected entries change the icon; unselected rows keep the layout's default icon
		// because each row is freshly inflated.
		if (entry.isSelected()) {

			small_icon.setImageResource(R.drawable.tontime_icon);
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
				// Swapping the reference changes what getCount and getItem return, and
				// notifyDataSetChanged then redraws the rows from the new list.
				popupList = (ArrayList<ClassSubject>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<ClassSubject> FilteredArrList = new ArrayList<ClassSubject>();

				// Falls back to a snapshot of the current popupList if the full list was cleared.
				if (mOriginalValues == null) {
					mOriginalValues = new ArrayList<ClassSubject>(popupList);/*
																			 * Make
																			 * a
																			 * copy
																			 */

				}
				// A null or empty query restores the full list rather than showing nothing.
				if (constraint == null || constraint.length() == 0) {
					results.count = mOriginalValues.size();
					results.values = mOriginalValues;
				} else {
					// The query and the names are both lowercased, so the search is
					// case-insensitive; for example, "MAT" matches "Mathematics" and "Grade
					// Maths".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < mOriginalValues.size(); i++) {
						ClassSubject data = mOriginalValues.get(i);
						if (data.getClassName().toLowerCase()
								.contains(constraint.toString())) {
							FilteredArrList.add(mOriginalValues.get(i));
						}
					}

					results.count = FilteredArrList.size();
					results.values = FilteredArrList;

				}
				return results;
			}
		};
		return filter;
	}

}
