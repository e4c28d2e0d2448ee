/*
 * Exercises the home screen of Sure: the Random and Popular labels and their pager, the language
 * dialog, the promo banner taken from settings, grid taps around the interstitial, the schedule of
 * ad turns, double-back exit and the profile tab icon. Expected values come from the API server
 * through get and served, or from prefs reached through CustomApp.getInstance(). Timing is driven
 * by the main looper, where idleFor moves the test clock forward. This makes the 2 s back window
 * and the image batches exact.
 */
package app.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.CustomApp;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.like.video.status.funny.video.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.AppUtils;

public class HomeTest extends HomeBase {

    /** The Popular label shows page 1, which then loads from_tab 2; the labels recolour. */
    @Test
    public void popularLabelShowsPopularPage() throws Exception {
        Sure sure = launchSure();
        TextView random = sure.findViewById(R.id.txtTabRandomHome), popular = sure.findViewById(R.id.txtTabPopularHome);
        click(popular);
        // Pager page 1 holds the list fragment with from_tab 2. Its first query still uses
        // language 1.
        assertEquals(1, ((ViewPager) sure.findViewById(R.id.pagerHomeTab)).getCurrentItem());
        RecyclerView grid = grid(sure.homeFragment, 2);
        waitFor("popular page", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(served("videos?tab=2&page=1&lang=1"), titles(grid));
        assertEquals(ContextCompat.getColor(sure, R.color.tab_home_selected), popular.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(sure, R.color.tab_home_de_selected), random.getCurrentTextColor());
    }

    /** The dialog waits for the languages; another one reloads the grid in it. */
    @Test
    public void languageChoiceReloadsGrid() throws Exception {
        Sure sure = launchSure();
        // With no stored languages, the first tap only toasts and the list is fetched. The second
        // tap, made once the list is stored, opens the dialog.
        CustomApp.getInstance().getPrefs().setLanguagesJson(null);
        click(sure.findViewById(R.id.imgChangeLanguage));
        assertEquals("Wait while fetching language", ShadowToast.getTextOfLatestToast());
        waitFor("languages", () -> CustomApp.getInstance().getPrefs().getLanguagesJson() != null);
        click(sure.findViewById(R.id.imgChangeLanguage));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.recyclerViewLanguage);
        // Position 0 starts selected, which matches the lang=1 queries. Tapping position 1 stores
        // language id 2.
        assertTrue(languages.findViewHolderForAdapterPosition(0).itemView.isSelected());
        click(languages.findViewHolderForAdapterPosition(1).itemView);
        assertFalse(dialog.isShowing());
        assertEquals(2, CustomApp.getInstance().getPrefs().getLanguageId());
        List<String> hindi = served("videos?tab=1&page=1&lang=2");
        // Choosing a language closes the dialog and reloads the tab-1 grid with lang=2, compared
        // in order.
        waitFor("language 2", () -> titles(grid(sure.homeFragment, 1)).equals(hindi));
    }

    /** A list made once the settings are known shows the promo; its button opens the link. */
    @Test
    public void promoBannerOpensLink() throws Exception {
        // The first Sure only fetches and stores the settings. The second one builds its list with
        // the settings already present.
        launchSure();
        waitFor("settings", () -> CustomApp.getInstance().getPrefs().getSettingsJson() != null);
        Sure sure = launchSure();
        JSONObject promo = new JSONObject(get("settings")).getJSONObject("promo");
        View list = list(sure.homeFragment, 1).getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutPromo).getVisibility());
        assertEquals(promo.getString("title"), ((TextView) list.findViewById(R.id.txtTitlePromo)).getText().toString());
        View button = list.findViewById(R.id.btnPromo);
        // The settings give the colour as hex without '#'. It becomes the first colour of the
        // button's gradient.
        assertEquals(Color.parseColor("#" + promo.getString("color")), ((GradientDrawable) button.getBackground()).getColors()[0]);
        click(button);
        Intent intent = shadowOf(sure).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(promo.getString("link"), intent.getDataString());
    }

    /** A grid tap opens that item's details; the 4th after the interstitial closes. */
    @Test
    public void gridTapOpensDetails() {
        Sure sure = launchSure();
        RecyclerView grid = grid(sure.homeFragment, 1);
        View cell = grid.findViewHolderForAdapterPosition(2).itemView;
        for (int tap = 1; tap <= 4; tap++) {
            cell.performClick();
            Intent intent = shadowOf(sure).getNextStartedActivity();
            // On the 4th tap the interstitial shows first, matching call 4 as the first turn in
            // adTurnsOfShouldShowAd. No activity starts until idle lets the ad close, and then the
            // details open with the same position and from_tab.
            if (tap == 4) {
                assertNull(intent);
                idle();
                intent = shadowOf(sure).getNextStartedActivity();
            }
            assertEquals(VDODet.class.getName(), intent.getComponent().getClassName());
            assertEquals(2, intent.getIntExtra("position", -1));
            assertEquals(1, intent.getIntExtra("from_tab", 0));
        }
        // The list handed to details, AppUtils.getVideos(1), holds the grid's items in the same
        // order.
        assertEquals(titles(grid).get(2), AppUtils.getVideos(1).get(2).title);
        // a later interstitial (a tab's turn) opens nothing
        sure.secondaryAd.show();
        idle();
        assertNull(shadowOf(sure).getNextStartedActivity());
    }

    @Test
    public void adTurnsOfShouldShowAd() {
        // The activity is only constructed, not set up, so shouldShowAd counts from its first call
        // here.
        Sure sure = Robolectric.buildActivity(Sure.class).get();
        List<Integer> turns = new ArrayList<>();
        for (int call = 1; call <= 80; call++)
            if (sure.shouldShowAd()) turns.add(call);
        // The gaps between turns are 4 up to call 16, then 6 up to call 46, then 4, 5 and 5. There
        // is no turn from call 61 to call 80.
        assertEquals(Arrays.asList(4, 8, 12, 16, 22, 28, 34, 40, 46, 50, 55, 60), turns);
    }

    /** A second back within 2 s exits; one after 2 s only starts over. */
    @Test
    public void doubleBackExits() {
        Sure sure = launchSure();
        sure.onBackPressed();
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2 s window, so the second back only starts the window again. The
        // third back, 1500 ms later, falls inside it and finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        sure.onBackPressed();
        assertFalse(sure.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        sure.onBackPressed();
        assertTrue(sure.isFinishing());
    }

    /** The default profile icon when logged out; the photo with a border once signed in from the tab. */
    @Test
    public void profileTabIconFollowsLogin() {
        // signIn is given the controller here, not the activity. A zero border width marks the
        // default icon.
        ActivityController<Sure> controller = Robolectric.buildActivity(Sure.class).setup();
        RoundedImageView icon = controller.get().findViewById(R.id.imgTabProfile);
        assertEquals(0f, icon.getBorderWidth(), 0f);
        click(controller.get().profileTab);
        signIn(controller, "dave");
        // Picasso hands results over in 200 ms batches (test clock)
        waitFor("photo with border", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return icon.getBorderWidth() > 0;
        });
        // The border comes with 2 dp of padding, converted to pixels for this activity's density.
        assertEquals(AppUtils.dpToPx(2, controller.get()), icon.getPaddingLeft());
    }
}
