package com.belrerix.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.profile.VideoListFragment;

import com.like.video.status.funny.video.R;

/**
 * Lists the videos of one tag, search text or category. The intent's extra_tag is the label shown
 * as the title; extra_tag_to_search, when given, is the term searched for.
 */
public class VideoListByTagsAndCat extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_by_tags_and_cat);
        String label = getIntent().getStringExtra("extra_tag");
        String search = getIntent().getStringExtra("extra_tag_to_search");
        if (TextUtils.isEmpty(search)) {
            search = label;
        }
        ((TextView) findView(R.id.txtTitleTagsAndCat)).setText(label);
        findView(R.id.btnBackTagsAndCat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("from_tab", getIntent().getIntExtra("from_tab", 8));
        args.putString("extra_tag", search);
        args.putInt("extra_cat_id", getIntent().getIntExtra("extra_cat_id", 0));
        args.putBoolean("load_before_visibility_hind", true);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerTagsAndCat, fragment)
                .commit();
    }
}
