/*
 * Receives incoming SMS broadcasts and decodes each message part in turn. For a part whose sender
 * address has the expected tag at characters 3 to 8, it takes the seventh space-separated word of
 * the body as the access code. That code is passed to the running ForgotPasswordActivity instance.
 */
package com.pelroria.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.LinearLayout;

public class IncomingOtp extends BroadcastReceiver {

    EditText otpField;

    @Override
    public void onReceive(Context context, Intent intent) {
        readSms(context, intent);
    }

    @SuppressWarnings("deprecation")
    public void readSms(Context context, Intent intent) {
        LinearLayout parentLL = new LinearLayout(context);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );


        Bundle bundle = intent.getExtras();
        SmsMessage[] messages;
        if (bundle != null) {
            try {
                // Each entry of the pdus extra is one raw message part, decoded separately below.
                Object[] pdu = (Object[]) bundle.get("pdus");
                messages = new SmsMessage[pdu.length];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = android.telephony.SmsMessage
                            .createFromPdu((byte[]) pdu[i]);

                    //----****fetching sender address and from that check whether the sms is an expected one--**
                    String senderAddress= messages[i].getDisplayOriginatingAddress();
                    // Addresses shorter than 9 characters give an empty tag and are ignored;
                    // longer ones keep only indexes 3 through 8.
                    String sender = senderAddress.length() >= 9 ? senderAddress.substring(3, 9) : "";
                    String messageBody= messages[i].getDisplayMessageBody();
                    try {
                        if(sender.equals("PNTEYE")){
                            String[] splittedArray = messageBody.split(" ");
                            // A body with fewer than seven words throws here; the inner catch logs
                            // it and the loop moves on to the next part.
                            String accessCode = splittedArray[6];
                            ForgotPasswordActivity.getInstace().updateTheTextView(accessCode);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
