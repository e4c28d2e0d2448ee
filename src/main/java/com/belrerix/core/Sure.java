/*
 * Hosts the app's bottom-tab navigation and shows one of four fragments at a time in
 * R.id.container, each identified by a tag string. A tab click goes through tabClickListener,
 * which skips the tab already shown, requires login for the follow, profile and upload tabs, calls
 * showFragment to swap fragments and animateTab to pulse the icon, with updateTabColors
 * recolouring it. currentTag is the shared state that records which fragment is visible. Two
 * interstitial ads are loaded in onCreate and each reloads itself after being closed, first
 * notifying the optional AdClosedListener. shouldShowAd lets callers space out ad displays with a
 * call counter, and back presses need a second tap within two seconds to exit.
 */
package com.belrerix.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.CustomApp;
import app.profile.ExploreFragment;
import app.profile.FollowFragment;
import app.profile.HomeFragment;
import app.profile.ProfileFragment;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.like.video.status.funny.video.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import utils.AppLog;
import utils.AppUtils;

public class Sure extends BaseAct {
    /**
     * These four tags serve as fragment tags, back-stack names and the values stored in
     * currentTag.
     */
    public static String homeTag = "home_f";
    public static String exploreTag = "explore_f";
    public static String profileTag = "profile_f";
    public static String followTag = "follow_f";
    public View homeTab;
    public View popularTab;
    public View profileTab;
    public View uploadTab;
    public View followTab;
    public ImageView homeIcon;
    public ImageView popularIcon;
    public RoundedImageView profileIcon;
    public ImageView followIcon;
    public TextView homeLabel;
    public TextView searchLabel;
    public TextView followLabel;
    public TextView profileLabel;

    public HomeFragment homeFragment;
    public ExploreFragment popularFragment;
    public ProfileFragment profileFragment;
    public FollowFragment followFragment;
    /**
     * Set by showFragment before its transaction commits; the click handler compares it with each
     * tab's tag to ignore a click on the tab already shown.
     */
    public String currentTag;

    /**
     * True for two seconds after the first back press; a second press during that window finishes
     * the activity.
     */
    public boolean exitPending = false;
    public Toast exitToast;

    public InterstitialAd primaryAd;
    public InterstitialAd secondaryAd;
    public AdClosedListener adListener;
    /**
     * Instance counter used only by shouldShowAd; it starts at 0 for each new activity.
     */
    public int adCounter = 0;

    /**
     * Callers register this through setAdListener to learn when either interstitial has been
     * closed.
     */
    public interface AdClosedListener {
        void onAdDismissed();
    }


