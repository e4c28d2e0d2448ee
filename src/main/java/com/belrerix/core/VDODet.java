/*
 * Shows a vertical feed of videos for one tab that snaps one page at a time, plays the page that
 * settles on screen, and lets the user like, download, report or delete it, and read or write its
 * comments in a bottom sheet. onCreate reads the tab, the start position and the paging state from
 * the intent, then binds the tab's shared video list to a VideoAdapter. A scroll listener sets
 * currentIndex, currentVideo and the page's own views each time scrolling stops, and it asks for
 * the next page when the end of the list is near. Comment requests, count labels and the delete
 * and report flows all read that state, so they depend on a page having settled first. Banner and
 * interstitial ads load alongside, and an interstitial is shown after certain download counts.
 */
package com.belrerix.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import androidx.recyclerview.widget.PagerSnapHelper;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.like.video.status.funny.video.R;
import com.loopj.android.http.RequestParams;

import adapter.CommentAdapter;
import adapter.VideoAdapter;

import data.VideoPage;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import utils.ApiClient;
import helper.AppHelper;
import utils.AppLog;
import utils.AppUtils;
import helper.DownloadHelper;
import helper.DownloadTask;
import utils.JsonParser;
import helper.KeyboardUtils;
import utils.LanguagePrefs;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelComment;
import pojo.ModelLoadingHelper;
import pojo.ModelVideos;
import pojo.UserModel;

import ui.ProgressDialog;

public class VDODet extends BaseAct {

    /**
     * Counts finished downloads in this activity instance only. It starts at zero with each new
     * activity and is compared against a fixed set of values in countDownloadAndShowAd.
     */
    public int adCounter = 0;

    /**
     * Action bar overlay of the page that last settled. hideOverlayTask hides it after a delay,
     * and it is shown again on a tap or when another page settles.
     */
    public View actionBarView;
    /**
     * Runs hideOverlayTask after a delay. It is created with the activity object, so it posts to
     * the thread that built the activity.
     */
    public Handler handler = new Handler();
    public VideoAdapter videoAdapter;
    /**
     * The tab's list from AppUtils.getVideos, shared with videoAdapter. loadMoreVideos appends to
     * it through JsonParser.parseVideos and saves it through LanguagePrefs. Items of type 1 take
     * the playback path in the scroll listener, and any other type hides the banner container and
     * stops playback.
     */
    public ArrayList<ModelVideos> videos;
    /**
     * Adapter position to open at, from the "position" extra. It is -1 when the extra is absent,
     * and onCreate then finishes.
     */
    public int startPosition = 0;
    /**
     * Tab number from the "from_tab" extra. A value of 0 makes onCreate finish, and a value of 5
     * turns off loading further pages.
     */
    public int fromTab;
    public int lastPosition;
    public TextView commentsCountView;
    public TextView downloadCountView;
    /**
     * Paging state passed in the intent. It may be null, in which case onScrolled never asks for
     * more pages.
     */
    public ModelLoadingHelper loadingHelper;
    /**
     * Video at currentIndex. It is set only by the scroll listener once scrolling is idle, and the
     * comment, download, menu and delete code all read it.
     */
    public ModelVideos currentVideo;
    public View menuButton;
    public PopupMenu popupMenu;

    public BottomSheetBehavior bottomSheetBehavior;
    public RecyclerView commentsList;
    public LinearLayout bottomSheetLayout;
    public ProgressBar commentsProgress;
    public EditText commentInput;
    public ArrayList<ModelComment> comments;
    public CommentAdapter commentAdapter;
    public Button submitButton;
    public View overlayView;
    public View closeButton;
    public View noCommentsView;
    public TextView bottomSheetTitle;
    /**
     * Row of the comment being edited. startEditComment sets it, and editComment and that method's
     * callbacks read it.
     */
    public int editPosition;
    public AdView bannerAd;
    public FrameLayout adContainer;
    public InterstitialAd interstitialAd;
    public AppHelper appHelper;
    public RecyclerView detailsList;
    /**
     * Adapter position of the page that last settled, found through the snap helper.
     */
    public int currentIndex;
    /**
     * Player view of the settled page, or null when that page has none.
     */
    public JZVideoPlayerStandard videoPlayer;
    public Runnable hideOverlayTask;

