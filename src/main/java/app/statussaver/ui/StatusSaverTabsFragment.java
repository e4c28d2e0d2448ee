/*
 * Hosts two status grids in a ViewPager paired with a bottom tab bar, and paces a full-screen
 * interstitial ad on grid clicks. setupTabs keeps the pager and the bar in step: a tab selection
 * moves the pager, and a page selection updates selectedTabId, selects the matching tab and
 * refreshes that page's fragment. Grid fragments report clicks through onStatusClicked, which
 * shows the ad on the 2nd, 5th and 8th click, and a closed ad triggers loading a fresh one.
 */
package app.statussaver.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.like.video.status.funny.video.R;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import app.profile.BaseFragment;

import utils.AppLog;
import utils.AppUtils;

public class StatusSaverTabsFragment extends BaseFragment {
    public BottomBar bottomBar;
    public ViewPager viewPager;
    /**
     * Resource id of the tab whose page is showing. onPageSelected sets it before calling
     * selectTabAtPosition, so a tab callback for that same tab returns early.
     */
    public int selectedTabId = 0;
    public StatusPagerAdapter pagerAdapter = null;
    public InterstitialAd interstitialAd;
    /**
     * Counts clicks reported by the grids. Ads appear only at counts 2, 5 and 8, so the 9th and
     * later clicks show none unless the count is reset.
     */
    public int clickCount = 0;

    public StatusSaverTabsFragment() {
    }

    public void onStatusClicked() {
        clickCount++;
        AppLog.log("myAds", "ADS_COUNTER_DOWNLOAD : " + clickCount);
        if (clickCount == 2 || clickCount == 5 || clickCount == 8) {
            showInterstitialAd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_status_saver, container, false);
        bottomBar = root.findViewById(R.id.bottomBarStatusDownloader);
        viewPager = root.findViewById(R.id.pagerStatusDownloader);
        setupTabs();
        loadInterstitialAd();
        return root;
    }

    public final void setupTabs() {
        pagerAdapter = new StatusPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The default tab and selectedTabId both start on the first page, matching the pager's
        // initial item 0.
        bottomBar.setDefaultTab(R.id.tab_whatsapp_status);
        selectedTabId = R.id.tab_whatsapp_status;
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (selectedTabId == tabId) {
                    return;
                }
                // Only the two known tab ids move the pager; the new selectedTabId is recorded
                // afterwards by onPageSelected, not here.
                if (tabId == R.id.tab_whatsapp_status) {
                    viewPager.setCurrentItem(0);
                } else if (tabId == R.id.tab_status_saved) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectedTabId = R.id.tab_whatsapp_status;
                    bottomBar.selectTabAtPosition(0, true);
                } else if (position == 1) {
                    selectedTabId = R.id.tab_status_saved;
                    bottomBar.selectTabAtPosition(1, true);
                }
                // Each time this runs, the page fragment at that position is asked to refresh.
                BaseFragment baseFragment = (BaseFragment) pagerAdapter.instantiateItem(viewPager, position);
                if (baseFragment != null)
                    baseFragment.refresh();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void loadInterstitialAd() {
        // Each call builds a new ad object and starts loading it. getString needs the fragment to
        // be attached, so this runs from onCreateView and from the close callback.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getString(R.string.google_full_screen));
        interstitialAd.loadAd(AppUtils.getAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Each time onAdClosed fires, a new InterstitialAd is built and loaded, replacing
                // this one.
                loadInterstitialAd();
            }
        });
    }

    public final void showInterstitialAd() {
        // With no ad object yet, this only starts loading one and shows nothing for this click.
        if (interstitialAd == null) {
            loadInterstitialAd();
        } else {
            interstitialAd.show();
        }
    }

    /**
     * Uses the child fragment manager, so the page fragments belong to this fragment rather than
     * to the activity.
     */
    public class StatusPagerAdapter extends FragmentPagerAdapter {

        public StatusPagerAdapter() {
            super(StatusSaverTabsFragment.this.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the grid for source 1012 and page 1 the grid for source 1013. Any other
            // position gets a plain BaseFragment, which a count of 2 never asks for.
            if (position == 0) {
                return StatusGridFragment.newInstance(1012);
            } else if (position == 1) {
                return StatusGridFragment.newInstance(1013);
            }

            return new BaseFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
