/*
 * Renders a list of Message objects as rows. A deleted message gets a placeholder layout; any
 * other message gets a full row that reflects its read, unread, failed and in-progress states. The
 * delete button opens confirmPopup, and confirming calls deleteMessage, which sends a DELETE
 * request through ParentEyeDataProvider; on a success status it flags the matching list entry as
 * deleted and refreshes the list. Retry reloads the stored recipients and attachments from
 * DBHelper and opens ComposeMessageActivity. Discard removes the stored record and sends a local
 * broadcast. The callbacks in deleteMessage dismiss the dialog field, so they rely on confirmPopup
 * having run first.
 */
package com.pelroria.util.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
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

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Message;
import com.pelroria.entity.Params;
import com.pelroria.entity.School;
import com.pelroria.entity.User;
import com.pelroria.main.ComposeMessageActivity;
import com.pelroria.main.R;
import com.pelroria.service.CommonService;
import com.pelroria.util.DBHelper;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Backed directly by messageList, so an entry that deleteMessage flags in place shows its new
 * state after notifyDataSetChanged without the list being rebuilt.
 */
public class MessageAdapter extends ArrayAdapter<Message>
{
    /**
     * The same list instance is handed to the superclass, and getCount and getItem read it
     * directly.
     */
    public ArrayList<Message> messageList;
    private final Context context;
    /**
     * Stamped on each message as getView renders it and incremented on every non-deleted render,
     * so it counts renders, including repeat renders of the same row, rather than distinct
     * messages.
     */
    public int img_position = 0;
    /**
     * Holds the confirmation popup created by confirmPopup, which the request callbacks in
     * deleteMessage later dismiss.
     */
    Dialog dialog;
    /**
     * The user type and id are reread from preferences on each non-deleted row render and decide
     * whether the delete button is shown.
     */
    String userType;
    int userId;
    /**
     * Built once in the constructor, then shown before the delete request and hidden in its
     * callbacks.
     */
    ParentEyeProgressDialog parentEyeProgressDialog;

    public MessageAdapter(Context context, ArrayList<Message> messageList)
    {
        // Layout resource 0 is passed because getView inflates its own layouts instead of using
        // the superclass's.
        super(context, 0, messageList);
        this.context = context;
        this.messageList = messageList;
        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(context);

    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Message getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes if the list order changes.
        return position;
    }

