/*
 * Shows one status full screen, either as an image loaded with Glide or as a video played with
 * JZVideoPlayer, chosen by status.type. newInstance packs the status and a source id into the
 * arguments. onCreateView reads them back, binds the views, hides every media view, shows only the
 * one that fits, and wires the share and download buttons. A download click hides the download
 * layout behind a progress bar and starts DownloadStatusTask. Its result comes back on the main
 * thread to handleDownloadResult, which restores the layout and recolours the button through
 * updateDownloadButton.
 */
package app.statussaver.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.like.video.status.funny.video.R;

import androidx.core.content.ContextCompat;

import app.profile.BaseFragment;

import java.io.File;
import java.lang.ref.WeakReference;

import statussaver.ModelWhatsAppStatus;

public class StatusDetailFragment extends BaseFragment {
    public JZVideoPlayerStandard videoPlayer;
    public View playPauseLayout;
    public ImageView imageView;
    public View shareWhatsAppButton;
    public View downloadButton;
    public View shareButton;
    public View downloadLayout;
    public ProgressBar downloadProgress;
    public TextView downloadText;
    public ImageView downloadIcon;
    /**
     * Set from the "extra_model" argument in onCreateView and null until then; refresh and
     * DownloadStatusTask both test it before using it.
     */
    public ModelWhatsAppStatus status;
    /**
     * Read from the "from" argument; a value of 1013 hides the download button.
     */
    public int sourceId = 0;

    public StatusDetailFragment() {
    }

    /**
     * Arguments must carry the status under "extra_model" and the source under "from", because
     * onCreateView reads both keys without null checks.
     */
    public static StatusDetailFragment newInstance(ModelWhatsAppStatus status, int from) {
        StatusDetailFragment statusDetailFragment = new StatusDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("extra_model", status);
        b.putSerializable("from", from);
        statusDetailFragment.setArguments(b);
        return statusDetailFragment;
    }

