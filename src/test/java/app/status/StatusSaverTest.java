/*
 * Exercises the status saver opened from Home's WhatsApp icon: its two grids of files read from
 * folders on disk, the details pager, saving, sharing, deleting and interstitial ads. Each test
 * writes files with put before the saver opens, so the grids read a known set in a set order.
 * Source 1012 is the first tab's grid, held as wa, and 1013 is the saved folder, where the
 * download test finds its copy. Details screens are built from intents the saver started and kept
 * in the details field, which open uses to destroy the previous one.
 */
package app.status;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.statussaver.ui.StatusDetailFragment;
import app.statussaver.ui.StatusFileUtils;
import app.statussaver.ui.StatusGridFragment;
import app.statussaver.ui.StatusSaverTabsFragment;
import com.belrerix.core.StatusSaverDetailsActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.WhatsAppStatusSaverActivity;
import com.like.video.status.funny.video.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import support.AppTest;

public class StatusSaverTest extends AppTest {
    /**
     * Kept so tests can read the intents the saver started and pause and resume it, which makes it
     * reload its grids.
     */
    ActivityController<WhatsAppStatusSaverActivity> saver;
    ActivityController<StatusSaverDetailsActivity> details;

    /**
     * Writes the file name's own bytes, creating the folder first, then sets the modified time,
     * which decides grid order: a file at 2000 comes before one at 1000.
     */
    static File put(int source, String name, long time) throws Exception {
        File f = new File(StatusFileUtils.getFolder(source), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), name.getBytes());
        f.setLastModified(time);
        return f;
    }

    /** Home's WhatsApp icon, storage granted, opens the saver; returns its tabs. */
    StatusSaverTabsFragment openSaver() {
        // Storage is granted before launch so the saver reads its folders without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Sure sure = launchSure();
        click(sure.findViewById(R.id.imgWhatsAppStatusSaverHome));
        saver = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class, shadowOf(sure).getNextStartedActivity()).setup();
        idle();
        return (StatusSaverTabsFragment) saver.get().getSupportFragmentManager().findFragmentById(R.id.containerStatusSaver);
    }

    /**
     * Matches on sourceId and gives null when no grid has that source; the cast assumes every
     * child fragment is a StatusGridFragment.
     */
    static StatusGridFragment grid(StatusSaverTabsFragment t, int source) {
        for (Fragment f : t.getChildFragmentManager().getFragments())
            if (((StatusGridFragment) f).sourceId == source) return (StatusGridFragment) f;
        return null;
    }

    View cell(StatusGridFragment g, int i) {
        // Waits until a holder is bound at position i, since rows appear only after the folder
        // load and layout.
        waitFor("grid cell " + i, () -> g.recyclerView.findViewHolderForAdapterPosition(i) != null);
        return g.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Closes the open details, taps a cell and returns the current page of the details it opens. */
    StatusDetailFragment open(StatusGridFragment g, int i) {
        // Only one details activity is kept alive; the previous one goes through pause, stop and
        // destroy before the next tap.
        if (details != null) details.pause().stop().destroy();
        click(cell(g, i));
        details = Robolectric.buildActivity(StatusSaverDetailsActivity.class, shadowOf(saver.get()).getNextStartedActivity()).setup();
        idle();
        StatusSaverDetailsActivity d = details.get();
        // The details pager holds one page per status in the grid, so it pages through the whole
        // list, not just the tapped file.
        assertEquals(g.statuses.size(), d.pager.getAdapter().getCount());
        return (StatusDetailFragment) d.pagerAdapter.instantiateItem(d.pager, d.pager.getCurrentItem());
    }

    @Test
    public void tabsListBothFoldersInStepWithTheBar() throws Exception {
        put(1012, "a.jpg", 1000);
        put(1012, "b.mp4", 2000);
        put(1012, "notes.txt", 3000);
        put(1013, "c.png", 1000);
        StatusSaverTabsFragment t = openSaver();
        StatusGridFragment wa = grid(t, 1012), saved = grid(t, 1013);
        // notes.txt is left out, so the first grid holds two files: b.mp4, newer, is first with
        // type 102 and the video mark, and a.jpg is second with type 1.
        waitFor("both grids", () -> wa.statuses.size() == 2 && saved.statuses.size() == 1);
        assertEquals(102, wa.statuses.get(0).type);
        assertEquals(1, wa.statuses.get(1).type);
        assertEquals(View.VISIBLE, cell(wa, 0).findViewById(R.id.imgStatusVideoMark).getVisibility());
        assertEquals(View.GONE, wa.howToLayout.getVisibility());
        // The bar and the pager follow each other both ways: the saved tab moves the pager to page
        // 1, and paging back to 0 moves the selection back.
        click(t.bottomBar.findViewById(R.id.tab_status_saved));
        assertEquals(1, t.viewPager.getCurrentItem());
        t.viewPager.setCurrentItem(0);
        idle();
        assertTrue(t.bottomBar.findViewById(R.id.tab_whatsapp_status).isSelected());
        assertFalse(t.bottomBar.findViewById(R.id.tab_status_saved).isSelected());
    }

    @Test
    public void emptyFoldersShowHowToAndNoSavedText() {
        StatusSaverTabsFragment t = openSaver();
        StatusGridFragment wa = grid(t, 1012), saved = grid(t, 1013);
        // With both folders empty, the first grid shows its how-to layout and only the saved grid
        // shows the no-saved text.
        waitFor("empty states", () -> wa.howToLayout.getVisibility() == View.VISIBLE
                && saved.noSavedStatusText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wa.noSavedStatusText.getVisibility());
        // No com.whatsapp package is installed at this point, so opening WhatsApp ends in a toast.
        click(wa.openWhatsAppButton);
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsPagesImagesAndVideosSaveAndShare() throws Exception {
        File video = put(1012, "b.mp4", 2000);
        put(1012, "a.jpg", 1000);
        StatusSaverTabsFragment t = openSaver();
        StatusGridFragment wa = grid(t, 1012);
        StatusDetailFragment page = open(wa, 0);
        assertEquals(View.VISIBLE, page.videoPlayer.getVisibility());
        // Download copies the file byte for byte into folder 1013 under the same name and relabels
        // the button; a second tap is refused with Already Saved.
        click(page.downloadButton);
        waitFor("saved toast", () -> "Status saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        File copy = new File(StatusFileUtils.getFolder(1013), "b.mp4");
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Downloaded", page.downloadText.getText().toString());
        click(page.downloadButton);
        assertEquals("Already Saved", ShadowToast.getTextOfLatestToast());
        click(page.shareButton);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page.getActivity()).getNextStartedActivity().getAction());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(page.getActivity().getPackageManager()).installPackage(whatsApp);
        click(page.shareWhatsAppButton);
        Intent send = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
        StatusDetailFragment image = open(wa, 1);
        assertEquals(View.VISIBLE, image.imageView.getVisibility());
        // back on the saver, the saved tab lists the copy; its details have no Download
        saver.pause().resume();
        StatusGridFragment saved = grid(t, 1013);
        waitFor("saved copy", () -> saved.statuses.size() == 1);
        assertEquals(View.GONE, open(saved, 0).downloadButton.getVisibility());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesSavedFiles() throws Exception {
        File keep = put(1013, "a.jpg", 1000);
        File gone = put(1013, "b.jpg", 2000);
        StatusSaverTabsFragment t = openSaver();
        StatusGridFragment saved = grid(t, 1013);
        waitFor("saved", () -> saved.statuses.size() == 2);
        // Cell 0 is b.jpg, the newer file; a long press selects it and brings up the delete
        // button.
        cell(saved, 0).performLongClick();
        idle();
        assertTrue(saved.deleteButton.isOrWillBeShown());
        click(saved.deleteButton);
        Dialog confirm = ShadowDialog.getLatestDialog();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the deletion stays pending while the saver
        // is paused and resumed; the executor is then restored and the captured tasks are run by
        // hand.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        click(((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE));
        saver.pause().resume(); // left and back while it deletes: the reload clears the selection
        ShadowPausedAsyncTask.overrideExecutor(null);
        tasks.forEach(Runnable::run);
        // The reload must end with one file and the progress dialog closed: b.jpg deleted, a.jpg
        // kept, and the delete button hidden because no selection is left.
        waitFor("reloaded", () -> saved.statuses.size() == 1 && !saved.progressDialog.isShowing());
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        assertTrue(saved.deleteButton.isOrWillBeHidden());
    }

    @Test
    public void everyStatusClickCountsAdsShowOnTurns2_5_8() throws Exception {
        put(1012, "a.jpg", 1000);
        StatusSaverTabsFragment t = openSaver();
        StatusGridFragment wa = grid(t, 1012);
        StringBuilder shown = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            // A turn is recorded when the click replaced the ad object; of nine taps, turns 2, 5
            // and 8 must replace it, which is every third tap from the second on.
            Object ad = t.interstitialAd;
            click(cell(wa, 0));
            if (ad != t.interstitialAd) shown.append(i);
        }
        assertEquals("258", shown.toString());
    }
}