    /**
     * A new view is inflated on every call and convertView is ignored, so each row's visibility
     * and colours are set from scratch here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Message message = getItem(position);

        SharedPreferences userPreferences;

        LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;

        // A deleted message takes the placeholder layout with fixed text, and none of the action
        // buttons below are wired for it.
        if(message.isDeleted()){
            view = inflater1.inflate(R.layout.content_deleted_list_item, parent, false);

            TextView content = (TextView) view.findViewById(R.id.content_name);
            TextView notificationDate = (TextView) view.findViewById(R.id.notification_date);
            TextView notificationTime = (TextView) view.findViewById(R.id.time1);
            TextView notificationMonthAndYear = (TextView) view.findViewById(R.id.notification_month_and_year);
            TextView notificationUpcoming = (TextView) view.findViewById(R.id.notification_upcoming);
            View separator = view.findViewById(R.id.horizontal_splitter_notice_page);
            View separatorParentNotification = view.findViewById(R.id.separator_parent_notification);
            LinearLayout dltMsgLayout = (LinearLayout) view.findViewById(R.id.dlt_msg_layout);
            LinearLayout dltDateLayout = (LinearLayout) view.findViewById(R.id.dlt_date_layout);

            dltMsgLayout.setBackgroundColor(context.getResources().getColor(R.color.mainBg));
            dltDateLayout.setBackgroundColor(context.getResources().getColor(R.color.mainBg));

            // INVISIBLE hides the date, time and upcoming fields but keeps their space in the
            // layout, while the parent notification separator is collapsed with GONE.
            notificationUpcoming.setVisibility(View.INVISIBLE);
            notificationDate.setVisibility(View.INVISIBLE);
            notificationTime.setVisibility(View.INVISIBLE);
            notificationMonthAndYear.setVisibility(View.INVISIBLE);
            separator.setVisibility(View.INVISIBLE);
            separatorParentNotification.setVisibility(View.GONE);

            content.setText("*This Message is deleted by the sender*");
        }

        else{
        // Inflated with a null parent, so the row root's layout parameters are not resolved
        // against the list.
        view = inflater1.inflate(R.layout.message_list_item,null);

            LinearLayout baseLinear = (LinearLayout) view.findViewById(R.id.base_linear);
        TextView name = (TextView) view.findViewById(R.id.message_list_name);
            name.setEllipsize(TextUtils.TruncateAt.END);
        TextView from = (TextView) view.findViewById(R.id.message_list_from);
        TextView subject = (TextView) view.findViewById(R.id.message_list_subject);
        TextView content = (TextView) view.findViewById(R.id.message_list_content);
        TextView date = (TextView) view.findViewById(R.id.message_list_date);
        TextView time = (TextView) view.findViewById(R.id.time1);
        TextView nameImg = (TextView) view.findViewById(R.id.message_list_sdvImage);
            ImageView replyIcon = (ImageView) view.findViewById(R.id.reply_icon_message_inbox);
            View separatorAttachment = view.findViewById(R.id.separator_attachment);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.message_list_progressbar);
            RelativeLayout failedLayout = (RelativeLayout) view.findViewById(R.id.failed_layout);
            LinearLayout retryBtn = (LinearLayout) view.findViewById(R.id.retry_button);
            LinearLayout discardBtn = (LinearLayout) view.findViewById(R.id.discard_btn);
            ImageButton deleteMsg = (ImageButton) view.findViewById(R.id.message_dlt_btn);

            failedLayout.setVisibility(View.GONE);

            // The defaults are an empty type and id 0, and the delete check below needs an exact
            // "Employee" match, so with nothing stored the button stays hidden.
            userPreferences = context.getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
            userType = userPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
            userId = userPreferences.getInt("current_userrole_id_1", 0);
            // Keeping the button unfocusable lets the row itself still receive list item clicks
            // while the button handles its own.
            deleteMsg.setFocusable(false);
            deleteMsg.setFocusableInTouchMode(false);

            deleteMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPopup(message.getMessageId());

                }
            });

            // Only the sending employee may delete a plain or broadcast message
            if (userType.equals("Employee") && message.getAddedById() == userId && (message.getType().equalsIgnoreCase("") || message.getType().equalsIgnoreCase("Broadcast"))) {
                deleteMsg.setVisibility(View.VISIBLE);
            } else {
                // For example, an employee with id 42 viewing a message added by id 42 with type
                // "Broadcast" sees the button, but a message of any other non-empty type hides it;
                // a failed row hides it again further down.
                deleteMsg.setVisibility(View.GONE);
            }


            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Recipients, schools and attachments are reloaded from the local database by
                    // message id, and the attachments are set on the message so the compose screen
                    // receives everything it needs to resend it.
                    DBHelper dbHelper = new DBHelper(context);
                   final ArrayList<School> arrayList =  dbHelper.getSchoolToken(message.getMessageId());
                    final ArrayList<User> arrayList1 = dbHelper.getUserToken(message.getMessageId());
                    ArrayList<Attachment> attachment = dbHelper.getAttachment(message.getMessageId());
                    message.setAttachments(attachment);
                    Intent i = new Intent(context.getApplicationContext(), ComposeMessageActivity.class);
                    i.putExtra("failedMessage", message);
                    i.putExtra("userArrayList", arrayList1);
                    i.putExtra("schoolArrayList",arrayList);
                    context.startActivity(i);
                }
            });

            discardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   new AlertDialog.Builder(v.getRootView().getContext())
                            .setTitle(R.string.discard_failed_message)
                            .setMessage("Do you want to discard the message?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface arg0, int arg1) {

                                           // Discarding removes the stored record keyed by the
                                           // message id and broadcasts ACTION_UPDATE_MESSAGE_LIST
                                           // locally; this adapter does not remove the row itself
                                           // but leaves that to whichever receiver reloads the
                                           // list.
                                           Params param = new Params();
                                           param.setId(message.getMessageId());
                                           DBHelper dbHelper = new DBHelper(context);
                                           dbHelper.removeParam(param);

                                           Intent intent = new Intent("ACTION_UPDATE_MESSAGE_LIST");
                                           LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                           arg0.dismiss();
                                       }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                   public void onClick(DialogInterface arg0, int arg1) {
                                                       arg0.dismiss();
                                                   }
                                               }
                            ).setIcon(R.drawable.error).show();
                }
            });

        ParentEyeImageView imageView = (ParentEyeImageView) view.findViewById(R.id.message_list_fresco);

        // With a non-empty picture URL the initial badge is hidden; otherwise the image view is
        // hidden and the badge background is tinted a fixed colour, which requires that background
        // to be a GradientDrawable for the cast to succeed.
        if(message.getProfilePic()!=null && !message.getProfilePic().equals("")) {
                nameImg.setVisibility(View.GONE);
                imageView.setImage(message.getProfilePic(), ParentEyeConstant.SHAPES.CIRCLE);
        }else{
            imageView.setVisibility(View.GONE);
            Drawable drawableLeft = nameImg.getBackground();
            ((GradientDrawable) drawableLeft).setColor(Color.parseColor("#e55b43"));
        }

        message.setImagePosition(img_position);

        img_position++;

        String messageSender = message.getFromName();

        // The label and sender are joined with no separator, so a label must carry its own
        // spacing; if both are null, Java concatenation yields "nullnull", which the progress
        // branch below tests for.
        name.setText(message.getToFromLabel() + messageSender);

        // Status and designation are read inside a try, so a null status skips the designation
        // handling as well and only prints the trace.
        try {
            if (message.getStatus().equals("Read")) {
                name.setTextColor(context.getResources().getColor(R.color.basicFontColor));
            }

            if(message.getDesignation().equals("")){
                separatorAttachment.setVisibility(View.GONE);
                from.setText("");
            }else {
                separatorAttachment.setVisibility(View.VISIBLE);
                from.setText(message.getDesignation());
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }


        subject.setText(message.getSubject());
        content.setText(message.getContent());
        date.setText(message.getDate());
        time.setText(message.getTime());

        // The badge shows the sender's first character; an empty name throws
        // StringIndexOutOfBoundsException, which is caught so the badge keeps its layout text.
        try
        {if (message.getFromName() != null)
        {
            String initial = message.getFromName().substring(0, 1);
            if(initial != null && initial.length()>0)
                nameImg.setText( initial );
        }}catch (StringIndexOutOfBoundsException e){}

            // Any non-null status other than Read or Failed, for example "Unread", is treated as
            // unread, with a bold subject and a primary-coloured date.
            if(message.getStatus()!=null&&!message.getStatus().equals("Read")&& !message.getStatus().equals("Failed")){
                subject.setTypeface(null, Typeface.BOLD);
                date.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            }
            // A failed row gets the inactive background, shows the retry and discard layout, and
            // always hides delete, which overrides the visibility chosen earlier.
            if(message.getStatus()!=null&&message.getStatus().equals("Failed")){
                baseLinear.setBackgroundColor(getContext().getResources().getColor(R.color.calendar_inactive_month_bg));
                name.setTextColor(context.getResources().getColor(R.color.basicFontColor));
                subject.setTypeface(null, Typeface.BOLD);
            failedLayout.setVisibility(View.VISIBLE);
                deleteMsg.setVisibility(View.GONE);

            }

            // A row that is still sending shows the progress bar in place of the badge, and its
            // name is hidden only when both the label and the sender were null.
            if(message.isProgressDialog()) {

                progressBar.setVisibility(View.VISIBLE);
                nameImg.setVisibility(View.INVISIBLE);
                separatorAttachment.setVisibility(View.INVISIBLE);
                if(name.getText().toString().equalsIgnoreCase("nullnull")){
                    name.setVisibility(View.INVISIBLE);
                }

                from.setVisibility(View.INVISIBLE);
                name.setTextColor(context.getResources().getColor(R.color.basicFontColor));
            }else {
                progressBar.setVisibility(View.INVISIBLE);
            }

        }

        return view;
    }

    /**
     * Opens a custom confirm dialog kept in the dialog field. OK hands off to deleteMessage
     * without dismissing it, so the popup stays open until a request callback dismisses it; Cancel
     * only dismisses.
     */
    public void confirmPopup(final int messageId) {
        TextView infoText;
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_demo);
        dialog.setTitle(context.getResources().getString(R.string.app_name));
        dialog.show();

