/*
 * Shows the error screen that ReTrySendingService opens when a message or diary could not be sent.
 * It shows the failed item's subject in bold and a line with the stored support number. A button
 * opens the phone dialer with that number, so the user can reach support without typing it.
 */
package com.pelroria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelroria.entity.Diary;
import com.pelroria.entity.Message;
import com.pelroria.util.ParentEyeConstant;

import java.util.ArrayList;
import java.util.Map;

public class RetryDialogActivity extends AppCompatActivity{
    TextView infoText;
    TextView callSupportText;
    View callBtn;
    Message message;
    Diary diary;
    boolean isMessage;
    ArrayList<Map> paramsArray;

    /**
     * The intent is expected to carry a serialized message or diary extra, which sets the title
     * and decides whose subject is shown.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("message")){
            setTitle("Message Send Error");
            isMessage =true;
        } else if(getIntent().hasExtra("diary")) {
            setTitle("Diary Send Error");
            isMessage =false;
        }
        setContentView(R.layout.activity_retry_dialog);
        // Hides any soft keyboard left open by the screen underneath before the error text is
        // shown.
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);

        infoText = (TextView)findViewById(R.id.dialog_info);
        callSupportText = (TextView)findViewById(R.id.dialog_ok);
        callBtn=findViewById(R.id.call_support);
        String fullText;
        String infoHeaderVal="";
        if(isMessage) {
            message= (Message) getIntent().getSerializableExtra("message");
            infoHeaderVal="Your message could not be sent.\n" +
                    "Subject: ";
            fullText=infoHeaderVal+message.getSubject();
        } else {
            diary= (Diary) getIntent().getSerializableExtra("diary");
            infoHeaderVal="Your diary could not be sent.\n" +
                    "Subject:  ";
            fullText=infoHeaderVal+diary.getSubject();
        }

        final SharedPreferences userPreference = getSharedPreferences("user_preference_1",  MODE_PRIVATE);
        if(paramsArray==null||paramsArray.size()==0){
            stopService(new Intent(this,ReTrySendingService.class));
        }

        callBtn.setVisibility(View.VISIBLE);

        // An empty stored number still goes into the support text and the dial intent, giving a
        // bare tel: URI.
        final String num = userPreference.getString(ParentEyeConstant.SUPPORT_NUMBER, "");
        String supportText=getResources().getString(R.string.contact_supprt_text);
        // Subject part of the info text is shown in bold
        Spannable WordToSpan = new SpannableString(fullText);
        // The bold span starts right after the header and runs to the end of the subject. The
        // header is 38 characters for a message and 37 for a diary, which has one extra space
        // after the colon.
        WordToSpan.setSpan(new StyleSpan(Typeface.BOLD), infoHeaderVal.length(), fullText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        infoText.setText(WordToSpan, TextView.BufferType.SPANNABLE);
        callSupportText.setText("Please try again later or "+supportText+"( "+num+" )");

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+num));
                startActivity(intent);
            }
        });
    }
}
