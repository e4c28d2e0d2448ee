/*
 * Launches the app through its launcher activity and checks that Home's tab-1 grid shows the first
 * page the server returns, in order. The test finds the grid through the from_tab argument and
 * idles until loading ends. It then fetches the same page directly and counts the view-type-1 rows
 * against the served array. Finally it compares each bound cell's like text with formatCount of
 * the served like_count.
 */
package app;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.VideoListFragment;

import com.belrerix.core.Sure;
import com.like.video.status.funny.video.R;

import org.json.JSONArray;
import org.junit.Test;

import java.net.URL;

import stubapi.ApiServer;
import support.AppTest;
import utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    /** The manifest's launcher, Sure, shows Home; page 0's grid holds the stand-in's first page in order. */
    @Test
    public void launchShowsHomeWithFirstPage() throws Exception {
        Sure sure = launchSure();
        assertEquals(Sure.class.getName(), sure.getPackageManager()
                .getLaunchIntentForPackage(sure.getPackageName()).getComponent().getClassName());
        assertTrue(sure.homeFragment.isVisible());
        RecyclerView grid = null;
        for (Fragment f : sure.homeFragment.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("from_tab") == 1) grid = ((VideoListFragment) f).getRecyclerView();
        }
        idle();
        JSONArray served = new JSONArray(new String(new URL(ApiServer.BASE + "videos?tab=1&lang=1&page=1")
                .openStream().readAllBytes(), "UTF-8"));
        int videos = 0, shown = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (grid.getAdapter().getItemViewType(i) == 1) videos++;
        }
        assertEquals(served.length(), videos);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView count = grid.getChildAt(i).findViewById(R.id.txtCountList);
            // Cells without the count view, such as ad or loading rows, are skipped, so shown
            // advances only over video cells, in served order.
            if (count == null) continue;
            int likes = served.getJSONObject(shown++).getInt("like_count");
            assertEquals(AppUtils.formatCount(likes) + " likes", count.getText().toString());
        }
        // At least two cells must be checked, so an empty or unbound grid cannot pass.
        assertTrue(shown >= 2);
    }
}
