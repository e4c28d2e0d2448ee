/*
 * Checks paging, retry and empty-result handling of the video grids, both inside the home fragment
 * of Sure and in VideoListByTagsAndCat opened straight from an intent. The helpers treat view type
 * 2 as the loading row added at the end while a page is being fetched. scrollShowsLoadingRow steps
 * the main looper one task at a time, so it can see that row before the page's answer removes it.
 */
package app.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.Sure;
import com.belrerix.core.VideoListByTagsAndCat;
import com.like.video.status.funny.video.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GridTest extends HomeBase {

    static boolean loadingAtEnd(RecyclerView grid) {
        RecyclerView.Adapter<?> a = grid.getAdapter();
        // An empty adapter gives false rather than asking for the view type at index -1.
        return a.getItemCount() > 0 && a.getItemViewType(a.getItemCount() - 1) == 2;
    }

    /** Scrolls to the end; true when the loading row shows (before any answer). */
    static boolean scrollShowsLoadingRow(RecyclerView grid) {
        // 100000 px is far more than any page holds, so the grid reaches its last row.
        grid.scrollBy(0, 100000);
        // The loop runs at most 50 single tasks. Idling the looper fully could deliver the answer
        // and remove the row before it was seen.
        for (int task = 0; task < 50 && !loadingAtEnd(grid); task++) shadowOf(getMainLooper()).runOneTask();
        return loadingAtEnd(grid);
    }

    static VideoListByTagsAndCat open(String label, int tab, int cat) {
        // extra_tag becomes the list title and extra_cat_id the category. setup takes the activity
        // through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListByTagsAndCat.class)
                .putExtra("from_tab", tab).putExtra("extra_tag", label).putExtra("extra_cat_id", cat);
        return Robolectric.buildActivity(VideoListByTagsAndCat.class, intent).setup().get();
    }

    /** Pages follow while scrolling, an empty page ends paging, pull to refresh starts over. */
    @Test
    public void pagingAndRefresh() throws Exception {
        List<String> all = new ArrayList<>();
        // Fetches pages while every earlier page held exactly 10. With pages of 10, 10 and 4 it
        // reads pages 1 to 3 and stops at 24 titles. With pages of 10, 10 and 0 it also reads page
        // 3 and ends at 20.
        for (int page = 1; all.size() == (page - 1) * 10; page++) all.addAll(served("videos?tab=1&lang=1&page=" + page));
        Sure sure = launchSure();
        RecyclerView grid = grid(sure.homeFragment, 1);
        assertEquals(all.subList(0, 10), titles(grid));
        // a next page that fails is asked for again on the next scroll, not skipped
        network(false);
        assertTrue(scrollShowsLoadingRow(grid));
        waitFor("failed page", () -> !loadingAtEnd(grid));
        network(true);
        grid.scrollBy(0, -1); // scrolling on asks again
        // (size-1)/10+1 loads are needed. For 24 titles that is 3: pages 2 and 3, then page 4,
        // which comes back empty and ends paging.
        for (int load = 1; load <= (all.size() - 1) / 10 + 1; load++) {
            assertTrue(scrollShowsLoadingRow(grid));
            waitFor("next page", () -> !loadingAtEnd(grid));
        }
        assertEquals(all, titles(grid));
        // Once an empty page has ended paging, scrolling to the end shows no loading row.
        assertFalse(scrollShowsLoadingRow(grid));
        pull(list(sure.homeFragment, 1).getView());
        // A refresh replaces the items rather than appending, so exactly the first 10 titles must
        // come back.
        waitFor("first page again", () -> titles(grid).equals(all.subList(0, 10)));
    }

    /** A failed request shows the retry error; retry loads the page (a category's list). */
    @Test
    public void failedRequestOffersRetry() throws Exception {
        // The network is off before the activity is built, so its very first request fails.
        network(false);
        VideoListByTagsAndCat activity = open("Love", 7, 2);
        assertEquals("Love", ((TextView) activity.findViewById(R.id.txtTitleTagsAndCat)).getText().toString());
        ViewGroup error = activity.findViewById(R.id.errorLayout);
        waitFor("error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong", ((TextView) error.getChildAt(0)).getText().toString());
        network(true);
        click(error.getChildAt(1));
        RecyclerView grid = activity.findViewById(R.id.recyclerViewVideoList);
        waitFor("retried page", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(served("videos?tab=7&page=1&cat=2"), titles(grid));
        // A successful retry hides the error layout again.
        assertEquals(View.GONE, error.getVisibility());
        click(activity.findViewById(R.id.btnBackTagsAndCat));
        assertTrue(activity.isFinishing());
    }

    /** A search that finds nothing says "No Content", without retry. */
    @Test
    public void emptyResultSaysNoContent() {
        ViewGroup error = open("zzzz", 8, 0).findViewById(R.id.errorLayout);
        waitFor("empty result", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("———No Content———", ((TextView) error.getChildAt(0)).getText().toString());
        // An empty answer differs from a failure: the message changes and the retry button, child
        // 1, stays hidden.
        assertEquals(View.GONE, error.getChildAt(1).getVisibility());
    }
}
