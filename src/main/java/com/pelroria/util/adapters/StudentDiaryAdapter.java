/*
 * Renders a list of diary entries, choosing a row layout per entry: a divider, a failed send with
 * retry and discard actions, a deleted placeholder, an in-progress row with a spinner, or a normal
 * entry with sender, recipients, date, an attachment grid and an optional delete button. Only
 * normal rows open DiaryDetailsActivity, carrying the entry and the class id given to the
 * constructor. Deleting runs through confirmPopup, which stores its dialog in a shared field, and
 * then deleteDiary, whose server callbacks dismiss that same dialog, so deleteDiary relies on
 * confirmPopup having run first. A successful delete flags the matching entry in diaryList and
 * refreshes the list so its rows are rebuilt.
 */
package com.pelroria.util.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Diary;
import com.pelroria.entity.Params;
import com.pelroria.entity.School;
import com.pelroria.entity.Student;
import com.pelroria.main.ComposeDiaryActivity;
import com.pelroria.main.DiaryDetailsActivity;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.DBHelper;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class StudentDiaryAdapter extends ArrayAdapter<Diary>{
	private final Context context;
    /**
     * The same list instance the caller passed in, also handed to ArrayAdapter; getCount, getItem
     * and the delete-success handler read it directly, so changes the caller makes to it show up
     * after notifyDataSetChanged.
     */
    public ArrayList<Diary> diaryList;
    /**
     * Overwritten with the attachment count of each normal row as it is bound, so it holds the
     * size for whichever such row getView built last.
     */
    public int attachmentLength = 0;
    /**
     * Created and bound to the context once in the constructor; deleteDiary shows it before the
     * request and each callback path hides it again.
     */
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * userType and userId are reloaded from shared preferences on every normal-row bind and drive
     * the delete-button check.
     */
    String userType;
    int userId;
    int classId;
    /**
     * Set by confirmPopup and dismissed by the deleteDiary callbacks; it stays null until
     * confirmPopup has run once.
     */
    Dialog dialog;
    ProgressDialog progressDialog;
    
    	@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when entries are inserted or removed.
			return position;
		}

    /**
     * classId is only used when a normal row is tapped, where it is forwarded to
     * DiaryDetailsActivity as selectedClassId.
     */
    public StudentDiaryAdapter(Context context, ArrayList<Diary> diaryList,int classId) {
        super(context, 0,diaryList);
        this.context = context;
        this.diaryList = diaryList;
        this.parentEyeProgressDialog = new ParentEyeProgressDialog();
        this.parentEyeProgressDialog.CreateDialog(context);
        this.classId=classId;
    }

    @Override
    public int getCount() {
        return diaryList.size();
    }

    @Override
    public Diary getItem(int position) {
        return diaryList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// Used by the delete button's click handler to check connectivity before the confirmation
    	// is shown.
    	CommonService commonService=new CommonService();
        final Diary diary = getItem(position);
        View rowView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Branch order matters: a divider wins over any status, and a Failed status wins over the
        // deleted and in-progress flags.
        if(diary.isDivider()){
            rowView = inflater.inflate(R.layout.card_view_divider, parent, false);
        }
        else if(diary.getStatus()!=null && diary.getStatus().equals("Failed")) {

            // Failed rows reuse the normal diary layout but show the retry strip, hide the delete
            // area and grey out the background.
            rowView = inflater.inflate(R.layout.student_diary_list_item, parent, false);
            ProgressBar progressBar = (ProgressBar)rowView.findViewById(R.id.diary_list_progressbar);
            ImageView circleImageView = (ImageView) rowView.findViewById(R.id.circle_for_diary);
            ImageView attachmentImageView = (ImageView) rowView.findViewById(R.id.attachment_icon_diary);
            TextView fromTextView = (TextView) rowView.findViewById(R.id.diary_from);
            LinearLayout baseLayout = (LinearLayout) rowView.findViewById(R.id.base_linear);
            final RelativeLayout retryLayoutMain = (RelativeLayout) rowView.findViewById(R.id.failed_layout);
            LinearLayout retryBtn = (LinearLayout) rowView.findViewById(R.id.retry_button);
            LinearLayout discardBtn = (LinearLayout) rowView.findViewById(R.id.discard_btn);
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the failed entry's schools, class subjects, students and attachments
                    // from the local database by diary id, so ComposeDiaryActivity opens with the
                    // same selection for resending.
                    DBHelper dbHelper = new DBHelper(context);
                    ArrayList<School> schoolArrayList = dbHelper.getSchoolToken(diary.getId());
                    ArrayList<ClassSubject> classSubjectArrayList = dbHelper.getCLassSubjectToken(diary.getId());
                    ArrayList<Student> studentArrayList = dbHelper.getStudentToken(diary.getId());
                    ArrayList<Attachment> attachments = dbHelper.getAttachment(diary.getId());
                    diary.setAttachmentList(attachments);
                    Intent t = new Intent(context.getApplicationContext(), ComposeDiaryActivity.class);
                    t.putExtra("failedDiary", diary);
                    t.putExtra("schoolArrayList", schoolArrayList);
                    t.putExtra("classSubjectArrayList", classSubjectArrayList);
                    t.putExtra("studentArrayList", studentArrayList);
                    context.startActivity(t);
                }
            });
            discardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(view.getRootView().getContext())
                            .setTitle(R.string.discard_failed_diary)
                            .setMessage("Do you want to discard the diary?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the stored entry for this diary id from the local
                                    // database, then broadcasts ACTION_UPDATE_DIARY_LIST so a
                                    // registered receiver can reload the list; the adapter itself
                                    // does not remove the row from diaryList.
                                    Params params = new Params();
                                    params.setId(diary.getId());
                                    DBHelper dbHelper = new DBHelper(context);
                                    dbHelper.removeParam(params);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_UPDATE_DIARY_LIST"));
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(R.drawable.error)
                            .show();
                }
            });
            TextView subjectTextView = (TextView) rowView.findViewById(R.id.diary_subject);
            RelativeLayout deleteLayout = (RelativeLayout) rowView.findViewById(R.id.diary_dlt_layout);
            retryLayoutMain.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            subjectTextView.setText(diary.getSubject());
            circleImageView.setVisibility(View.INVISIBLE);
            attachmentImageView.setVisibility(View.GONE);
            fromTextView.setVisibility(View.VISIBLE);
            fromTextView.setText(diary.getFromInfo());
            TextView dateTextView = (TextView) rowView.findViewById(R.id.diary_date);
            TextView timeTextView = (TextView) rowView.findViewById(R.id.time1);
            TextView monthTextView = (TextView) rowView.findViewById(R.id.diary_month_and_year);


            // Without the date flag only the time is visible; the day and month views are
            // INVISIBLE rather than GONE, so they keep their space and the columns stay aligned.
            if (!diary.isShowDate()) {
                timeTextView.setText(diary.getTime());
                dateTextView.setVisibility(View.INVISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
                monthTextView.setVisibility(View.INVISIBLE);
            } else {
                timeTextView.setText(diary.getTime());
                String date = diary.getDate();
                // The date must have at least three hyphen-separated parts: for A-B-C the day view
                // shows A and the month view shows "B C". The literal string "null" is skipped,
                // leaving both views empty.
                String[] dateArray = date.split("-");
                if (!date.equals("null")) {
                    dateTextView.setText(dateArray[0]);
                    monthTextView.setText(dateArray[1]+" "+dateArray[2]);
                }

            }
            baseLayout.setBackgroundColor(getContext().getResources().getColor(R.color.calendar_inactive_month_bg));
        }
        else if(diary.isDeleted()){
            // Deleted entries use a separate placeholder layout with fixed text and receive no
            // click handler.
            rowView = inflater.inflate(R.layout.content_deleted_list_item, parent, false);
            TextView contentName=(TextView)rowView.findViewById(R.id.content_name);
            TextView dateTextView=(TextView) rowView.findViewById(R.id.notification_date);
            TextView timeTextView=(TextView) rowView.findViewById(R.id.time1);
            TextView monthTextView=(TextView)rowView.findViewById(R.id.notification_month_and_year);
            TextView upcomingTextView=(TextView)rowView.findViewById(R.id.notification_upcoming);
            View horizontalSpliterView=rowView.findViewById(R.id.horizontal_splitter_notice_page);
            upcomingTextView.setVisibility(View.INVISIBLE);
            horizontalSpliterView.setVisibility(View.INVISIBLE);
            contentName.setText("*This Diary is deleted by the sender*");
            if(!diary.isShowDate()){
                dateTextView.setVisibility(View.INVISIBLE);
                timeTextView.setVisibility(View.INVISIBLE);
                monthTextView.setVisibility(View.INVISIBLE);
                upcomingTextView.setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.horizontal_splitter_notice_page).setVisibility(View.INVISIBLE);
            }else{
                // Expects the same three-part A-B-C date as the failed branch, with A as the day
                // and "B C" as the month text.
                String[] dateArray = diary.getDate().split("-");
                dateTextView.setText(dateArray[0]);
                monthTextView.setText(dateArray[1]+" "+dateArray[2]);
            }


        }
        else if(!diary.isProgressDialog()){
            // Normal entry: sender, recipients, subject, date, attachment grid and a delete button
            // shown only to the employee who added the diary.
            rowView = inflater.inflate(R.layout.student_diary_list_item, parent, false);
            progressDialog=new ProgressDialog(rowView.getContext());
            View separatorParent=rowView.findViewById(R.id.separator_parent);
            RecyclerView diaryAttachmentList = (RecyclerView) rowView.findViewById(R.id.diary_attachment_list);
            TextView diaryFromTextView = (TextView) rowView.findViewById(R.id.diary_from);
            TextView diaryToTextView = (TextView) rowView.findViewById(R.id.diary_to);
            TextView subjectTextView = (TextView) rowView.findViewById(R.id.diary_subject);
            TextView dateTextView = (TextView) rowView.findViewById(R.id.diary_date);
            TextView timeTextView = (TextView) rowView.findViewById(R.id.time1);
            TextView monthTextView = (TextView) rowView.findViewById(R.id.diary_month_and_year);
            View separatorAttachmentView=rowView.findViewById(R.id.separator_attachment);
            final ImageView attachmentIcon = (ImageView) rowView.findViewById(R.id.attachment_icon_diary);
            ImageButton dltBtn = (ImageButton) rowView.findViewById(R.id.diary_dlt_btn);
            RelativeLayout deleteLayout = (RelativeLayout) rowView.findViewById(R.id.diary_dlt_layout);

            SharedPreferences sharedPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            userType = sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
            userId = sharedPreferences.getInt("current_userrole_id_1", 0);
            // The grid's column count comes from a string resource parsed as an integer, so that
            // resource must hold a plain number or parseInt throws.
            diaryAttachmentList.setLayoutManager(new GridLayoutManager(rowView.getContext(), Integer.parseInt(getContext().getResources().getString(R.string.no_of_attachment_single_row))));
            dltBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked before the confirmation dialog, so a delete is only
                    // offered when a request can be sent.
                    if (!commonService.isNetworkAvailableorNot(getContext())) {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    } else {
                        // The id passed here is the one deleteDiary puts into the request path and
                        // later matches against diaryList.
                        confirmPopup(diary.getId(), convertView);
                    }
                }
            });

            // Only the employee who added the diary may delete it
            if (userType.equals("Employee") && diary.getAddedById() == userId) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
            }


            if (!diary.isShowDate()) {
                timeTextView.setText(diary.getTime());
                dateTextView.setVisibility(View.INVISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
                monthTextView.setVisibility(View.INVISIBLE);
            } else {
                timeTextView.setText(diary.getTime());
                String date = diary.getDate();
                String[] dateArray = date.split("-");
                dateTextView.setText(dateArray[0]);
                monthTextView.setText(dateArray[1] + " " + dateArray[2]);
            }

            // Without attachments the separator and paperclip icon are hidden but keep their
            // space; the grid still receives an adapter below.
            if(!diary.isHasAttachment()){
                separatorAttachmentView.setVisibility(View.INVISIBLE);
                attachmentIcon.setVisibility(View.INVISIBLE);
            }else
            {
                diaryAttachmentList.setVisibility(View.VISIBLE);
            }

            // Without a left border the separator is hidden and setBackgroundResource(0) also
            // clears the grid's background.
            if(!diary.isShowLeftBorder()){
                separatorParent.setVisibility(View.INVISIBLE);
                diaryAttachmentList.setBackgroundResource(0);
            }

            // getAttachmentList must not return null here, since its size is read right after the
            // adapter is built.
            ArrayList<Attachment> attachmentArrayList=diary.getAttachmentList();

            AttachmentsAdapter attachmentsAdapter = new AttachmentsAdapter(context, attachmentArrayList, "Diary", false);
            attachmentLength = attachmentArrayList.size();
            diaryAttachmentList.setAdapter(attachmentsAdapter);

            subjectTextView.setText(diary.getSubject());
            // The "To :" line is only filled when recipient details are present and non-empty;
            // otherwise the view keeps whatever text the layout gives it.
            if (diary.getRecipientDetails() != null && !diary.getRecipientDetails().equals("") && !diary.getRecipientDetails().isEmpty()) {
                diaryToTextView.setText("To :" + diary.getRecipientDetails());
            }

            if (diary.getFromInfo() != null && !diary.getFromInfo().equals("")) {
                diaryFromTextView.setText(diary.getFromInfo());
            }

            // Unread entries get the primary color on the subject; every other status keeps the
            // layout's color.
            if(diary.getStatus()!=null && diary.getStatus().equals("Unread")){
                subjectTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        }
        else if(diary.isProgressDialog()) {
            // An entry flagged as in progress shows a spinner in place of the circle and
            // attachment icon, and gets no click handler.
            rowView = inflater.inflate(R.layout.student_diary_list_item, parent, false);
            ProgressBar progressBar = (ProgressBar)rowView.findViewById(R.id.diary_list_progressbar);
            ImageView circleImageView = (ImageView) rowView.findViewById(R.id.circle_for_diary);
            ImageView attachmentImageView = (ImageView) rowView.findViewById(R.id.attachment_icon_diary);
            TextView fromTextView = (TextView) rowView.findViewById(R.id.diary_from);
            TextView retryTextView = (TextView) rowView.findViewById(R.id.diary_failed_retry);
            fromTextView.setVisibility(View.VISIBLE);
            fromTextView.setText(diary.getFromInfo());
            TextView subjectTextView = (TextView) rowView.findViewById(R.id.diary_subject);
            subjectTextView.setText(diary.getSubject());
            progressBar.setVisibility(View.VISIBLE);
            circleImageView.setVisibility(View.INVISIBLE);
            attachmentImageView.setVisibility(View.INVISIBLE);
        }
        else if (diary.getStatus().equals("Failed")) {
            rowView = inflater.inflate(R.layout.student_diary_list_item, parent, false);
            ProgressBar progressBar = (ProgressBar)rowView.findViewById(R.id.diary_list_progressbar);
            ImageView circleImageView = (ImageView) rowView.findViewById(R.id.circle_for_diary);
            ImageView attachmentImageView = (ImageView) rowView.findViewById(R.id.attachment_icon_diary);
            LinearLayout baseLayout = (LinearLayout) rowView.findViewById(R.id.base_linear);

            TextView subjectTextView = (TextView) rowView.findViewById(R.id.diary_subject);
            subjectTextView.setText(diary.getSubject());
            circleImageView.setVisibility(View.INVISIBLE);
            attachmentImageView.setVisibility(View.INVISIBLE);
            baseLayout.setBackgroundColor(getContext().getResources().getColor(R.color.calendar_inactive_month_bg));
        }else{
            rowView=convertView;
        }

        // Only normal entries open the detail screen; this listener replaces the one set in the
        // normal branch, because a view holds a single click listener.
        if(!diary.isDivider()&& !diary.isProgressDialog() && !(diary.getStatus()!=null && diary.getStatus().equals("Failed")) && !diary.isDeleted()){
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent diaryDetailsIntent = new Intent(v.getContext(), DiaryDetailsActivity.class);
                    diaryDetailsIntent.putExtra("diary",diary);
                    diaryDetailsIntent.putExtra("selectedClassId", classId);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the view's context is
                    // not an activity.
                    diaryDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(diaryDetailsIntent);
                }
            });
        }
        return rowView;
    }

    /**
     * Shows a confirmation dialog warning that SMS already sent is not recalled. OK calls
     * deleteDiary and leaves the dialog open until the server answers; Cancel only dismisses it.
     */
    public  void  confirmPopup(final int id, final View rowView){
        // Each call replaces the field with a new dialog, so deleteDiary's callbacks dismiss the
        // most recently opened confirmation.
        dialog=new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.show();
        Button buttonok  = (Button) dialog.findViewById(R.id.dialog_ok);
        TextView dialogInfoTv = (TextView) dialog.findViewById(R.id.dialog_info);
        Button buttoncancel=(Button)dialog.findViewById(R.id.dialog_cancel);
        // Html.fromHtml turns the br tag into a line break and colors the warning sentence red.
        dialogInfoTv.setText(Html.fromHtml("Are you sure you want to delete? <br><font color=#F60A0A>This will not recall the SMS sent for this diary.</font>"));
        buttonok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDiary(id,rowView);
            }
        });
        buttoncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the progress dialog, then sends the delete request through ParentEyeDataProvider; the
     * outcome arrives in one of the two callbacks below, and both dismiss the confirmation dialog.
     */
    public void deleteDiary(final int id, View rowView){

        parentEyeProgressDialog.DialogShow();

        ParentEyeDataInterface classSubjectDataInterface = new ParentEyeDataInterface() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A generic error toast always appears; one of the two connectivity checks may
                // then add a second, centered toast naming the connection problem.
                dialog.dismiss();
                parentEyeProgressDialog.DialogHide();
                Toast.makeText(context, "Error while Deleting Diary", Toast.LENGTH_SHORT).show();

                CommonService isNetwork = new CommonService();

                if (!isNetwork.isNetworkAvailableorNot(context)) {
                    Toast toast=   Toast.makeText(context, "" + context.getResources().getText(R.string.no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (!isNetwork.isOnline(context)) {
                    Toast toast= Toast.makeText(context, "" + context.getResources().getText(R.string.no_network_connection), Toast.LENGTH_LONG);
                    toast .setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }

            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                try {
                    // Only a status of failure or success, in any letter case, leads to a toast; a
                    // reply without a status or with another value just hides the progress dialog.
                    JSONObject responseObject = new JSONObject(response);
                    if(responseObject.has("status") && responseObject.getString("status").equalsIgnoreCase("failure")){
                        String message = responseObject.getString("message");
                        Toast toast= Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast .setGravity(Gravity.CENTER, 0, 0);
                        toast.show();


                    }else if (responseObject.has("status") && responseObject.getString("status").equalsIgnoreCase("success")){
                        // Mark the deleted diary so the row is shown as deleted
                        for(int i=0; i<diaryList.size(); i++){
                            // The loop stops at the first matching id, so with duplicate ids only
                            // the first entry is flagged; notifyDataSetChanged then makes the list
                            // call getView again for the visible rows.
                            int diaryId = diaryList.get(i).getId();
                            if (id == diaryId) {
                                diaryList.get(i).setDeletedStatus(true);
                                notifyDataSetChanged();
                                break;
                            }
                        }

                        String message = responseObject.getString("message");
                        Toast toast= Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast .setGravity(Gravity.CENTER, 0, 0);
                        toast.show();


                    }

                    parentEyeProgressDialog.DialogHide();
                } catch (Exception e) {
                    // A JSON parse error or a missing message field ends here with only the
                    // progress dialog hidden and no toast; on success the entry may already have
                    // been flagged.
                    parentEyeProgressDialog.DialogHide();
                }

            }

        };

        JSONObject jsonMessage = new JSONObject();

        // The diary id forms the last path segment of the delete endpoint.
        String userDeleteDiaryEndPoint = "https://school-portal.example/api/diary/"+id;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(classSubjectDataInterface);

        parentEyeDataProvider.doDelete(context, userDeleteDiaryEndPoint);

    }



}
