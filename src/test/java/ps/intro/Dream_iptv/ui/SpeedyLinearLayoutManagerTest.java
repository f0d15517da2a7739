/*
 * Checks that SpeedyLinearLayoutManager's smooth scroll reaches a distant target. It also checks
 * that the scroller's per-pixel speed equals speedFactor divided by densityDpi. An anonymous
 * subclass captures the scroller it starts, and reflection calls that scroller's protected speed
 * method.
 */
package ps.intro.Dream_iptv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpeedyLinearLayoutManagerTest {

    @Test
    public void smoothScrollReachesTheTargetAtSpeedFactorOverDensity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        RecyclerView.SmoothScroller[] started = new RecyclerView.SmoothScroller[1];
        // Capturing the scroller at startSmoothScroll is the only way to reach the instance
        // created inside smoothScrollToPosition.
        SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(activity) {
            @Override
            public void startSmoothScroll(RecyclerView.SmoothScroller smoothScroller) {
                started[0] = smoothScroller;
                super.startSmoothScroll(smoothScroller);
            }
        };
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // Rows are 100 px tall in a 400 px recycler, so about four are on screen. Position
                // 80 is laid out only after scrolling.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        activity.setContentView(recycler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // Idling lets the first layout run; without it, the smooth scroll would have no children
        // to start from.
        shadowOf(Looper.getMainLooper()).idle();

        // The factor is set before smoothScrollToPosition, which creates the scroller that reads
        // it. At 160 dpi this gives 50 / 160 = 0.3125 ms per pixel.
        layoutManager.speedFactor = 50f;
        layoutManager.smoothScrollToPosition(recycler, null, 80);
        // About 8000 px at 0.3125 ms per pixel is roughly 2.5 s, so three seconds of looper time
        // lets the scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(layoutManager.findViewByPosition(80));

        // calculateSpeedPerPixel is protected on LinearSmoothScroller, so it is reached by
        // reflection. Invoking it on the captured scroller dispatches to any override in its
        // class.
        Method speed = LinearSmoothScroller.class.getDeclaredMethod("calculateSpeedPerPixel", DisplayMetrics.class);
        speed.setAccessible(true);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A zero delta demands an exact match, since both sides perform the same float division.
        assertEquals(50f / metrics.densityDpi, (float) speed.invoke(started[0], metrics), 0f);
    }
}
