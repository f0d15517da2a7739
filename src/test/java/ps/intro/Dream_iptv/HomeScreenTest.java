/*
 * Drives NMasterActivity against the local content server and checks what the home screen shows
 * and does: the expiry date and its four rows, the details screens that row items open, the screen
 * each button opens, the exit, logout and clear-cache confirmations, and the fallbacks behind the
 * video button. Most tests build a fresh activity with open, and every test reads started intents
 * from the application.
 */
package ps.intro.Dream_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ps.intro.Dream_iptv.data.DatabaseHelper;
import ps.intro.Dream_iptv.data.model.Channel;
import ps.intro.Dream_iptv.ui.activity.LiveActivity;
import ps.intro.Dream_iptv.ui.activity.LoginActivity;
import ps.intro.Dream_iptv.ui.activity.M3UListActivity;
import ps.intro.Dream_iptv.ui.activity.MovieDetailsActivity;
import ps.intro.Dream_iptv.ui.activity.NMasterActivity;
import ps.intro.Dream_iptv.ui.activity.PlayerActivity;
import ps.intro.Dream_iptv.ui.activity.SeriesDetailsActivity;
import ps.intro.Dream_iptv.ui.activity.SettingsActivity;
import server.ContentServer;

public class HomeScreenTest extends ContentTest {

