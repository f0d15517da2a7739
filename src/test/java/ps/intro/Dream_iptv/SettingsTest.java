/*
 * Exercises SettingsActivity on the ContentTest setup. It covers the account header, the four
 * tiles, the password dialog's modes and trimming rules, and what each tile changes in
 * preferences, in the DatabaseHelper tables and in started activities. Tiles are reached by child
 * position: 0 lock packages, 1 logout, 2 update channels, 3 autorun. Reordering the tiles
 * therefore breaks these tests. Dialog helpers read the latest dialog, so each must run right
 * after the dialog it targets has opened.
 */
package ps.intro.Dream_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.intro.Dream_iptv.HomeScreenTest.answerLatestDialog;
import static ps.intro.Dream_iptv.HomeScreenTest.ids;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import ps.intro.Dream_iptv.data.DatabaseHelper;
import ps.intro.Dream_iptv.data.model.Channel;
import ps.intro.Dream_iptv.ui.activity.LoginActivity;
import ps.intro.Dream_iptv.ui.activity.NMasterActivity;
import ps.intro.Dream_iptv.ui.activity.SettingsActivity;
import ps.intro.Dream_iptv.ui.dialog.PasswordDialog;

public class SettingsTest extends ContentTest {

    /**
     * Each call builds a new activity from an empty intent, so state carries over between calls
     * only through preferences and the database.
     */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
    }

    /**
     * The child index equals the tile position because all four tiles are laid out at once. Idling
     * lets the dialog opened by the click appear before it is read.
     */
    private static void tapTile(SettingsActivity settings, int position) {
        ((RecyclerView) settings.findViewById(R.id.recycler)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads from whichever dialog opened last, so a dialog opened afterwards would be read
     * instead.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Types the password into the latest dialog and presses its button.
     */
    private static void typePassword(String password) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dPassword_input)).setText(password);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Locked package ids are stored as strings in a preference set; an absent key reads as an
     * empty set.
     */
    private static Set<String> locked() {
        return AppHelper.getPrefs(RuntimeEnvironment.getApplication()).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", Collections.emptySet());
    }

    @Test
    public void showsTheAccountAndFourTiles() {
        // commit() writes synchronously, so the values are in place before the activity's onCreate
        // reads them.
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_ACTIVATION_CODE", "778899")
                .putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2027-01-31").commit();
        SettingsActivity settings = open();

        // The trailing group is optional, so both "MAC: " followed by six lower-case hex pairs
        // joined by colons and "MAC: " with nothing after it pass.
        assertTrue(((TextView) settings.findViewById(R.id.txt_mac)).getText().toString().matches("MAC: (([0-9a-f]{2}:){5}[0-9a-f]{2})?"));
        assertEquals("Code: 778899", ((TextView) settings.findViewById(R.id.txt_code)).getText().toString());
        assertEquals("Expires on: 2027-01-31", ((TextView) settings.findViewById(R.id.txt_expire)).getText().toString());
        RecyclerView tiles = settings.findViewById(R.id.recycler);
        String[] titles = {"Lock packages", "Logout", "Update channels", "Autorun"};
        assertEquals(4, tiles.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tiles.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
    }

    @Test
    public void lockPackagesSavesAPasswordThenChecksItAndKeepsTheLockedSet() throws Exception {
        SettingsActivity settings = open();
        // No lock password is saved yet, so tile 0 opens the dialog in the "choose" mode, whose
        // prompt is checked next.
        tapTile(settings, 0);
        assertEquals("Choose a password of 4 characters at least", dialogText(R.id.dPassword_title));
        // "4321" meets the four-character minimum, so it is saved and the lock list opens; that
        // list loads asynchronously, hence the wait.
        typePassword("4321");

        waitUntil(() -> {
            RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.dLock_rv);
            return rows != null && rows.getChildCount() == 3;
        });
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.dLock_rv);
        assertEquals("Sport One", ((TextView) rows.getChildAt(0).findViewById(R.id.itLock_name)).getText().toString());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.itLock_cb)).setChecked(true);
        // Checking row 0's box stores "1", and tapping row 2 adds "3", giving {"1", "3"}. Tapping
        // row 2 again removes it, leaving {"1"}. Each change is written to preferences at once.
        rows.getChildAt(2).performClick();
        assertEquals(Set.of("1", "3"), locked());
        rows.getChildAt(2).performClick();
        assertEquals(Set.of("1"), locked());
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // A password is now saved, so tile 0 asks for it instead. "1111" does not match, so a
        // toast appears instead of the list.
        tapTile(settings, 0);
        assertEquals("Enter the password to open the packages lock", dialogText(R.id.dPassword_title));
        typePassword("1111");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());

        tapTile(settings, 0);
        typePassword("4321");
        waitUntil(() -> {
            RecyclerView reopened = ShadowDialog.getLatestDialog().findViewById(R.id.dLock_rv);
            return reopened != null && reopened.getChildCount() == 3;
        });
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.dLock_rv);
        // After reopening with the right password, the boxes reflect the stored set: row 0 is
        // checked and row 2 is not.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.itLock_cb)).isChecked());
        assertFalse(((CheckBox) rows.getChildAt(2).findViewById(R.id.itLock_cb)).isChecked());
    }

    /**
     * Opens a PasswordDialog in the given MODE, types the password, and presses the positive
     * button. result[0] stays false if the callback is never called, so false covers both refusal
     * and silence.
     */
    private static boolean passwordDialog(SettingsActivity settings, int mode, String password) {
        boolean[] result = new boolean[1];
        PasswordDialog dialog = new PasswordDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("MODE", mode);
        dialog.setArguments(arguments);
        dialog.setCallback(success -> result[0] = success);
        dialog.show(settings.getSupportFragmentManager(), "password");
        shadowOf(Looper.getMainLooper()).idle();
        typePassword(password);
        return result[0];
    }

    @Test
    public void passwordDialogModesAndRules() {
        SettingsActivity settings = open();
        // Rows are indexed by mode: the alert title, then the prompt, for modes 0 to 3.
        String[][] texts = {{"Packages lock", "Enter the password to open the packages lock"}, {"Password", "Enter your password"},
                {"Password", "Enter a new password"}, {"Packages lock", "Choose a password of 4 characters at least"}};
        for (int mode = 0; mode < 4; mode++) {
            // The empty password only opens the dialog so its texts can be read; the outcome is
            // ignored.
            passwordDialog(settings, mode, "");
            assertEquals(texts[mode][0], dialogText(androidx.appcompat.R.id.alertTitle));
            assertEquals(texts[mode][1], dialogText(R.id.dPassword_title));
        }

        // With nothing saved, mode 1 accepts any four-character password such as "2255". "225" is
        // refused with the too-short toast.
        assertTrue("2255 while none is saved", passwordDialog(settings, 1, "2255"));
        assertFalse(passwordDialog(settings, 1, "225"));
        assertEquals("The password is too short", ShadowToast.getTextOfLatestToast());
        // " 12 " has four characters but trims to "12", which is too short. Nothing is stored, so
        // the preference stays null.
        assertFalse("too short to save", passwordDialog(settings, 2, " 12 "));
        assertNull(AppHelper.getPrefs(settings).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", null));

        // " 9876 " is stored as "9876". Mode 0 then accepts both "9876" and " 9876", so input is
        // trimmed before comparing, and it rejects "2255".
        assertTrue(passwordDialog(settings, 2, " 9876 "));
        assertTrue("saved trimmed", passwordDialog(settings, 0, "9876"));
        assertTrue(passwordDialog(settings, 0, " 9876"));
        assertFalse(passwordDialog(settings, 0, "2255"));
    }

    @Test
    public void shortPasswordIsRefusedWhenNoneIsSaved() {
        SettingsActivity settings = open();
        tapTile(settings, 0);
        // With no saved password, "12" is refused with its own toast, and the latest dialog has no
        // lock list.
        typePassword("12");
        assertEquals("Invalid password, add more than 4 characters", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dLock_rv));
    }

    @Test
    public void logoutClearsPreferencesAndDatabaseAndOpensLogin() {
        SettingsActivity settings = open();
        // A saved password and a channel row are seeded so that logout's clearing of both can be
        // observed.
        AppHelper.getPrefs(settings).edit().putString("SP_VAR_PACKAGES_LOCK_PASSWORD", "4321").commit();
        new DatabaseHelper(settings).saveChannels(Collections.singletonList(new Channel(9, "Old")));

        tapTile(settings, 1);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppHelper.getPrefs(settings).getAll().isEmpty());
        assertTrue(new DatabaseHelper(settings).getChannels().isEmpty());
        // Logout must start LoginActivity and finish the settings screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void updateChannelsStoresTheNewListOrTellsTheError() throws Exception {
        SettingsActivity settings = open();
        // The seeded channel 9 makes replacement visible: after the update the ids are exactly 1,
        // 2, 3, so the old row is gone.
        new DatabaseHelper(settings).saveChannels(Collections.singletonList(new Channel(9, "Old")));

        tapTile(settings, 2);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(1, 2, 3), ids(new DatabaseHelper(settings)));

        // Stopping the server makes the next update request fail, and the activity reports that
        // failure with an "Error" toast.
        server.stop();
        tapTile(settings, 2);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autorunFlipsOnConfirmAndTheBootReceiverFollowsIt() {
        SettingsActivity settings = open();
        tapTile(settings, 3);
        assertEquals("Autorun on boot is off. Turn it on?", dialogText(android.R.id.message));
        // Declining leaves autorun off. The receiver, called directly, then starts no activity.
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppHelper.getPrefs(settings).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false));

        new BootReceiver().onReceive(settings, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tapTile(settings, 3);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHelper.getPrefs(settings).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false));
        // Once autorun is enabled, the broadcast goes through the application's receiver
        // registration rather than a direct call. The receiver then starts NMasterActivity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NMasterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        tapTile(settings, 3);
        // The message follows the current state; confirming here turns autorun off.
        assertEquals("Autorun on boot is on. Turn it off?", dialogText(android.R.id.message));
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The default here is true, so the assertion passes only if false was actually stored.
        assertFalse(AppHelper.getPrefs(settings).getBoolean("SP_VAR_AUTORUN_ON_BOOT", true));
    }

    @Test
    public void backKeyAndUpButtonClose() {
        SettingsActivity settings = open();
        // A back key release finishes the activity; so does selecting the home menu item, which
        // must also report that it was handled.
        settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());

        settings = open();
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(settings.isFinishing());
    }
}
