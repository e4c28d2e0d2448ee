/*
 * Shows a profile screen for either the signed-in viewer or another user, decided in bindProfile
 * by comparing the passed user's id with the viewer's. onCreateView reads the arguments, binds the
 * views and calls bindProfile, which fills the header, requests follow state and counters from the
 * server, builds the video tabs and pins the app bar. ProfileTabsAdapter puts its
 * VideoListFragment pages into the shared fragments list, and the page-change listener reads that
 * list to decide whether the header may collapse. Following sends a toggle request and then
 * reloads the status, while the counters open a dialog filled by its own request.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.EditUserActivity;
import com.belrerix.core.SettingActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.like.video.status.funny.video.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import adapters.RecyclerItemClicks;
import adapter.UserListAdapter;

import utils.ApiClient;
import utils.AppLog;
import utils.AppUtils;
import utils.JsonParser;
import utils.LanguagePrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.UserModel;

/**
 * Header, tabs and follow controls for one profile; after bindProfile, a null user means the
 * viewer's own profile.
 */
public class ProfileFragment extends BaseFragment {

    public AppBarLayout appBar;
    public FrameLayout collapsingLayout;
    public TabLayout tabLayout;
    public ViewPager pager;
    public ProfileTabsAdapter pagerAdapter;
    public ImageView backButton, userImage;
    public TextView nameText, followingCountText, followersCountText, videoCountText, followButton;
    public View followersLayout, followingLayout, tabDivider;

    /**
     * user is the profile passed in the arguments, cleared by bindProfile when it is the viewer;
     * currentUser is never null once onCreateView has run.
     */
    public UserModel user, currentUser;
    /**
     * Read from the arguments; picks a settings icon or a back arrow for the top-left button.
     */
    public boolean fromBottomTab = false;
    /**
     * Only ever set to true, in bindProfile; it drives the tab count, the button's action and
     * which id the status request asks about.
     */
    public boolean isOwnProfile = false;
    /**
     * Reset to 0 by each loadFollowStatus call and set from the response's "followers" entry.
     */
    public int followersCount = 0;
    /**
     * Filled by the ProfileTabsAdapter constructor, two entries per adapter, and indexed by pager
     * position.
     */
    public ArrayList<VideoListFragment> fragments = new ArrayList<>();