    /**
     * The task reads actionBarView when it runs, not when it is built, so it hides whichever
     * overlay is current once the delay ends.
     */
    public VDODet() {
        hideOverlayTask = new Runnable() {
            @Override
            public void run() {
                if (actionBarView != null) {
                    actionBarView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Adds the comment to the list at once as a placeholder marked loading, scrolls to it, then
     * posts it. On success the server's id is copied into the placeholder and both counts go up by
     * one. On failure the placeholder is removed. It does nothing when no user is logged in.
     */
    public final void addComment(String commentText) {
        UserModel user = AppUtils.getUser();
        if (user == null) {
            return;
        }
        // The list is about to hold at least one row, so the empty-state image is hidden in
        // advance.
        noCommentsView.setVisibility(View.GONE);
        final ModelComment comment = new ModelComment();
        comment.userId = user.id;
        comment.userImage = user.imageUrl;
        comment.userName = user.name;
        comment.time = "now";
        comment.text = commentText;
        // An id of -1 marks the comment as not yet saved. The id from the server replaces it on
        // success.
        comment.id = -1;
        comment.loading = true;
        comments.add(comment);
        commentAdapter.notifyItemInserted(comments.size() - 1);
        // The position is captured once at insertion. onSuccess and onFailure both act on it
        // later, so rows removed or added in between shift what it points to.
        final int index = comments.indexOf(comment);
        commentsList.smoothScrollToPosition(index);
        RequestParams params = new RequestParams();
        // The server gets the user id, the id of the video at currentIndex and the trimmed text.
        params.put("user", user.id);
        params.put("id", videos.get(currentIndex).id);
        params.put("comment", commentText.trim());
        // The answer may come after a swipe has cleared or replaced the sheet's list, so it acts
        // on this video's list, adapter and count.
        final ArrayList<ModelComment> list = comments;
        final CommentAdapter adapter = commentAdapter;
        final ModelVideos video = currentVideo;
        ApiClient.post(ApiClient.getAddCommentUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
                adapter.removeItem(index);
                AppUtils.toast(VDODet.this, "Failed to add comment");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    AppLog.log("MyCommentAdd", response);
                    JSONObject json = new JSONObject(response);
                    // The body's own "code" field decides the outcome. An HTTP success whose body
                    // holds any other code removes the placeholder.
                    if (json.getInt("code") == 200) {
                        JSONArray values = json.getJSONArray("values");
                        // Only an entry named "id" completes the comment. For example, values
                        // [{"name":"id","value":57}] sets the id to 57, clears loading and raises
                        // a count of 4 to 5. If no such entry is present, the comment stays
                        // loading and the counts do not change.
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject entry = values.getJSONObject(i);
                            if (entry.getString("name").equals("id")) {
                                comment.id = entry.getInt("value");
                                comment.loading = false;
                                adapter.notifyItemChanged(index);
                                video.commentCount++;
                                updateCommentCount();
                            }
                        }
                    } else {
                        // Looks the placeholder up again in the list it was added to, rather than
                        // using the index captured at insertion.
                        adapter.removeItem(list.indexOf(comment));
                        AppUtils.toast(VDODet.this, "Failed to add comment");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.removeItem(list.indexOf(comment));
                    AppUtils.toast(VDODet.this, "Failed to add comment");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The empty-state image comes back only when the sheet still shows this same list
                // and that list ended up empty, for example when the failed placeholder was its
                // only row.
                if (list == comments && list.isEmpty()) {
                    noCommentsView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Marks the row as loading and posts the user id, the comment id and the user key. A body code
     * of 200 removes the row and lowers the video's count by one. Any other outcome clears the
     * loading mark and leaves the row. It expects a logged-in user, because it reads the user's
     * fields directly.
     */
    public final void deleteComment(final int removePosition) {
        UserModel user = AppUtils.getUser();
        int userId = user.id;
        String userKey = user.key;
        // The id is read before the loading mark is set, so the request names the comment that sat
        // at this position when the action was chosen.
        int commentId = comments.get(removePosition).id;
        final ModelComment comment = comments.get(removePosition);
        comment.loading = true;
        commentAdapter.notifyItemChanged(removePosition);
        RequestParams params = new RequestParams();
        params.put("user", userId);
        params.put("id", commentId);
        params.put("key", userKey);
        ApiClient.post(ApiClient.getDeleteCommentUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.toast(VDODet.this, "Failed to delete comment");
                comment.loading = false;
                commentAdapter.notifyItemChanged(removePosition);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    AppLog.log("CommentDleted", response);
                    JSONObject json = new JSONObject(response.trim());
                    if (json.getInt("code") == 200) {
                        // Removes the row at the position given when the delete started, and
                        // lowers the count on currentVideo as it stands when the answer arrives.
                        commentAdapter.removeItem(removePosition);
                        currentVideo.commentCount--;
                        updateCommentCount();
                    } else {
                        AppUtils.toast(VDODet.this, "Failed to delete comment");
                        comment.loading = false;
                        commentAdapter.notifyItemChanged(removePosition);
                    }
                } catch (Exception e) {
                    AppUtils.toast(VDODet.this, "Failed to delete comment");
                    comment.loading = false;
                    commentAdapter.notifyItemChanged(removePosition);
                }
            }
        });
    }

    /**
     * Sends postId, not id, as the "id" parameter, and the user key proves ownership. The dialog
     * cannot be cancelled and is dismissed only from the onFinish override.
     */
    public final void deleteVideo() {
        final UserModel user = AppUtils.getUser();
        if (user == null) {
            return;
        }
        final AlertDialog loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setMessage("Please wait while deleting video");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("user", user.id);
        params.put("key", user.key);
        params.put("id", currentVideo.postId);
        ApiClient.post(ApiClient.getDeleteVideoUrl(), params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.toast(VDODet.this, "Failed to delete");
            }

            @Override
            public void onFinish() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                JSONObject json;
                try {
                    AppLog.log("MyVideoDelete", response);
                    json = new JSONObject(response.trim());
                    // On code 200 the page is removed, the list is refreshed, the stored copy is
                    // dropped, and the activity closes if no videos remain.
                    if (json.getInt("code") == 200) {
                        AppUtils.toast(VDODet.this, "Video Deleted");
                        videoAdapter.removeItem(currentIndex);
                        // The refresh's nudge scroll is posted, so the scroll listener picks the
                        // page that now takes this place only after this callback returns.
                        refreshVideoList();
                        // currentVideo still refers to the deleted video here, because the scroll
                        // listener has not yet run after the removal.
                        LanguagePrefs.removeVideo(currentVideo);
                        if (videos.isEmpty()) {
                            VDODet.this.finish();
                        }
                    } else {
                        AppUtils.toast(VDODet.this, "Failed to delete");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.toast(VDODet.this, "Something went wrong");
                }
            }
        });
    }

    /**
     * Runs when the sheet expands. If the current page has no list yet, because clearComments
     * nulls both list and adapter when a new page settles, it builds them, wires the row actions
     * and fetches the comments. Otherwise it shows the kept list, or the empty-state image,
     * without a request. updateCommentCount runs first, so the title shows the stored count while
     * loading.
     */
    public final void loadComments() {
        noCommentsView.setVisibility(View.GONE);
        updateCommentCount();
        if (comments == null || commentAdapter == null) {
            comments = new ArrayList<>();
            commentAdapter = new CommentAdapter(this, comments);
            commentsList.setAdapter(commentAdapter);
            commentAdapter.setOnActionListener(new CommentAdapter.OnActionListener() {
                @Override
                public void onAction(String actionString, int position) {
                    // Row actions arrive as strings. "Delete" deletes the row, and any other
                    // string starts editing it.
                    if (actionString.equals("Delete")) {
                        deleteComment(position);
                    } else {
                        startEditComment(position);
                    }
                }
            });
            commentsProgress.setVisibility(View.VISIBLE);
            // A swipe clears the list before a late answer, which then belongs to no sheet.
            final ArrayList<ModelComment> list = comments;
            ApiClient.get(ApiClient.getCommentsUrl(this.currentVideo.id), null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    if (list != comments)
                        return;
                    try {
                        AppLog.log("MyResComment", response);
                        JsonParser.parseComments(new JSONArray(response), comments);
                        // The stored count is replaced by the number of comments parsed. For
                        // example, a stored 12 with 10 parsed rows shows 10.
                        currentVideo.commentCount = comments.size();
                        updateCommentCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (list != comments)
                        return;
                    commentsProgress.setVisibility(View.GONE);
                    commentAdapter.refresh();
                    if (comments.isEmpty()) {
                        noCommentsView.setVisibility(View.VISIBLE);
                    } else {
                        // Jumps to the last row, the end where addComment appends new comments.
                        commentsList.scrollToPosition(comments.size() - 1);
                    }
                }
            });
        } else if (comments.isEmpty()) {
            noCommentsView.setVisibility(View.VISIBLE);
        } else {
            commentAdapter.refresh();
        }
    }

    /**
     * Fetches the page that loadingHelper names for this tab and appends it to the shared list,
     * then saves the whole list and the paging state. An empty array or unreadable JSON marks the
     * last page, which stops onScrolled from asking again. Tab 5 never loads more.
     */
    public final void loadMoreVideos() {
        if (fromTab != 5) {
            // Captured before the request. The later insert notification starts from this index
            // and spans the rows that parsing added (videos and ad rows).
            lastPosition = videos.size();
            // onScrolled has already set this before posting. Setting it again keeps the flag true
            // for the whole request, and onFinish clears it after either outcome.
            loadingHelper.isLoading = true;
            AppLog.log("MyModelHelper", loadingHelper.toString());
            // Built from the tab and the helper, whose page onScrolled has already raised by one.
            final String url = AppUtils.getVideosUrl(fromTab, loadingHelper);
            ApiClient.post(url, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    throwable.printStackTrace();
                    // the failed page is asked for again on the next scroll
                    loadingHelper.page = loadingHelper.page - 1;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    try {
                        AppLog.log("MyResVideo", response);
                        JSONArray array = new JSONArray(response.trim());
                        if (array.length() > 0) {
                            // Parsing may add more rows than the array holds, so the insert count
                            // comes from the list's growth, not from the array's length.
                            JsonParser.parseVideos(array, videos, fromTab);
                            videoAdapter.notifyItemRangeInserted(lastPosition, videos.size() - lastPosition);
                            VideoPage request = new VideoPage();
                            request.tab = fromTab;
                            request.loadingHelper = loadingHelper;
                            request.videos = videos;
                            LanguagePrefs.saveVideoList(request);
                            return;
                        }
                        loadingHelper.isLastPage = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingHelper.isLastPage = true;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingHelper.isLoading = false;
                }
            });
        }
    }

