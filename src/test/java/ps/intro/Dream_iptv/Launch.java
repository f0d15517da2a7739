/*
 * Starts whichever activity the package manager reports as the app's launcher, waits until its
 * four home rows have children, then prints the expiry text and the visible item titles of each
 * row. Nothing is asserted; the output is only for reading.
 */
package ps.intro.Dream_iptv;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (mvn -q test -Dtest=Launch): opens the manifest's launcher screen against the content
 * server stand-in, as a device would, and prints what it shows.
 */
public class Launch extends ContentTest {

    @Test
    public void start() throws Exception {
        // The launcher is resolved from the manifest rather than named, so this follows whatever
        // activity the package declares as its entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives create, start and resume, so the activity begins loading its content as
        // it would on a device.
        Activity home = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        int[] rows = {R.id.recycler_movie, R.id.recycler_series, R.id.recycler_featured, R.id.recycler_trending};
        // The rows fill asynchronously, so this polls until every row has at least one child; one
        // empty row keeps it waiting.
        waitUntil(() -> {
            for (int row : rows) {
                if (((RecyclerView) home.findViewById(row)).getChildCount() == 0) {
                    return false;
                }
            }
            return true;
        });
        System.out.println("Expires: " + ((TextView) home.findViewById(R.id.text_expire_date)).getText());
        for (int row : rows) {
            RecyclerView recycler = home.findViewById(row);
            // Each line is labelled with the row's resource entry name, for example
            // "recycler_movie:" followed by "[title]" entries.
            StringBuilder titles = new StringBuilder(home.getResources().getResourceEntryName(row) + ":");
            // getChildCount counts only laid-out children, so only the items that fit on screen
            // are printed, not the adapter's whole list.
            for (int i = 0; i < recycler.getChildCount(); i++) {
                titles.append(" [").append(((TextView) recycler.getChildAt(i).findViewById(R.id.text_title)).getText()).append("]");
            }
            System.out.println(titles);
        }
    }
}