    // Followers/following list dialog
    public AlertDialog followDialog;
    public RecyclerView followRecyclerView;
    public ProgressBar followProgressBar;
    public TextView noResultText;
    /**
     * Replaced with a new list each time the dialog opens; the request handler compares its
     * captured list against this field.
     */
    public ArrayList<UserModel> followList;
    public UserListAdapter followAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile, container, false);
        LanguagePrefs.register(this);

        // Without arguments, user stays null, which gives the own-profile layout, and
        // fromBottomTab stays false.
        if (getArguments() != null) {
            user = (UserModel) getArguments().getSerializable("user_model");
            fromBottomTab = getArguments().getBoolean("from_bottom_tab");
        }

        currentUser = AppUtils.getUser();
        // Another user's profile also opens when nobody is signed in; an empty model (id 0) then
        // stands for the viewer, so the checks below that read currentUser.id still work.
        if (currentUser == null)
            currentUser = new UserModel();

        // Bind view components
        pager = view.findViewById(R.id.pagerProfile);
        appBar = view.findViewById(R.id.appBarLayout);
        collapsingLayout = view.findViewById(R.id.layoutCollapsing);
        tabLayout = view.findViewById(R.id.tabLayoutProfile);
        tabDivider = view.findViewById(R.id.viewDividerTabLayoutProfile);
        backButton = view.findViewById(R.id.imgSettingPlusBack);
        userImage = view.findViewById(R.id.imgUserProfile);
        nameText = view.findViewById(R.id.txtNameUserProfile);
        followingCountText = view.findViewById(R.id.txtFollowingCount);
        followersCountText = view.findViewById(R.id.txtFollowersCount);
        videoCountText = view.findViewById(R.id.txtVideoCount);
        followButton = view.findViewById(R.id.txtBtnFollowUnFollowEditProfile);
        followersLayout = view.findViewById(R.id.layoutFollowers);
        followingLayout = view.findViewById(R.id.layoutFollowing);

        // Opened from the bottom tab there is no screen to return to, so the top-left icon opens
        // settings instead of finishing the host activity.
        if (fromBottomTab) {
            backButton.setImageResource(R.drawable.ic_settings_black_24dp);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            });
        } else {
            backButton.setImageResource(R.drawable.ic_back_arrow);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        view.findViewById(R.id.imgRateAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.rateApp(getActivity());
            }
        });
        view.findViewById(R.id.imgShareAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareApp(getActivity());
            }
        });
        // bindProfile writes straight into the views found above, so it must come after every
        // findViewById call.
        bindProfile();
        return view;
    }

    public final void bindProfile() {

        // Drops any earlier listener and shows dashes until the status response replaces them.
        followButton.setOnClickListener(null);
        followingCountText.setText("-");
        followersCountText.setText("-");
        videoCountText.setText("-");

        // A profile that matches the viewer is treated as the viewer's own; for example, a viewer
        // with id 42 opening user 42 gets the Edit Profile button and two tabs.
        if (user != null && user.id == currentUser.id) {
            user = null;
        }

        if (user == null) { // Current user profile
            isOwnProfile = true;
            followButton.setText("Edit Profile");
            nameText.setText(String.valueOf(currentUser.name));
            Picasso.with(getActivity())
                    .load(String.valueOf(currentUser.imageUrl))
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop()
                    .fit()
                    .into(userImage);
            // Only the own-profile branch opens the editor; the other branch toggles following, so
            // toggleFollow always has a non-null user.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), EditUserActivity.class));
                }
            });
        } else { // Other user profile
            nameText.setText(String.valueOf(user.name));
            Picasso.with(getActivity())
                    .load(String.valueOf(user.imageUrl))
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop()
                    .fit()
                    .into(userImage);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });
        }

        // isOwnProfile is settled by the branch above before these run; setupTabs reads it for the
        // tab count, and the header starts pinned until a page change works out the collapse
        // state.
        loadFollowStatus();
        setupTabs();
        disableCollapse();

        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is resolved at click time: the other user's id, otherwise the viewer's.
                int userId = user != null ? user.id : currentUser.id;
                showFollowDialog(true, userId);
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userId = user != null ? user.id : currentUser.id;
                showFollowDialog(false, userId);
            }
        });
    }

    /**
     * Bus callback, active between register in onCreateView and unregister in onDestroy; it
     * refreshes the name and picture only on the viewer's own profile.
     */
    @Subscribe
    public void onUserChanged(LanguagePrefs.UserChangedEvent event) {
        if (event.user != null && currentUser != null) {
            if (isOwnProfile) {
                currentUser = event.user;
                nameText.setText(String.valueOf(currentUser.name));
                Picasso.with(getActivity())
                        .load(String.valueOf(currentUser.imageUrl))
                        .placeholder(R.drawable.ic_avatar_details_screen)
                        .centerCrop()
                        .fit()
                        .into(userImage);
            }
        }
    }

    public final void setupTabs() {
        // The tab count is 2 on the own profile and 1 otherwise, although the adapter always
        // creates two fragments.
        pagerAdapter = new ProfileTabsAdapter(getChildFragmentManager(), isOwnProfile ? 2 : 1);
        pager.setAdapter(pagerAdapter);

        // A single page needs no tab strip, so the strip and its divider are hidden.
        if (pagerAdapter.getCount() > 1) {
            tabLayout.setupWithViewPager(pager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
            }
            // The page listener is added only below and reacts only to changes, so page 0 is
            // tinted here.
            highlightTab(0);
        } else {
            tabLayout.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                highlightTab(position);
                // Expands the header at once, with no animation, so every newly selected page
                // starts with the header fully shown.
                appBar.setExpanded(true, false);
                // Posting waits for the pending layout, so the new page's list reports an
                // up-to-date last visible position.
                appBar.post(new Runnable() {
                    @Override
                    public void run() {
                        updateScrollFlags(fragments.get(position).getRecyclerView());
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Lets the header collapse only when the list has more items than fit on screen; for example,
     * with 6 items the last index is 5, so a last visible position of 5 pins the header and 3 lets
     * it scroll away. The layout manager must be a GridLayoutManager or the cast throws.
     */
    public void updateScrollFlags(RecyclerView recyclerView) {
        // Without an adapter there is no item count, so the current flags stay as they are.
        if (recyclerView.getAdapter() == null)
            return;

        int lastVisible = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int last = recyclerView.getAdapter().getItemCount() - 1;

        if (lastVisible >= last) {
            disableCollapse();
        } else {
            enableCollapse();
        }
    }

    /**
     * Tints the icon at index and greys the rest; with the strip hidden there are no custom tab
     * views, hence the early return.
     */
    public final void highlightTab(int index) {
        if (tabLayout.getVisibility() == View.GONE)
            return;

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // The custom view with imgView comes from getTabView, set in setupTabs.
            ImageView imgTabIcon = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.imgView);

            if (i == index) {
                imgTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_color));
            } else {
                imgTabIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_unselected_gray));
            }
        }
    }

    /**
     * The response is expected to hold a "values" array of name/value pairs: "follow" as a
     * boolean, and "followers", "followings" and "status" as integers; any other name is ignored.
     */
    public final void loadFollowStatus() {
        this.followersCount = 0;
        // On another user's profile the button stays disabled until the response's "follow" entry
        // re-enables it, or a failed request does.
        if (!isOwnProfile) {
            followButton.setText("Loading");
            followButton.setEnabled(false);
        }
        // The profile's id comes first and the viewer's id second; on the own profile both are the
        // viewer's id.
        ApiClient.send(ApiClient.followStatusUrl(isOwnProfile ? currentUser.id : user.id, currentUser.id), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the counters keep their dashes.
                throwable.printStackTrace();
                // Re-enables the button as Follow so the user can try again.
                if (!isOwnProfile) {
                    followButton.setEnabled(true);
                    followButton.setText("Follow");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    AppLog.log("MyFollowUserStatus", responseString.trim());
                    JSONObject jResponse = new JSONObject(responseString.trim());
                    JSONArray jValues = jResponse.getJSONArray("values");
                    for (int i = 0; i < jValues.length(); i++) {
                        JSONObject jObj = jValues.getJSONObject(i);
                        String name = jObj.getString("name");

                        // On the own profile the follow flag is ignored and the button keeps its
                        // Edit Profile text.
                        if ("follow".equals(name)) {
                            if (!isOwnProfile) {
                                followButton.setEnabled(true);
                                if (jObj.getBoolean("value")) {
                                    followButton.setText("Unfollow");
                                } else {
                                    followButton.setText("Follow");
                                }
                            }
                        } else if (name.equals("followers")) {
                            followersCount = jObj.getInt("value");
                            followersCountText.setText(AppUtils.formatCount(followersCount));
                        } else if (name.equals("followings")) {
                            followingCountText.setText(AppUtils.formatCount(jObj.getInt("value")));
                        } else if (name.equals("status")) {
                            videoCountText.setText(AppUtils.formatCount(jObj.getInt("value")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The server decides whether this follows or unfollows; the response body is not read.
     */
    public final void toggleFollow() {
        // Disabling the button blocks repeat taps while the request is in flight.
        followButton.setEnabled(false);
        followButton.setText("Loading");
        ApiClient.send(ApiClient.toggleFollowUrl(user.id, currentUser.id, currentUser.username), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

            @Override
            public void onFinish() {
                // onFinish runs after success and after failure, so the status is always reloaded
                // and the button shows the server's current state.
                super.onFinish();
                loadFollowStatus();
            }
        });
    }

    /**
     * Each call builds a new dialog and overwrites the dialog fields; followers picks which list
     * is requested.
     */
    public final void showFollowDialog(boolean followers, int userId) {
        followDialog = new AlertDialog.Builder(getActivity()).create();
        if (followers)
            followDialog.setTitle("Followers");
        else
            followDialog.setTitle("Followings");
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_followers_following_list, null);
        followDialog.setView(dialogLayout);
        followDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        followDialog.show();

        // The views are looked up on the inflated layout the dialog was given.
        followRecyclerView = dialogLayout.findViewById(R.id.recyclerViewFollowersFollowingList);
        followProgressBar = dialogLayout.findViewById(R.id.progressBarFollowersFollowingList);
        noResultText = dialogLayout.findViewById(R.id.txtNoResultFollowersFollowingList);
        // The no-result text stays hidden until the request finishes with nothing parsed.
        noResultText.setVisibility(View.GONE);

        followRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        followList = new ArrayList<>();
        followAdapter = new UserListAdapter(getActivity(), followList);
        followRecyclerView.setAdapter(followAdapter);

        followAdapter.setOnItemClickListener(new RecyclerItemClicks.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Closes the list before opening the chosen profile.
                if (followDialog != null && followDialog.isShowing()) {
                    followDialog.dismiss();
                }
                // This local user shadows the field and is taken from the dialog's current list.
                UserModel user = followList.get(position);
                Intent intent = new Intent(getActivity(), AllUserProfileActivity.class);
                // Uses the same "user_model" key that onCreateView reads.
                intent.putExtra("user_model", user);
                startActivity(intent);
            }
        });

        // The same dialog serves both lists; the flag picks the title above and which list is
        // requested here.
        // A late answer fills its own dialog's list and leaves a newer dialog alone.
        final ArrayList<UserModel> list = followList;
        ApiClient.send(followers ? ApiClient.followersUrl(userId) : ApiClient.followingUrl(userId), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            AppLog.log("MyFollowers", responseString);
                            JSONArray jArr = new JSONArray(responseString);
                            // Results go into the captured list, not the field, so a newer
                            // dialog's list is never filled by an older request.
                            JsonParser.parseUsers(jArr, list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (list != followList)
                            return;
                        // Runs after failure too: the progress bar goes away, and an empty list,
                        // failure included, shows the no-result text.
                        followProgressBar.setVisibility(View.GONE);
                        followAdapter.notifyDataSetChanged();
                        if (followList.isEmpty()) {
                            noResultText.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * True only on the second page, so it is always false on another user's profile, which has a
     * single page.
     */
    public boolean isLikedTabSelected() {
        return pager.getCurrentItem() == 1;
    }

    /**
     * No scroll flags pin the header, and removing the behavior stops the app bar from reacting
     * to list scrolling at all.
     */
    public final void disableCollapse() {
        // The cast needs collapsingLayout to be a direct child of the AppBarLayout.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        collapsingLayout.setLayoutParams(params);

        CoordinatorLayout.LayoutParams
                p = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

        p.setBehavior(null);
        appBar.setLayoutParams(p);
    }

    /**
     * SCROLL lets the header move with the list, and EXIT_UNTIL_COLLAPSED stops it at its minimum
     * height; a fresh Behavior makes the app bar follow nested scrolling again.
     */
    public final void enableCollapse() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingLayout.setLayoutParams(params);

        CoordinatorLayout.LayoutParams
                p = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();

        p.setBehavior(new AppBarLayout.Behavior());
        appBar.setLayoutParams(p);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription begun in onCreateView, so onUserChanged is no longer
        // delivered.
        LanguagePrefs.unregister(this);
    }

    /**
     * An inner class so it can reach fragments, isOwnProfile and user on the outer fragment.
     */
    public class ProfileTabsAdapter extends FragmentStatePagerAdapter {

        public int tabCount;
        /**
         * Icons are picked by tab position: index 0 for the user's videos, index 1 for the second
         * tab.
         */
        public int[] tabIcons = new int[]{R.drawable.ic_profile_tab_user_video, R.drawable.ic_profile_tab_liked_video};

        /**
         * Both fragments are always created, whatever totalTabs is, so positions 0 and 1 exist in
         * fragments.
         */
        public ProfileTabsAdapter(FragmentManager fm, int totalTabs) {
            super(fm);
            tabCount = totalTabs;

            VideoListFragment userVideoFragment = new VideoListFragment();
            VideoListFragment likedVideoFragment = new VideoListFragment();

            fragments.add(userVideoFragment);
            fragments.add(likedVideoFragment);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the shared list by position, and each getItem call gives them fresh
            // arguments.
            VideoListFragment videoFragment = fragments.get(position);
            if (position == 0) {
                Bundle args = new Bundle();
                if (isOwnProfile) {
                    // Different from_tab values tell the own profile's video list apart from
                    // another user's.
                    args.putInt("from_tab", 3);
                } else {
                    args.putInt("from_tab", 4);
                    // Only another user's page needs the profile model; the viewer's page is
                    // chosen by from_tab alone.
                    args.putSerializable("user_model", user);
                }
                args.putBoolean("load_before_visibility_hind", true);
                videoFragment.setArguments(args);
                return videoFragment;
            } else {
                Bundle args = new Bundle();
                // The second page is reached only on the own profile, where the tab count is 2.
                args.putInt("from_tab", 5);
                videoFragment.setArguments(args);
                return videoFragment;
            }
        }

        public View getTabView(int position) {
            // Inflated without a parent; TabLayout then hosts it as the tab's custom view.
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_profile, null);
            ImageView imgThumb = tab.findViewById(R.id.imgView);
            imgThumb.setImageResource(tabIcons[position]);
            return tab;
        }
    }
}
