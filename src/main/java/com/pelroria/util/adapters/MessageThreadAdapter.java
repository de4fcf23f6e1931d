/*
 * Shows a message thread in a ListView. Each Message becomes either a full message row or a
 * "ReplyItem" row that offers a reply button; a full row uses the head layout at position 0 and
 * the child layout after that. Reply and forward permissions are copied from position 0 into
 * adapter fields, so later rows read whatever that bind last stored. Tapping the sender name or
 * info icon calls loadpopup, which fetches recipients for a message id through
 * ParentEyeDataProvider and lists them in a PopupWindow. Reply taps gather school and user ids
 * from shared preferences and start ComposeReplayActivity with a Bundle, while forward taps start
 * ComposeMessageActivity with the message.
 */
package com.pelroria.util.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.pelroria.entity.Message;
import com.pelroria.entity.Student;
import com.pelroria.entity.User;
import com.pelroria.main.ComposeMessageActivity;
import com.pelroria.main.ComposeReplayActivity;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.ArrayList;

/**
 * getCount and getItem read the messageList field, which is the same list handed to ArrayAdapter.
 */
public class MessageThreadAdapter extends ArrayAdapter<Message> {
    private final Context context;
    public ArrayList<Message> messageList;
    MessageRecipientPopupAdapter adapter;
    AttachmentsAdapter attachmentsAdapter;
    ListView popupListView;
    ArrayList<User> recipientList;
    LinearLayout popupLocation;
    TextView selectedRecipientsCount;
    /**
     * Written while position 0 is bound and read by every later row. Until position 0 has been
     * bound, both stay false.
     */
    boolean canReply;
    boolean canForward;
    View popupView;
    Button forward;
    ParentEyeProgressDialog parentEyeProgressDialog;
    String userType;
    RecyclerView myRecyclerView;
    ProgressDialog progressDialog;

    /**
     * Thread context used to build the reply bundle. rootMessageId is also the id the info icon
     * queries for recipients.
     */
    String threadId;
    String subject;
    int schoolId;
    /**
     * An empty value means no single other party. The reply bundle then carries rootMessageId
     * instead of recipientIdList, and the recipients popup is turned on.
     */
    String otherUserRoleId;
    int rootMessageId;
    boolean isSentMessage;
    public MessageThreadAdapter(Context context, ArrayList<Message> messageList, String threadId, String otherUserRoleId, int rootMessageId, boolean isSentMessage) {
        // Resource 0 is passed because getView inflates its own layouts.
        super(context, 0, messageList);
        this.context = context;
        this.messageList = messageList;
        this.progressDialog = new ProgressDialog(context);
        this.threadId = threadId;
        this.otherUserRoleId = otherUserRoleId;
        this.rootMessageId = rootMessageId;
        this.isSentMessage = isSentMessage;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items shift.
        return position;
    }

    @Override
    public Message getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. This keeps the layout
        // chosen by type and position from clashing with a recycled row.
        View rowView = null;

