/*
 * Turns Notice objects into list rows: a divider, a deleted-notice placeholder or a full card,
 * inflated fresh on every getView call. Tapping a full card or its attachment grid marks the
 * notice read, updates its local status and opens NoticeDetailsActivity. Upcoming notices get a
 * reminder action that PUTs a flag, and an employee who added a notice gets a delete button that
 * runs confirmPopup and then deleteNotice. confirmPopup creates the shared dialog field that the
 * delete callbacks dismiss, so deleteNotice expects it to exist. A successful delete only flips
 * the entry's deleted flag, and the next redraw shows the placeholder.
 */
package com.pelroria.util.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Notice;
import com.pelroria.main.NoticeDetailsActivity;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.RecyclerItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Backed directly by the list passed in: getCount and getItem read noticeList, so changes to that
 * list show up after notifyDataSetChanged.
 */
public class NoticeAdapter extends ArrayAdapter<Notice> {

    private final Context context;
    public ArrayList<Notice> noticeList;
    /**
     * Used only by the add-reminder request; one instance serves every row, so whichever reminder
     * reply arrives first dismisses it.
     */
    public ProgressDialog progressDialog;

    String userType;
    int userId;
    ProgressBar progressBar;
    ImageView round_circle;

    /**
     * Set by confirmPopup and read by the delete callbacks; a second confirmation replaces it, and
     * a later reply then dismisses the newest dialog.
     */
    Dialog dialog;
    View seperator;
    public LinearLayout addReminder;
    /**
     * Created once in the constructor; deleteNotice shows it and each delete callback path hides
     * it.
     */
    ParentEyeProgressDialog parentEyeProgressDialog;

    public NoticeAdapter(Context context, ArrayList<Notice> orders) {
        super(context, 0, orders);
        this.context = context;
        this.noticeList = orders;
        progressDialog = new ProgressDialog(context);

        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(context);
    }

