package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelroria.service.CommonService;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply to a message thread. MessageThreadAdapter passes the thread under the Bundle extra
 * "message" (all values Strings): subject, messageType, schoolId, threadId, addedById and either
 * recipientIdList or rootMessageId. The reply is posted to the message endpoint with the same keys,
 * and on success the user lands on the message tab, as after sending a new message.
 */
public class ComposeReplayActivity extends ParentEyeMainActivity {

    Context context = this;
    Bundle messageBundle;
    EditText subject, content;
    Button send;
    ParentEyeProgressDialog parentEyeProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_reply_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reply");

        messageBundle = getIntent().getBundleExtra("message");

        subject = (EditText) findViewById(R.id.compose_reply_subject);
        content = (EditText) findViewById(R.id.compose_reply_content);
        send = (Button) findViewById(R.id.compose_reply_send);
        Button discard = (Button) findViewById(R.id.compose_reply_discard);

        // The reply keeps the subject of the thread's first message; the user may still edit it.
        subject.setText(messageBundle.getString("subject", ""));

        parentEyeProgressDialog = new ParentEyeProgressDialog();
        parentEyeProgressDialog.CreateDialog(this);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as a new message: neither subject nor content may be blank.
                if (subject.getText().toString().length() == 0) {
                    subject.setError("Message subject can not be blank");
                } else if (content.getText().toString().length() == 0) {
                    content.setError("Message content can not be blank");
                } else {
                    sendReply();
                }
            }
        });

        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardReply();
            }
        });
    }

    /**
     * Posts the reply. The send button stays disabled while the request is out, so one tap sends
     * one reply.
     */
    private void sendReply() {
        send.setEnabled(false);
        parentEyeProgressDialog.DialogShow();

        Map<String, String> params = new HashMap<>();
        params.put("Message[subject]", subject.getText().toString());
        params.put("Message[content]", content.getText().toString());
        params.put("Message[messageType]", messageBundle.getString("messageType", "Replay"));
        params.put("Message[schoolId]", messageBundle.getString("schoolId", ""));
        params.put("Message[threadId]", messageBundle.getString("threadId", ""));
        params.put("Message[addedById]", messageBundle.getString("addedById", ""));
        // The adapter sends exactly one of these: the other participant, or the root message the
        // server resolves the recipients from.
        if (messageBundle.getString("recipientIdList") != null) {
            params.put("Message[recipientIdList]", messageBundle.getString("recipientIdList"));
        } else {
            params.put("Message[rootMessageId]", messageBundle.getString("rootMessageId", ""));
        }
        // As for a new message, a guardian writes on behalf of the selected student.
        final SharedPreferences preferences = getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
        if (preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "").equals("Guardian")) {
            params.put("Message[studentId]", String.valueOf(preferences.getInt("selected_student_id_1", 0)));
        }

        ParentEyeDataInterface replyInterface = new ParentEyeDataInterface() {
            @Override
            public void onResponse(String response) {
                parentEyeProgressDialog.DialogHide();
                Toast.makeText(context, "Message sent", Toast.LENGTH_SHORT).show();
                // As after a new message, the user lands on the message tab, whose list is loaded
                // afresh and shows the reply as the conversation's newest message; the thread
                // screen below is closed with this one.
                Intent messageTab = new Intent(context, homeOf(preferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "")));
                messageTab.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
                messageTab.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(messageTab);
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The typed reply stays, so the user can send again.
                parentEyeProgressDialog.DialogHide();
                send.setEnabled(true);
                Toast.makeText(context, "Error while sending the message", Toast.LENGTH_SHORT).show();
                new CommonService().isNetworkAvailable(getApplicationContext());
            }
        };
        new ParentEyeDataProvider(replyInterface).doPostRequest(getApplicationContext(), "https://app.school-portal.example/index.php/parentEyeApi/message", params);
    }

    /**
     * Leaves at once when nothing was typed; otherwise asks first, as the other composers do.
     */
    private void discardReply() {
        if (content.getText().toString().length() == 0) {
            finish();
            return;
        }
        confirmDiscard("Discard this reply?");
    }

    @Override
    public void onBackPressed() {
        discardReply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            discardReply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
