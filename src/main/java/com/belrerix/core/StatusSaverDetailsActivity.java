/*
 * Shows a swipeable, full-screen pager over a static list of statuses that callers fill through
 * replaceStatuses before starting the activity. onCreate reads the "position" and "from" intent
 * extras and finishes at once if the list is empty or "from" is absent. Otherwise it installs the
 * page transformer, attaches a banner ad and builds the pager, whose adapter reads the same static
 * list for its count and pages. Each page change, pause or destroy stops JZVideoPlayer playback,
 * so only the visible page's fragment is refreshed and any video from an earlier page does not
 * keep playing.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.profile.BaseFragment;
import app.statussaver.ui.StatusDetailFragment;

import cn.jzvd.JZVideoPlayer;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;
import java.util.ListIterator;

import statussaver.ModelWhatsAppStatus;

import utils.AppUtils;
import util.transformer.DetailsPageTransformer;

public class StatusSaverDetailsActivity extends BaseAct
{
    /** Pairs a page transformer class with its simple name. */
    public static final class PageTransformerHolder
    {
        public final String name;
        public final Class<? extends ViewPager.PageTransformer> pageTransformerClass;
        
        /**
         * The display name is taken from the class itself, so DetailsPageTransformer.class gives
         * the name "DetailsPageTransformer".
         */
        public PageTransformerHolder(final Class<? extends ViewPager.PageTransformer> pageTransformerClass) {
            this.pageTransformerClass = pageTransformerClass;
            this.name = pageTransformerClass.getSimpleName();
        }
        
        @Override
        public String toString() {
            return this.name;
        }
    }
    
    /**
     * Static and shared by every instance, so it keeps its contents between launches; the adapter
     * reads it on each getCount and getItem call, so it must be filled before onCreate runs.
     */
    public static ArrayList<ModelWhatsAppStatus> statuses = new ArrayList<ModelWhatsAppStatus>();
    public FrameLayout adContainer;
    public AdView adView;
    public ViewPager pager;
    public StatusPagerAdapter pagerAdapter;
    /**
     * Set from the "from" extra; -1 means the extra was missing and makes onCreate finish. Every
     * page fragment receives this value.
     */
    public int source;
    /**
     * Page shown first, taken from the "position" extra, or 0 when that extra is absent.
     */
    public int startPosition;
    
    /**
     * Needs adContainer to be assigned first, which onCreate does before calling this.
     */
    public final void setupAd() {
        this.adView = new AdView(this);
        this.adView.setAdUnitId(this.getString(R.string.google_banner));
        this.adView.setAdSize(AdSize.BANNER);
        this.adView.loadAd(AppUtils.getAdRequest());
        // Clearing the container first leaves exactly one banner in it, and adding it to a
        // FrameLayout is what makes the layout-params cast on the next line valid.
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.adView);
        ((FrameLayout.LayoutParams)this.adView.getLayoutParams()).gravity = Gravity.CENTER;
    }
    
    public final void setupPager() {
        this.pagerAdapter = new StatusPagerAdapter();
        this.pager.setAdapter(this.pagerAdapter);
        // The start page is selected before the page-change listener is attached, so
        // onPageSelected never fires for it; the posted runnable refreshes that first page
        // instead.
        this.pager.setCurrentItem(this.startPosition);
        this.pager.post(new Runnable() {
            @Override
            public void run() {
                // Posting delays the lookup until the pager has laid out, so instantiateItem
                // returns the fragment the adapter has already created for the current item.
                final BaseFragment baseFragment = (BaseFragment)StatusSaverDetailsActivity.this.pagerAdapter.instantiateItem(StatusSaverDetailsActivity.this.pager, StatusSaverDetailsActivity.this.pager.getCurrentItem());
                if (baseFragment != null) {
                    baseFragment.refresh();
                }
            }
        });
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
            
            @Override
            public void onPageSelected(final int position) {
                // Stops any video on the page being left before the new page is refreshed.
                JZVideoPlayer.releaseAllVideos();
                // Refreshes the fragment at that position when this callback runs; a null lookup is
                // skipped.
                final BaseFragment baseFragment = (BaseFragment)StatusSaverDetailsActivity.this.pagerAdapter.instantiateItem(StatusSaverDetailsActivity.this.pager, position);
                if (baseFragment != null) {
                    baseFragment.refresh();
                }
            }
        });
    }
    
    /**
     * Clears the shared list first, so earlier contents never survive, then copies newStatuses and
     * drops every entry that is neither an image (type 1) nor a video (type 102). If newStatuses is
     * empty or has no such entries, the list ends up empty and onCreate will finish.
     */
    public static void replaceStatuses(final ArrayList<ModelWhatsAppStatus> newStatuses) {
        StatusSaverDetailsActivity.statuses.clear();
        StatusSaverDetailsActivity.statuses.addAll(newStatuses);
        // Keep only the statuses whose type is 1 (image) or 102 (video)
        final ListIterator<ModelWhatsAppStatus> listIterator = StatusSaverDetailsActivity.statuses.listIterator();
        while (listIterator.hasNext()) {
            final int type = listIterator.next().type;
            if (type != 1 && type != 102) {
                listIterator.remove();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // While JZVideoPlayer.backPress() returns true, the back press is consumed and the activity
        // stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_status_saver_details);
        this.startPosition = this.getIntent().getIntExtra("position", 0);
        this.source = this.getIntent().getIntExtra("from", -1);
        if (!StatusSaverDetailsActivity.statuses.isEmpty()) {
            if (this.source != -1) {
                this.pager = this.findView(R.id.pagerStatusSaverDetails);
                this.adContainer = this.findViewById(R.id.layoutAdContainer);
                try {
                    // The transformer is created by reflection, so it needs an accessible
                    // no-argument constructor; if creation fails the trace is printed and the
                    // pager keeps its default page change.
                    this.pager.setPageTransformer(true, new PageTransformerHolder(DetailsPageTransformer.class).pageTransformerClass.newInstance());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The ad is set up before the pager so the banner is in place when the first page
                // is refreshed.
                this.setupAd();
                this.setupPager();
            }
            else {
                this.finish();
            }
        }
        else {
            this.finish();
        }
    }
    
    @Override
    public void onDestroy() {
        // adView is still null when onCreate finished early, so the check avoids calling destroy
        // on null.
        if (this.adView != null)
            this.adView.destroy();
        super.onDestroy();
        // Saved playback positions are cleared when the screen closes.
        JZVideoPlayer.clearSavedProgress(this, null);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops all playback, so no video keeps running while the activity is not in
        // front.
        JZVideoPlayer.releaseAllVideos();
    }
    
    public class StatusPagerAdapter extends FragmentPagerAdapter
    {
        public StatusPagerAdapter() {
            super(StatusSaverDetailsActivity.this.getSupportFragmentManager());
        }
        
        @Override
        public int getCount() {
            // With an empty list the count is 0, but onCreate finishes before any adapter is built
            // in that case.
            return StatusSaverDetailsActivity.statuses.size();
        }
        
        @Override
        public Fragment getItem(final int position) {
            // Each page gets the status at position plus this activity's source value.
            return StatusDetailFragment.newInstance(StatusSaverDetailsActivity.statuses.get(position), StatusSaverDetailsActivity.this.source);
        }
    }
}
