package com.belrerix.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.like.video.status.funny.video.R;

import app.CustomApp;

/**
 * Settings: Logout clears the signed-in user and returns to a fresh Sure on Home, with the
 * default profile icon and no trace of the signed-out user's profile.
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
                startActivity(new Intent(SettingActivity.this, Sure.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }
}