    /**
     * Starts the home screen and waits until the trending and movie rows each show two items;
     * waitUntil gives up after about five seconds (500 rounds of 10 ms).
     */
    private NMasterActivity open() throws Exception {
        NMasterActivity home = Robolectric.buildActivity(NMasterActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView trending = home.findViewById(R.id.recycler_trending);
        waitUntil(() -> trending.getChildCount() == 2 && ((RecyclerView) home.findViewById(R.id.recycler_movie)).getChildCount() == 2);
        return home;
    }

    /**
     * Joins the titles of the row's visible children with commas, so one comparison checks the
     * entries and their order.
     */
    private static String titles(RecyclerView row) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.append(titles.length() > 0 ? ", " : "").append(((TextView) row.getChildAt(i).findViewById(R.id.text_title)).getText());
        }
        return titles.toString();
    }

    private static Intent nextStarted() {
        // Read from the application's shadow so starts made through any context are seen; each
        // call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Clicks a button of the most recent AlertDialog, then runs the main looper so that work the
     * click posted has happened before the test checks.
     */
    static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithExpiryAndFourRowsFromTheServer() throws Exception {
        // Written before the activity is built, since the test reads the date right after open.
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2027-01-31").commit();
        NMasterActivity home = open();

        assertEquals("2027-01-31", ((TextView) home.findViewById(R.id.text_expire_date)).getText().toString());
        assertEquals("The Long Road, Night Harbour", titles(home.findViewById(R.id.recycler_movie)));
        assertEquals("Old Town", titles(home.findViewById(R.id.recycler_series)));
        assertEquals("Action Movies, Comedy Movies", titles(home.findViewById(R.id.recycler_featured)));
        assertEquals("Drama Series, Kids Series", titles(home.findViewById(R.id.recycler_trending)));
    }

    @Test
    public void emptyCategoryShowsTheToast() throws Exception {
        // Replaces the shared server with one whose catalog has every list empty, and points the
        // preference at its new url.
        server.stop();
        File empty = File.createTempFile("catalog", ".json");
        Files.write(empty.toPath(), "{\"categories\": [], \"movies\": [], \"series\": [], \"channels\": []}".getBytes());
        server = ContentServer.start(empty.getPath(), 0);
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_SERVER_URL", server.url()).commit();

        Robolectric.buildActivity(NMasterActivity.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("This category is empty.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowItemsOpenTheirDetailsAndShowTheirTitleWhileFocused() throws Exception {
        NMasterActivity home = open();
        RecyclerView movies = home.findViewById(R.id.recycler_movie);
        View first = movies.getChildAt(0);

        // Clicks go to the cont_logo view inside the item, not to the item itself.
        first.findViewById(R.id.cont_logo).performClick();
        Intent intent = nextStarted();
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The first movie is expected to carry id 501 as MOVIE_ID, and the first series 701 as
        // SERIES_ID.
        assertEquals(501, intent.getIntExtra("MOVIE_ID", 0));

        ((RecyclerView) home.findViewById(R.id.recycler_series)).getChildAt(0).findViewById(R.id.cont_logo).performClick();
        intent = nextStarted();
        assertEquals(SeriesDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(701, intent.getIntExtra("SERIES_ID", 0));

        // Focus on the logo should scale the whole item to 1.2 and show its title; moving focus to
        // the next item should undo both.
        assertTrue(first.findViewById(R.id.cont_logo).requestFocus());
        assertEquals(1.2f, first.getScaleX(), 0f);
        assertEquals(View.VISIBLE, first.findViewById(R.id.text_title).getVisibility());
        movies.getChildAt(1).findViewById(R.id.cont_logo).requestFocus();
        assertEquals(1f, first.getScaleX(), 0f);
        assertEquals(View.GONE, first.findViewById(R.id.text_title).getVisibility());
    }

    @Test
    public void rowItemWithoutImageDropsTheRecycledPoster() throws Exception {
        NMasterActivity home = open();
        RecyclerView movies = home.findViewById(R.id.recycler_movie);
        // Puts a known drawable in both image views so that a rebind which leaves it in place is
        // caught.
        for (int i = 0; i < 2; i++) {
            ((ImageView) movies.getChildAt(i).findViewById(R.id.image_logo)).setImageDrawable(new ColorDrawable(0xFF0000FF));
        }
        // Rebinds the same item views, so each image view keeps the blue drawable unless binding
        // changes it.
        movies.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 2; i++) {
            // Children are matched by title because the check concerns Night Harbour, the item
            // this test treats as having no image.
            if ("Night Harbour".contentEquals(((TextView) movies.getChildAt(i).findViewById(R.id.text_title)).getText())) {
                assertNull(((ImageView) movies.getChildAt(i).findViewById(R.id.image_logo)).getDrawable());
            }
        }
    }

    @Test
    public void buttonsOpenTheirScreensAndAreRaisedWhileFocused() throws Exception {
        NMasterActivity home = open();
        // Each row holds a button id, the expected screen and the expected ACTIVITY_MODE; the -1
        // for settings is also the default passed to getIntExtra, so that row passes when the
        // intent carries no mode.
        Object[][] buttons = {{R.id.btn_player, PlayerActivity.class, 1}, {R.id.btn_live, LiveActivity.class, 1},
                {R.id.btn_live_2, LiveActivity.class, 2}, {R.id.btn_live_3, LiveActivity.class, 3},
                {R.id.btn_mode_7, LiveActivity.class, 7}, {R.id.btn_settings, SettingsActivity.class, -1}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            Intent intent = nextStarted();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals(button[2], intent.getIntExtra("ACTIVITY_MODE", -1));
        }

        View settings = home.findViewById(R.id.btn_settings);
        assertTrue(settings.requestFocus());
        // A focused button is expected to rise to z 100 and scale to 1.2, and to return to scale 1
        // once focus leaves.
        assertEquals(100f, settings.getZ(), 0f);
        assertEquals(1.2f, settings.getScaleY(), 0f);
        home.findViewById(R.id.btn_exit).requestFocus();
        assertEquals(1f, settings.getScaleY(), 0f);

        home.findViewById(R.id.btn_playlist).performClick();
        Intent playlist = nextStarted();
        assertEquals(M3UListActivity.class.getName(), playlist.getComponent().getClassName());
        // The playlist button should start M3UListActivity with IS_RESTARTED set and finish the
        // home screen.
        assertTrue(playlist.getBooleanExtra("IS_RESTARTED", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void youtubeOpensTheAppElseTheWebPageElseTheMessage() throws Exception {
        NMasterActivity home = open();
        View youtube = home.findViewById(R.id.btn_youtube);

        // With nothing installed that can answer, the click should end in a dialog with this
        // message.
        youtube.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Youtube is not installed, install it and try again",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.google.android.youtube";
        app.activityInfo.name = "com.google.android.youtube.HomeActivity";
        // Registers a launcher activity for the app's package so the first choice, launching the
        // app, can succeed.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.google.android.youtube"), app);
        youtube.performClick();
        assertEquals("com.google.android.youtube", nextStarted().getComponent().getPackageName());

        // From here a start that Robolectric cannot resolve throws, which the test expects to
        // carry the click past the app launch to the web page it now registers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/")), browser);
        youtube.performClick();
        assertEquals(Uri.parse("http://www.youtube.com/"), nextStarted().getData());
    }

    @Test
    public void exitAsksFirstAndBackTwiceWithinTwoSecondsFinishes() throws Exception {
        NMasterActivity home = open();
        home.findViewById(R.id.btn_exit).performClick();
        // Declining the confirmation must leave the screen running; accepting must finish it.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.findViewById(R.id.btn_exit).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());

        // The first screen is finishing, so a new one is opened for the back-key check.
        home = open();
        home.onBackPressed();
        assertEquals("Press two times to exit.", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the two-second window, so the next back press counts as a first
        // press again and only shows the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A back key-up inside the new window is the second press and finishes the screen.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutClearsPreferencesAndDatabaseAndOpensLogin() throws Exception {
        NMasterActivity home = open();
        // Seeds a preference and a stored channel so the test can see logout remove them.
        AppHelper.getPrefs(home).edit().putString("SP_VAR_ACTIVATION_CODE", "1234").commit();
        new DatabaseHelper(home).saveChannels(Collections.singletonList(new Channel(9, "Old")));

        home.findViewById(R.id.btn_logout).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // Every key must be gone, including the server url that ContentTest set, not just the
        // activation code.
        assertTrue(AppHelper.getPrefs(home).getAll().isEmpty());
        assertTrue(new DatabaseHelper(home).getChannels().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void clearCacheDownloadsTheChannelsAgainOrTellsTheError() throws Exception {
        NMasterActivity home = open();
        new DatabaseHelper(home).saveChannels(Collections.singletonList(new Channel(9, "Old")));

        home.findViewById(R.id.btn_clear_cache).performClick();
        // Accepting runs the refresh: the stored Old channel, id 9, must be replaced by the
        // server's ids 1, 2 and 3.
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Refresh completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(1, 2, 3), ids(new DatabaseHelper(home)));

        server.stop();
        home.findViewById(R.id.btn_clear_cache).performClick();
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Error processing the playlist".equals(ShadowToast.getTextOfLatestToast()));
        // With the server down the refresh fails, and the test expects the stored list to be gone
        // anyway.
        assertTrue(new DatabaseHelper(home).getChannels().isEmpty());
        // A new server takes the field, so ContentTest's stopServer stops a running one.
        server = ContentServer.start("stubs/catalog.json", 0);
    }

    static List<Integer> ids(DatabaseHelper db) {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : db.getChannels()) {
            ids.add(channel.id);
        }
        return ids;
    }
}
