package com.belrerix.core;

import android.os.Bundle;

import com.like.video.status.funny.video.R;

import app.profile.ProfileFragment;

/**
 * Another user's profile: a ProfileFragment for the intent's "user_model". Back closes it.
 */
public class AllUserProfileActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_user_profile);
        if (savedInstanceState == null) {
            ProfileFragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putSerializable("user_model", getIntent().getSerializableExtra("user_model"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerUserProfile, fragment)
                    .commit();
        }
    }
}
