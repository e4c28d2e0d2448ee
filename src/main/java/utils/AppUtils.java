/*
 * Static helpers shared by the app's screens, with app-wide state held in static fields.
 * initializeServices stores the raw settings text in the app's prefs. Every settings reader parses
 * that stored text again on each call. When the text is missing or unparsable, readers fall back
 * to an empty object and report false, null or empty fields. The selected language and the per-tab
 * video lists kept here feed getVideosUrl and getVideos, so a grid and the details screen page
 * through the same tab. The remaining members wrap intents, storage permissions, connectivity, ad
 * requests and number formatting.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrerix.core.Sure;
import com.google.android.gms.ads.AdRequest;
import com.like.video.status.funny.video.R;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.CustomApp;
import cz.msebera.android.httpclient.Header;
import pojo.ModelLoadingHelper;
import pojo.ModelPromoBanner;
import pojo.ModelVideos;
import pojo.UserModel;
import signin.SignInActivity;

public class AppUtils {

    /**
     * One shared instance serves as the trailing loading row (type 2). getVideos takes it out of
     * its copies with List.remove(Object), which drops the first element equal to it.
     */
    public static final ModelVideos LOADING_ITEM = new ModelVideos(2);
    // Sure's secondary interstitial shows on every this many tab taps
    public static final int TAB_AD_EVERY = 5;
    /**
     * getTagColor cycles through these five by index.
     */
    private static final int[] TAG_COLORS = {R.color.tag_color_1, R.color.tag_color_2,
            R.color.tag_color_3, R.color.tag_color_4, R.color.tag_color_5};

    /**
     * Stays 1 until initialize reads the saved language. It is sent as the lang parameter for tabs
     * 1, 2 and 10.
     */
    public static int selectedLanguageId = 1;
    // tab taps, for the secondary interstitial's turns
    public static int counter = 0;
    /**
     * Keyed by tab number. It holds the very list object a grid hands in, so later changes to that
     * list show through here, while getVideos hands out copies.
     */
    private static final HashMap<Integer, ArrayList<ModelVideos>> currentVideos = new HashMap<>();

    /**
     * Looked up from the application instance on every call, so CustomApp must already exist.
     */
    private static CustomApp.Prefs prefs() {
        return CustomApp.getInstance().getPrefs();
    }

    /**
     * Call this before building list addresses; otherwise tabs 1, 2 and 10 ask for language 1.
     */
    public static void initialize(Context context) {
        selectedLanguageId = prefs().getLanguageId();
    }

    /**
     * Fetches the settings (promo banner, popular tab) once per start; lists made after the answer
     * arrives, and later starts, use them.
     */
    public static void initializeServices(Context context) {
        // A failure is only logged, and any settings stored earlier stay in place. On success the
        // trimmed body replaces the stored text, which is parsed only later, by settings().
        ApiClient.get(ApiClient.url("settings"), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                AppLog.log("MySettings", String.valueOf(throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                prefs().setSettingsJson(response.trim());
            }
        });
    }

    /**
     * Any exception, including one from a missing stored value, yields an empty object, so callers
     * see every key as absent.
     */
    private static JSONObject settings() {
        try {
            return new JSONObject(prefs().getSettingsJson());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static boolean isPopularTabShown() {
        // optBoolean gives false for an absent key, so the popular tab stays hidden until the
        // settings are stored.
        return settings().optBoolean("popular_tab");
    }

    public static boolean isPromoEnabled() {
        // Both a promo object and a true enabled flag are needed; getPromoBanner does not look at
        // enabled.
        JSONObject promo = settings().optJSONObject("promo");
        return promo != null && promo.optBoolean("enabled");
    }

    public static ModelPromoBanner getPromoBanner() {
        JSONObject promo = settings().optJSONObject("promo");
        // Returns null only when no promo object is stored. Any missing field becomes an empty
        // string through optString.
        if (promo == null)
            return null;
        ModelPromoBanner banner = new ModelPromoBanner();
        banner.imageUrl = promo.optString("image");
        banner.title = promo.optString("title");
        banner.description = promo.optString("description");
        banner.colorCode = promo.optString("color");
        banner.link = promo.optString("link");
        return banner;
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 999 -> "999", 1234 -> "1.2K", 3400000 -> "3.4M".
     */
    public static String formatCount(int count) {
        // Values below 1000, negatives included, are printed as they are. Larger values are
        // truncated to one decimal, not rounded: 3,999,999 gives div 1,000,000 and tenths 39, so
        // "3.9M". A zero decimal is dropped: 1,050 gives tenths 10, so "1K".
        if (count < 1000)
            return String.valueOf(count);
        String[] units = {"K", "M", "B"};
        long div = 1000;
        int unit = 0;
        // unit < 2 caps the unit at "B", so div never goes past a billion; int counts end near
        // "2.1B".
        while (unit < 2 && count >= div * 1000) {
            div *= 1000;
            unit++;
        }
        // count * 10L widens to long before multiplying, so counts near Integer.MAX_VALUE do not
        // overflow.
        long tenths = count * 10L / div;
        return (tenths / 10) + (tenths % 10 == 0 ? "" : "." + (tenths % 10)) + units[unit];
    }

    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The profile's tabs: 3 my videos, 4 another user's videos, 5 liked videos.
     */
    public static boolean isTopTab(int fromTab) {
        return fromTab == 3 || fromTab == 4 || fromTab == 5;
    }

    public static UserModel getUser() {
        return prefs().getUser();
    }

    /**
     * True when signed in; otherwise opens the sign-in screen and returns false.
     */
    public static boolean checkLogin(Activity activity) {
        if (getUser() != null)
            return true;
        activity.startActivity(new Intent(activity, SignInActivity.class));
        return false;
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getTagColor(int i) {
        // Wraps around by modulo: index 7 gives 7 % 5 = 2, so tag_color_3.
        return TAG_COLORS[i % TAG_COLORS.length];
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK. An ActivityNotFoundException becomes a toast instead of
        // propagating.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast(context, "No app can open this");
        }
    }

    public static void openPromoLink(Context context, String link) {
        // A null or empty link does nothing. Otherwise the link goes to whatever app handles
        // ACTION_VIEW for that URI.
        if (!TextUtils.isEmpty(link))
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store address is built from this app's own package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        start(context, Intent.createChooser(intent, "Share app"));
    }

    public static void rateApp(Context context) {
        // The market: scheme needs a store app to open it; without one, start() shows its toast.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when storage access is granted; otherwise asks for it with requestCode (from an
     * activity) and returns false.
     */
    public static boolean checkPermission(Context context, int requestCode) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean granted = true;
        // Both grants are needed, and one missing grant makes the result false. The request then
        // asks for both permissions.
        for (String perm : perms)
            granted &= ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
        // Only an Activity can show the system prompt, and its answer comes to that activity's
        // onRequestPermissionsResult with requestCode. From any other context the method only
        // returns false.
        if (!granted && context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context, perms, requestCode);
        return granted;
    }

    public static void setCurrentVideos(int fromTab, ArrayList<ModelVideos> videos) {
        // Stores the list by reference and replaces any earlier list for the tab. A tab never set
        // gives an empty copy from getVideos.
        currentVideos.put(fromTab, videos);
    }

    /**
     * A copy of the tab's list (without the loading row), so the details screen's paging does not
     * grow the grid's own list.
     */
    public static ArrayList<ModelVideos> getVideos(int fromTab) {
        ArrayList<ModelVideos> copy = new ArrayList<>();
        ArrayList<ModelVideos> videos = currentVideos.get(fromTab);
        if (videos != null) {
            copy.addAll(videos);
            // Only the first element equal to LOADING_ITEM goes; ad rows (type 3) stay in the
            // copy.
            copy.remove(LOADING_ITEM);
        }
        return copy;
    }

    /**
     * Counts tab taps; every TAB_AD_EVERY-th shows Sure's secondary interstitial.
     */
    public static void onTabClick(Sure sure) {
        // counter is never reset, so the turns run across every screen for the life of the
        // process. Taps 5, 10 and 15 show the ad, and a tap while secondaryAd is null still
        // counts.
        counter++;
        if (counter % TAB_AD_EVERY == 0 && sure.secondaryAd != null)
            sure.secondaryAd.show();
    }

    /**
     * The list address for a tab and page: 1, 2, 10 by language; 3 the signed-in user's videos,
     * 4 helper.userId's; 6 videos of users the signed-in user follows; 7 a category; 8 a tag or
     * search text.
     */
    public static String getVideosUrl(int fromTab, ModelLoadingHelper helper) {
        // Every address carries tab and page. The other parameter depends on the tab, and a tab
        // outside the listed ones, such as 5, gets only those two. For example, tab 7, page 2 and
        // catId 5 give videos?tab=7&page=2&cat=5.
        Uri.Builder b = Uri.parse(ApiClient.url("videos")).buildUpon()
                .appendQueryParameter("tab", String.valueOf(fromTab))
                .appendQueryParameter("page", String.valueOf(helper.page));
        UserModel user = getUser();
        if (fromTab == 1 || fromTab == 2 || fromTab == 10)
            b.appendQueryParameter("lang", String.valueOf(selectedLanguageId));
        else if (fromTab == 3)
            b.appendQueryParameter("user", String.valueOf(user != null ? user.id : helper.userId));
        else if (fromTab == 4)
            b.appendQueryParameter("user", String.valueOf(helper.userId));
        else if (fromTab == 6)
            b.appendQueryParameter("viewer", String.valueOf(user != null ? user.id : 0));
        else if (fromTab == 7)
            b.appendQueryParameter("cat", String.valueOf(helper.catId));
        else if (fromTab == 8)
            b.appendQueryParameter("tag", helper.tag == null ? "" : helper.tag);
        return b.build().toString();
    }

    /**
     * Where a video is kept once downloaded: Download/<id>.mp4 in the app's external files.
     */
    public static File getDownloadedFile(ModelVideos video) {
        File dir = CustomApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The same video id always maps to the same file name, so whether the file exists can tell
        // whether the video was already downloaded.
        return new File(dir, video.id + ".mp4");
    }
}
