package com.welnorix.btslightsticksim;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This shows the privacy policy text, opened from the main screen's menu.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
