/*
 * Feeds a ListView of homework entries and picks one of four row shapes per item: a divider, a
 * placeholder for deleted homework, a full homework card, or a loading row that shows only a
 * spinner. Full cards open a details screen on tap. For the employee who added the homework, they
 * also show a delete button that goes through a confirmation dialog to a server delete request. A
 * successful delete sets the matching entry's deleted flag in the shared list and calls
 * notifyDataSetChanged, so the next getView pass draws it as a deleted placeholder.
 */
package com.pelroria.util.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelroria.entity.ClassSubject;
import com.pelroria.entity.Homework;
import com.pelroria.main.HomeworkDetailsActivity;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class HomeworkAdapter extends ArrayAdapter<Homework> {
    /**
     * This is the same list object handed to the superclass. getCount, getItem and the delete
     * callback all work on it, so a change made from outside shows only after
     * notifyDataSetChanged.
     */
    public ArrayList<Homework> homeworkList;
    private final Context context;
    /**
     * Holds the progress bar of whichever row getView built last, not one per row. The tail of
     * getView uses it to show or hide the spinner of the row just built.
     */
    ProgressBar progressBar;
    ImageView round_circle;
    View seperator;
    ProgressDialog progressDialog;
    public int attachmentLength = 0;
    /**
     * The confirmation dialog last opened by confirmPopup. Both delete callbacks dismiss it, so it
     * must be set before deleteHomework runs.
     */
    Dialog dialog;
    ParentEyeProgressDialog parentEyeProgressDialog;
    /**
     * Read from preferences on every full-card bind and compared with the homework's addedById to
     * decide whether the delete button shows.
     */
    int userId;
    String userType;
    ClassSubject classSubject;

    public HomeworkAdapter(Context context, ArrayList<Homework> objects,ClassSubject classSubject) {
        super(context, 0, objects);
        this.context = context;
        this.homeworkList = objects;
        this.classSubject = classSubject;
        // Built once per adapter so every delete request uses the same progress dialog;
        // deleteHomework shows it and its callbacks hide it.
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(context);
    }

    @Override
    public int getCount() {
        return homeworkList.size();
    }

    @Override
    public Homework getItem(int position) {
        return homeworkList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so an id does not follow a homework when the list shifts.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Homework homework = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row and never reuses convertView, so no view state carries
        // over between items.
        View rowView;
        // Flags are checked in this order: divider, then deleted, then normal card, then loading
        // row last. An item with several flags takes the first shape that matches.
        if(homework.isDivider()){
            rowView = inflater.inflate(R.layout.card_view_divider,parent,false);
        }
        else if(homework.isDeleted()){
            rowView = inflater.inflate(R.layout.content_deleted_list_item, parent, false);
            TextView contentName = (TextView) rowView.findViewById(R.id.content_name);
            TextView notificationDate = (TextView) rowView.findViewById(R.id.notification_date);
            TextView notificationMonthAndYear = (TextView) rowView.findViewById(R.id.notification_month_and_year);
            TextView notificationUpcoming = (TextView)rowView.findViewById(R.id.notification_upcoming);
            View horizontalSplitter = rowView.findViewById(R.id.horizontal_splitter_notice_page);
            View seperator = rowView.findViewById(R.id.seperator_hw);
            // The deleted placeholder uses a notice-style layout, so its upcoming marker and
            // splitter are hidden and the separator gets a 2 px left margin.
            notificationUpcoming.setVisibility(View.INVISIBLE);
            horizontalSplitter.setVisibility(View.INVISIBLE);
            seperator.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)seperator.getLayoutParams();
            params.setMargins(2, 0, 0, 0);
            seperator.setLayoutParams(params);
            contentName.setText("*This Homework is deleted by the sender*");

            if(!homework.isShowDate()){
                notificationDate.setVisibility(View.INVISIBLE);
                notificationMonthAndYear.setVisibility(View.INVISIBLE);
                notificationUpcoming.setVisibility(View.INVISIBLE);
                rowView.findViewById(R.id.horizontal_splitter_notice_page).setVisibility(View.INVISIBLE);
            }else{
                // createdOn must split on hyphens into at least three parts, or indexing throws
                // ArrayIndexOutOfBoundsException. In the dd-LLL-yy form used below, the day fills
                // the large date view and the other two parts are joined with a space, so
                // dd-MMM-yy shows as dd and MMM yy.
                String[] dateArray = homework.getCreatedOn().split("-");
                notificationDate.setText(dateArray[0]);
                notificationMonthAndYear.setText(dateArray[1]+" "+dateArray[2]);
            }
        }
        else if(!homework.isProgressDialog()) {
            rowView = inflater.inflate(R.layout.homework_list_item, parent, false);
            TextView homeworkTitle = (TextView) rowView.findViewById(R.id.homework_title);
            TextView homeworkSubject = (TextView) rowView.findViewById(R.id.homework_subject);
            TextView homeworkSubmissionDate = (TextView) rowView.findViewById(R.id.homework_submission_date);
            TextView homeworkDate = (TextView) rowView.findViewById(R.id.homework_date);
            TextView time = (TextView)rowView.findViewById(R.id.time1);
            View separator = rowView.findViewById(R.id.separator_homework);
            TextView homeworkMonthAndYear = (TextView)rowView.findViewById(R.id.homework_month_and_year);
            TextView homeworkToday = (TextView)rowView.findViewById(R.id.homework_today);
            TextView homeworkFrom = (TextView) rowView.findViewById(R.id.homework_subject_teacher);
            progressBar = (ProgressBar) rowView.findViewById(R.id.homework_list_progressbar);
            round_circle = (ImageView) rowView.findViewById(R.id.circle_for_homework);
            ImageButton homworkDeleteBtn = (ImageButton) rowView.findViewById(R.id.homwrk_dlt_btn);
            // The current user's type and role id come from the user_preference_1 store. Missing
            // values default to an empty type and id 0, and either one hides the delete button.
            SharedPreferences sharedPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            userType = sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
            userId = sharedPreferences.getInt("current_userrole_id_1", 0);
            RelativeLayout hwDltLayout = (RelativeLayout) rowView.findViewById(R.id.hw_dlt_layout);

            // The handler captures this row's final homework, so it deletes the id of the row that
            // was tapped.
            homworkDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int homeworkId = homework.getId();
                    confirmPopup(homeworkId);
                }
            });

            // Delete shows only when the stored type is exactly Employee and the homework's
            // addedById equals the stored id. Every other case sets the layout GONE so it takes no
            // space.
            if(userType.equals("Employee")) {
                if(homework.getAddedById()==userId){
                    hwDltLayout.setVisibility(View.VISIBLE);
                }
                else{
                    hwDltLayout.setVisibility(View.GONE);
                }
            }
            else{
                hwDltLayout.setVisibility(View.GONE);
            }

            View separatorParent = rowView.findViewById(R.id.separator_parent);
            // The time is set in both branches. With showDate on, the day and month-year views are
            // filled; with it off, they are hidden and only the time stays visible.
            if (!homework.isShowDate()) {
                time.setText(homework.getTime());
                homeworkDate.setVisibility(View.INVISIBLE);
                time.setVisibility(View.VISIBLE);
                homeworkMonthAndYear.setVisibility(View.INVISIBLE);
                homeworkToday.setVisibility(View.INVISIBLE);
            } else {
                time.setText(homework.getTime());
                String[] dateArray = homework.getCreatedOn().split("-");
                homeworkDate.setText(dateArray[0]);
                homeworkMonthAndYear.setText(dateArray[1] + " " + dateArray[2]);
            }

            // INVISIBLE rather than GONE keeps the border's space, so cards with and without it
            // stay aligned.
            if (!homework.isShowLeftBorder()) {
                separatorParent.setVisibility(View.INVISIBLE);
            }
            Date date = new Date();
            // The today label stays only when createdOn equals today's date formatted as dd-LLL-yy
            // in the default locale. Any other text, even the same day written in another format
            // or case, hides it with GONE.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-LLL-yy");
            String currentDate = simpleDateFormat1.format(date);
            String homeWorkDate = homework.getCreatedOn();
            if (!currentDate.equals(homeWorkDate)) {
                homeworkToday.setVisibility(View.GONE);
            }

            separator.setVisibility(View.INVISIBLE);
            homeworkSubject.setText(homework.getSubject());
            homeworkTitle.setText(homework.getTitle());
            homeworkFrom.setText(homework.getFrom());
            homeworkSubmissionDate.setText(homework.getSubmissionDate());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time because the same homework object can be marked
                    // deleted after this row was bound.
                    if(!homework.isProgressDialog() && !homework.isDeleted()) {
                        Intent intent = new Intent(view.getContext(), HomeworkDetailsActivity.class);
                        // Lets the start succeed even when the view's context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Both objects go through putExtra, so Homework and ClassSubject must be
                        // Serializable or Parcelable for this to compile.
                        intent.putExtra("homework",homework);
                        intent.putExtra("classSubject",classSubject);
                        view.getContext().startActivity(intent);
                    }
                }
            });
        }
        else{
            // The loading row reuses the card layout but hides its main content and circle,
            // leaving only the progress bar. The block after the branches then makes that bar
            // visible.
            rowView = inflater.inflate(R.layout.homework_list_item, parent, false);
            progressBar = (ProgressBar)rowView.findViewById(R.id.homework_list_progressbar);
            ImageView circle_for_homework = (ImageView)rowView.findViewById(R.id.circle_for_homework);
            progressBar.setVisibility(View.INVISIBLE);
            circle_for_homework.setVisibility(View.INVISIBLE);
            FrameLayout homework_main_layout = (FrameLayout)rowView.findViewById(R.id.homework_main_layout);
            homework_main_layout.setVisibility(View.GONE);
        }

        if(homework.isDivider() || homework.isDeleted()){
            // These layouts have no progress bar of their own, so another row's is left alone.
        }
        else if(homework.isProgressDialog()){
            progressBar.setVisibility(View.VISIBLE);
        }
        else{
            // findViewById returns null when the inflated layout has no such id, and in that case
            // the hide is skipped.
            if(progressBar!=null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Shows a yes/no dialog and stores it in the dialog field. OK starts the delete without
     * closing the dialog, which stays up until a delete callback dismisses it; Cancel only closes
     * it. A second call replaces the field, so the callbacks dismiss only the latest dialog.
     */
    public void confirmPopup(final int homeworkId) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.show();
        Button ok_button = (Button) dialog.findViewById(R.id.dialog_ok);
        TextView dialog_desc = (TextView) dialog.findViewById(R.id.dialog_info);
        Button cancel_button = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialog_desc.setText(Html.fromHtml("Are you sure you want to delete?"));
        ok_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteHomework(homeworkId);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends a delete for one homework id through ParentEyeDataProvider. Each of the listener's two
     * callbacks dismisses the confirmation dialog and hides the progress dialog, so both must
     * already exist.
     */
    public void deleteHomework(final int homeworkId){
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface listener = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                JSONObject jsonObject ;
                try{
                    jsonObject = new JSONObject(response);
                    // The reply is read as JSON with a status field, compared without regard to
                    // case. failure shows its message. success marks the item deleted and shows
                    // its message. A missing or other status just hides the progress dialog with
                    // no toast.
                    if(jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("failure")){
                        String message = jsonObject.getString("message");
                        Toast toast = Toast.makeText(context,message,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }else if(jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")){
                        // Only the first entry with a matching id is marked. notifyDataSetChanged
                        // then redraws it through the deleted branch of getView.
                        for(int i=0;i<homeworkList.size();i++){
                            int id = homeworkList.get(i).getId();
                            if(homeworkId == id){
                                homeworkList.get(i).setDeletedStatus(true);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        String  message = jsonObject.getString("message");
                        Toast toast = Toast.makeText(context,message,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                    parentEyeProgressDialog.DialogHide();
                }catch(Exception e){
                    parentEyeProgressDialog.DialogHide();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                parentEyeProgressDialog.DialogHide();
                // This generic toast always shows first. The checks below may add a second toast:
                // no_internet_connection when no network is available, no_network_connection when
                // a network exists but isOnline reports false, and none otherwise.
                Toast.makeText(context,"Error while Deleting Homework",Toast.LENGTH_SHORT).show();
                CommonService commonService = new CommonService();
                if (commonService.isNetworkAvailableorNot(context)) {
                    if (!commonService.isOnline(context)) {
                        Toast toast = Toast.makeText(context, "" + context.getResources().getText(R.string.no_network_connection), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(context, "" + context.getResources().getText(R.string.no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };
        String url = "http://api.school-portal.example/api/homework/"+homeworkId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(listener);
        parentEyeDataProvider.doDelete(context,url);
    }
}
