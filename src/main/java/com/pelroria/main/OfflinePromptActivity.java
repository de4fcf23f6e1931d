/*
 * Offline prompt screen: its single button opens the system wireless settings and immediately
 * finishes this activity, so returning from settings skips the prompt and goes back to whatever
 * screen launched it.
 */
package com.pelroria.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class OfflinePromptActivity extends AppCompatActivity {

    Button dialogOkButton;
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_prompt);

        dialogOkButton = findViewById(R.id.dialog_info_button);

        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
                finish();
            }
        });
    }
}
