/*
 * Checks data rules without driving whole screens: the URL each list tab requests, where the JSON
 * parser puts ad rows, how often the secondary ad shows on tab taps, and how likes are stored on
 * the device. videos() builds a JSON page for the parser to read into ModelVideos rows.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrerix.core.Sure;
import com.google.android.gms.ads.InterstitialAd;
import com.like.video.status.funny.video.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import app.CustomApp;
import helper.AppHelper;
import pojo.ModelLoadingHelper;
import pojo.ModelVideos;
import pojo.UserModel;
import support.AppTest;

public class DataRulesTest extends AppTest {

    /**
     * Ids run from "from" to from+count-1, each post_id is its id plus 100, and every like count
     * is 1234.
     */
    private static JSONArray videos(int from, int count) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = from; i < from + count; i++)
            array.put(new JSONObject().put("id", i).put("post_id", 100 + i).put("title", "v" + i).put("like_count", 1234));
        return array;
    }

    @Test
    public void listUrlCarriesEachTabsFilterAndPage() {
        // The signed-in id 2 and language 3 are set first because some tabs read them instead of
        // the helper's fields.
        UserModel me = new UserModel();
        me.id = 2;
        CustomApp.getInstance().getPrefs().setUser(me);
        AppUtils.selectedLanguageId = 3;
        ModelLoadingHelper helper = new ModelLoadingHelper();
        helper.page = 2;
        helper.userId = 7;
        helper.catId = 5;
        helper.tag = "funny cat";
        String base = ApiClient.url("videos?tab=");
        // Tabs 1 and 10 filter by language, 3 and 6 by the signed-in id (as user and viewer), 4 by
        // helper.userId 7, 7 by category, and 8 by the tag, URL-encoded so its space becomes %20;
        // each URL also carries the page.
        assertEquals(base + "1&page=2&lang=3", AppUtils.getVideosUrl(1, helper));
        assertEquals(base + "10&page=2&lang=3", AppUtils.getVideosUrl(10, helper));
        assertEquals(base + "3&page=2&user=2", AppUtils.getVideosUrl(3, helper));
        assertEquals(base + "4&page=2&user=7", AppUtils.getVideosUrl(4, helper));
        assertEquals(base + "6&page=2&viewer=2", AppUtils.getVideosUrl(6, helper));
        assertEquals(base + "7&page=2&cat=5", AppUtils.getVideosUrl(7, helper));
        assertEquals(base + "8&page=2&tag=funny%20cat", AppUtils.getVideosUrl(8, helper));
    }

    @Test
    public void parsingAddsAdRowsAfterEverySixthVideoOutsideTheProfile() throws Exception {
        ArrayList<ModelVideos> list = new ArrayList<>();
        JsonParser.parseVideos(videos(1, 10), list, 1);
        list.add(AppUtils.LOADING_ITEM);
        // Ten videos give ten rows plus one ad after the sixth, at index 6; with the loading row
        // the size is 12.
        assertEquals(12, list.size());
        assertEquals(3, list.get(6).type);
        assertEquals(101, list.get(0).postId);
        // 1234 likes are shown as 1.2K.
        assertEquals("1.2K", AppUtils.formatCount(list.get(0).likeCount));

        // the details screen gets its own list, without the loading row
        AppUtils.setCurrentVideos(1, list);
        ArrayList<ModelVideos> copy = AppUtils.getVideos(1);
        assertNotSame(list, copy);
        assertFalse(copy.contains(AppUtils.LOADING_ITEM));

        // the next page goes on counting: ads after videos 12 and 18
        JsonParser.parseVideos(videos(11, 10), copy, 1);
        // The copy holds 11 rows, so videos 11 and 12 land at 11 and 12, the ad at 13, videos 13
        // to 18 at 14 to 19, the ad at 20, and videos 19 and 20 at 21 and 22: 23 rows in all.
        assertEquals(3, copy.get(13).type);
        assertEquals(3, copy.get(20).type);
        assertEquals(23, copy.size());

        ArrayList<ModelVideos> profile = new ArrayList<>();
        JsonParser.parseVideos(videos(1, 10), profile, 3);
        // List 3 gets no ad rows, so ten videos stay ten rows.
        assertEquals(10, profile.size());
    }

    @Test
    public void everyFifthTabTapShowsTheSecondaryAd() {
        Sure sure = launchSure();
        InterstitialAd ad = sure.secondaryAd;
        // Four taps leave the same ad object, so no ad was shown; the fifth tap shows it.
        for (int i = 0; i < 4; i++)
            click(sure.findViewById(R.id.layoutTabHome));
        idle();
        assertSame(ad, sure.secondaryAd);
        click(sure.findViewById(R.id.layoutTabHome));
        idle();
        // shown and closed, so Sure loaded a new one
        assertNotSame(ad, sure.secondaryAd);
    }

    @Test
    public void likedVideosAreKeptOnTheDeviceNewestFirst() throws Exception {
        ArrayList<ModelVideos> list = new ArrayList<>();
        JsonParser.parseVideos(videos(1, 3), list, 5);
        AppHelper helper = new AppHelper(CustomApp.getInstance());
        // Ids 1, 3, 1 again and 2 are liked, then 3 is removed; the repeated 1 adds no second
        // entry, so two likes remain.
        helper.addLike(list.get(0));
        helper.addLike(list.get(2));
        helper.addLike(list.get(0));
        helper.addLike(list.get(1));
        helper.removeLike(3);

        // A fresh AppHelper and VideoLoader read the same stored likes, so the likes outlast the
        // helper that wrote them.
        AppHelper again = new AppHelper(CustomApp.getInstance());
        assertTrue(again.isLiked(1));
        assertFalse(again.isLiked(3));
        ArrayList<ModelVideos> liked = new VideoLoader(CustomApp.getInstance()).getLikedVideos();
        // Newest first: id 2, liked last, comes before id 1, and the stored row keeps its title
        // and post_id.
        assertEquals(2, liked.size());
        assertEquals(2, liked.get(0).id);
        assertEquals("v1", liked.get(1).title);
        assertEquals(101, liked.get(1).postId);
    }
}
