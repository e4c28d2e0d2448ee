/*
 * Drives the profile screens in Robolectric against the API server that AppTest resets before each
 * test. It checks what a signed-out tap, sign-in, logout, the own and other profiles, follow
 * toggling and upload show. Each test builds every activity from the intent the previous screen
 * started, read with next(), so a session's screen order is replayed one step at a time. Results
 * are read from ProfileFragment's fields: its text views, the follow dialog, and the
 * VideoListFragment pages in fragments, whose rows are filtered through shown(). Loads that finish
 * later are awaited with waitFor.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.EditUserActivity;
import com.belrerix.core.SettingActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.UploadVideoActivity;
import com.like.video.status.funny.video.R;
import com.loopj.android.http.AsyncHttpClient;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import helper.AppHelper;
import pojo.ModelVideos;
import pojo.UserModel;
import signin.SignInActivity;
import support.AppTest;
import utils.ApiClient;
import utils.AppUtils;

public class ProfileTest extends AppTest {

    /**
     * Casts straight to TextView, so passing any other kind of view throws ClassCastException.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Keeps only rows of type 1, in list order, so the type-3 ad rows that the parser inserts and
     * any other non-video row are not counted; the list sizes asserted below are counts of videos
     * alone.
     */
    static ArrayList<ModelVideos> shown(VideoListFragment f) {
        ArrayList<ModelVideos> list = new ArrayList<>();
        for (ModelVideos v : f.videos) if (v.type == 1) list.add(v);
        return list;
    }

    /**
     * Consumes the intent: each call returns the next intent the activity started and removes it,
     * or gives null when none is left, so each expected start is read exactly once.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Runs AllUserProfileActivity through setup with the model under the user_model extra and
     * returns the fragment in containerUserProfile; the cast fails if another fragment sits there.
     */
    static ProfileFragment open(UserModel user) {
        Intent i = new Intent().putExtra("user_model", user);
        AllUserProfileActivity a = Robolectric.buildActivity(AllUserProfileActivity.class, i).setup().get();
        return (ProfileFragment) a.getSupportFragmentManager().findFragmentById(R.id.containerUserProfile);
    }

    static UserModel user(int id, String name) {
        UserModel u = new UserModel();
        u.id = id;
        u.name = name;
        return u;
    }

    /** Logged out the profile tab only pulses and opens the sign-in screen; signed in it goes through; logout returns to a fresh Sure. */
    @Test
    public void signInPromptThenLogoutRestoresIcon() {
        // The controller is kept so this Sure can be paused during sign-in and torn down before
        // the post-logout Sure is built.
        ActivityController<Sure> c = Robolectric.buildActivity(Sure.class).setup();
        Sure sure = c.get();
        click(sure.profileTab);
        // Signed out, the tap leaves the home tab current and only starts the sign-in screen,
        // which the next line picks up.
        assertEquals(Sure.homeTag, sure.currentTag);
        SignInActivity prompt = Robolectric.buildActivity(SignInActivity.class, next(sure)).setup().get();
        // button1 with the name still empty is refused with a toast and the screen stays open;
        // button2 then closes it with no user stored.
        click(prompt.findViewById(android.R.id.button1));
        assertEquals("Enter a user name", ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isFinishing());
        click(prompt.findViewById(android.R.id.button2));
        assertTrue(prompt.isFinishing());
        assertNull(AppUtils.getUser());

        click(sure.profileTab);
        // The sign-in intent from this tap is still pending, so signIn uses it and does not call
        // checkLogin.
        signIn(c, "alice");
        click(sure.profileTab);
        assertEquals(Sure.profileTag, sure.currentTag);
        assertEquals("Alice", text(sure.profileFragment.nameText));

        click(sure.profileFragment.backButton);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, next(sure)).setup().get();
        click(s.findViewById(R.id.btnLogoutSetting));
        assertTrue(s.isFinishing());
        assertNull(AppUtils.getUser());
        Intent fresh = next(s);
        // Masking with the flag checks that CLEAR_TASK is set whatever other flags the logout
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Robolectric only records started intents and clears no task, so the old Sure is
        // destroyed by hand and a new one is built from the logout intent.
        c.pause().stop().destroy();
        ActivityController<Sure> c2 = Robolectric.buildActivity(Sure.class, fresh).setup();
        Sure home = c2.get();
        assertEquals(Sure.homeTag, home.currentTag);
        // With no user, the tab icon has no border and its bitmap comes from the ic_tab_profile
        // drawable, so nothing of the former user's picture is left.
        assertEquals(0f, home.profileIcon.getBorderWidth(), 0f);
        Bitmap icon = ((RoundedDrawable) home.profileIcon.getDrawable()).getSourceBitmap();
        assertEquals(R.drawable.ic_tab_profile, shadowOf(icon).getCreatedFromResId());

        // another user signed in sees their own profile, not the old one's
        click(home.profileTab);
        signIn(c2, "carol");
        click(home.profileTab);
        ProfileFragment p = home.profileFragment;
        assertEquals("Carol", text(p.nameText));
        // Carol, id 3, has 9 videos in the seed data, so both her counter and her list must reach
        // 9, every row carrying her id.
        waitFor("carol's counters", () -> text(p.videoCountText).equals("9"));
        waitFor("carol's videos", () -> shown(p.fragments.get(0)).size() == 9);
        for (ModelVideos v : shown(p.fragments.get(0))) assertEquals(3, v.userId);
    }

    /** Own profile's counters, my and liked videos, follow list rows, edit, settings, rate, share. */
    @Test
    public void ownProfileShowsItsListsAndEdits() {
        Sure sure = launchSure();
        signIn(sure, "alice");
        ModelVideos liked = null;
        // Takes the first video of the home page whose from_tab argument is 1 and likes it on the
        // device, so the liked tab below has exactly one known row.
        for (Fragment f : sure.homeFragment.getChildFragmentManager().getFragments())
            if (f.getArguments().getInt("from_tab") == 1) liked = shown((VideoListFragment) f).get(0);
        new AppHelper(sure).addLike(liked);
        click(sure.profileTab);
        ProfileFragment p = sure.profileFragment;
        // Alice has 11 videos, one follower and one followee in the seed data; her list is only
        // required to hold at least 10 rows, all with her id 1.
        waitFor("counters", () -> text(p.videoCountText).equals("11"));
        assertEquals("1", text(p.followersCountText));
        assertEquals("1", text(p.followingCountText));
        assertEquals("Edit Profile", text(p.followButton));
        waitFor("my videos", () -> shown(p.fragments.get(0)).size() >= 10);
        for (ModelVideos v : shown(p.fragments.get(0))) assertEquals(1, v.userId);
        // After the second tab is selected, its single row must be the video liked above, matched
        // by title.
        p.tabLayout.getTabAt(1).select();
        waitFor("liked videos", () -> shown(p.fragments.get(1)).size() == 1);
        assertEquals(liked.title, shown(p.fragments.get(1)).get(0).title);

        click(p.followersLayout);
        waitFor("followers", () -> p.followProgressBar.getVisibility() == View.GONE);
        assertEquals("Bob", p.followList.get(0).name);
        // The dialog's list is measured and laid out by hand so that its first row exists as a
        // child view to tap.
        RecyclerView list = p.followRecyclerView;
        list.measure(500, 500);
        list.layout(0, 0, 500, 500);
        click(list.getChildAt(0));
        // Tapping a row closes the dialog and opens that user's profile with their model; Bob's id
        // is 2.
        assertFalse(p.followDialog.isShowing());
        Intent bob = next(sure);
        assertEquals(AllUserProfileActivity.class.getName(), bob.getComponent().getClassName());
        assertEquals(2, ((UserModel) bob.getSerializableExtra("user_model")).id);

        // On the own profile the follow button opens EditUserActivity; after the save finishes the
        // screen, both the shown name and the stored user must carry the new name.
        click(p.followButton);
        EditUserActivity e = Robolectric.buildActivity(EditUserActivity.class, next(sure)).setup().get();
        e.nameEdit.setText("Alice B");
        click(e.saveButton);
        waitFor("saved", e::isFinishing);
        assertEquals("Alice B", text(p.nameText));
        assertEquals("Alice B", AppUtils.getUser().name);

        click(p.backButton);
        assertEquals(SettingActivity.class.getName(), next(sure).getComponent().getClassName());
        // Rate starts a VIEW intent and share wraps its intent in a chooser; only the actions are
        // checked.
        click(p.getView().findViewById(R.id.imgRateAppProfile));
        assertEquals(Intent.ACTION_VIEW, next(sure).getAction());
        click(p.getView().findViewById(R.id.imgShareAppProfile));
        assertEquals(Intent.ACTION_CHOOSER, next(sure).getAction());
    }

    /** Another user's profile: the follow button waits for the status, toggles, counters reload; their videos; back. */
    @Test
    public void otherProfileFollowsAndCloses() throws Exception {
        // The working client is kept so it can be put back after the held request has gone out on
        // the refusing one.
        AsyncHttpClient online = ApiClient.client;
        ApiClient.client = new AsyncHttpClient();
        ApiClient.client.setProxy("127.0.0.1", 1); // refused once let through: the button waits disabled till then
        // Holding requests keeps the follow-status request queued, so the button is seen in its
        // waiting state before any answer.
        holdRequests();
        ProfileFragment waiting = open(user(3, "Carol"));
        assertFalse(waiting.followButton.isEnabled());
        assertEquals("Loading", text(waiting.followButton));
        // Release runs the queued request on the refusing client; only then is the working client
        // restored for later requests.
        release();
        ApiClient.client = online;
        // A failed status request must still enable the button with Follow instead of leaving it
        // on Loading.
        waitFor("the failure frees the button", () -> waiting.followButton.isEnabled());
        assertEquals("Follow", text(waiting.followButton));

        // No sign-in intent is pending from this activity, so signIn calls checkLogin to start
        // one.
        signIn(waiting.getActivity(), "bob");
        ProfileFragment p = open(user(3, "Carol"));
        waitFor("follow status", () -> p.followButton.isEnabled());
        assertEquals("Follow", text(p.followButton));
        assertEquals("1", text(p.followersCountText));
        // Another user's profile hides the tab row, leaving only their videos.
        assertEquals(View.GONE, p.tabLayout.getVisibility());
        waitFor("carol's videos", () -> shown(p.fragments.get(0)).size() == 9);
        for (ModelVideos v : shown(p.fragments.get(0))) assertEquals(3, v.userId);

        // Each toggle waits for the new label before reading the reloaded count: 1 goes to 2 on
        // follow and back to 1 on unfollow.
        click(p.followButton);
        waitFor("followed", () -> text(p.followButton).equals("Unfollow"));
        assertEquals("2", text(p.followersCountText));
        click(p.followButton);
        waitFor("unfollowed", () -> text(p.followButton).equals("Follow"));
        assertEquals("1", text(p.followersCountText));

        click(p.followingLayout); // carol follows nobody
        waitFor("no result", () -> p.noResultText.getVisibility() == View.VISIBLE);
        p.followDialog.dismiss();
        p.getActivity().onBackPressed();
        assertTrue(p.getActivity().isFinishing());
    }

    /** The own id through another user's model shows the own profile. */
    @Test
    public void ownIdThroughOtherModelIsOwnProfile() {
        // Alice's id is 1, so the model passed below carries the signed-in id under another user's
        // model.
        signIn(Robolectric.buildActivity(Sure.class).setup().get(), "alice");
        ProfileFragment p = open(user(1, "Alice"));
        // Ownership is decided by id: the button reads Edit Profile and the pager gets two pages,
        // my videos and liked.
        assertTrue(p.isOwnProfile);
        assertEquals("Edit Profile", text(p.followButton));
        assertEquals(2, p.pagerAdapter.getCount());
    }

    /** The upload tab opens the upload screen; the chosen video and title go up and show under my videos. */
    @Test
    public void uploadShowsUnderMyVideos() {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        signIn(sure, "carol");
        click(sure.uploadTab);
        UploadVideoActivity up = Robolectric.buildActivity(UploadVideoActivity.class, next(sure)).setup().get();
        // The choose button must start a result request through GET_CONTENT for any video type.
        click(up.findViewById(R.id.btnChooseVideoUpload));
        ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        Uri clip = Uri.parse("content://media/external/clip.mp4");
        // A few bytes are registered under the content URI so the app can open it through the
        // resolver; the result then delivers that URI as the pick.
        shadowOf(up.getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(clip));
        assertEquals("clip.mp4", text(up.videoText));
        up.titleEdit.setText("My first clip");
        click(up.uploadButton);
        waitFor("uploaded", up::isFinishing);

        click(sure.profileTab);
        VideoListFragment mine = sure.profileFragment.fragments.get(0);
        // Carol starts with 9 videos, so 10 means the upload arrived, and it is listed first.
        waitFor("my videos", () -> shown(mine).size() == 10);
        assertEquals("My first clip", shown(mine).get(0).title);
    }
}