        final Message message = getItem(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any type other than "ReplyItem" is drawn as a message.
        if (!message.getType().equals("ReplyItem")) {

            // Position 0 uses the head layout and records the thread's reply and forward
            // permissions.
            if (position == 0) {
                canReply = message.isCanReply();
                canForward = message.isCanForward();
                rowView = inflater.inflate(R.layout.message_thread_item_head, null);
            } else {
                rowView = inflater.inflate(R.layout.message_thread_item_child, null);
            }
            // Overwritten by each message row, so it refers to the row built last.
            popupLocation = (LinearLayout) rowView.findViewById(R.id.message_details_item_head);
            TextView shortName = (TextView) rowView.findViewById(R.id.message_details_name);
            TextView recipientType = (TextView) rowView.findViewById(R.id.message_details_from);
            TextView subject = (TextView) rowView.findViewById(R.id.message_details_subject);
            TextView content = (TextView) rowView.findViewById(R.id.message_details_content);
            TextView dateOfMsg = (TextView) rowView.findViewById(R.id.message_details_date);
            ImageView infoIcon = (ImageView) rowView.findViewById(R.id.info_icon_message_details);
            infoIcon.setVisibility(View.GONE);

            myRecyclerView = (RecyclerView) rowView.findViewById(R.id.added_attachments_homework);
             forward = (Button) rowView.findViewById(R.id.forward_button);
            // findViewById returns null when the inflated layout has no forward button, so only
            // layouts that include one get a listener.
            if(forward != null) {
                if(canForward) {
                    forward.setVisibility(View.VISIBLE);
                }else{
                    forward.setVisibility(View.GONE);
                }
                forward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ComposeMessageActivity.class);
                        intent.putExtra("message", message);
                        context.startActivity(intent);
                    }
                });
            }

            shortName.setText(message.getFromName());
            // The recipients popup is on when there is no single other party or the message was
            // sent by the user. A name tap loads that message's own recipients, and an icon tap
            // loads the root message's recipients.
            if(otherUserRoleId.equals("") || isSentMessage){
                infoIcon.setVisibility(View.VISIBLE);
                final View finalRowView = rowView;
                // If otherUserRoleId is empty or this is a sent message,
                // the recipients of the message can be shown in a popup
                shortName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadpopup(finalRowView,message.getMessageId());
                    }
                });
                infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadpopup(finalRowView,rootMessageId);
                    }
                });
            }


            recipientType.setText(message.getDesignation());

            if (subject != null) {
                subject.setText(message.getSubject());
            }

            content.setText(message.getContent());

            dateOfMsg.setText(message.getDate());

            // Attachments are shown in a four-column grid by an AttachmentsAdapter of kind
            // "Diary".
            if (message.isHasAttachment()) {
                    new JSONUtil();
                    new ArrayList<>();
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
                    myRecyclerView.setLayoutManager(layoutManager);
                    attachmentsAdapter = new AttachmentsAdapter(context, message.getAttachments(), "Diary", false);
                    if (myRecyclerView != null) {
                        myRecyclerView.setAdapter(attachmentsAdapter);
                    }
            } else {
                if (myRecyclerView != null)
                    myRecyclerView.setVisibility(View.GONE);
            }

            TextView cal = (TextView) rowView.findViewById(R.id.message_details_sdvImage);

            // The parity of the image position picks one of two fixed colours for the avatar
            // circle. For example, 4 takes the first colour and 7 takes the second.
            int dateId = message.getImagePosition();
            // The cast requires the avatar's background to be a GradientDrawable, whose colour is
            // then set directly.
            GradientDrawable shapeDrawable = (GradientDrawable) cal.getBackground();

            if (dateId % 2 == 0) {
                shapeDrawable.setColor(Color.parseColor("#e55b43"));
            } else {
                shapeDrawable.setColor(Color.parseColor("#00bfff"));
            }
            // The avatar shows the first character of the sender name.
            cal.setText(shortName.getText().toString().substring(0, 1));


        } else {
            // A reply row at position 0 still records the permissions, since it is the first row
            // bound.
            if (position == 0) {
                canReply = message.isCanReply();
                canForward = message.isCanForward();
            }

            rowView = inflater.inflate(R.layout.reply_item_compose_message, null);
            final Button sendReplay = (Button) rowView.findViewById(R.id.message_details_send_replay);
            Button replay = (Button) rowView.findViewById(R.id.message_details_replay);

            TextView subjectView = (TextView) rowView.findViewById(R.id.message_details_subject_view);
            EditText messageEdit = (EditText) rowView.findViewById(R.id.message_details_message_edit);
            Button sendReplayAgian = (Button) rowView.findViewById(R.id.message_details_send_replay);
            TextView messgeView = (TextView) rowView.findViewById(R.id.message_details_message_view);
            EditText editSubject = (EditText) rowView.findViewById(R.id.message_details_subject_edit);


            // Reply visibility follows the permission captured at position 0.
            if (canReply) {
                replay.setVisibility(View.VISIBLE);
            } else {
                replay.setVisibility(View.GONE);
            }

            replay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();

                    // Reads the current user-role id, 0 if absent, and the user type from the same
                    // preferences file that loadpopup uses.
                    SharedPreferences userSharedPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
                    int currentUserId = userSharedPreferences.getInt("current_userrole_id_1", 0);

                    String currentUserType = userSharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");

                    // A Guardian takes the school from the selected student record, defaulting to
                    // student id 1, and an Employee takes the stored school id. Any other type
                    // keeps the previous value of the schoolId field.
                    if(currentUserType.equals("Guardian")) {
                        int studentId = userSharedPreferences.getInt("selected_student_id_1", 1);
                        JSONUtil jsonUtil = new JSONUtil();
                        Student selectedStudent = jsonUtil.getSelectedStudentFromJSON(context, studentId);
                        schoolId  = selectedStudent.getSchoolId();
                    }else if(currentUserType.equals("Employee")){
                        schoolId  = userSharedPreferences.getInt(ParentEyeConstant.SCHOOL_ID, 0);
                    }
                    // The subject always comes from the first message of the thread.
                    subject = getItem(0).getSubject();
                    bundle.putString("subject", subject);
                    bundle.putString("messageType", "Replay");
                    bundle.putString("schoolId", String.valueOf(schoolId));
                    bundle.putString("threadId", ""+threadId);
                    // Exactly one of recipientIdList or rootMessageId is put in the bundle,
                    // decided by whether otherUserRoleId is empty.
                    if(!otherUserRoleId.equals("")){
                        bundle.putString("recipientIdList", ""+otherUserRoleId);
                    }else{
                        bundle.putString("rootMessageId", String.valueOf(rootMessageId));
                    }
                    bundle.putString("addedById", String.valueOf(currentUserId));


                    Intent replayActivity = new Intent(context, ComposeReplayActivity.class);
                    replayActivity.putExtra("message", bundle);
                    context.startActivity(replayActivity);

                }
            });
            EditText messageEditAgain = (EditText) rowView.findViewById(R.id.message_details_message_edit);
            EditText sunjectEDitAgain = (EditText) rowView.findViewById(R.id.message_details_subject_edit);

        }
        return rowView;
    }


    /**
     * The parameter hides the rootMessageId field, so the caller chooses the queried id: a
     * message's own id or the root id.
     */
    public void loadpopup(View rowView, int rootMessageId) {

        parentEyeProgressDialog = new ParentEyeProgressDialog();
        // A new progress dialog is made for each popup. It is shown before the request and hidden
        // in both callbacks.
        parentEyeProgressDialog.CreateDialog(getContext());

        int popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.message_recipient_popup, (ViewGroup) rowView.findViewById(R.id.message_recipient_popup_listview));
        // A focusable popup sized to its content, centred over the row that opened it.
        final PopupWindow popupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);
        popupWindow.showAtLocation(rowView, Gravity.CENTER, 0, 0);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupListView = (ListView) popupView.findViewById(R.id.message_recipient_popup_listview);
        selectedRecipientsCount = (TextView) popupView.findViewById(R.id.message_recipients_popup_count);
        Button close = (Button) popupView.findViewById(R.id.message_recipient_popup_close);
        parentEyeProgressDialog.DialogShow();
        ParentEyeDataInterface parentEyeDataInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();

                JSONUtil jsonUtil = new JSONUtil();
                // The response is parsed into users. The count label is set only for a non-empty
                // result, e.g. 5 users gives "5 Recipients", so an empty result leaves the label
                // as inflated.
                recipientList = jsonUtil.getUserRolePopupListFromJSON(response);
                if (recipientList.size() > 0) {
                    selectedRecipientsCount.setText(String.valueOf(recipientList.size()) + " Recipients");
                }

                // The popup adapter is given the popup view and window together with the users.
                adapter = new MessageRecipientPopupAdapter(getContext(), popupView, popupWindow, recipientList);
                popupListView.setAdapter(adapter);

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure both the dialog and the popup close. A toast appears only when a
                // network is available, so an offline failure just closes the popup.
                parentEyeProgressDialog.DialogHide();
                CommonService cs = new CommonService();
                boolean isNetwork = cs.isNetworkAvailable(getContext());
                error.printStackTrace();
                popupWindow.dismiss();
                if (isNetwork) {
                    Toast.makeText(getContext(), R.string.error_for_exception, Toast.LENGTH_SHORT).show();
                }
            }
        };
        SharedPreferences prefs =  context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        userType = prefs.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
        // The query is built from the chosen message id and the stored user type, which is empty
        // if no type was saved.
        String  url = "https://app.school-portal.example/index.php/parentEyeApi/recipientsForMessageV1/messageId/"+rootMessageId+"/type/"+userType;
        Log.i("urlfor msg", url);
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(parentEyeDataInterface);
        parentEyeDataProvider.doGetRequest(getContext(), url);
        // The close button only dismisses the popup; the fetched list stays in the adapter fields.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }
}