    public View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            AppUtils.onTabClick(Sure.this);
            if (v.getId() == homeTab.getId()) {
                if (homeTag.equals(currentTag)) {
                    return;
                }
                showFragment(homeFragment, homeTag);

                animateTab(homeIcon, homeLabel, true);

            } else if (v.getId() == popularTab.getId()) {
                if (exploreTag.equals(currentTag)) {
                    return;
                }
                showFragment(popularFragment, exploreTag);

                animateTab(popularIcon, searchLabel, true);

            } else if (v.getId() == followTab.getId()) {
                if (followTag.equals(currentTag)) {
                    return;
                }
                // Without a login only the icon pulses and the shown fragment stays the same;
                // checkLogin decides whether the user is logged in.
                if (!AppUtils.checkLogin(Sure.this)) {
                    animateTab(followIcon, followLabel, false);
                } else {
                    showFragment(followFragment, followTag);

                    animateTab(followIcon, followLabel, true);
                }
            } else if (v.getId() == profileTab.getId()) {
                if (profileTag.equals(currentTag)) {
                    return;
                }
                if (!AppUtils.checkLogin(Sure.this)) {
                    animateTab(profileIcon, profileLabel, false);
                } else {
                    // The "from_bottom_tab" flag is set on the profile fragment's arguments each
                    // time it is selected from this tab.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_bottom_tab", true);
                    profileFragment.setArguments(bundle);
                    showFragment(profileFragment, profileTag);
                    animateTab(profileIcon, profileLabel, true);
                }
            } else if (v.getId() == uploadTab.getId()) {
                // The upload tab opens a separate activity sliding up from the bottom, and leaves
                // currentTag and the tab highlight unchanged.
                if (AppUtils.checkLogin(Sure.this)) {
                    Sure.this.startActivity(new Intent(Sure.this, UploadVideoActivity.class));
                    overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                }
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Pressing back at 0 s and again at 1.5 s exits; a second press at 2.5 s finds the flag
        // already reset by the delayed runnable and only shows the toast again.
        // super.onBackPressed is never called, so back presses do not pop the fragment back stack.
        if (exitPending) {
            if (exitToast != null) {
                exitToast.cancel();
            }
            Sure.this.finish();
            return;
        }
        exitPending = true;
        exitToast = Toast.makeText(Sure.this, "Tap again to exit", Toast.LENGTH_SHORT);
        exitToast.setGravity(Gravity.CENTER, 0, 0);
        exitToast.show();

        // Clears the flag after 2000 ms so a later single press does not exit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sure.this.exitPending = false;
            }
        }, 2000);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_main);
        homeTab = findView(R.id.layoutTabHome);
        popularTab = findView(R.id.layoutTabPopular);
        profileTab = findView(R.id.layoutTabProfile);
        followTab = findView(R.id.layoutTabFollow);
        uploadTab = findView(R.id.layoutTabUpload);
        homeIcon = findView(R.id.imgTabHome);
        popularIcon = findView(R.id.imgTabPopular);
        profileIcon = findView(R.id.imgTabProfile);
        followIcon = findView(R.id.imgTabFollow);
        homeLabel = findView(R.id.txtTabHome);
        searchLabel = findView(R.id.txtTabSearch);
        profileLabel = findView(R.id.txtTabProfile);
        followLabel = findView(R.id.txtTabFollow);

        homeTab.setOnClickListener(tabClickListener);
        popularTab.setOnClickListener(tabClickListener);
        profileTab.setOnClickListener(tabClickListener);
        followTab.setOnClickListener(tabClickListener);
        uploadTab.setOnClickListener(tabClickListener);

        AppUtils.initialize(Sure.this);
        AppUtils.initializeServices(Sure.this);

        // All four fragments are created here, but only the home fragment is added now;
        // showFragment adds each of the others the first time its tab is chosen.
        homeFragment = new HomeFragment();
        Bundle args = new Bundle();
        homeFragment.setArguments(args);
        popularFragment = new ExploreFragment();
        profileFragment = new ProfileFragment();
        followFragment = new FollowFragment();
        showFragment(homeFragment, homeTag);
        // The first highlight is applied directly, without the pulse animation.
        updateTabColors(homeIcon, homeLabel);
        loadPrimaryAd();
        loadSecondaryAd();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared counter in AppUtils when this activity is destroyed.
        AppUtils.counter = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // When logged in with a known user, the avatar is loaded into the profile icon, and on
            // success it gets 2 dp of padding and a 1 dp border. When logged in but no user is
            // available, the icon is left as it is. When logged out, padding and border are
            // removed and the default icon is restored.
            if (CustomApp.getInstance().getPrefs().isLoggedIn()) {
                if (AppUtils.getUser() == null) {
                    return;
                }
                Picasso.with(Sure.this)
                        .load(AppUtils.getUser().imageUrl).fit()
                        .placeholder(R.drawable.ic_tab_profile)
                        .into(profileIcon, new Callback() {
                            @Override
                            public void onSuccess() {
                                int dpPadding = AppUtils.dpToPx(2, Sure.this);
                                profileIcon.setPadding(dpPadding,
                                        dpPadding, dpPadding, dpPadding);
                                profileIcon.setBorderWidth((float) AppUtils.dpToPx(1, Sure.this));
                            }

                            @Override
                            public void onError() {
                            }
                        });
                return;
            }
            profileIcon.setPadding(0, 0, 0, 0);
            profileIcon.setBorderWidth(0.0f);
            profileIcon.setImageResource(R.drawable.ic_tab_profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the icon to 60% over 80 ms, recolours the tabs only if select is true, then scales
     * back to 100% over 60 ms, for about 140 ms in total. With select false the icon only pulses
     * and the highlight stays where it was.
     */
    public final void animateTab(final ImageView view, final TextView textView, final boolean select) {
        view.animate().setDuration(80).scaleX(0.6f).scaleY(0.6f).setListener(new AnimatorListenerAdapter() {


            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (select) {
                    updateTabColors(view, textView);
                }
               view.animate().setDuration(60).scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // Runs when the 60 ms scale-up ends and clears any view animation left on
                        // the icon.
                        view.clearAnimation();
                    }
                }).start();
            }
        }).start();
    }


    /**
     * A tag not yet in the fragment manager hides every current fragment, then adds the new one
     * and puts it on the back stack. A tag already present shows that fragment and hides all
     * others. Choosing Home, then Explore, then Home adds Explore while hiding Home, then shows
     * Home and hides Explore without adding anything.
     */
    public void showFragment(Fragment fragment, String tag) {
        currentTag = tag;

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(tag) == null) {
            // add new
            for (Fragment f : fm.getFragments())
                ft.hide(f);
            ft.add(R.id.container, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();
        } else {
            // show the fragment with this tag, hide all others
            List<Fragment> fragments = fm.getFragments();
            // Every listed fragment must return a non-null value from getTag(), or the equals call
            // throws.
            for (Fragment f : fragments) {
                if (f.getTag().equals(tag)) {
                    ft.show(f);
                } else {
                    ft.hide(f);
                }
            }
            ft.commit();
        }
    }

    // Counts calls and reports whether this call hits one of the ad thresholds
    public boolean shouldShowAd() {
        // The counter is incremented before the check, so the 4th call returns true and the 5th
        // returns false; after the 60th call every later call returns false.
        adCounter++;
        AppLog.log("myAds Sure", "ADS_COUNTER_DOWNLOAD : " + adCounter);
        return adCounter == 4 || adCounter == 8 || adCounter == 12
                || adCounter == 16 || adCounter == 22 ||adCounter == 28
                || adCounter == 34 || adCounter == 40 || adCounter == 46
                || adCounter == 50 || adCounter == 55 || adCounter == 60;
    }

    /**
     * Each call replaces primaryAd with a new instance and request. When the listener's onAdClosed
     * callback runs, adListener, if set, is notified first and then a fresh ad is loaded.
     */
    public final void loadPrimaryAd() {
        // A new InterstitialAd replaces the old one on each call, and the close listener calls
        // this method again, so a fresh ad is requested after every close.
        primaryAd = new InterstitialAd(this);
        primaryAd.setAdUnitId(getString(R.string.google_full_screen));
        primaryAd.loadAd(AppUtils.getAdRequest());
        primaryAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (adListener != null) {
                    adListener.onAdDismissed();
                }
                loadPrimaryAd();
            }
        });
    }

    /**
     * Works like loadPrimaryAd on the second instance, except that the listener is attached before
     * the load starts.
     */
    public final void loadSecondaryAd() {
        secondaryAd = new InterstitialAd(this);
        secondaryAd.setAdUnitId(getString(R.string.google_full_screen));
        secondaryAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (adListener != null) {
                    adListener.onAdDismissed();
                }
                loadSecondaryAd();
            }
        });

        secondaryAd.loadAd(AppUtils.getAdRequest());
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null stops the
     * notifications.
     */
    public void setAdListener(AdClosedListener listener) {
        adListener = listener;
    }

    /**
     * Resets all four tabs to the normal colour and then highlights one. When the user is logged
     * in and the profile tab is chosen, only its border and label get the selected colour, so the
     * avatar image is not tinted. Otherwise the chosen icon gets a colour filter, and a logged-in
     * profile border goes back to the normal colour.
     */
    public final void updateTabColors(ImageView imageView, TextView textView) {
        homeIcon.clearColorFilter();
        popularIcon.clearColorFilter();
        profileIcon.clearColorFilter();
        followIcon.clearColorFilter();

        homeLabel.setTextColor(ContextCompat.getColor(Sure.this, R.color.icon_color));
        searchLabel.setTextColor(ContextCompat.getColor(Sure.this, R.color.icon_color));
        profileLabel.setTextColor(ContextCompat.getColor(Sure.this, R.color.icon_color));
        followLabel.setTextColor(ContextCompat.getColor(Sure.this, R.color.icon_color));

        if (CustomApp.getInstance().getPrefs().isLoggedIn() && imageView.getId() == profileIcon.getId()) {
            profileIcon.setBorderColor(ContextCompat.getColor(Sure.this, R.color.selected_tab_color));
            textView.setTextColor(ContextCompat.getColor(Sure.this, R.color.selected_tab_color));
        } else {
            if (CustomApp.getInstance().getPrefs().isLoggedIn()) {
                profileIcon.setBorderColor(ContextCompat.getColor(Sure.this, R.color.icon_color));
            }
            imageView.setColorFilter(ContextCompat.getColor(Sure.this, R.color.selected_tab_color));
            textView.setTextColor(ContextCompat.getColor(Sure.this, R.color.selected_tab_color));
        }
    }

    /**
     * When no instance exists, a load is started and false is returned. Otherwise show() is called
     * and true is returned.
     */
    public boolean showPrimaryAd() {
        if (primaryAd == null) {
            loadPrimaryAd();
            return false;
        }
        primaryAd.show();
        return true;
    }
}
