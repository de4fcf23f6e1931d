/*
 * Stand-in for the payment screen of the bank's payment SDK that takes the admission fee (UtilityFeeActivity),
 * which no registry serves here. It is not the gateway: it takes no money and always answers unpaid.
 */
package com.gateway.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the order's name and amount (extras "displayName", "txncurr", "amt"). Its Pay button answers as the
 * gateway answers its caller, in the extras "responseKeyArray" and "responseValueArray": "f_code" is always
 * "F_05" (not paid), with the order's "txnid".
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        TextView amount = new TextView(this);
        amount.setText(order.getStringExtra("displayName") + ": " + order.getStringExtra("txncurr") + " " + order.getStringExtra("amt"));
        Button pay = new Button(this);
        pay.setText("Pay");
        pay.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent()
                    .putExtra("responseKeyArray", new String[]{"f_code", "txnid"})
                    .putExtra("responseValueArray", new String[]{"F_05", order.getStringExtra("txnid")}));
            finish();
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(amount);
        page.addView(pay);
        setContentView(page);
    }
}
