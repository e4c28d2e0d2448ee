/*
 * Home screen with two ViewPager pages of VideoListFragment, a pair of tab labels and icons that
 * color the selected page, a button for the status saver, and a bottom-sheet language picker.
 * onCreateView binds the views, reads whether the popular tab is shown, and calls
 * setupViewPager(), which builds HomePagerAdapter and keeps the tab colors in step with page
 * changes. The language picker reads languages saved in preferences, parses them once into the
 * languages field, and stores a new selection in AppUtils.selectedLanguageId and LanguagePrefs.
 */
package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.CustomApp;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belrerix.core.WhatsAppStatusSaverActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;

import adapters.LanguageAdapter;
import adapters.RecyclerItemClicks;

import utils.AppUtils;
import utils.JsonParser;
import utils.LanguagePrefs;

import org.json.JSONArray;
import org.json.JSONException;

import pojo.ModelLanguageAndCategory;

public class HomeFragment extends BaseFragment {

    private TextView randomTabView, popularTabView;
    private ImageView randomTabIcon, popularTabIcon;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private ArrayList<ModelLanguageAndCategory> languages = new ArrayList<>();
    private LanguageAdapter languageAdapter;
    /**
     * Read in onCreateView before setupViewPager(), because HomePagerAdapter.getItem uses it to
     * pick the first page's from_tab value.
     */
    private boolean popularTabShown = false;

    /**
     * Must run after the tab views are bound, because updateTabColors() sets their colors straight
     * away.
     */
    private void setupViewPager() {
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Called directly because the page-change listener is added only afterwards, so the first
        // page would otherwise keep the default colors.
        updateTabColors();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Two pages, since getCount() returns 2. FragmentPagerAdapter calls getItem only when it has
     * no fragment yet for a position.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 gets from_tab 10 when the popular tab is shown and 1 otherwise, plus
            // load_before_visibility_hind set to true. Page 1 gets from_tab 2 without that flag.
            if (position == 0) {
                Fragment videoListFragment = new VideoListFragment();
                Bundle b = new Bundle();
                if (popularTabShown) b.putInt("from_tab", 10);
                else b.putInt("from_tab", 1);
                b.putBoolean("load_before_visibility_hind", true);
                videoListFragment.setArguments(b);
                return videoListFragment;
            } else if (position == 1) {
                Fragment videoListFragment = new VideoListFragment();
                Bundle b = new Bundle();
                b.putInt("from_tab", 2);
                videoListFragment.setArguments(b);
                return videoListFragment;
            } else {
                return new BaseFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private void updateTabColors() {
        // Page 0 highlights the random tab and dims the popular one, and any other page does the
        // reverse.
        if (viewPager.getCurrentItem() == 0) {
            randomTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_home_selected));
            randomTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_home_selected));
            popularTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_home_de_selected));
            popularTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_home_de_selected));
        } else {
            randomTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_home_de_selected));
            randomTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_home_de_selected));
            popularTabView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_home_selected));
            popularTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_home_selected));
        }
    }

    /**
     * Three checks in order: no stored JSON starts a fetch and returns, so the user must tap
     * again; the JSON is parsed only while the cache is empty; and an empty cache after parsing
     * ends with a toast.
     */
    private void showLanguageDialog() {
        if (TextUtils.isEmpty(CustomApp.getInstance().getPrefs().getLanguagesJson())) {
            AppUtils.toast(getContext(), "Wait while fetching language");
            CustomApp.getInstance().fetchLanguages();
            return;
        }

        // The parse runs only while the list is empty, so later opens reuse it and do not append
        // duplicates.
        if (languages.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(CustomApp.getInstance().getPrefs().getLanguagesJson());
                JsonParser.parseLanguages(jsonArray, languages, true);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        if (languages.isEmpty()) {
            AppUtils.toast(getContext(), "Language is not loaded");
            return;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_language, null);
        dialog.setContentView(customView);
        RecyclerView recyclerViewLanguage = customView.findViewById(R.id.recyclerViewLanguage);
        recyclerViewLanguage.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // A new adapter is built on each open over the same cached list, marked with the currently
        // selected id.
        languageAdapter = new LanguageAdapter(getContext(), languages);
        recyclerViewLanguage.setAdapter(languageAdapter);
        languageAdapter.setSelectedId(AppUtils.selectedLanguageId);
        languageAdapter.setOnItemClickListener(new RecyclerItemClicks.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The dialog closes on any tap, even when the same language is picked again.
                dialog.dismiss();

                ModelLanguageAndCategory model = languages.get(position);
                // Saves only on a change. With selectedLanguageId 3, tapping the entry with id 3
                // writes nothing.
                if (AppUtils.selectedLanguageId != model.id) {
                    AppUtils.selectedLanguageId = model.id;
                    LanguagePrefs.saveLanguage(AppUtils.selectedLanguageId);
                }
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_home, container, false);

        viewPager = view.findViewById(R.id.pagerHomeTab);
        randomTabView = view.findViewById(R.id.txtTabRandomHome);
        popularTabView = view.findViewById(R.id.txtTabPopularHome);
        randomTabIcon = view.findViewById(R.id.imgTabRandomHome);
        popularTabIcon = view.findViewById(R.id.imgTabPopularHome);
        // Must be set before setupViewPager() below, which creates the adapter that reads it.
        popularTabShown = AppUtils.isPopularTabShown();

        randomTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        popularTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.imgWhatsAppStatusSaverHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status saver opens only when checkPermission returns true for request code
                // 1008. Otherwise this tap does nothing more.
                if (AppUtils.checkPermission(getContext(), 1008)) {
                    Intent intent = new Intent(getContext(), WhatsAppStatusSaverActivity.class);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.imgChangeLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        setupViewPager();
        return view;
    }
}
