/*
 * Drives a full-screen paging list of videos: a video item binds a JZVideoPlayerStandard and an
 * action bar, and every other item becomes a page-sized ad. All taps on a video page go through
 * PageHolder.onClick, which maps the tapped view to one Listener callback with the page's current
 * position. The caller does the work and then updates the list and calls refresh or removeItem.
 * The like state is read from AppHelper on each bind, so the heart changes colour only when the
 * page is bound again. setTab records which screen opened the pager, and that only decides whether
 * profile taps are passed on.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdBannerHolder;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import helper.AppHelper;

import java.util.ArrayList;

import pojo.ModelVideos;
import utils.AppUtils;

/**
 * The details pager: a full-screen page per video; items whose type is not 1 are ad pages.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every callback receives the adapter position at tap time, which is valid for the list this
     * adapter holds.
     */
    public interface Listener {
        void onBackClick(int position);

        void onVideoClick(int position);

        void onCommentsClick(int position);

        // downloadType: 1 save, 2 share to WhatsApp, 3 share through a chooser
        void onDownloadClick(int position, int downloadType);

        void onProfileClick(int position);

        void onMenuClick(int position);

        // view holds imgLikeVideo and txtLikeCountDetails
        void onLikeClick(int position, View view);
    }

    private Context context;
    private ArrayList<ModelVideos> videos;
    private AppHelper appHelper;
    /**
     * The screen the pager was opened from; it is 0 until setTab is called, and only the
     * profile-tap check reads it.
     */
    private int tab;
    private Listener listener;

    public VideoAdapter(Context context, ArrayList<ModelVideos> videos) {
        this.context = context;
        this.videos = videos;
        // Built once per adapter and asked isLiked for the video's id on every bind.
        this.appHelper = new AppHelper(context);
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Ignores out-of-range positions; notifyItemRemoved lets the next page slide into the freed
     * place.
     */
    public void removeItem(int position) {
        if (position < 0 || position >= videos.size()) {
            return;
        }
        videos.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Folds every type other than 1 into view type 3, so type 2 and type 3 items alike become the
     * centred ad page and share one recycling pool.
     */
    @Override
    public int getItemViewType(int position) {
        return videos.get(position).type == 1 ? 1 : 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            return new PageHolder(inflater.inflate(R.layout.item_video_details, parent, false));
        }
        // The ad row sits in the middle of a full-screen page, so the pager still snaps page by page
        FrameLayout page = new FrameLayout(context);
        // RecyclerView.LayoutParams with MATCH_PARENT in both directions makes the wrapper fill
        // the pager the same way a video page does.
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflating with page as the parent but without attaching gives the ad
        // FrameLayout.LayoutParams, which makes the cast on the next line valid; addView then
        // attaches it.
        View ad = inflater.inflate(R.layout.item_ad, page, false);
        ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity = Gravity.CENTER;
        page.addView(ad);
        return new AdBannerHolder(page);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad pages have nothing to bind; their AdBannerHolder stays as it was created.
        if (!(holder instanceof PageHolder)) {
            return;
        }
        PageHolder page = (PageHolder) holder;
        ModelVideos video = videos.get(position);
        // setUp runs on every bind, so a recycled page takes the new URL and title, and
        // SCREEN_WINDOW_NORMAL keeps the player inline rather than full screen.
        page.player.setUp(video.videoUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, video.title);
        Glide.with(context).load(video.thumbUrl)
                .apply(new RequestOptions().placeholder(R.color.black).fitCenter())
                .into(page.player.thumbImageView);
        Glide.with(context).load(video.userImage)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_details_screen))
                .into(page.imgUser);
        page.txtUserName.setText(video.userName);
        // The else branch must clear the filter; otherwise a recycled page would keep the previous
        // video's highlighted heart.
        if (appHelper.isLiked(video.id)) {
            page.imgLike.setColorFilter(ContextCompat.getColor(context, R.color.selected_tab_color));
        } else {
            page.imgLike.clearColorFilter();
        }
        page.txtLikeCount.setText(AppUtils.formatCount(video.likeCount));
        page.txtCommentsCount.setText(AppUtils.formatCount(video.commentCount));
        page.txtDownloadCount.setText(AppUtils.formatCount(video.downloadCount));
        // Set on every bind, so a newly bound page starts with the bar shown whatever visibility
        // its recycled view had.
        page.layoutActionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class PageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        JZVideoPlayerStandard player;
        View layoutActionBar;
        ImageView imgUser;
        TextView txtUserName;
        View layoutLike;
        ImageView imgLike;
        TextView txtLikeCount;
        TextView txtCommentsCount;
        TextView txtDownloadCount;

        PageHolder(View view) {
            super(view);
            player = view.findViewById(R.id.jzVideoPlayerDetails);
            layoutActionBar = view.findViewById(R.id.layoutActionBarDetails);
            imgUser = view.findViewById(R.id.imgUserDetails);
            txtUserName = view.findViewById(R.id.txtUserNameDetails);
            layoutLike = view.findViewById(R.id.layoutLikeDetails);
            imgLike = view.findViewById(R.id.imgLikeVideo);
            txtLikeCount = view.findViewById(R.id.txtLikeCountDetails);
            txtCommentsCount = view.findViewById(R.id.txtCommentsCountDetails);
            txtDownloadCount = view.findViewById(R.id.txtDownloadCountDetails);
            // These nine views share this holder as their click listener, and onClick dispatches
            // on their ids.
            int[] ids = {R.id.txtBackDetails, R.id.imgUserDetails, R.id.txtUserNameDetails, R.id.imgMenuDetails,
                    R.id.layoutLikeDetails, R.id.layoutCommentsDetails, R.id.layoutDownloadDetails,
                    R.id.txtWhatsAppDetails, R.id.txtShareDetails};
            for (int id : ids) {
                view.findViewById(id).setOnClickListener(this);
            }
            // A tap on the video keeps the player's own controls and tells the listener
            player.textureViewContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            int id = v.getId();
            // The texture container is matched by reference because its id is not one of those
            // wired above. The player's own onClick runs before the listener, so its controls
            // still toggle.
            if (v == player.textureViewContainer) {
                player.onClick(v);
                listener.onVideoClick(position);
            } else if (id == R.id.txtBackDetails) {
                listener.onBackClick(position);
            } else if (id == R.id.imgUserDetails || id == R.id.txtUserNameDetails) {
                // Tabs 3 and 4 list the uploader's own videos: their profile is the screen behind
                if (tab != 3 && tab != 4) {
                    listener.onProfileClick(position);
                }
            } else if (id == R.id.imgMenuDetails) {
                listener.onMenuClick(position);
            } else if (id == R.id.layoutLikeDetails) {
                listener.onLikeClick(position, layoutLike);
            } else if (id == R.id.layoutCommentsDetails) {
                listener.onCommentsClick(position);
            } else if (id == R.id.layoutDownloadDetails) {
                // The three download links share one callback and differ only in the downloadType
                // they pass.
                listener.onDownloadClick(position, 1);
            } else if (id == R.id.txtWhatsAppDetails) {
                listener.onDownloadClick(position, 2);
            } else if (id == R.id.txtShareDetails) {
                listener.onDownloadClick(position, 3);
            }
        }
    }
}
