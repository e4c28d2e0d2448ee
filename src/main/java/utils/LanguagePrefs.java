/*
 * Wraps the application's otto Bus: subscribers register here, and the save and remove helpers
 * each post a DataEvent with one field set to say what changed. saveLanguage stores the language
 * in prefs before posting, so a subscriber that reads prefs sees the new value.
 */
package utils;

import com.squareup.otto.Bus;

import app.CustomApp;
import data.VideoPage;
import pojo.ModelVideos;
import pojo.UserModel;

/**
 * The app's event bus (otto): the chosen language, grown video lists, removed videos and
 * account changes.
 */
public class LanguagePrefs {

    private static Bus bus() {
        return CustomApp.getInstance().getBus();
    }

    /**
     * Subscribers tell what kind of event arrived by the field that is set: page, a position other
     * than -1, or video.
     */
    public static class DataEvent {
        public VideoPage page;
        // set (not -1) on a language change: tabs 1, 2 and 10 reload
        public int position = -1;
        public ModelVideos video;
    }

    public static class UserChangedEvent {
        public UserModel user;

        public UserChangedEvent(UserModel user) {
            this.user = user;
        }
    }

    public static void register(Object subscriber) {
        // otto throws IllegalArgumentException on a second register of the same object; catching
        // it lets callers register each time without tracking state.
        try {
            bus().register(subscriber);
        } catch (IllegalArgumentException e) {
            // already registered (a fragment's view made again)
        }
    }

    public static void unregister(Object subscriber) {
        try {
            bus().unregister(subscriber);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    public static void post(Object event) {
        bus().post(event);
    }

    public static void saveLanguage(int languageId) {
        CustomApp.getInstance().getPrefs().setLanguageId(languageId);
        DataEvent event = new DataEvent();
        // position carries the language id itself, not a list index.
        event.position = languageId;
        bus().post(event);
    }

    public static void saveVideoList(VideoPage page) {
        DataEvent event = new DataEvent();
        event.page = page;
        bus().post(event);
    }

    public static void removeVideo(ModelVideos video) {
        DataEvent event = new DataEvent();
        event.video = video;
        bus().post(event);
    }
}
