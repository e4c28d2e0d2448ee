/*
 * Binds ModelVideos into a mixed grid: a video cell shows its thumbnail and a view or like count,
 * while loading and ad rows only inflate their layouts. fromTab, set by the caller, decides which
 * count is shown through AppUtils.isTopTab. Only video cells register a click handler, so taps on
 * loading and ad rows never reach the listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdBannerHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;

import pojo.ModelVideos;
import utils.AppUtils;

/**
 * The video grid: type 1 is a video cell, type 2 the loading row, type 3 an ad row. The view type
 * is the item's type, so the grid's span lookup can give rows 2 and 3 the whole width.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ModelVideos> videos;
    /**
     * 0 until setFromTab is called; it is read on every bind.
     */
    private int fromTab;
    private RecyclerItemClicks.OnItemClickListener listener;

    public VideoGridAdapter(Context context, ArrayList<ModelVideos> videos) {
        this.context = context;
        this.videos = videos;
    }

    public void setFromTab(int fromTab) {
        this.fromTab = fromTab;
    }

    public void setOnItemClickListener(RecyclerItemClicks.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the raw type, so any value other than 2 or 3 becomes a video cell in
        // onCreateViewHolder.
        return videos.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 2) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the loading
            // row has nothing to bind.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading, parent, false)) {
            };
        }
        if (viewType == 3) {
            return new AdBannerHolder(inflater.inflate(R.layout.item_ad, parent, false));
        }
        return new VideoHolder(inflater.inflate(R.layout.item_video_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading and ad holders return here, so videos.get is reached only for video cells.
        if (!(holder instanceof VideoHolder)) {
            return;
        }
        VideoHolder videoHolder = (VideoHolder) holder;
        ModelVideos video = videos.get(position);
        // The profile's own tabs show how often a video was watched, the other lists its likes.
        if (AppUtils.isTopTab(fromTab)) {
            videoHolder.txtCount.setText(AppUtils.formatCount(video.viewCount) + " views");
        } else {
            videoHolder.txtCount.setText(AppUtils.formatCount(video.likeCount) + " likes");
        }
        // The title becomes the thumbnail's content description, so screen readers announce it.
        videoHolder.imgThumb.setContentDescription(video.title);
        Glide.with(context).load(video.thumbUrl)
                .apply(new RequestOptions().placeholder(R.color.placeholder_color_1).centerCrop())
                .into(videoHolder.imgThumb);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        ImageView imgThumb;
        TextView txtCount;

        VideoHolder(View view) {
            super(view);
            imgThumb = view.findViewById(R.id.imgThumbList);
            txtCount = view.findViewById(R.id.txtCountList);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position, v);
                    }
                }
            });
        }
    }
}
