/*
 * Turns the API's JSON arrays into model objects appended to lists the caller owns, and turns a
 * video back into the same JSON shape. Ids are read with getInt, so a row without one throws
 * JSONException and stops the parse, leaving the earlier rows already added. Other fields fall
 * back to 0, to the video's id or to null. parseVideos also inserts ad rows, counting the video
 * rows already present so the ad spacing carries on across pages.
 */
package utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pojo.ModelComment;
import pojo.ModelLanguageAndCategory;
import pojo.ModelVideos;
import pojo.UserModel;

public class JsonParser {

    // an ad row follows every this many videos of a list
    public static final int AD_EVERY = 6;

    /**
     * isNull is true for both a missing key and JSON null, so both become Java null instead of
     * text. Other values are turned into strings, so a number 5 becomes "5".
     */
    private static String str(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }

    /**
     * Appends the videos; lists other than the profile's (tabs 3, 4, 5) get an ad row (type 3)
     * after every AD_EVERY videos.
     */
    public static void parseVideos(JSONArray array, ArrayList<ModelVideos> list, int fromTab) throws JSONException {
        // Only type-1 rows already in the list are counted, not ad or loading rows, so a later
        // page continues the count. With 10 videos listed, the second new video is the 12th, and
        // an ad row follows it.
        int count = 0;
        for (ModelVideos v : list) {
            if (v.type == 1)
                count++;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ModelVideos video = new ModelVideos();
            video.id = obj.getInt("id");
            // A row without post_id uses its own id.
            video.postId = obj.optInt("post_id", video.id);
            video.userId = obj.optInt("user_id");
            video.userName = str(obj, "user_name");
            video.userImage = str(obj, "user_image");
            video.title = str(obj, "title");
            video.videoUrl = str(obj, "video_url");
            video.thumbUrl = str(obj, "thumb_url");
            video.likeCount = obj.optInt("like_count");
            video.commentCount = obj.optInt("comment_count");
            video.downloadCount = obj.optInt("download_count");
            video.viewCount = obj.optInt("view_count");
            list.add(video);
            count++;
            // Profile tabs 3, 4 and 5 get no ad rows, though their count still advances.
            if (count % AD_EVERY == 0 && !AppUtils.isTopTab(fromTab))
                list.add(new ModelVideos(3));
        }
    }

    /**
     * A video in the API's shape (the liked-videos store keeps these).
     */
    public static JSONObject toJson(ModelVideos video) throws JSONException {
        // Writes the same keys parseVideos reads. put with a null value leaves the key out, and
        // str() reads that back as null again.
        JSONObject obj = new JSONObject();
        obj.put("id", video.id);
        obj.put("post_id", video.postId);
        obj.put("user_id", video.userId);
        obj.put("user_name", video.userName);
        obj.put("user_image", video.userImage);
        obj.put("title", video.title);
        obj.put("video_url", video.videoUrl);
        obj.put("thumb_url", video.thumbUrl);
        obj.put("like_count", video.likeCount);
        obj.put("comment_count", video.commentCount);
        obj.put("download_count", video.downloadCount);
        obj.put("view_count", video.viewCount);
        return obj;
    }

    public static UserModel parseUser(JSONObject obj) throws JSONException {
        UserModel user = new UserModel();
        user.id = obj.getInt("id");
        user.name = str(obj, "name");
        user.username = str(obj, "username");
        user.imageUrl = str(obj, "image");
        user.key = str(obj, "key");
        return user;
    }

    public static void parseUsers(JSONArray array, ArrayList<UserModel> list) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            list.add(parseUser(array.getJSONObject(i)));
    }

    /**
     * clear: the list is emptied first.
     */
    public static void parseLanguages(JSONArray array, ArrayList<ModelLanguageAndCategory> list, boolean clear) throws JSONException {
        // Languages share the id, name and image shape of categories, so parsing is handed to
        // parseCategories, which only appends.
        if (clear)
            list.clear();
        parseCategories(array, list);
    }

    public static void parseCategories(JSONArray array, ArrayList<ModelLanguageAndCategory> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ModelLanguageAndCategory item = new ModelLanguageAndCategory();
            item.id = obj.getInt("id");
            item.name = str(obj, "name");
            item.image = str(obj, "image");
            list.add(item);
        }
    }

    public static void parseComments(JSONArray array, ArrayList<ModelComment> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ModelComment comment = new ModelComment();
            comment.id = obj.getInt("id");
            comment.userId = obj.optInt("user_id");
            comment.userName = str(obj, "user_name");
            comment.userImage = str(obj, "user_image");
            // The text comes from the "comment" key; time is kept as the server's string,
            // unparsed.
            comment.text = str(obj, "comment");
            comment.time = str(obj, "time");
            list.add(comment);
        }
    }
}
