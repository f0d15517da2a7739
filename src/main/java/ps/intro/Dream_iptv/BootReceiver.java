package ps.intro.Dream_iptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ps.intro.Dream_iptv.ui.activity.NMasterActivity;

/**
 * Opens the home screen after the device boots when autorun (SP_VAR_AUTORUN_ON_BOOT) is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts are ignored. Autorun stays off until the preference is set to true.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && AppHelper.getPrefs(context).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false)) {
            // A receiver has no task of its own, so NEW_TASK is needed to start an activity from
            // it.
            context.startActivity(new Intent(context, NMasterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
