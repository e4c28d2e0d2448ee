/*
 * Drives the Explore and Follow tabs of the Sure activity and checks what they show against the
 * API server's own answers, which get and served fetch again over HTTP. explored waits until
 * Explore has drawn its chips and category rows, then returns the explore JSON. The tests take
 * item 1 of each array from that JSON to work out the list title and query a tap must produce.
 * assertListShows then starts the activity that the tap requested and compares its grid with the
 * served titles, in order.
 */
package app.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.VideoListByTagsAndCat;
import com.like.video.status.funny.video.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pojo.UserModel;

public class ExploreFollowTest extends HomeBase {

    /**
     * Takes the pending start request from sure and builds that VideoListByTagsAndCat. It checks
     * the header, waits for the first page and compares the titles with what the API serves for
     * query. Because the caller spells out the full query, a wrong tab, tag or category id in the
     * intent shows up as a list mismatch. started consumes the next pending intent, so each call
     * must follow its own tap in the same order.
     */
    static void assertListShows(Sure sure, String title, String query) throws Exception {
        VideoListByTagsAndCat list = started(sure, VideoListByTagsAndCat.class);
        assertEquals(title, ((TextView) list.findViewById(R.id.txtTitleTagsAndCat)).getText().toString());
        RecyclerView grid = list.findViewById(R.id.recyclerViewVideoList);
        waitFor(title, () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(served(query), titles(grid));
    }

    /** Waits for Explore's chips and categories: one each per item the API has. */
    static JSONObject explored(Sure sure) throws Exception {
        ViewGroup chips = sure.findViewById(R.id.flowLayoutExplore);
        waitFor("explore", () -> chips.getChildCount() > 0);
        JSONObject explore = new JSONObject(get("explore"));
        // The counts must be equal, not merely nonzero, so a screen that filled its chips or
        // categories twice fails here.
        assertEquals(explore.getJSONArray("popular_tags").length(), chips.getChildCount());
        RecyclerView categories = sure.findViewById(R.id.recyclerViewExplore);
        assertEquals(explore.getJSONArray("category").length(), categories.getAdapter().getItemCount());
        return explore;
    }

    /** Chips, categories and the search field each open their list. */
    @Test
    public void exploreOpensLists() throws Exception {
        Sure sure = launchSure();
        click(sure.findViewById(R.id.layoutTabPopular));
        JSONObject explore = explored(sure);
        ViewGroup chips = sure.findViewById(R.id.flowLayoutExplore);
        RecyclerView categories = sure.findViewById(R.id.recyclerViewExplore);
        click(chips.getChildAt(1));
        // The chip shows its label from popular_tags, but the term sent is from
        // popular_tags_search at the same index, so the two arrays must line up item for item.
        String term = explore.getJSONArray("popular_tags_search").getString(1);
        assertListShows(sure, explore.getJSONArray("popular_tags").getString(1), "videos?tab=8&page=1&tag=" + term);

        // The row at position 1 must already be laid out, or findViewHolderForAdapterPosition
        // returns null.
        click(categories.findViewHolderForAdapterPosition(1).itemView);
        JSONObject cat = explore.getJSONArray("category").getJSONObject(1);
        // Categories open tab 7 with the numeric id, while tags open tab 8 with text. A category
        // with id 5 would give videos?tab=7&page=1&cat=5.
        assertListShows(sure, cat.getString("name"), "videos?tab=7&page=1&cat=" + cat.getInt("id"));

        EditText search = sure.findViewById(R.id.edtSearchExplore);
        View clear = sure.findViewById(R.id.layoutClearSearch);
        search.setText("dance");
        // The clear button shows as soon as the field has text, before any search runs.
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Calling onEditorAction fires the field's action listener just as the keyboard's search
        // key would. The typed text becomes both the list title and the tag.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertListShows(sure, "dance", "videos?tab=8&page=1&tag=dance");

        click(clear);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        // A search on the empty field only toasts. The null next intent confirms that nothing was
        // started.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Enter text to search", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sure).getNextStartedActivity());
    }

    /** A failed explore request offers retry, which fills chips and categories once; so does a new view. */
    @Test
    public void exploreRetryAfterError() throws Exception {
        Sure sure = launchSure();
        // The network goes down after launch but before the tab is opened, so the explore request
        // made on opening Popular fails.
        network(false);
        click(sure.findViewById(R.id.layoutTabPopular));
        ViewGroup error = sure.popularFragment.getView().findViewById(R.id.errorLayout);
        waitFor("error", () -> error.getVisibility() == View.VISIBLE);
        network(true);
        // Child 1 of the error layout is the retry button, as in GridTest.
        click(error.getChildAt(1));
        explored(sure);
        // a view made again lists each category once
        FragmentManager fm = sure.getSupportFragmentManager();
        // commitNow runs both transactions synchronously, so the fragment's view is destroyed and
        // rebuilt before explored counts again.
        fm.beginTransaction().detach(sure.popularFragment).commitNow();
        fm.beginTransaction().attach(sure.popularFragment).commitNow();
        explored(sure);
    }

    /** Followed users and their videos; a user opens the profile; pull to refresh reloads both. */
    @Test
    public void followTabShowsFollowedUsers() throws Exception {
        Sure sure = launchSure();
        // The follow queries below carry viewer=2, the id the signed-in user bob has on the
        // server.
        signIn(sure, "bob");
        click(sure.findViewById(R.id.layoutTabFollow));
        RecyclerView users = sure.findViewById(R.id.recyclerViewFollowersHorizontal);
        RecyclerView grid = grid(sure.followFragment, 6);
        // One wait covers both lists: exactly one followed user in the strip and a non-empty grid
        // of their videos.
        waitFor("follow tab", () -> users.getAdapter().getItemCount() == 1 && grid.getAdapter().getItemCount() > 0);
        assertEquals(served("videos?tab=6&page=1&viewer=2"), titles(grid));
        click(users.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = shadowOf(sure).getNextStartedActivity();
        assertEquals(AllUserProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The profile intent carries the tapped user's UserModel under user_model.
        assertEquals("Alice", ((UserModel) intent.getSerializableExtra("user_model")).name);

        get("toggle_follow?user=3&viewer=2");
        // One pull on the tab-6 list must reload both the horizontal users strip and the grid.
        pull(list(sure.followFragment, 6).getView());
        // The expected titles are read after the toggle, so they reflect the new follow list.
        String expected = served("videos?tab=6&page=1&viewer=2").toString();
        waitFor("both reloaded", () -> users.getAdapter().getItemCount() == 2 && titles(grid).toString().equals(expected));
    }
}
