/*
 * Robolectric tests of the details pager. Each test starts from a launched Home screen and opens a
 * grid cell. Network answers and scroll settling come asynchronously, so the helpers advance the
 * main looper in 50 ms steps and poll with waitFor. settleAfter clears currentVideo before an
 * action, so a settle shows as the field being set again. Tests compare the screen with what the
 * server returns for the same request, fetched directly over URL. holdRequests and release bracket
 * steps whose answers should arrive only afterwards.
 */
package app.details;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdBannerHolder;
import app.profile.VideoListFragment;

import cn.jzvd.JZVideoPlayer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.like.video.status.funny.video.R;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import pojo.ModelVideos;
import pojo.UserModel;
import signin.SignInActivity;
import stubapi.ApiServer;
import support.AppTest;
import utils.ApiClient;
import utils.AppUtils;
import utils.VideoLoader;

/** The details pager (VDODet), opened from Home's grid: tab 1 page 1 is videos 26..17 with an ad row after the 6th. */
public class DetailsTest extends AppTest {

    static void frames(long ms) {
        // Advances the main looper's clock by ms and runs every task due in that span, including
        // posted animations and delayed hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static RecyclerView grid(Sure sure) {
        // Returns the RecyclerView of the list fragment whose from_tab is 1, or null if Home has
        // none.
        for (Fragment f : sure.homeFragment.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("from_tab") == 1) return ((VideoListFragment) f).getRecyclerView();
        }
        return null;
    }

    /** Taps the grid cell and starts the screen it asks for; waits for the start page to settle. */
    static VDODet open(Sure sure, int position) {
        click(grid(sure).findViewHolderForAdapterPosition(position).itemView);
        // The tap only asks for VDODet; Robolectric does not start it. So the test builds the
        // activity from the captured intent and runs it through setup: create, start and resume.
        Intent intent = shadowOf(sure).getNextStartedActivity();
        assertEquals(VDODet.class.getName(), intent.getComponent().getClassName());
        VDODet d = Robolectric.buildActivity(VDODet.class, intent).setup().get();
        settled(d);
        return d;
    }

    static void settleAfter(VDODet d, Runnable action) {
        // Cleared first, so settled waits for the pager to bind a new video rather than seeing the
        // previous one.
        d.currentVideo = null;
        action.run();
        settled(d);
    }

    static void settled(VDODet d) {
        // Each poll advances 50 ms, so layout passes and smooth scrolls move forward between
        // checks.
        waitFor("a page settles", () -> { frames(50); return d.currentVideo != null; });
    }

    /** A drag of a fifth of a page, then the release's fling. */
    static void swipeUp(VDODet d) {
        settleAfter(d, () -> {
            // The drag stays well short of a full page, so the move to the next page depends on
            // the fling.
            d.detailsList.scrollBy(0, d.detailsList.getHeight() / 5);
            d.detailsList.fling(0, 3000);
        });
    }

    static View page(VDODet d) {
        // currentIndex is an adapter position, and the holder must be laid out; otherwise this
        // throws NullPointerException.
        return d.detailsList.findViewHolderForAdapterPosition(d.currentIndex).itemView;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static JSONArray served(String path) {
        try {
            // Reads the raw array straight from the server, apart from the app. Checked exceptions
            // are wrapped so the method can be called inside lambdas.
            return new JSONArray(new String(new URL(ApiServer.BASE + path).openStream().readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A count of a video on the server's tab 1 page 1; -1 when it is not there. */
    static int served(int id, String key) {
        JSONArray a = served("videos?tab=1&lang=1&page=1");
        // Searches by id, not by position, because ad rows and deletions shift positions.
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optInt("id") == id) return a.optJSONObject(i).optInt(key);
        return -1;
    }

    static void toastSays(String text) {
        // Polls because toasts raised from network callbacks appear only after the answer is
        // handled; only the latest toast is matched.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static MenuItem menu(VDODet d) {
        click(page(d).findViewById(R.id.imgMenuDetails));
        // Each page's menu holds exactly one item: Report for another user's video, Delete for
        // one's own.
        assertEquals(1, d.popupMenu.getMenu().size());
        return d.popupMenu.getMenu().getItem(0);
    }

    /** The tapped video plays and is counted; the bar hides after 2.5 s; pages snap; near the end the grid grows. */
    @Test
    public void pagerPlaysCountsHidesBarSnapsAndPages() throws Exception {
        Sure sure = launchSure();
        // Read before opening, so the increase can be measured from this baseline.
        int views = served(26, "view_count");
        VDODet d = open(sure, 0);
        assertEquals(26, d.currentVideo.id);
        // Any player state other than normal means playback started on the opening page.
        assertNotEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, d.videoPlayer.currentState);
        waitFor("the view counted", () -> served(26, "view_count") > views);

        View bar = d.actionBarView;
        // Three seconds is past the bar's 2.5 s hide delay.
        frames(3000);
        assertEquals(View.GONE, bar.getVisibility());
        // the open's one nudge settles twice (the nudge, the snap back), each counted
        waitFor("both settles counted", () -> served(26, "view_count") >= views + 2);
        // The exact equality after the wait also shows that no third view was counted.
        assertEquals(views + 2, served(26, "view_count"));
        // A tap on the video surface brings the bar back.
        click(d.videoPlayer.textureViewContainer);
        assertEquals(View.VISIBLE, bar.getVisibility());

        swipeUp(d);
        assertEquals(25, d.currentVideo.id);
        // A top of 0 means the page snapped flush instead of stopping partly scrolled.
        assertEquals(0, page(d).getTop());
        assertNotEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, d.videoPlayer.currentState);

        int shown = d.videos.size();
        AsyncHttpClient online = ApiClient.client;
        // Swaps in a client with an unreachable local proxy so the page 2 request fails, then
        // restores the working client right after.
        ApiClient.client = new AsyncHttpClient();
        ApiClient.client.setProxy("127.0.0.1", 1); // page 2 fails first
        // Reaching the last page of page 1 triggers the request for page 2.
        settleAfter(d, () -> d.detailsList.smoothScrollToPosition(shown - 1));
        ApiClient.client = online;
        // isLoading going false after the failure shows the helper is free to ask again.
        waitFor("page 2 failed", () -> !d.loadingHelper.isLoading);
        holdRequests(); // asked again, page 2 comes while the last page of page 1 is on screen
        // A one-pixel nudge settles on the same page again, which asks for page 2 once more.
        settleAfter(d, () -> d.detailsList.smoothScrollBy(0, -1));
        release();
        waitFor("page 2 in the pager", () -> d.videos.size() > shown);
        // The pager appends page 2 right after the videos it had, starting with the server's first
        // item.
        assertEquals(served("videos?tab=1&lang=1&page=2").getJSONObject(0).getInt("id"), d.videos.get(shown).id);
        // The grid's count must catch up to the pager's, which shows the pager's paging reaches
        // Home's list.
        waitFor("the grid shows the grown list", () -> grid(sure).getAdapter().getItemCount() == d.videos.size());
        swipeUp(d);
        // From the last old page, a swipe lands on index shown, the first new video.
        assertEquals(shown, d.currentIndex);
    }

    /** A tap likes (tint, count + 1 on the server and on screen, liked tab); a second unlikes. */
    @Test
    public void likeAndUnlike() throws Exception {
        VDODet d = open(launchSure(), 0);
        // Taken from the bound video, so the on-screen and server checks share one baseline.
        int likes = d.currentVideo.likeCount;
        View page = page(d);
        ImageView icon = page.findViewById(R.id.imgLikeVideo);
        click(page.findViewById(R.id.layoutLikeDetails));
        // A colour filter on the icon is the liked tint; unliking removes it.
        assertNotNull(icon.getColorFilter());
        assertEquals(AppUtils.formatCount(likes + 1), text(page, R.id.txtLikeCountDetails));
        // VideoLoader reads the liked store on the device, so the like is saved locally without
        // waiting for the server.
        assertTrue(new VideoLoader(d).getLikedVideos().contains(d.currentVideo));
        waitFor("the like counted", () -> served(26, "like_count") == likes + 1);

        click(page.findViewById(R.id.layoutLikeDetails));
        assertNull(icon.getColorFilter());
        assertFalse(new VideoLoader(d).getLikedVideos().contains(d.currentVideo));
    }

    static RecyclerView openSheet(VDODet d, int rows) {
        click(page(d).findViewById(R.id.layoutCommentsDetails));
        // Waits until the sheet is fully expanded and the adapter holds the expected number of
        // rows, because comments load over the network.
        waitFor("the comments", () -> { frames(50); return d.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                && d.commentAdapter != null && d.commentAdapter.getItemCount() == rows; });
        return d.commentsList;
    }

    static View row(RecyclerView list, int position) {
        // Rows bind only after layout, so this polls until the holder exists.
        waitFor("row " + position, () -> { frames(50); return list.findViewHolderForAdapterPosition(position) != null; });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The sheet lists the comments; adding needs login; own comments are edited and deleted. */
    @Test
    public void commentsAddEditDelete() throws Exception {
        VDODet d = open(launchSure(), 0);
        RecyclerView list = openSheet(d, 2);
        assertEquals("Comments(2)", d.bottomSheetTitle.getText().toString());
        // Nobody is signed in yet, so no row shows the edit and delete actions.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layoutOwnComment).getVisibility());

        d.commentInput.setText("Nice one");
        click(d.submitButton);
        // Submitting while signed out opens sign-in and adds nothing; the typed text stays for the
        // next submit.
        assertEquals(SignInActivity.class.getName(), shadowOf(d).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(2, d.comments.size());
        signIn(d, "alice");
        click(d.submitButton);
        // An id above zero means the new row now carries the id the server assigned.
        waitFor("the comment saved", () -> d.comments.size() == 3 && d.comments.get(2).id > 0);
        assertEquals("3", text(page(d), R.id.txtCommentsCountDetails));
        assertEquals("Nice one", served("comments?video=26").getJSONObject(2).getString("comment"));

        // Editing loads the comment into the input and turns the button from Reply into Edit;
        // after the save it turns back.
        click(row(list, 2).findViewById(R.id.txtEditComment));
        assertEquals("Edit", d.submitButton.getText().toString());
        assertEquals("Nice one", d.commentInput.getText().toString());
        d.commentInput.setText("Nicer one");
        click(d.submitButton);
        // loading marks a row whose change has not yet been answered by the server.
        waitFor("the edit saved", () -> !d.comments.get(2).loading);
        assertEquals("Nicer one", served("comments?video=26").getJSONObject(2).getString("comment"));
        assertEquals("Nicer one", text(row(list, 2), R.id.txtComment));
        assertEquals("Reply", d.submitButton.getText().toString());

        click(row(list, 2).findViewById(R.id.txtDeleteComment));
        waitFor("the comment deleted", () -> d.comments.size() == 2);
        // The server's copy shrinks as well, and the title count follows the list.
        assertEquals(2, served("comments?video=26").length());
        assertEquals("Comments(2)", d.bottomSheetTitle.getText().toString());

        // answers that come after a swipe: the comment counts on its own video, the fetch is dropped
        ModelVideos first = d.currentVideo;
        holdRequests();
        d.commentInput.setText("Late one");
        click(d.submitButton);
        click(d.closeButton);
        // Between the late submit and the release, the pager moves on two pages and opens and
        // closes comments on the middle one, so both held answers reach pages other than the ones
        // that sent them.
        swipeUp(d);
        click(page(d).findViewById(R.id.layoutCommentsDetails));
        click(d.closeButton);
        swipeUp(d);
        release();
        // After release, the held comment is saved on video 26 and counted on the first video's
        // own object, not on the page now shown.
        assertEquals(3, served("comments?video=26").length());
        assertEquals(3, first.commentCount);
        // Two swipes from 26 land on 24.
        assertEquals(24, d.currentVideo.id);

        // the server refuses a comment on a video deleted meanwhile: the row goes and a toast says so
        openSheet(d, 1);
        // Deletes the current video straight on the server with its owner's credentials, so the
        // app still shows it.
        new URL(ApiServer.BASE + "delete_video?user=3&key=carol-key&id=" + d.currentVideo.postId).openStream().readAllBytes();
        d.commentInput.setText("Still there?");
        click(d.submitButton);
        toastSays("Failed to add comment");
        // The refused comment's row is removed again, leaving only the one loaded comment.
        assertEquals(1, d.comments.size());
    }

    /** Without storage access it asks, then downloads once granted; saves once; shares the file. */
    @Test
    public void downloadAndShare() throws Exception {
        VDODet d = open(launchSure(), 0);
        int downloads = d.currentVideo.downloadCount;
        click(page(d).findViewById(R.id.layoutDownloadDetails));
        // Request code 1 comes from the download path asking for storage access through
        // checkPermission.
        assertEquals(1, shadowOf(d).getLastRequestedPermission().requestCode);
        shadowOf(d.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result itself. The test grants both
        // permissions and calls the callback with a granted result (0 is PERMISSION_GRANTED).
        d.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{0});
        toastSays("Downloading complete");
        File file = AppUtils.getDownloadedFile(d.currentVideo);
        // The saved file, at the path getDownloadedFile gives, must be as long as the served
        // video.
        assertEquals(new URL(d.currentVideo.videoUrl).openStream().readAllBytes().length, file.length());
        assertEquals(AppUtils.formatCount(downloads + 1), text(page(d), R.id.txtDownloadCountDetails));

        click(page(d).findViewById(R.id.layoutDownloadDetails));
        // A second tap finds the file and does not download again.
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        click(page(d).findViewById(R.id.txtShareDetails));
        // Share wraps the send intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
        click(page(d).findViewById(R.id.txtWhatsAppDetails));
        // Before its package is installed, the messaging share only shows a toast. Once the
        // package manager knows the package, the intent targets it and carries the file as
        // EXTRA_STREAM.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(d.getPackageManager()).installPackage(whatsApp);
        click(page(d).findViewById(R.id.txtWhatsAppDetails));
        Intent send = shadowOf(d).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Report checks type, name, email, its format and message in turn, then is sent. */
    @Test
    public void reportChecksFieldsThenSends() {
        VDODet d = open(launchSure(), 0);
        MenuItem report = menu(d);
        assertEquals("Report", report.getTitle().toString());
        // performIdentifierAction runs the item as if it were tapped, without showing the popup.
        d.popupMenu.getMenu().performIdentifierAction(report.getItemId(), 0);
        // Idling lets the dialog show, so getLatestDialog finds it.
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View submit = dialog.getActionButton(DialogAction.POSITIVE);
        EditText name = (EditText) dialog.findViewById(R.id.edtNameReport);
        EditText email = (EditText) dialog.findViewById(R.id.edtEmailReport);
        EditText message = (EditText) dialog.findViewById(R.id.edtMessageReport);
        click(submit);
        assertEquals("Please select any report type", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) dialog.findViewById(R.id.radioGroupReport)).check(3);
        click(submit);
        assertEquals("Required", String.valueOf(name.getError()));
        name.setText("Dave");
        click(submit);
        assertEquals("Required", String.valueOf(email.getError()));
        // A non-empty but malformed address gets a different error from an empty one.
        email.setText("dave@example");
        click(submit);
        assertEquals("Enter valid email", String.valueOf(email.getError()));
        email.setText("dave@example.com");
        click(submit);
        assertEquals("Required", String.valueOf(message.getError()));
        // The dialog stays open while any field fails.
        assertTrue(dialog.isShowing());
        message.setText("Not mine");
        click(submit);
        assertFalse(dialog.isShowing());
        toastSays("Report submitted successfully");
    }

    /**
     * Opens the menu, expects Delete, confirms in the alert and waits for the success toast.
     * ShadowToast.reset beforehand stops an earlier identical toast from satisfying the wait.
     */
    static void confirmDelete(VDODet d) {
        MenuItem delete = menu(d);
        assertEquals("Delete", delete.getTitle().toString());
        d.popupMenu.getMenu().performIdentifierAction(delete.getItemId(), 0);
        idle();
        ShadowToast.reset();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        toastSays("Video Deleted");
    }

    /** Others' videos offer Report, own ones Delete, which removes it on the server, in the pager and the grid. */
    @Test
    public void ownerDeletesVideo() throws Exception {
        Sure sure = launchSure();
        // Once signed in, the first page shows another user's video with Report, and the next page
        // holds the signed-in user's video.
        signIn(sure, "alice");
        VDODet d = open(sure, 0);
        assertEquals("Report", menu(d).getTitle().toString());
        swipeUp(d);
        ModelVideos own = d.currentVideo;
        assertEquals(1, own.userId);
        ModelVideos next = d.videos.get(d.currentIndex + 1);
        confirmDelete(d);
        // The pager drops the deleted video and stays open because other videos remain, moving on
        // to the video that followed it.
        assertFalse(d.videos.contains(own));
        assertFalse(d.isFinishing());
        waitFor("the next page bound", () -> { frames(50); return d.currentVideo == next; });
        assertNotEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, d.videoPlayer.currentState);
        waitFor("the grid drops it", () -> grid(sure).getAdapter().getItemCount() == d.videos.size());
        // served returning -1 shows the server's page no longer lists the video.
        assertEquals(-1, served(own.id, "id"));

        // from my videos (tab 3): two deletes in a row, no drag between; the last gone, the screen closes
        ArrayList<ModelVideos> mine = new ArrayList<>();
        // Collects up to two of the user's videos from the pager and registers them as tab 3's
        // list for the details screen to page through.
        for (ModelVideos v : d.videos) if (v.type == 1 && v.userId == 1 && mine.size() < 2) mine.add(v);
        AppUtils.setCurrentVideos(3, mine);
        // position 0 and from_tab 3 open the first of those two videos.
        Intent intent = new Intent(d, VDODet.class).putExtra("position", 0).putExtra("from_tab", 3);
        VDODet last = Robolectric.buildActivity(VDODet.class, intent).setup().get();
        settled(last);
        // from the uploader's own list (tab 3) the avatar opens nothing more
        click(page(last).findViewById(R.id.imgUserDetails));
        // No activity started.
        assertNull(shadowOf(last).getNextStartedActivity());
        ModelVideos second = mine.get(1);
        confirmDelete(last);
        assertFalse(last.isFinishing());
        waitFor("the next page bound", () -> { frames(50); return last.currentVideo == second; });
        // Deleting the last remaining video finishes the screen.
        confirmDelete(last);
        assertEquals(-1, served(second.id, "id"));
        assertTrue(last.isFinishing());
    }

    /** The uploader's avatar opens their profile. */
    @Test
    public void avatarOpensUploaderProfile() {
        VDODet d = open(launchSure(), 0);
        click(page(d).findViewById(R.id.imgUserDetails));
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(AllUserProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The first video's uploader has id 2, passed as a serialized UserModel under user_model.
        assertEquals(2, ((UserModel) intent.getSerializableExtra("user_model")).id);
    }

    /** Back first collapses the open comments sheet, then closes the screen. */
    @Test
    public void backCollapsesSheetFirst() {
        VDODet d = open(launchSure(), 0);
        openSheet(d, 2);
        // The first back only collapses the sheet; the second one finishes the activity.
        d.onBackPressed();
        waitFor("the sheet collapsed", () -> { frames(50); return d.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED; });
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    /** A banner under the pages, ad pages in the pager, interstitials on downloads 1, 3, 6, 9 and 12. */
    @Test
    public void bannerAdPagesAndDownloadAdTurns() {
        VDODet d = open(launchSure(), 0);
        // The container's first child is the AdMob AdView.
        assertTrue(d.adContainer.getChildAt(0) instanceof AdView);
        // Position 6 is the ad row that follows the first six videos (AD_EVERY), so the pager
        // shows an ad page there.
        settleAfter(d, () -> d.detailsList.smoothScrollToPosition(6));
        assertEquals(3, d.currentVideo.type);
        // The banner under the pages hides while an ad page is current.
        assertEquals(View.GONE, d.adContainer.getVisibility());
        View ad = page(d).findViewById(R.id.layoutFbNativeContainer);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(((ViewGroup) ad).getChildAt(0) instanceof AdView);
        // a refreshed banner reports its load again
        ((AdBannerHolder) d.detailsList.findViewHolderForAdapterPosition(6)).adView.loadAd(AppUtils.getAdRequest());
        idle();
        // After the reload the container still holds one child, so the repeated load report does
        // not add a second AdView.
        assertEquals(1, ((ViewGroup) ad).getChildCount());

        // The loop records i whenever countDownloadAndShowAd replaces interstitialAd; a changed
        // reference is taken as an ad turn.
        StringBuilder turns = new StringBuilder();
        for (int i = 1; i <= 13; i++) {
            Object before = d.interstitialAd;
            d.countDownloadAndShowAd();
            idle();
            if (d.interstitialAd != before) turns.append(i).append(' ');
        }
        assertEquals("1 3 6 9 12 ", turns.toString());
    }
}
