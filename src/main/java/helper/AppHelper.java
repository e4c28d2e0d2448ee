package helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import pojo.ModelVideos;
import utils.JsonParser;

/**
 * The liked videos, kept on the device (newest first) in the API's JSON shape.
 */
public class AppHelper {

    private final SharedPreferences sp;

    public AppHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("liked_videos", Context.MODE_PRIVATE);
    }

    private JSONArray load() {
        try {
            return new JSONArray(sp.getString("videos", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private int indexOf(JSONArray array, int id) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optInt("id") == id)
                return i;
        }
        return -1;
    }

    public boolean isLiked(int id) {
        return indexOf(load(), id) >= 0;
    }

    public void addLike(ModelVideos video) {
        JSONArray old = load();
        if (indexOf(old, video.id) >= 0)
            return;
        JSONArray array = new JSONArray();
        try {
            array.put(JsonParser.toJson(video));
            for (int i = 0; i < old.length(); i++)
                array.put(old.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        sp.edit().putString("videos", array.toString()).apply();
    }

    public void removeLike(int id) {
        JSONArray array = load();
        int index = indexOf(array, id);
        if (index >= 0) {
            array.remove(index);
            sp.edit().putString("videos", array.toString()).apply();
        }
    }

    public ArrayList<ModelVideos> getLikedVideos() {
        ArrayList<ModelVideos> list = new ArrayList<>();
        try {
            // tab 5: no ad rows
            JsonParser.parseVideos(load(), list, 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