        Button done = (Button) dialog
                .findViewById(R.id.dialog_ok);
        infoText = (TextView) dialog.findViewById(R.id.dialog_info);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        // Html.fromHtml renders the line break and the coloured second sentence of the warning.
        infoText.setText(Html.fromHtml("Are you sure you want to delete? <br><font color=#F60A0A>This will not recall the SMS sent for this message.</font>"));
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteMessage(messageId);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the progress dialog and issues a DELETE for the message id; the outcome arrives in the
     * interface callbacks, which dismiss the confirm popup and hide the progress dialog.
     */
    public void deleteMessage(final int messageId) {

        parentEyeProgressDialog.DialogShow();

        ParentEyeDataInterface myinterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                try
                {
                    // A body with no status, or with a status other than success or failure, shows
                    // no toast and only hides the progress dialog; malformed JSON goes to the
                    // catch, which does the same.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("failure"))
                    {
                        // On failure, the server's own message is shown as the toast text.
                        String successMessage = jsonObject.getString("message");
                        Toast responseFail = Toast.makeText(context, successMessage, Toast.LENGTH_LONG);
                        responseFail.setGravity(Gravity.CENTER, 0, 0);
                        responseFail.show();

                    }
                    else if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success"))
                    {
                        // Mark the deleted message so it is shown as removed
                        for(int i=0; i<messageList.size();i++)
                        {
                            // The search stops at the first matching id; the entry stays in the
                            // list and getView re-renders it through the deleted placeholder
                            // layout.
                            int selectedMessageId = messageList.get(i).getMessageId();
                            if(messageId == selectedMessageId)
                            {
                                messageList.get(i).setDeletedStatus(true);
                                MessageAdapter.this.notifyDataSetChanged();
                                break;
                            }
                        }
                        String successMessage = jsonObject.getString("message");

                        Toast responseSuccess = Toast.makeText(context, successMessage, Toast.LENGTH_LONG);
                        responseSuccess.setGravity(Gravity.CENTER, 0, 0);
                        responseSuccess.show();
                    }

                    parentEyeProgressDialog.DialogHide();
                } catch (Exception e) {
                    parentEyeProgressDialog.DialogHide();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a transport error both dialogs close and a generic toast shows. A second,
                // more specific toast follows when CommonService reports no network or no
                // connectivity; when both checks pass, only the generic toast appears.
                dialog.dismiss();
                parentEyeProgressDialog.DialogHide();
                Toast toast2 = Toast.makeText(context, "Error while Deleting Message", Toast.LENGTH_SHORT);
                toast2.show();

                CommonService commonService = new CommonService();
                if (commonService.isNetworkAvailableorNot(context) == false)
                {

                    Toast toast = Toast.makeText(context, "" + context.getResources().getText(R.string.no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                else if (commonService.isOnline(context) == false)
                {
                    Toast toast = Toast.makeText(context, "" + context.getResources().getText(R.string.no_network_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        };
        JSONObject jsonRequest = new JSONObject();
         // The message id is appended as the final path segment of the delete endpoint.
         String url = "https://secure.messaging.example/api/message/"+messageId;
        ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(myinterface);
        parentEyeDataProvider.doDelete(context, url);
    }

}
