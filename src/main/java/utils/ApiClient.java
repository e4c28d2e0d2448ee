package utils;

import android.net.Uri;

import com.like.video.status.funny.video.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import app.CustomApp;
import cz.msebera.android.httpclient.Header;
import pojo.ModelVideos;

/**
 * The API's addresses and the one HTTP client. The base address is the resource string
 * api_base_url.
 */
public class ApiClient {

    public static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The absolute address of an API path, e.g. url("languages").
     */
    public static String url(String path) {
        return CustomApp.getInstance().getString(R.string.api_base_url) + path;
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }

    public static void send(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }

    private static String query(String path, String... pairs) {
        Uri.Builder builder = Uri.parse(url(path)).buildUpon();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            builder.appendQueryParameter(pairs[i], pairs[i + 1]);
        return builder.build().toString();
    }

    public static String getExploreUrl() {
        return url("explore");
    }

    public static String getFollowUrl(int userId) {
        return followingUrl(userId);
    }

    public static String followingUrl(int userId) {
        return query("following", "user", String.valueOf(userId));
    }

    public static String followersUrl(int userId) {
        return query("followers", "user", String.valueOf(userId));
    }

    public static String followStatusUrl(int userId, int viewerId) {
        return query("follow_status", "user", String.valueOf(userId), "viewer", String.valueOf(viewerId));
    }

    public static String toggleFollowUrl(int userId, int viewerId, String username) {
        return query("toggle_follow", "user", String.valueOf(userId), "viewer", String.valueOf(viewerId),
                "username", String.valueOf(username));
    }

    public static String getCommentsUrl(int videoId) {
        return query("comments", "video", String.valueOf(videoId));
    }

    public static String getAddCommentUrl() {
        return url("add_comment");
    }

    public static String getEditCommentUrl() {
        return url("edit_comment");
    }

    public static String getDeleteCommentUrl() {
        return url("delete_comment");
    }

    public static String getDeleteVideoUrl() {
        return url("delete_video");
    }

    public static String getReportUrl() {
        return url("report");
    }

    /**
     * Tells the server the video was viewed; the answer is not needed.
     */
    public static void addView(ModelVideos video) {
        get(query("view", "video", String.valueOf(video.id)), null, new Ignored());
    }

    /**
     * Sends a like for the video; false when offline, so nothing was sent.
     */
    public static boolean addLike(ModelVideos video) {
        if (!AppUtils.isOnline(CustomApp.getInstance()))
            return false;
        get(query("like", "video", String.valueOf(video.id)), null, new Ignored());
        return true;
    }

    private static class Ignored extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
            AppLog.log("MyApi", String.valueOf(throwable));
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
        }
    }
}
