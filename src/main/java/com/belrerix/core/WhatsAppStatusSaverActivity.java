package com.belrerix.core;

import android.os.Bundle;

import com.like.video.status.funny.video.R;

import app.statussaver.ui.StatusSaverTabsFragment;

/**
 * Shows the status saver's two tabs (StatusSaverTabsFragment).
 */
public class WhatsAppStatusSaverActivity extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_status_saver);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerStatusSaver, new StatusSaverTabsFragment())
                    .commit();
        }
    }
}
