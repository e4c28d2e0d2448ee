package com.belrerix.core;

import android.os.Bundle;
import android.view.View;

import com.like.video.status.funny.video.R;

import app.CustomApp;

/**
 * Settings: Logout clears the signed-in user and closes; Sure's onResume then shows the
 * default profile icon.
 */
public class SettingActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findView(R.id.btnLogoutSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomApp.getInstance().getPrefs().setUser(null);
                finish();
            }
        });
    }
}
