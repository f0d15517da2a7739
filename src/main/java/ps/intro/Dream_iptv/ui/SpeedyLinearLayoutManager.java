/*
 * A LinearLayoutManager whose smooth scrolls run at a pace set by the public speedFactor field
 * instead of the library default, while layout and instant scrolling are inherited unchanged.
 */
package ps.intro.Dream_iptv.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    // Divided by the screen density to get the smooth scroll speed
    public float speedFactor = 25f;

    /**
     * Uses the default vertical orientation; the four-argument constructor below is the one
     * RecyclerView calls when this manager is named in a layout file.
     */
    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {

        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The library treats this value as milliseconds per pixel, so a larger factor
                // gives a slower scroll; for example 25 at 320 dpi gives 25 / 320 = 0.078 ms per
                // pixel, so 1000 px take about 78 ms.
                return speedFactor / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition)
            {
                return super.computeScrollVectorForPosition(targetPosition);
            }
        };
        // The target has to be set before the scroller starts, since the scroll runs toward that
        // adapter position.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
