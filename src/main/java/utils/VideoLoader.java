/*
 * Returns the liked videos that AppHelper keeps on the device; each loader builds its own
 * AppHelper from the given context.
 */
package utils;

import android.content.Context;

import java.util.ArrayList;

import helper.AppHelper;
import pojo.ModelVideos;

/**
 * Reads the liked videos stored on the device (profile tab 5).
 */
public class VideoLoader {

    private final AppHelper helper;

    public VideoLoader(Context context) {
        helper = new AppHelper(context);
    }

    public ArrayList<ModelVideos> getLikedVideos() {
        return helper.getLikedVideos();
    }
}