    @Override
    public void refresh() {
        super.refresh();
        try {
            // Only a video status (type 102) with a created player reaches
            // videoPlayer.startVideo(). Any exception is printed and swallowed.
            if (videoPlayer != null && status != null && status.type == 102) {
                videoPlayer.startVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses selected_tab_color and the text "Downloaded" when StatusFileUtils.isDownloaded reports
     * the status saved, otherwise black and "Download". Any exception is printed and swallowed,
     * leaving the button as it was.
     */
    public final void updateDownloadButton() {
        try {
            if (StatusFileUtils.isDownloaded(status)) {
                downloadIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected_tab_color));
                downloadText.setTextColor(ContextCompat.getColor(getContext(), R.color.selected_tab_color));
                downloadText.setText("Downloaded");
            } else {
                downloadIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
                downloadText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                downloadText.setText("Download");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the task's result: a non-null file is added to the gallery before the success
     * toast, and null means the download failed. In both cases the progress bar is hidden, the
     * download layout restored and the button state recomputed, which undoes what the download
     * click set up.
     */
    public final void handleDownloadResult(File file) {
        if (file != null) {
            StatusFileUtils.addToGallery(getContext(), file);
            StatusFileUtils.showToast(getContext(), "Status saved successfully");
        } else {
            StatusFileUtils.showToast(getContext(), "Failed to Download");
        }
        downloadProgress.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        updateDownloadButton();
    }

    /**
     * Each listener reads the status field at click time, not when the listener is created.
     */
    public final void setupClickListeners() {
        shareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusFileUtils.shareToWhatsApp(getContext(), status);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusFileUtils.shareStatus(getContext(), status);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A status that is already saved only gets a toast. Otherwise the layout is
                // swapped for the progress bar before the task starts, and handleDownloadResult
                // swaps it back.
                if (StatusFileUtils.isDownloaded(status)) {
                    Toast.makeText(getContext(), "Already Saved", Toast.LENGTH_SHORT).show();
                } else {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    // The task holds the fragment weakly, so a fragment that is collected before
                    // the task ends receives no result.
                    new DownloadStatusTask(StatusDetailFragment.this, status).execute();
                }
            }
        });
    }

    /**
     * fitCenter scales the whole image to fit inside the view, and a solid-colour placeholder
     * shows while it loads.
     */
    public final void showImage() {
        imageView.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> imageRequest = Glide.with(this).load(status.path);
        imageRequest.apply(new RequestOptions().
                placeholder(R.color.placeholder_color_1).
                fitCenter());
        imageRequest.into(imageView);
    }

    public final void showVideo() {
        videoPlayer.setVisibility(View.VISIBLE);
        playPauseLayout.setVisibility(View.VISIBLE);
        // This is a static field of JZVideoPlayer, so setting it changes the display type for
        // every player, not just this one.
        JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE = JZVideoPlayer.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT;
        RequestBuilder<Drawable> videoThumbRequest = Glide.with(this).load(status.path);
        videoThumbRequest.apply(new RequestOptions().
                placeholder(R.color.placeholder_color_1).
                centerCrop());
        // Glide loads status.path into the player's thumbnail view, centre-cropped to fill it.
        videoThumbRequest.into(videoPlayer.thumbImageView);
        // Prepares the player with the file path in normal window mode and an empty title;
        // playback starts only on a tap or a refresh.
        videoPlayer.setUp(status.path, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap acts by player state: from idle it starts the video, while playing it
                // pauses, and from any other state it resumes.
                if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                    videoPlayer.startVideo();
                } else if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    JZVideoPlayer.goOnPlayOnPause();
                } else {
                    JZVideoPlayer.goOnPlayOnResume();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_status_saver_details, container, false);
        // The arguments written by newInstance are required here, and status must be read before
        // the type check below.
        status = (ModelWhatsAppStatus) getArguments().getSerializable("extra_model");
        sourceId = getArguments().getInt("from");
        videoPlayer = root.findViewById(R.id.jzVideoPlayerStatusSaverVideo);
        imageView = root.findViewById(R.id.imgStatusSaverImage);
        shareWhatsAppButton = root.findViewById(R.id.viewBtnShareStatusSaverOnWhatsApp);
        downloadButton = root.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver);
        shareButton = root.findViewById(R.id.viewBtnShareStatusSaver);
        downloadLayout = root.findViewById(R.id.layoutDownloadStatusSaver);
        downloadProgress = root.findViewById(R.id.progressBarDownloadingStatus);
        downloadIcon = root.findViewById(R.id.imgDownloadStatusSaver);
        downloadText = root.findViewById(R.id.txtDownloadStatusSaver);
        playPauseLayout = root.findViewById(R.id.layoutPlayPauseStatusSaver);
        // Every media view and the progress bar start hidden, so only one of image or video is
        // made visible below.
        downloadProgress.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.GONE);
        playPauseLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        // Source 1013 gets no download button; any other source shows it.
        if (sourceId == 1013) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }
        // Type 102 is treated as a video; every other type is shown as an image.
        if (status.type == 102) {
            showVideo();
        } else {
            showImage();
        }
        // Listeners and button state are set only after the views are bound, since both use the
        // view fields.
        setupClickListeners();
        updateDownloadButton();
        return root;
    }

    /**
     * Runs the download off the main thread and hands the file back to the fragment. The class is
     * static and reaches the fragment only through a WeakReference, so a running task does not
     * keep the fragment alive.
     */
    public static class DownloadStatusTask extends AsyncTask<Void, Void, File> {
        public WeakReference<StatusDetailFragment> fragmentRef;
        public ModelWhatsAppStatus status;

        public DownloadStatusTask(StatusDetailFragment fragment, ModelWhatsAppStatus status) {
            this.status = status;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public File doInBackground(Void... voids) {
            // If the fragment is already gone, no download is attempted and null is returned.
            // Otherwise the task waits one second, then returns whatever
            // StatusFileUtils.downloadStatus yields; an interruption during the wait is only
            // printed.
            if (fragmentRef.get() != null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return StatusFileUtils.downloadStatus(status);
            }
            return null;
        }

        @Override
        public void onPostExecute(File file) {
            super.onPostExecute(file);
            // The result is delivered only while the fragment is still reachable and has its
            // status set; otherwise it is dropped and the progress bar stays as it was.
            if (fragmentRef.get() != null && fragmentRef.get().status != null) {
                fragmentRef.get().handleDownloadResult(file);
            }
        }
    }

}
