/*
 * An Application subclass that exposes itself through a static instance, owns one Otto bus and
 * wraps the app's private SharedPreferences in Prefs. onCreate sets the instance and prefs first
 * and then starts an asynchronous language request, whose success stores the raw JSON. Until that
 * request returns, getLanguagesJson gives what an earlier run stored, or null on first launch. The
 * signed-in user is kept as a small JSON object and parsed again on every getUser call.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import pojo.UserModel;
import utils.ApiClient;
import utils.AppLog;
import utils.JsonParser;

public class CustomApp extends Application {

    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static CustomApp instance;
    private Prefs prefs;
    // the app's one event bus (see utils.LanguagePrefs)
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static CustomApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before prefs and the fetch, so code that runs during startup can already reach
        // getInstance.
        instance = this;
        prefs = new Prefs(getSharedPreferences("app_prefs", Context.MODE_PRIVATE));
        fetchLanguages();
    }

    public Bus getBus() {
        return bus;
    }

    public Prefs getPrefs() {
        return prefs;
    }

    /**
     * Loads the languages from the API and keeps their JSON in the preferences.
     */
    public void fetchLanguages() {
        ApiClient.get(ApiClient.url("languages"), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A failure is only logged; the language JSON stored earlier stays in place.
                AppLog.log("MyLanguages", String.valueOf(throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Trimmed so surrounding whitespace from the response is not stored.
                prefs.setLanguagesJson(response.trim());
            }
        });
    }

    /**
     * The app's stored settings: the signed-in user, the languages and the chosen language.
     */
    public static class Prefs {
        private final SharedPreferences sp;

        Prefs(SharedPreferences sp) {
            this.sp = sp;
        }

        public String getLanguagesJson() {
            return sp.getString("languages", null);
        }

        public void setLanguagesJson(String json) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following get already sees the value.
            sp.edit().putString("languages", json).apply();
        }

        public String getSettingsJson() {
            return sp.getString("settings", null);
        }

        public void setSettingsJson(String json) {
            sp.edit().putString("settings", json).apply();
        }

        public int getLanguageId() {
            // Defaults to 1 while no language has been chosen.
            return sp.getInt("language_id", 1);
        }

        public void setLanguageId(int id) {
            sp.edit().putInt("language_id", id).apply();
        }

        /**
         * Also false when the stored JSON no longer parses, because getUser then returns null.
         */
        public boolean isLoggedIn() {
            return getUser() != null;
        }

        public UserModel getUser() {
            String json = sp.getString("user", null);
            if (json == null)
                return null;
            try {
                return JsonParser.parseUser(new JSONObject(json));
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * Stores the signed-in user; null signs out.
         */
        public void setUser(UserModel user) {
            if (user == null) {
                sp.edit().remove("user").apply();
                return;
            }
            // If building the JSON fails, the stack trace is printed and the previously stored
            // user is left unchanged.
            try {
                JSONObject obj = new JSONObject();
                // Only these five fields are stored, so a user read back through getUser carries
                // nothing else.
                obj.put("id", user.id);
                obj.put("name", user.name);
                obj.put("username", user.username);
                obj.put("image", user.imageUrl);
                obj.put("key", user.key);
                sp.edit().putString("user", obj.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
