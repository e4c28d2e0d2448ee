/*
 * Holds helpers shared by the home tests. network swaps the static ApiClient.client for one whose
 * requests cannot connect, and keeps the app's client in online so it can be restored. The @After
 * hook restores it, so a failing test never leaves later tests offline. get and served read the
 * API server directly to build expected values. titles reads the same values back from a grid by
 * binding its cells. list and grid find a VideoListFragment by its from_tab argument.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.profile.VideoListFragment;

import com.like.video.status.funny.video.R;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.robolectric.Robolectric;

import stubapi.ApiServer;
import support.AppTest;
import utils.ApiClient;

/** Steps the Home area's tests share. */
abstract class HomeBase extends AppTest {
    /**
     * Null while the network is up. Otherwise it holds the client to put back.
     */
    private static AsyncHttpClient online;

    @After
    public void backOnline() {
        network(true);
    }

    /** Network down (connections refused) or up again. */
    static void network(boolean up) {
        if (up) {
            // With nothing saved, ApiClient.client is left as it is, so network(true) without a
            // prior network(false) changes nothing.
            if (online != null) ApiClient.client = online;
            online = null;
            return;
        }
        online = ApiClient.client;
        ApiClient.client = new AsyncHttpClient();
        // Nothing listens on port 1 of localhost, so each request is refused. Zero retries and a
        // 1000 ms timeout make the failure arrive quickly.
        ApiClient.client.setProxy("127.0.0.1", 1);
        ApiClient.client.setMaxRetriesAndTimeout(0, 1000);
    }

    /** The API stand-in's answer. */
    static String get(String query) throws Exception {
        // Reads the whole answer as UTF-8 outside ApiClient, so it still works while
        // network(false) is in effect.
        return new String(new URL(ApiServer.BASE + query).openStream().readAllBytes(), "UTF-8");
    }

    /** Titles of the videos the API stand-in answers. */
    static List<String> served(String query) throws Exception {
        // The answer must be a JSON array of objects, each with a title.
        JSONArray a = new JSONArray(get(query));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) titles.add(a.getJSONObject(i).getString("title"));
        return titles;
    }

    /** Titles of the grid's video cells, each bound as the grid binds it. */
    @SuppressWarnings("unchecked")
    static List<String> titles(RecyclerView grid) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Only view type 1 rows are video cells, so rows like the loading row are skipped.
            if (a.getItemViewType(i) != 1) continue;
            // A fresh holder is bound for each position, so rows that are not laid out on screen
            // are read as well. The title comes from the thumbnail's content description.
            RecyclerView.ViewHolder h = a.createViewHolder(grid, 1);
            a.bindViewHolder(h, i);
            titles.add(h.itemView.findViewById(R.id.imgThumbList).getContentDescription().toString());
        }
        return titles;
    }

    static VideoListFragment list(Fragment parent, int tab) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("from_tab") == tab) return (VideoListFragment) f;
        return null;
    }

    static RecyclerView grid(Fragment parent, int tab) {
        return list(parent, tab).getRecyclerView();
    }

    /** Starts the activity (of class c) that `from` asked for. */
    static <T extends Activity> T started(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Pull to refresh: the listener SwipeRefreshLayout calls as its spinner animation ends (never, undrawn). */
    static void pull(View list) throws Exception {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeToRefresh);
        // Reads the private mListener field by reflection and calls onRefresh directly. idle then
        // runs the work the refresh posted.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        idle();
    }
}
