/*
 * Checks OptionDialog inside a bare AppCompatActivity. The alert title comes from the "TITLE"
 * argument, there is one row per option, and only the checked option shows an icon. Tapping a row
 * passes its index and item to the callback and dismisses the dialog. The negative button also
 * dismisses it, even when no callback is set.
 */
package ps.intro.Dream_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import ps.intro.Dream_iptv.api.model.OptionItem;
import ps.intro.Dream_iptv.ui.dialog.OptionDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionDialogTest {

    /**
     * OptionItem is filled through its public fields, so no constructor arguments are needed.
     */
    private static OptionItem item(String name, boolean checked) {
        OptionItem item = new OptionItem();
        item.name = name;
        item.checked = checked;
        return item;
    }

    /**
     * Builds a fresh dialog with the two options "English" (unchecked) and "Arabic" (checked),
     * shows it, and returns the dialog that Robolectric saw opened last.
     */
    private static Dialog show(AppCompatActivity activity, OptionDialog.Callback callback) {
        OptionDialog dialog = new OptionDialog();
        Bundle arguments = new Bundle();
        arguments.putString("TITLE", "Audio");
        dialog.setArguments(arguments);
        dialog.setOptions(Arrays.asList(item("English", false), item("Arabic", true)));
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "options");
        // Showing a DialogFragment only queues a fragment transaction; without idling the main
        // looper, the dialog and its views would not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsTheOptionsReportsTheTappedOneAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The lambda cannot assign local variables, so the reported index and name go into the
        // slots of this array.
        Object[] selected = new Object[2];
        Dialog dialog = show(activity, (index, item) -> {
            selected[0] = index;
            selected[1] = item.name;
        });

        assertEquals("Audio", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        RecyclerView rows = dialog.findViewById(R.id.dTVOrRadio_rv);
        assertEquals(2, rows.getChildCount());
        assertEquals("English", ((TextView) rows.getChildAt(0).findViewById(R.id.itTVOrRadio_label)).getText().toString());
        // Row 0 is "English" (unchecked) and has no drawable; row 1 is "Arabic" (checked) and
        // shows one.
        assertNull(((ImageView) rows.getChildAt(0).findViewById(R.id.itTVOrRadio_icon)).getDrawable());
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.itTVOrRadio_icon)).getDrawable());

        rows.getChildAt(1).performClick();
        // The click's dismissal runs through the looper, so it must be idled before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, selected[0]);
        assertEquals("Arabic", selected[1]);
        assertFalse(dialog.isShowing());

        // A null callback checks that the cancel path completes and closes the dialog without
        // anything to report to.
        dialog = show(activity, null);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
