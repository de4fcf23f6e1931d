/*
 * Presents diary entries as an expandable list in which each group is one Diary with at most one
 * child holding its full content and attachments. A group renders one of three layouts: a "deleted
 * by the sender" placeholder for deleted diaries, a divider card for divider entries, and
 * otherwise a header with subject, sender, status, date, time, attachment icon and progress
 * spinner. Deleted diaries report no children, so they cannot expand. Divider entries report one
 * child, but it is an empty View. A private helper sends a PUT request that marks a diary Read,
 * then updates the list entry and invalidates the adapter.
 */
package com.pelroria.util.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Diary;
import com.pelroria.main.R;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DiaryExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Each index serves as both the group position and the group id.
     */
    private ArrayList<Diary> diaryList;
    /**
     * Assigned from the application context each time a group view is built.
     */
    private FirebaseAnalytics


    firebaseAnalytics;

    public DiaryExpandableListAdapter(Context context, ArrayList<Diary> diaryList) {
        this.diaryList = diaryList;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return diaryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A deleted diary has no child, so expanding it shows nothing; every other entry, dividers
        // included, has exactly one child.
        if (diaryList.get(groupPosition).isDeleted())
            return 0;
        else {
            return 1;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return diaryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns a constant; getChildView reads the child's data from diaryList directly instead.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are list positions, so they identify the same item only while
        // diaryList keeps its order.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater;
        firebaseAnalytics=FirebaseAnalytics.getInstance(context.getApplicationContext());
        final Diary diary = diaryList.get(groupPosition);
        // The deleted check comes first, so a deleted divider entry still renders as the deleted
        // placeholder.
        if (diaryList.get(groupPosition).isDeleted()) {

            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.content_deleted_list_item,parent,false);
            TextView deletedMsg=(TextView)convertView.findViewById(R.id.content_name);
            TextView day=(TextView)convertView.findViewById(R.id.notification_date);
            TextView time=(TextView)convertView.findViewById(R.id.time1);
            TextView monthAndYear=(TextView)convertView.findViewById(R.id.notification_month_and_year);
            TextView upcoming=(TextView)convertView.findViewById(R.id.notification_upcoming);
            View separator=convertView.findViewById(R.id.horizontal_splitter_notice_page);
            upcoming.setVisibility(View.INVISIBLE);
            separator.setVisibility(View.INVISIBLE);
            deletedMsg.setText("*This Diary is deleted by the sender*");

            // Without a date, the whole date column, the upcoming marker and the separator are
            // made INVISIBLE so they still take up space.
            if(!diaryList.get(groupPosition).isShowDate())
            {
                convertView.findViewById(R.id.notification_date).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.time1).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.notification_month_and_year).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.notification_upcoming).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.horizontal_splitter_notice_page).setVisibility(View.INVISIBLE);
            }
            else {
                String date= diaryList.get(groupPosition).getDate();
                // Expects exactly three dash-separated parts; "d-m-y" gives day text "d" and
                // month/year text "m y". Fewer parts would throw ArrayIndexOutOfBoundsException.
                String[] parts = date.split("-"); // String array, each element is text between dashes

                day.setText(parts[0]);
                monthAndYear.setText(parts[1] + " " + parts[2]);
            }
        }
        else if (!diary.isDivider()) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the header root gets no layout parameters from the
            // list.
            convertView = layoutInflater.inflate(R.layout.diary_list_item_head, null);
            TextView head = (TextView) convertView.findViewById(R.id.diary_subject);
            head.setText(diary.getSubject());
            TextView dairyFrom = (TextView) convertView.findViewById(R.id.diary_from);

            dairyFrom.setText(diary.getFromInfo());

            TextView status = (TextView) convertView.findViewById(R.id.student_diary_status_hidden);
            status.setText(diary.getStatus());



            TextView date = (TextView) convertView.findViewById(R.id.diary_date);

            TextView tiime = (TextView) convertView.findViewById(R.id.time1);

            TextView monthandYear = (TextView) convertView.findViewById(R.id.diary_month_and_year);
            View separator = convertView.findViewById(R.id.separator_attachment);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.attachment_icon_diary);

            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.diary_list_progressbar);

            ImageView small_circle = (ImageView) convertView.findViewById(R.id.circle_for_diary);

            // Only "Unread" gets the primary color; a null or other status keeps the layout's
            // default color.
            if (diary.getStatus() != null) {
                if (diary.getStatus().equals("Unread")) {
                    head.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                }
            }

            // Undated headers still show the time but hide the day and month views; INVISIBLE
            // keeps their space so headers line up.
            if(!diary.isShowDate())
            {
                tiime.setText(diary.getTime());
                date.setVisibility(View.INVISIBLE);

                tiime.setVisibility(View.VISIBLE);
                monthandYear.setVisibility(View.INVISIBLE);
            }
            else {
                tiime.setText(diary.getTime());
                String dateFromJson= diary.getDate();
                // The same three-part split as for deleted entries: part 0 is the day, and parts 1
                // and 2 are joined as month and year.
                String[] parts = dateFromJson.split("-"); // String array, each element is text between dashes

                date.setText(parts[0]);
                monthandYear.setText(parts[1] + " " + parts[2]);

                FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.diary_head_frame);
                // Only dated headers get 20 px of top padding inside the frame; the other padding
                // values are kept.
                frameLayout.setPadding(frameLayout.getPaddingLeft(),20,frameLayout.getPaddingRight(),frameLayout.getPaddingBottom());
            }

            // Without an attachment, both the paperclip icon and its separator are hidden but keep
            // their space.
            if (!diary.isHasAttachment()) {

                separator.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            }

            // Entries without a left border hide the top separator and get 20 px of bottom padding
            // on the whole header.
            if (!diaryList.get(groupPosition).isShowLeftBorder()) {
                convertView.findViewById(R.id.separator_parent_top).setVisibility(View.INVISIBLE);
                convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), convertView.getPaddingRight(), 20);
            }

            // The progress spinner and the small circle take turns in the same spot, so exactly
            // one of them is visible.
            if (diary.isProgressDialog()) {
                progressBar.setVisibility(View.VISIBLE);
                small_circle.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                small_circle.setVisibility(View.VISIBLE);
            }

        }else {

            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.card_view_divider, null);

        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {

        // Deleted diaries never reach here because they report no children; if one did, the given
        // convertView would be returned unchanged.
        if (!diaryList.get(groupPosition).isDeleted()) {
            if (!diaryList.get(groupPosition).isDivider()) {


                final String content = diaryList.get(groupPosition).getContent();
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = layoutInflater.inflate(R.layout.diary_list_item_child, null);
                final TextView detail = (TextView) convertView.findViewById(R.id.diary_content);

                LinearLayout linearLayout_detail = (LinearLayout) convertView.findViewById(R.id.diary_child_view_container);
                detail.setText(content);


                RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.diary_attachment_list_child);
                // The empty list is replaced at once by the diary's own attachment list, so the
                // grid shows that list object.
                ArrayList<Attachment> imageUrl = new ArrayList<>();
                imageUrl = diaryList.get(groupPosition).getAttachmentList();

                // Attachments are laid out four per row.
                recyclerView.setLayoutManager(new GridLayoutManager(convertView.getContext(), 4));

                recyclerView.setAdapter(new AttachmentsAdapter(context, imageUrl, "Diary",false));
                //Attachment adapter that takes array list of image attachments

                if (!diaryList.get(groupPosition).isShowLeftBorder()) {
                    // Clearing the background keeps borderless diaries consistent with their
                    // header, which also hides its top separator.
                    linearLayout_detail.setBackgroundResource(0);
                }
            } else {
                // A divider's single child is a blank View, so expanding a divider adds nothing
                // visible.
                convertView = new View(context);
            } }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sends a PUT that sets StudentDiary[status] to Read for diaryId. On success, it recolors
     * readByMe, sets the entry at position to "Read" and invalidates the adapter so every view is
     * rebuilt. position must still index the same diary when the response arrives.
     */
    private void updateDiaryToRead(final Context context, int diaryId, final TextView readByMe, final int position){
        ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String jsonString) {
                readByMe.setTextColor(context.getResources().getColor(R.color.basicFontColor));
                diaryList.get(position).setStatus("Read");
                notifyDataSetInvalidated();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error message is only logged, so the entry keeps its previous
                // status and color.
                Log.d("Error.Response", error.getMessage());
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("StudentDiary[status]", "Read");

        String url = "https://app.example/index.php/schoolApi/studentDiary/" + diaryId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(dataInterface);
        parentEyeDataProvider.doPutRequest(context, url, params);

    }

}
