/*
 * Gives the app one private preference file, confirm and alert dialogs whose button labels come
 * from string resources, and a text form of a network hardware address. Every caller shares the
 * preferences through getPrefs, so a key written by one screen is seen by every other, including
 * BootReceiver.
 */
package ps.intro.Dream_iptv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Preferences, alert and confirm dialogs, and the device's MAC address.
 */
public class AppHelper {

    /**
     * Every call opens the same file, "dream_iptv" in private mode, so all returned objects read
     * and write one store.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("dream_iptv", Context.MODE_PRIVATE);
    }

    public static void showAlert(Context context, String title, String message) {
        // A null listener on the OK button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        // Each listener runs on its own button; a null one just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, yes)
                .setNegativeButton(R.string.no, no)
                .show();
    }

    /**
     * The hardware address of the first network interface that has one, as aa:bb:cc:dd:ee:ff;
     * empty when none has.
     */
    public static String getMac(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                // %02x on a byte prints two lowercase hex digits, negatives as their unsigned
                // value, and the colon goes before every byte but the first: bytes 0x00, 0x1A, -1
                // give 00:1a:ff.
                for (byte b : address) {
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return "";
    }
}
