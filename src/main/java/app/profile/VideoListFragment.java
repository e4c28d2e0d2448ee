/*
 * Shows a grid of videos for the tab number passed in the "from_tab" argument, with an optional
 * promo banner above it. Most tabs page through a server list: refreshList clears everything and
 * requests the first page, the scroll listener adds a loading placeholder and requests the next
 * page near the end, and the HTTP handler removes the placeholder, adds the parsed items and picks
 * an empty or retry state. Tab 5 instead loads its whole list from VideoLoader.getLikedVideos() on
 * a background task, with no paging. The videos list is shared with the adapter, and loadingHelper
 * holds the paging state read by the scroll listener, the request and the detail screen.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import data.VideoPage;

import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Subscribe;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import adapters.RecyclerItemClicks;
import adapters.VideoGridAdapter;

import utils.AppLog;
import utils.ApiClient;
import utils.AppUtils;
import utils.JsonParser;
import utils.LanguagePrefs;
import utils.VideoLoader;

import org.json.JSONArray;
import org.json.JSONException;

import pojo.ModelLoadingHelper;
import pojo.ModelPromoBanner;
import pojo.ModelVideos;
import pojo.UserModel;

import views.ErrorLayout;

public class VideoListFragment extends BaseFragment {

    /**
     * Chooses the request URL, the column count, the banner, the empty-state text and the tab-5
     * loading path. Read from the arguments in onCreateView, where it defaults to 0.
     */
    int fromTab;
    /**
     * The same instance is handed to the adapter, so every change here must be followed by a
     * notify call. During paging it can end with AppUtils.LOADING_ITEM.
     */
    ArrayList<ModelVideos> videos = new ArrayList<>();
    VideoGridAdapter adapter;
    /**
     * Paging state: page, isLoading, isLastPage and the scroll positions. onDataChanged replaces
     * it as a whole, and openVideo passes it to the detail screen.
     */
    ModelLoadingHelper loadingHelper = new ModelLoadingHelper();
    private UserModel user;
    /**
     * When true, onCreateView loads the first page at once instead of waiting for
     * setUserVisibleHint.
     */
    private boolean loadBeforeVisible = false;
    /**
     * Stops notifyParentListReady after the first call for a load. Each reload sets it back to
     * false.
     */
    private boolean listReady = false;
    /**
     * Set once a tab-5 load has returned, so that onResume reloads tab 5 only after a first load.
     */
    private boolean dataLoaded = false;
    /**
     * Created on first use in startAsyncLoad and reused by later tasks.
     */
    private VideoLoader loader;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() must be non-null because refreshList uses views set up in onCreateView. The
        // isLastPage check stops a tab whose first page came back empty from being requested again
        // each time it becomes visible.
        if (isVisibleToUser && videos.isEmpty() && getView() != null && !loadingHelper.isLastPage) {
            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tab 5 is reloaded on each resume, but only after its first load has returned.
        if (dataLoaded && fromTab == 5) {
            startAsyncLoad();
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ErrorLayout errorLayout;

    /**
     * Callers are refreshList for the first page and the scroll runnable for later pages, which
     * raises page before calling. The request is built from fromTab and the current loadingHelper.
     */
    private void loadVideos() {
        errorLayout.hide();
        if (fromTab == 5) {
            startAsyncLoad();
            return;
        }
        // This is cleared again only in onFinish() below, and while it is set scrolling cannot
        // start another page.
        loadingHelper.isLoading = true;
        // The handler callbacks run later: onSuccess or onFailure first, then onFinish.
        ApiClient.get(AppUtils.getVideosUrl(fromTab, loadingHelper), loadingHelper.params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // On failure isLastPage stays false, so an empty list shows the retry error in
                // onFinish() rather than "No Content".
                throwable.printStackTrace();
                // check if pagination exists
                if (videos.contains(AppUtils.LOADING_ITEM)) {
                    // remove loading view
                    videos.remove(AppUtils.LOADING_ITEM);
                    // notify adapter
                    adapter.notifyItemRemoved(videos.size());
                    // After the placeholder is removed, rows from the old placeholder position to
                    // the end are rebound.
                    adapter.notifyItemRangeChanged(videos.size(), adapter.getItemCount());
                    // the failed page is asked for again on the next scroll
                    loadingHelper.page = loadingHelper.page - 1;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // check if pagination exists
                if (videos.contains(AppUtils.LOADING_ITEM)) {
                    //remove loading view
                    videos.remove(AppUtils.LOADING_ITEM);
                    //notify adapter
                    adapter.notifyItemRemoved(videos.size());
                }

                try {
                    AppLog.debug("MyResVideo", response);
                    // The body must be a JSON array. Any other body throws JSONException, which is
                    // handled below.
                    JSONArray array = new JSONArray(response.trim());
                    if (array.length() > 0) {
                        // parseVideos gets the shared list and fromTab. A full data-set notify
                        // follows because the number of rows it adds is not known here.
                        JsonParser.parseVideos(array, videos, fromTab);
                        //notify adapter
                        adapter.notifyDataSetChanged();

                    } else {
                        // An empty page ends paging. If nothing was loaded at all, onFinish() then
                        // shows the no-content message.
                        loadingHelper.isLastPage = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed ends paging the same way an empty page does, so
                    // an empty list then shows "No Content" rather than the retry error.
                    loadingHelper.isLastPage = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after either outcome, so the spinner and isLoading are cleared here
                // for success and failure alike.
                swipeRefresh.setRefreshing(false);
                loadingHelper.isLoading = false;
                // Example: the first page fails, so isLastPage is false and the list is empty,
                // which shows the retry error. The first page is [], so isLastPage is true, which
                // shows "No Content". A non-empty list shows neither, and the error layout stays
                // hidden from the start of loadVideos.
                if (loadingHelper.isLastPage && videos.isEmpty()) {
                    if (AppUtils.isTopTab(fromTab))
                        errorLayout.setErrorNoContentTop("———No Content———");
                    else if (fromTab == 6)
                        errorLayout.setErrorOnlyTitle("———No Followings Content———");
                    else
                        errorLayout.setErrorOnlyTitle("———No Content———");
                } else if (!loadingHelper.isLastPage && videos.isEmpty()) {
                    if (AppUtils.isTopTab(fromTab))
                        errorLayout.setErrorTop();
                    else
                        errorLayout.setError();
                }
                // let the parent fragment update its scroll flags once the list is laid out
                if (AppUtils.isTopTab(fromTab)) {
                    // Posting waits until the rows from the notify calls above have been laid out.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyParentListReady();
                            listReady = true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Tabs 3, 4 and 5 hide both the banner and the app bar. Other tabs show the banner only when
     * promos are enabled and a banner exists.
     */
    private void setupPromoBanner(View view) {
        View layoutPromo = view.findViewById(R.id.layoutPromo);
        View appBar = view.findViewById(R.id.app_bar);
        if (fromTab == 3 || fromTab == 4 || fromTab == 5) {
            layoutPromo.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            return;
        }

        if (!AppUtils.isPromoEnabled()) {
            layoutPromo.setVisibility(View.GONE);
            return;
        }
        final ModelPromoBanner banner = AppUtils.getPromoBanner();
        if (banner == null) {
            layoutPromo.setVisibility(View.GONE);
            return;
        }
        layoutPromo.setVisibility(View.VISIBLE);
        ImageView imgPromo = view.findViewById(R.id.imgPromo);
        TextView txtTitlePromo = view.findViewById(R.id.txtTitlePromo);
        TextView txtDesc = view.findViewById(R.id.txtDesc);
        Button button = view.findViewById(R.id.btnPromo);
        String imageUrl = banner.imageUrl;
        String colorCode = banner.colorCode;

        // The old image is cleared first. With an empty imageUrl the view stays blank.
        imgPromo.setImageResource(0);
        layoutPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPromoLink(getContext(), banner.link);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPromoLink(getContext(), banner.link);
            }
        });
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestBuilder<Drawable> imageRequest = Glide.with(getContext()).load(imageUrl);
            imageRequest.apply(new RequestOptions().placeholder(R.color.placeholder_color_1));
            imageRequest.into(imgPromo);
        }
        txtTitlePromo.setText(banner.title);
        txtDesc.setText(banner.description);
        int[] colors;
        // colorCode is stored without the '#', so "FF5722" becomes "#FF5722". parseColor throws on
        // a bad string, and black is used instead. Both gradient stops get the same colour, so the
        // button is one solid colour.
        if (TextUtils.isEmpty(colorCode)) {
            colors = new int[]{ContextCompat.getColor(getContext(), R.color.black), ContextCompat.getColor(getContext(), R.color.black)};
        } else {
            try {
                int parsedColor = Color.parseColor("#" + colorCode);
                colors = new int[]{parsedColor, parsedColor};
            } catch (Exception e) {
                e.printStackTrace();
                colors = new int[]{ContextCompat.getColor(getContext(), R.color.black), ContextCompat.getColor(getContext(), R.color.black)};
            }
        }
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        // 20dp is converted to pixels for the current screen density.
        drawable.setCornerRadius(AppUtils.dpToPx(20, getContext()));
        button.setBackground(drawable);
    }

    /**
     * Only a ProfileFragment parent is told, and only while listReady is false. Callers set
     * listReady to true in the same runnable, so later posts in the same load do nothing.
     */
    private void notifyParentListReady() {
        if (getParentFragment() == null)
            return;
        if (!(getParentFragment() instanceof ProfileFragment))
            return;
        if (listReady)
            return;
        ((ProfileFragment) getParentFragment()).updateScrollFlags(recyclerView);
    }

    /**
     * The tab-5 path empties the list and shows the spinner before the task starts. Results come
     * back on the main thread through onVideosLoaded.
     */
    private void startAsyncLoad() {
        errorLayout.hide();
        listReady = false;
        videos.clear();
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(true);
        if (loader == null)
            loader = new VideoLoader(getContext());

        // Each call starts a new task. Tasks started with execute() run one at a time on
        // AsyncTask's shared serial executor.
        new LoadVideosTask(this, loader).execute();
    }

    /**
     * A null or empty result shows the message and leaves the list empty, and the parent is not
     * notified.
     */
    private void onVideosLoaded(ArrayList<ModelVideos> videosList) {
        dataLoaded = true;
        swipeRefresh.setRefreshing(false);
        if (videosList == null || videosList.isEmpty()) {
            errorLayout.setErrorNoContentTop("———No Liked Videos———");
            return;
        }
        videos.addAll(videosList);
        adapter.notifyDataSetChanged();

        // delay until layout is done
        if (getParentFragment() instanceof ProfileFragment &&
                ((ProfileFragment) getParentFragment()).isLikedTabSelected()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyParentListReady();
                    listReady = true;
                }
            });
        }
    }

    /**
     * This is static and holds only a weak reference, so a running task does not keep the fragment
     * alive. Work and results are dropped once the fragment is gone or getView() is null.
     */
    private static class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<ModelVideos>> {

        WeakReference<VideoListFragment> fragmentRef;
        VideoLoader loader;

        public LoadVideosTask(VideoListFragment fragment, VideoLoader loader) {
            this.loader = loader;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<ModelVideos> doInBackground(Void... voids) {
            // This is checked before the work so that a fragment whose view is already gone skips
            // the query.
            if (fragmentRef.get() == null || fragmentRef.get().getView() == null)
                return null;
            return loader.getLikedVideos();
        }

        @Override
        protected void onPostExecute(ArrayList<ModelVideos> list) {
            super.onPostExecute(list);
            // This is checked again because the fragment or its view may have been destroyed while
            // the background work ran.
            if (fragmentRef.get() == null || fragmentRef.get().getView() == null)
                return;
            fragmentRef.get().onVideosLoaded(list);
        }
    }

    /**
     * A full reload from the first page. loadingHelper is reset before loadVideos builds its
     * request, and for tab 5 loadVideos hands off to startAsyncLoad.
     */
    private void refreshList() {
        videos.clear();
        adapter.notifyDataSetChanged();
        loadingHelper.reset();
        swipeRefresh.setRefreshing(true);
        loadVideos();

        // The call right after this runs before the new data arrives, so the parent is updated
        // against the cleared list.
        listReady = false;
        notifyParentListReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, because every argument read below would otherwise
        // throw.
        View view = inflater.inflate(R.layout.f_list, container, false);
        // Registers for the DataEvent posts handled in onDataChanged. onDestroy unregisters it.
        LanguagePrefs.register(this);
        fromTab = getArguments().getInt("from_tab", 0);
        loadBeforeVisible = getArguments().getBoolean("load_before_visibility_hind");
        user = (UserModel) getArguments().getSerializable("user_model");
        // A missing "extra_cat_id" gives 0, and a missing "extra_tag" gives null.
        int catId = getArguments().getInt("extra_cat_id");
        String tag = getArguments().getString("extra_tag");
        if (user != null)
            loadingHelper.userId = user.id;

        setupPromoBanner(view);

        loadingHelper.catId = catId;
        loadingHelper.tag = tag;
        recyclerView = view.findViewById(R.id.recyclerViewVideoList);
        swipeRefresh = view.findViewById(R.id.swipeToRefresh);
        errorLayout = view.findViewById(R.id.errorLayout);

        adapter = new VideoGridAdapter(getContext(), videos);
        recyclerView.setAdapter(adapter);
        adapter.setFromTab(fromTab);
        // view types 2 and 3 fill a whole row, all other items take one cell
        GridLayoutManager manager;
        // Top tabs use 3 columns and the others use 2. On a top tab, an item of view type 2 gets
        // span 3 and fills the row.
        if (AppUtils.isTopTab(fromTab))
            manager = new GridLayoutManager(getContext(), 3);
        else
            manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) != 2 && adapter.getItemViewType(position) != 3)
                    return 1;
                return AppUtils.isTopTab(fromTab) ? 3 : 2;
            }
        });
        // videos is a field, so it can still hold items when only the view is recreated. In that
        // case the rows are rebound and no request is made.
        if (videos.isEmpty()) {
            if (loadBeforeVisible) {
                refreshList();
            }
        } else {
            swipeRefresh.setRefreshing(false);
            adapter.notifyDataSetChanged();
            AppLog.info("MyData", "list size : " + videos.size() + "   page : " + loadingHelper.page);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Inside a FollowFragment, pulling to refresh also reloads the followers before
                // the list.
                if (getParentFragment() instanceof FollowFragment)
                    ((FollowFragment) getParentFragment()).reloadFollowers();
                refreshList();
            }
        });
        errorLayout.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });
        adapter.setOnItemClickListener(new RecyclerItemClicks.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view) {
                // If the host is a Sure that wants an ad and showPrimaryAd() returns true, opening
                // waits until the ad is dismissed. The listener is cleared first so it fires only
                // once. Every other case opens the video at once.
                if (VideoListFragment.this.getContext() instanceof Sure) {
                    Sure sure = (Sure) VideoListFragment.this.getContext();
                    if (sure.shouldShowAd()) {
                        if (sure.showPrimaryAd()) {
                            sure.setAdListener(new Sure.AdClosedListener() {
                                @Override
                                public void onAdDismissed() {
                                    sure.setAdListener(null);
                                    openVideo(position, view);
                                }
                            });
                        } else
                            openVideo(position, view);
                    } else
                        openVideo(position, view);
                } else {
                    openVideo(position, view);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView
                        .getLayoutManager();
                if (gridLayoutManager == null)
                    return;
                // The positions are stored before the tab-5 and offline checks, so they always
                // match the latest scroll.
                loadingHelper.lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                loadingHelper.totalItemCount = gridLayoutManager.getItemCount();
                if (fromTab == 5)
                    return;
                if (!AppUtils.isOnline(VideoListFragment.this.getContext())) {
                    return;
                }
                // Example: with 20 items, a last visible position of 16 and a threshold of 4, 20
                // <= 20 triggers the next page.
                if (!loadingHelper.isLoading && !loadingHelper.isLastPage
                        && loadingHelper.totalItemCount <= (loadingHelper.lastVisibleItem + loadingHelper.visibleThreshold)) {

                    // This is set at once so that onScrolled calls made before the posted runnable
                    // runs cannot queue a second page.
                    loadingHelper.isLoading = true;
                    // This is posted because RecyclerView does not allow adapter changes from
                    // inside a scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            videos.add(AppUtils.LOADING_ITEM);
                            adapter.notifyItemInserted(videos.size() - 1);
                            loadingHelper.page = loadingHelper.page + 1;
                            // Load next items.
                            loadVideos();
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * The current list is stored in AppUtils under fromTab. The position, the tab and
     * loadingHelper go in the intent, so the position refers to the list as it was when the item
     * was clicked.
     */
    private void openVideo(int position, View view) {
        AppUtils.setCurrentVideos(fromTab, videos);
        Intent intent = new Intent(getContext(), VDODet.class);
        intent.putExtra("position", position);
        intent.putExtra("from_tab", fromTab);
        intent.putExtra("model_loading_helper", loadingHelper);
        startActivity(intent);
    }

    /**
     * The event fields are checked in order. A page for this tab replaces both the list and
     * loadingHelper, so paging continues from the page's state. A position other than -1 reloads
     * tabs 1, 10 and 2. A video is removed from the list by equals().
     */
    @Subscribe
    public void onDataChanged(LanguagePrefs.DataEvent event) {
        if (event.page != null) {
            if (event.page.tab == fromTab) {
                videos.clear();
                adapter.notifyDataSetChanged();
                VideoPage page = event.page;
                loadingHelper = page.loadingHelper;
                videos.addAll(page.videos);
                adapter.notifyDataSetChanged();
            }
        } else if (event.position != -1) {
            if (fromTab == 1 || fromTab == 10 || fromTab == 2)
                refreshList();
        } else if (event.video != null) {
            videos.remove(event.video);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // This matches the register call in onCreateView.
        LanguagePrefs.unregister(this);
        super.onDestroy();
    }
}