    public int getCount() {
        return noticeList.size();
    }
    public Notice getItem(int position) {
        return noticeList.get(position);
    }
    /**
     * The position doubles as the id, so ids shift when entries are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        View view;
        final Notice notice = getItem(position);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is chosen by flags in this order: divider wins over deleted, and deleted wins
        // over the full card.
        if (notice.isDivider()) {
            view = inflater.inflate(R.layout.card_view_devider, parent, false);
        } else if (notice.isDeleted()) {
            view = inflater.inflate(R.layout.content_deleted_list_item, parent, false);

            TextView subjectTextView = (TextView) view.findViewById(R.id.content_name);
            TextView dateTextView = (TextView) view.findViewById(R.id.notification_date);
            TextView timeTextView = (TextView) view.findViewById(R.id.time1);
            TextView upcomingTextView = (TextView) view.findViewById(R.id.notification_month_and_year);

            // The placeholder replaces the subject with fixed text and shows no sender, body or
            // actions.
            subjectTextView.setText("*This Notice is deleted by the sender*");

            // Without a date only the time is shown; otherwise the time is hidden and the date
            // text is split on dashes.
            if (!notice.isShowDate()) {
                timeTextView.setText(notice.getTime());
                dateTextView.setVisibility(View.INVISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
                upcomingTextView.setVisibility(View.INVISIBLE);
            } else {
                timeTextView.setText(notice.getTime());
                timeTextView.setVisibility(View.INVISIBLE);
                // Needs at least three dash-separated parts, like the dd-MMM-yyyy pattern used
                // further down: the first goes to the date view and the second and third, joined
                // by a space, to the month-and-year view. Fewer parts throw an index exception.
                String[] date = notice.getDate().split("-");
                dateTextView.setText(date[0]);
                upcomingTextView.setText(date[1] + " " + date[2]);
            }
        } else {
            view = inflater.inflate(R.layout.notice_list_item, parent, false);
            TextView fromTextView = (TextView) view.findViewById(R.id.notification_from);
            TextView subjectTextView = (TextView) view.findViewById(R.id.notification_subject);
            TextView dateTextView = (TextView) view.findViewById(R.id.notification_date);
            TextView timeTextView = (TextView) view.findViewById(R.id.time1);
            TextView upcomingTextView = (TextView) view.findViewById(R.id.notification_month_and_year);
            TextView upcoming = (TextView) view.findViewById(R.id.notification_upcoming);
            progressBar = (ProgressBar) view.findViewById(R.id.notification_list_progressbar);
            round_circle = (ImageView) view.findViewById(R.id.circle_for_diary);
            TextView content = (TextView) view.findViewById(R.id.notification_content);

            seperator = view.findViewById(R.id.separator_attachment_notification);
            final ImageView attachment = (ImageView) view.findViewById(R.id.attachment_icon_notification);
            RelativeLayout deleteBtnLayout = view.findViewById(R.id.notice_dlt_layout);
            ImageButton deleteBtn = view.findViewById(R.id.notice_dlt_btn);

            // Read on every full-card bind, so a change to the stored user type or role id shows
            // on the next redraw.
            SharedPreferences prefs = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            this.userType = prefs.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
            // A missing role id reads as 0, which then matches a notice whose getAddedById is also
            // 0.
            userId = prefs.getInt("current_userrole_id_1", 0);

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmPopup(notice.getId(), convertView);
                }
            });

            // Delete is offered only when the stored user type is exactly "Employee" and the
            // stored role id equals the notice's adder id; everyone else has the delete layout
            // removed with GONE.
            if (userType.equals("Employee")) {
                int employeeId = notice.getAddedById();

                if (employeeId == userId) {
                    deleteBtnLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteBtnLayout.setVisibility(View.GONE);
                }

            } else {
                deleteBtnLayout.setVisibility(View.GONE);
            }

            RecyclerView horizontalAttachmentList = (RecyclerView) view.findViewById(R.id.notification_attachment_list);
            JSONUtil jsonUtil = new JSONUtil();
            ArrayList<Attachment> attachments = new ArrayList<>();
            // The column count comes from a string resource parsed as an int; a non-numeric value
            // throws NumberFormatException during the bind.
            horizontalAttachmentList.setLayoutManager(new GridLayoutManager(view.getContext(), Integer.parseInt(getContext().getResources().getString(R.string.no_of_attachment_single_row))));
            horizontalAttachmentList.setAdapter(new AttachmentsAdapter(view.getContext(),notice.getAttachments(), "Notification", false));
            // Tapping an attachment does the same as tapping the card itself: mark read, set local
            // status and open the details screen.
            horizontalAttachmentList.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int p) {
                    // Taps are ignored while the notice is flagged as loading or deleted; the
                    // deleted flag can be set after this row was bound but before the list
                    // redraws.
                    if (notice.isProgressDialog() || notice.isDeleted()) {

                    } else {
                        // The server update runs asynchronously while the local status is set at
                        // once, so the redraw drops the unread styling without waiting for the
                        // reply.
                        markNoticeRead(notice);
                        notice.setStatus("Read");
                        NoticeAdapter.this.notifyDataSetChanged();
                        Intent intent = new Intent(v.getContext(), NoticeDetailsActivity.class);
                        // NEW_TASK lets the start succeed even if the view's context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // putExtra accepts the Notice here only because it is Serializable or
                        // Parcelable.
                        intent.putExtra("notice", notice);
                        v.getContext().startActivity(intent);
                    }
                }
            }));


            addReminder = (LinearLayout) view.findViewById(R.id.add_remainder_layout);

            // Rows without a date show only the time and hide the date, month-and-year, status
            // label and the splitter.
            if (!notice.isShowDate()) {
                timeTextView.setText(notice.getTime());
                dateTextView.setVisibility(View.INVISIBLE);
                timeTextView.setVisibility(View.VISIBLE);
                upcomingTextView.setVisibility(View.INVISIBLE);
                upcoming.setVisibility(View.INVISIBLE);
                view.findViewById(R.id.horizontal_splitter_notice_page).setVisibility(View.INVISIBLE);

            } else {

                String time = notice.getTime();
                timeTextView.setText(time);
                timeTextView.setText(time);
                String[] date = notice.getDate().split("-");
                dateTextView.setText(date[0]);
                upcomingTextView.setText(date[1] + " " + date[2]);

                // Today's date is formatted with the same pattern so it can be compared with the
                // notice date as plain text; month names follow the device's default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String currentDateandTime = sdf.format(new Date());

                // For a non-upcoming notice the status label is blank when its date text equals
                // today's and "Past" otherwise, and the reminder label and icon are hidden.
                if (!notice.isUpcoming()) {
                    if (notice.getDate().equals(currentDateandTime)) {
                        upcoming.setText("");
                    } else {
                        upcoming.setText("Past");
                    }
                    upcoming.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                    TextView remainderText = (TextView) view.findViewById(R.id.remainder);
                    remainderText.setVisibility(View.INVISIBLE);

                    ImageView remainderImage = (ImageView) view.findViewById(R.id.remainder_icon);
                    remainderImage.setVisibility(View.INVISIBLE);

                }
            }

            // Only upcoming notices get a reminder click handler; on other notices tapping the
            // reminder row does nothing.
            if (notice.isUpcoming()) {
                addReminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The clicked view is the reminder layout, so the lookups here and in
                        // addReminderForNotification find its own label and icon. A notice that
                        // already has a reminder only has its label and delay icon reset; no
                        // request is sent.
                        if (!notice.isHasRemainder()) {
                            addReminderForNotification(view, notice);
                        } else {
                            TextView remainderText = (TextView) view.findViewById(R.id.remainder);
                            remainderText.setText("Reminder");

                            ImageView remainderImage = (ImageView) view.findViewById(R.id.remainder_icon);
                            remainderImage.setImageResource(R.drawable.delay_icon);
                        }
                    }
                });
            }

            // With no attachments the separator, icon and grid are hidden; a past notice also
            // loses the reminder row, while an upcoming one keeps it for the reminder action.
            if (!notice.isHasAttachment()) {
                seperator.setVisibility(View.INVISIBLE);
                attachment.setVisibility(View.INVISIBLE);
                horizontalAttachmentList.setVisibility(View.GONE);

                if (!notice.isUpcoming()) {
                    LinearLayout addReminderlayout = (LinearLayout) view.findViewById(R.id.add_remainder_layout);
                    addReminderlayout.setVisibility(View.GONE);
                }
            }

            // Without the left-border flag the border view is hidden and the grid's background
            // cleared, since resource id 0 removes it.
            if (!notice.isLeftSideBorder()) {
                View leftSideNotAlert = view.findViewById(R.id.separator_parent_notification);
                leftSideNotAlert.setVisibility(View.INVISIBLE);
                horizontalAttachmentList.setBackgroundResource(0);
            }

            // Upcoming with a reminder shows "Reminder" and the remove icon, upcoming without one
            // shows "Add Reminder" and the on-time icon, and any other notice shows "View Photos"
            // with no icon. For a dated past notice this sets text on a label the earlier branch
            // already made invisible.
            if (notice.isHasRemainder() && notice.isUpcoming()) {
                TextView remainderText = (TextView) view.findViewById(R.id.remainder);
                remainderText.setText("Reminder");

                ImageView remainderImage = (ImageView) view.findViewById(R.id.remainder_icon);
                remainderImage.setImageResource(R.drawable.remove_icon);
            } else if (!notice.isHasRemainder() && notice.isUpcoming()) {
                TextView remainderText = (TextView) view.findViewById(R.id.remainder);
                remainderText.setText("Add Reminder");

                ImageView remainderImage = (ImageView) view.findViewById(R.id.remainder_icon);
                remainderImage.setImageResource(R.drawable.ontime_icon);
            } else {
                TextView remainderText = (TextView) view.findViewById(R.id.remainder);
                remainderText.setText("View Photos");

                ImageView remainderImage = (ImageView) view.findViewById(R.id.remainder_icon);
                remainderImage.setVisibility(View.GONE);
            }

            subjectTextView.setText(notice.getSubject());
            fromTextView.setText(notice.getFrom());
            content.setText(notice.getContent());

            // The whole card opens the details screen the same way as the attachment grid.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (notice.isProgressDialog() || notice.isDeleted()) {

                    } else {
                        markNoticeRead(notice);
                        notice.setStatus("Read");
                        NoticeAdapter.this.notifyDataSetChanged();
                        Intent intent = new Intent(view.getContext(), NoticeDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("notice", notice);
                        view.getContext().startActivity(intent);
                    }
                }
            });

            // Unread styling (bold, primary colour) applies only when a status exists and is not
            // exactly "Read"; a null status keeps the default look. Because each row is freshly
            // inflated, read rows need no reset.
            if (notice.getStatus() != null) {
                if (!notice.getStatus().equals("Read")) {
                    subjectTextView.setTypeface(null, Typeface.BOLD);
                    subjectTextView.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
            }
        }

        // progressBar is assigned only while building a full card, so divider and deleted rows
        // leave it alone.
        if (notice.isDivider() || notice.isDeleted()) {
            // These layouts have no progress bar of their own.
        } else if (notice.isProgressDialog()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * Marks the notice read on its recipient row with NoticeRecipient[status]=Read, as the notice
     * list does for a tapped item: the rows take the taps themselves, so the list's item click never
     * runs. A notice without a recipient row (a corporate manager's board) sends nothing; the
     * response is ignored.
     */
    private void markNoticeRead(Notice notice) {
        if (notice.getNoticeRecipientId() == 0) {
            return;
        }
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String result) {
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                result.printStackTrace();
            }
        };
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("NoticeRecipient[status]", "Read");
        String putEndPoint = "https://app.school-notices.example/index.php/api/noticeRecipient/" + notice.getNoticeRecipientId();
        new ParentEyeDataProvider(parentEyeDataInterface).doPutRequest(context, putEndPoint, requestBody);
    }

    /**
     * Sends a PUT that sets the recipient's reminder flag to "1". On success the clicked layout
     * shows "Reminder" with the delay icon and the notice keeps the reminder. On error only the
     * progress dialog closes and the label is unchanged.
     */
    private void addReminderForNotification(final View view, final Notice notice) {
        progressDialog.setMessage("Adding Reminder....");
        progressDialog.show();

        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String result) {
                TextView remainderText = (TextView) view.findViewById(R.id.remainder);
                remainderText.setText("Reminder");

                ImageView remainderImage = (ImageView) view.findViewById(R.id.remainder_icon);
                remainderImage.setImageResource(R.drawable.delay_icon);
                // The flag survives rebinds, where the row then shows "Reminder" with the remove
                // icon rather than the delay icon set here.
                notice.setHasRemainder(true);

                progressDialog.dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                progressDialog.dismiss();
            }
        };
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("NoticeRecipient[noticeReminder]", "1");

        String putEndPoint = "https://app.notices.example/index.php/schoolApi/noticeRecipient/" + notice.getNoticeRecipientId();

        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doPutRequest(context, putEndPoint, requestBody);
    }

    public void confirmPopup(int noticeId, View view) {
        // A new confirmation dialog is built on every tap and stored in the shared field that the
        // delete callbacks dismiss.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.show();

        Button okay = (Button) dialog.findViewById(R.id.dialog_ok);
        TextView textview = (TextView) dialog.findViewById(R.id.dialog_info);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

        // Html.fromHtml renders the message as styled text; with no tags it shows as plain text.
        textview.setText(Html.fromHtml("Are you sure you want to delete?"));

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does not close the dialog itself; it stays open until deleteNotice's reply or
                // error callback dismisses it, while cancel only dismisses.
                deleteNotice(noticeId, view);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void deleteNotice(final int noticeId, final View noticeListView) {
        // The progress overlay is hidden on every path below: after handling the reply, in the
        // parse-error catch and in the error callback.
        parentEyeProgressDialog.DialogShow();

        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String result) {
                // The confirmation dialog closes whatever the reply contains.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply is read as JSON with a status field, compared ignoring case:
                    // "failure" toasts the server message, "success" marks the notice deleted and
                    // toasts the message, and any other or missing status shows nothing.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("failure")) {
                        String message = jsonObject.getString("message");
                        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        // Scans for the first entry with the deleted id, flags it deleted and
                        // redraws, which swaps that row to the placeholder layout; an id not in
                        // the list changes nothing, though the toast still shows.
                        for (int i = 0; i < noticeList.size(); i++) {
                            int id = noticeList.get(i).getId();
                            if (noticeId == id) {
                                noticeList.get(i).setDeletedStatus(true);
                                NoticeAdapter.this.notifyDataSetChanged();
                                break;
                            }
                        }

                        // A reply without a message throws here, after the row update, and the
                        // catch then only hides the overlay.
                        String message = jsonObject.getString("message");
                        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    parentEyeProgressDialog.DialogHide();
                } catch (Exception e) {
                    // Invalid JSON or a missing field ends here, with no toast.
                    parentEyeProgressDialog.DialogHide();
                }
            }

            @Override
            public void onErrorResponse(VolleyError result) {
                dialog.dismiss();
                parentEyeProgressDialog.DialogHide();

                // A generic error toast always shows first; a more specific one follows only if
                // CommonService reports no network availability, or failing that, no online
                // connection.
                Toast.makeText(context, "Error while Deleting Notice", Toast.LENGTH_SHORT).show();

                CommonService commonService = new CommonService();
                if (!commonService.isNetworkAvailableorNot(context)) {
                    Toast toast = Toast.makeText(context, ""
                            + context.getResources().getText(R.string.no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (!commonService.isOnline(context)) {
                    Toast toast = Toast.makeText(context, ""
                                    + context.getResources().getText(R.string.no_network_connection),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        String doDeleteEndPoint = "https://secure.notices.example/api/notice/" + noticeId;

        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        // Only the id in the path identifies the notice; no request body is sent.
        parentEyeDataProvider.doDelete(context, doDeleteEndPoint);
    }
}