    /**
     * Finds the sheet's views and wires the input, buttons and state changes. Comment requests
     * start only from the submit button and from the sheet expanding.
     */
    public final void setupBottomSheet() {
        bottomSheetLayout = findView(R.id.llBottomSheet);
        commentsList = findView(R.id.recyclerViewCommentBottomSheet);
        commentsProgress = findView(R.id.progressBarBottomSheet);
        commentInput = findView(R.id.edtCommentDetails);
        submitButton = findView(R.id.btnAddComment);
        overlayView = findView(R.id.viewOverlayBottomSheet);
        closeButton = findView(R.id.imgCloseBottomSheetDetails);
        bottomSheetTitle = findView(R.id.txtBottomSheetTitle);
        noCommentsView = findView(R.id.imgNoCommentView);
        this.bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        commentsProgress.setVisibility(View.GONE);
        noCommentsView.setVisibility(View.GONE);
        // The comment list is two fifths of the screen height. For example, a 2000 px screen gives
        // 400 and then 800 px.
        int height = (int) (AppUtils.getScreenHeight(this) / 5.0d);
        commentsList.getLayoutParams().height = 2 * height;
        bottomSheetBehavior.setFitToContents(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        commentsList.setLayoutManager(linearLayoutManager);
        commentInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows the trimmed text, so input made only of spaces keeps it
                // disabled.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // checkLogin gates both adding and editing. Nothing is sent when it returns false.
                if (AppUtils.checkLogin(VDODet.this)) {
                    String comment = commentInput.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        commentInput.setError("Required");
                        return;
                    }
                    KeyboardUtils.hideKeyboard(VDODet.this);
                    // The text is already held in a local, so clearing the input here is safe.
                    // Clearing it also disables the button through the text watcher.
                    commentInput.setText("");
                    // The button label is the mode flag. startEditComment sets "Edit" and
                    // editComment sets it back to "Reply", and the check ignores case.
                    if (submitButton.getText().toString().equalsIgnoreCase("edit")) {
                        editComment(comment);
                    } else {
                        addComment(comment);
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                VDODet.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        overlayView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                VDODet.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View view, float slideOffset) {
            }

            // Every state but collapsed shows the overlay and clears any typed text.
            @Override
            public void onStateChanged(View view, int newState) {
                if (newState != BottomSheetBehavior.STATE_COLLAPSED) {
                    overlayView.setVisibility(View.VISIBLE);
                    commentInput.setText("");
                } else {
                    overlayView.setVisibility(View.GONE);
                }
                // Expanding the sheet loads or shows comments, and collapsing it hides the
                // keyboard.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    loadComments();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    KeyboardUtils.hideKeyboard(VDODet.this);
                }
            }
        });
    }

    /**
     * Writes the current video's count to the sheet title and to the settled page's count label.
     * For example, a count of 7 gives a title of "Comments(" plus formatCount(7) plus ")". The
     * label comes from the scroll listener, so a page must have settled first.
     */
    public final void updateCommentCount() {
        bottomSheetTitle.setText("Comments(" + AppUtils.formatCount(currentVideo.commentCount) + ")");
        commentsCountView.setText(AppUtils.formatCount(currentVideo.commentCount));
    }

    public final void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource, and the request is built by AppUtils.
        interstitialAd.setAdUnitId(getString(R.string.google_full_screen));
        interstitialAd.loadAd(AppUtils.getAdRequest());
        // Each time the onAdClosed override fires, a fresh InterstitialAd replaces this one, which
        // keeps one loaded for the next showInterstitial.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    /**
     * Opens the profile of the author of the video at currentIndex, passing a UserModel that holds
     * only that author's id, image and name as the "user_model" extra.
     */
    public final void openUserProfile() {
        UserModel user = new UserModel();
        user.id = videos.get(currentIndex).userId;
        user.imageUrl = videos.get(currentIndex).userImage;
        user.name = videos.get(currentIndex).userName;
        Intent intent = new Intent(this, AllUserProfileActivity.class);
        intent.putExtra("user_model", user);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left, R.anim.nothing);
    }

    /**
     * Runs when a new page settles. The old rows are cleared so the sheet shows nothing stale.
     * Then list and adapter are set to null, which makes loadComments fetch for the new video and
     * makes late answers for the old list fail their identity checks.
     */
    public final void clearComments() {
        noCommentsView.setVisibility(View.GONE);
        if (commentAdapter != null) {
            comments.clear();
            commentAdapter.refresh();
            comments = null;
            commentAdapter = null;
        }
    }

    public final void refreshVideoList() {
        // The nudge is posted, so it runs after the layout pass that the refresh asks for.
        videoAdapter.refresh();
        // Nudge the list by one pixel and back so the scroll listener picks up the current item
        detailsList.post(new Runnable() {
            @Override
            public void run() {
                detailsList.smoothScrollBy(0, 1);
                detailsList.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsList.smoothScrollBy(0, 0);
                    }
                });
            }
        });
    }

    /**
     * Creates a banner and adds it to the container only once an ad has loaded, replacing any
     * earlier child. A failed load leaves the container as it was.
     */
    public final void loadBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.google_banner));
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.loadAd(AppUtils.getAdRequest());
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.removeAllViews();
                adContainer.addView(bannerAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
    }

    public final void setupAdContainer() {
        // The container must be found before loadBannerAd, because the banner's load listener adds
        // the banner to it.
        adContainer = findView(R.id.layoutAdContainer);
        loadBannerAd();
    }

    public final void initLayout() {
        // The pages fill the whole screen, which stays on while videos play
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void onLayoutReady() {
        // The start page is laid out; refreshVideoList's nudge binds and plays it
    }

    /**
     * When no interstitial exists yet, this call only starts loading one and shows nothing.
     */
    public final void showInterstitial() {
        if (interstitialAd == null) {
            loadInterstitialAd();
            return;
        }
        interstitialAd.show();
    }

    /**
     * Shows an interstitial on the 1st, 3rd, 6th, 9th and 12th download in this activity. For
     * example, the 2nd or 13th download shows none, and no later download does either.
     */
    public void countDownloadAndShowAd() {
        adCounter++;
        AppLog.log("myAds", "ADS_COUNTER_DOWNLOAD : " + adCounter);
        if (adCounter == 1 || adCounter == 3 || adCounter == 6 || adCounter == 9 || adCounter == 12) {
            showInterstitial();
        }
    }

    /**
     * Builds a menu with a single item. "Delete" appears only when the logged-in user's id matches
     * the current video's owner, and "Report" appears otherwise, including when no one is logged
     * in.
     */
    public final void showPopupMenu() {
        UserModel user = AppUtils.getUser();
        Context wrapper = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        this.popupMenu = new PopupMenu(wrapper, menuButton, Gravity.END);
        if (user == null || user.id != currentVideo.userId) {
            this.popupMenu.getMenu().add("Report");
        } else {
            this.popupMenu.getMenu().add("Delete");
        }
        popupMenu.show();
        this.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                // The item's title picks the action. Delete asks for confirmation before calling
                // deleteVideo.
                if (item.getTitle().toString().equalsIgnoreCase("delete")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VDODet.this);
                    builder.setTitle("Delete");
                    builder.setMessage("Are you sure you want to delete this video?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            deleteVideo();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    showReportDialog();
                }
                return false;
            }
        });
    }

    /**
     * Builds a report form whose dialog stays open until every field is valid, because autoDismiss
     * is off and only the positive path with valid input dismisses it. The form offers three
     * report types as radio buttons.
     */
    public final void showReportDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("Report");
        builder.customView(R.layout.dialog_report, true);
        builder.autoDismiss(false);
        builder.positiveText("submit");
        builder.negativeText("cancel");
        final MaterialDialog dialog = builder.build();
        View customLayout = dialog.getCustomView();
        final RadioGroup radioGroup = customLayout.findViewById(R.id.radioGroupReport);
        final EditText messageReportInput = customLayout.findViewById(R.id.edtMessageReport);
        final EditText nameReportInput = customLayout.findViewById(R.id.edtNameReport);
        final EditText emailReportInput = customLayout.findViewById(R.id.edtEmailReport);
        String[] reports = {"Copyrighted", "Sexual", "Other"};
        for (int i = 0; i < reports.length; i++) {
            try {
                RadioButton typeButton = new RadioButton(this);
                // The ids start at 1 so that none of them equals -1, the value a RadioGroup
                // returns when nothing is checked.
                typeButton.setId(i + 1);
                typeButton.setText(reports[i]);
                radioGroup.addView(typeButton);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        dialog.show();
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = radioGroup.findViewById(selectedId);
                String message = messageReportInput.getText().toString().trim();
                String name = nameReportInput.getText().toString().trim();
                String email = emailReportInput.getText().toString().trim();
                // The checks run in order: report type, name, email present, email format,
                // message. The first failure stops the rest and puts the focus on that field.
                if (selectedId == -1) {
                    AppUtils.toast(VDODet.this, "Please select any report type");
                } else if (TextUtils.isEmpty(name)) {
                    nameReportInput.requestFocus();
                    nameReportInput.setError("Required");
                } else if (TextUtils.isEmpty(email)) {
                    emailReportInput.requestFocus();
                    emailReportInput.setError("Required");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailReportInput.requestFocus();
                    emailReportInput.setError("Enter valid email");
                } else if (TextUtils.isEmpty(message)) {
                    messageReportInput.requestFocus();
                    messageReportInput.setError("Required");
                } else {
                    dialog.dismiss();
                    String type = radioButton.getText().toString();
                    String os = Build.VERSION.RELEASE;
                    // For example, message "bad", video id 42 and type Sexual on OS "10" give "bad
                    // ==== VIDEO_ID: 42 ==== (REPORT_TYPE: Sexual) ==== (APP_VER: 1.0 ::: OS:
                    // 10)".
                    String finalMessage = (message + " ==== VIDEO_ID: " + currentVideo.id + " ==== (REPORT_TYPE: " + type + ")") + " ==== (APP_VER: " + "1.0" + " ::: OS: " + os + ")";
                    AppLog.log("MYREPORT", finalMessage);
                    submitReport(name, email, finalMessage);
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Downloads the current video for the given type, or reuses a file already saved. The same
     * type value doubles as the permission request code, and onRequestPermissionsResult passes it
     * back here.
     */
    public final void downloadVideo(int downloadType) {
        if (AppUtils.checkPermission(this, downloadType)) {
            if (DownloadHelper.isAvailable(this, downloadType)) {
                File downloadedFile = AppUtils.getDownloadedFile(currentVideo);
                // A missing or zero-length file counts as not yet downloaded, so an empty leftover
                // file is fetched again.
                if (downloadedFile == null || !downloadedFile.exists() || downloadedFile.length() <= 0) {
                    if (!AppUtils.isOnline(this)) {
                        AppUtils.toast(this, "No internet connectivity");
                        return;
                    }
                    DownloadTask.start(currentVideo, downloadType, new DownloadTask.Callback() {
                        // Created in onStart. onProgress calls it directly, so it relies on
                        // onStart having run first.
                        public ProgressDialog progressDialog;

                        @Override
                        public void onStart() {
                            progressDialog = new ProgressDialog(VDODet.this);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        public void onDismiss() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(File savedFile, ModelVideos modelVideos, int downloadType) {
                            DownloadHelper.handleVideo(VDODet.this, modelVideos, downloadType);
                            AppUtils.toast(VDODet.this, "Downloading complete");
                            // The download count is raised only locally, in the model and the
                            // page's label.
                            currentVideo.downloadCount++;
                            downloadCountView.setText(AppUtils.formatCount(currentVideo.downloadCount));
                            countDownloadAndShowAd();
                        }

                        @Override
                        public void onProgress(int progress) {
                            progressDialog.updateProgress(progress);
                        }

                        @Override
                        public void onFailure() {
                            AppUtils.toast(VDODet.this, "Downloading failed");
                        }
                    });
                } else if (downloadType == 1) {
                    AppUtils.toast(this, "Already downloaded");
                } else {
                    DownloadHelper.handleVideo(this, currentVideo, downloadType);
                }
            }
        }
    }

    /**
     * Removing the pending task first makes each tap restart the 2500 ms delay. For example, a
     * second tap 2 s after the first keeps the bar visible until 2.5 s after the second tap.
     */
    public final void scheduleHideOverlay() {
        this.handler.removeCallbacks(this.hideOverlayTask);
        this.handler.postDelayed(this.hideOverlayTask, 2500);
    }

    public final void submitReport(final String name, final String email, final String message) {
        AppUtils.toast(this, "Submitting reports");
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("name", name);
        params.put("message", message);
        AppLog.log("myParams", params.toString());
        ApiClient.post(ApiClient.getReportUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.toast(VDODet.this, "Failed to submit report");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    AppLog.log("myRes", response);
                    // getString converts a numeric code to text, so both 200 and "200" in the body
                    // count as success.
                    String code = new JSONObject(response).getString("code");
                    if (code.equals("200")) {
                        AppUtils.toast(VDODet.this, "Report submitted successfully");
                        return;
                    }
                    AppUtils.toast(VDODet.this, "Failed to submit report");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.toast(VDODet.this, "Failed to submit report");
                }
            }
        });
    }

    /**
     * Sends the new text for the comment at editPosition and marks that row loading until the
     * answer arrives. Success needs only a body that parses as a JSON object; the text is then
     * replaced locally.
     */
    public final void editComment(final String commentMsg) {
        // The label is reset before anything else, even when no user is found, so the next submit
        // adds a new comment unless editing starts again.
        submitButton.setText("Reply");
        UserModel user = AppUtils.getUser();
        if (user == null) {
            return;
        }
        final ModelComment comment = comments.get(editPosition);
        comment.loading = true;
        commentAdapter.notifyItemChanged(editPosition);
        RequestParams params = new RequestParams();
        params.put("commentid", comment.id);
        params.put("user", user.id);
        params.put("comment", commentMsg);
        params.put("id", currentVideo.id);
        AppLog.log("MyParamsComments", params.toString());
        ApiClient.post(ApiClient.getEditCommentUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.toast(VDODet.this, "Failed to edit comment");
                comment.loading = false;
                commentAdapter.notifyItemChanged(editPosition);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    new JSONObject(response);
                    comment.text = commentMsg;
                    comment.loading = false;
                    commentAdapter.notifyItemChanged(editPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.toast(VDODet.this, "Failed to edit comment");
                    comment.loading = false;
                    commentAdapter.notifyItemChanged(editPosition);
                }
            }
        });
    }

    /**
     * Puts the chosen comment's text in the input and switches the submit button into edit mode,
     * so the next submit goes to editComment.
     */
    public final void startEditComment(int position) {
        editPosition = position;
        ModelComment comment = comments.get(position);
        commentInput.setText(comment.text);
        submitButton.setText("Edit");
        // Simulate a tap so the input gets focus and the keyboard opens
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A down and an up at (0, 0). The cursor is then
                // moved to the end of the pre-filled text.
                commentInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                commentInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                commentInput.setSelection(commentInput.getText().length());
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // When the sheet is expanded, back is used by the sheet and the activity stays.
        // Otherwise playback is released and the screen closes.
        if (bottomSheetBehavior == null || bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            JZVideoPlayer.releaseAllVideos();
            finish();
            return;
        }
        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity finishes early when the tab's list is missing or empty, when no start
        // position was passed, or when the tab is 0.
        super.onCreate(savedInstanceState);
        this.startPosition = getIntent().getIntExtra("position", -1);
        this.fromTab = getIntent().getIntExtra("from_tab", 0);
        this.videos = AppUtils.getVideos(this.fromTab);
        this.loadingHelper = (ModelLoadingHelper) getIntent().getSerializableExtra("model_loading_helper");
        if (this.videos == null || this.videos.isEmpty()) {
            finish();
            return;
        }

        if (startPosition == -1) {
            finish();
            return;
        }

        if (this.fromTab == 0) {
            finish();
            return;
        }

        this.appHelper = new AppHelper(this);

        setContentView(R.layout.activity_vdodet);
        initLayout();
        loadInterstitialAd();
        setupAdContainer();
        // Stops any video the player library is still playing before this list creates its own
        // players.
        JZVideoPlayer.releaseAllVideos();
        detailsList = findView(R.id.recyclerViewDetails);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        detailsList.setLayoutManager(layoutManager);
        // PagerSnapHelper makes each scroll settle on exactly one page, which findSnapView returns
        // later in the scroll listener.
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(detailsList);
        videoAdapter = new VideoAdapter(this, videos);
        detailsList.setAdapter(videoAdapter);
        videoAdapter.setTab(fromTab);
        // This jump has no animation, so it fires no idle state. The animated nudge from
        // refreshVideoList is what first makes the scroll listener set the current page.
        detailsList.scrollToPosition(startPosition);
        detailsList.post(new Runnable() {
            @Override
            public void run() {
                onLayoutReady();
            }
        });
        // This button is hidden as soon as it is found, so its click handler runs only if it is
        // made visible again.
        final View deleteButton = findView(R.id.btnDeleteChirag);
        deleteButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteVideo();
            }
        });
        refreshVideoList();
        detailsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State changes only when scrolling has stopped, so pages passed during a fling
                // are never played.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View currentView = snapHelper.findSnapView(layoutManager);
                    if (currentView == null) {
                        return;
                    }
                    currentIndex = layoutManager.getPosition(currentView);
                    currentVideo = videos.get(currentIndex);
                    // The playback branch shows the banner, drops the previous page's comments,
                    // makes the previous page's bar visible again, takes this page's views, starts
                    // the hide timer and starts the player if it has not played yet.
                    if (currentVideo.type == 1) {
                        adContainer.setVisibility(View.VISIBLE);
                        clearComments();
                        if (actionBarView != null) {
                            actionBarView.setVisibility(View.VISIBLE);
                        }
                        actionBarView = currentView.findViewById(R.id.layoutActionBarDetails);
                        commentsCountView = currentView.findViewById(R.id.txtCommentsCountDetails);
                        downloadCountView = currentView.findViewById(R.id.txtDownloadCountDetails);
                        menuButton = currentView.findViewById(R.id.imgMenuDetails);
                        scheduleHideOverlay();
                        videoPlayer = currentView.findViewById(R.id.jzVideoPlayerDetails);
                        if (videoPlayer == null) {
                            JZVideoPlayer.releaseAllVideos();
                        }
                        if (videoPlayer != null && videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                            videoPlayer.startVideo();
                        }
                        // A view is recorded each time a type 1 page settles, including when the
                        // same page settles again.
                        ApiClient.addView(currentVideo);
                    } else {
                        adContainer.setVisibility(View.GONE);
                        JZVideoPlayer.releaseAllVideos();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                if (!AppUtils.isOnline(VDODet.this) || loadingHelper == null) {
                    return;
                }
                // For example, with 20 items, the last visible at 15 and a threshold of 5, 20 > 20
                // is false, so a load starts. With the last visible at 14, 20 > 19 returns early.
                loadingHelper.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                loadingHelper.totalItemCount = layoutManager.getItemCount();
                if (loadingHelper.isLoading || loadingHelper.isLastPage || (loadingHelper.totalItemCount > loadingHelper.lastVisibleItem + loadingHelper.visibleThreshold)) {
                    return;
                }
                // The flag is set at once so that further scroll events in the same frame do not
                // queue a second load. The page bump and the request wait until after this scroll
                // callback.
                loadingHelper.isLoading = true;
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingHelper.page = loadingHelper.page + 1;
                        loadMoreVideos();
                    }
                });
            }
        });
        setupBottomSheet();
        // Every handler except onLikeClick works on the settled page through currentIndex or
        // currentVideo, not on the position passed in.
        videoAdapter.setListener(new VideoAdapter.Listener() {
            @Override
            public void onBackClick(int position) {
                onBackPressed();
            }

            @Override
            public void onVideoClick(int position) {
                if (actionBarView != null) {
                    actionBarView.setVisibility(View.VISIBLE);
                    scheduleHideOverlay();
                }
            }

            @Override
            public void onCommentsClick(int position) {
                // Only expanded and collapsed toggle. Any other state leaves the sheet as it is.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onDownloadClick(int position, int downloadType) {
                downloadVideo(downloadType);
            }

            @Override
            public void onProfileClick(int position) {
                openUserProfile();
            }

            @Override
            public void onMenuClick(int position) {
                showPopupMenu();
            }

            @Override
            public void onLikeClick(int position, View view) {
                // Liking uses the tapped row's position and views. Unliking only clears the tint
                // and leaves the count alone. Liking raises the count, for example from 9 to 10,
                // only when ApiClient.addLike returns true.
                ModelVideos video = videos.get(position);
                ImageView likeIcon = view.findViewById(R.id.imgLikeVideo);
                TextView txtLikeCount = view.findViewById(R.id.txtLikeCountDetails);
                if (appHelper.isLiked(video.id)) {
                    appHelper.removeLike(video.id);
                    likeIcon.clearColorFilter();
                } else {
                    appHelper.addLike(video);
                    likeIcon.setColorFilter(ContextCompat.getColor(VDODet.this, R.color.selected_tab_color));
                    if (ApiClient.addLike(video)) {
                        txtLikeCount.setText(AppUtils.formatCount(++video.likeCount));
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Players and the banner are released before super.onDestroy, and the banner only if
        // loadBannerAd has created it.
        JZVideoPlayer.releaseAllVideos();
        if (bannerAd != null)
            bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whatever the request, the download is retried with the request code as its type only
        // when write storage is granted.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            downloadVideo(requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the settled page's player is handled. It starts if it has never played, and
        // otherwise the library's pause or resume call is chosen by its state.
        if (this.videoPlayer != null) {
            if (this.videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                this.videoPlayer.startVideo();
            } else if (this.videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                JZVideoPlayer.goOnPlayOnPause();
            } else {
                JZVideoPlayer.goOnPlayOnResume();
            }
        }
        if (this.bottomSheetBehavior != null) {
            // The comment list is redrawn only when the sheet is expanded and comments have
            // been loaded.
            if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && this.commentAdapter != null) {
                this.commentAdapter.refresh();
            }
        }
    }
}
