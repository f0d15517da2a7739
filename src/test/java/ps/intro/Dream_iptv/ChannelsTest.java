/*
 * Opens ChannelsActivity against the local content server for one category and checks the grid it
 * fills and the PlayerActivity intent that a tap starts.
 */
package ps.intro.Dream_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ps.intro.Dream_iptv.ui.activity.ChannelsActivity;
import ps.intro.Dream_iptv.ui.activity.PlayerActivity;

public class ChannelsTest extends ContentTest {

    /**
     * Waits until the grid holds count children, so a category that loads fewer never returns and
     * times out.
     */
    private static RecyclerView open(int category, int count) throws Exception {
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent().putExtra("PARENT_CATEGORY", category)).setup().get();
        RecyclerView grid = channels.findViewById(R.id.aChannels_rv);
        waitUntil(() -> grid.getChildCount() == count);
        return grid;
    }

    private static String name(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.itChannelChannels_name)).getText().toString();
    }

    @Test
    public void showsTheCategorysChannelsThreePerRowAndOpensThePlayer() throws Exception {
        // Category 10 is expected to hold two channels laid out three to a row.
        RecyclerView grid = open(10, 2);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Sport One", name(grid, 0));
        assertEquals("Sport Two", name(grid, 1));

        grid.getChildAt(1).performClick();
        Intent player = shadowOf((ChannelsActivity) grid.getContext()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Tapping the second cell should pass the category, the channel's id 2 and its grid
        // position 1.
        assertEquals(10, player.getIntExtra("CATEGORY_ID", 0));
        assertEquals(2, player.getIntExtra("CHANNEL_ID", 0));
        assertEquals(1, player.getIntExtra("CHANNEL_POS", 0));
    }

    @Test
    public void categoryMinusFiveShowsListOnesEntries() throws Exception {
        // Category -5 shows list 1's entries instead of a server category; its first entry carries
        // id 101.
        RecyclerView grid = open(-5, 2);
        assertEquals("News 24", name(grid, 0));
        assertEquals("Music Live", name(grid, 1));

        grid.getChildAt(0).performClick();
        assertEquals(101, shadowOf((ChannelsActivity) grid.getContext()).getNextStartedActivity().getIntExtra("CHANNEL_ID", 0));
    }

    @Test
    public void returningToCategoryMinusFiveKeepsItsChannelsUntilTheAnswerArrives() throws Exception {
        ActivityController<ChannelsActivity> controller = Robolectric.buildActivity(ChannelsActivity.class,
                new Intent().putExtra("PARENT_CATEGORY", -5)).setup();
        RecyclerView grid = controller.get().findViewById(R.id.aChannels_rv);
        waitUntil(() -> grid.getChildCount() == 2);

        // Stops and restarts the screen, then taps at once without waiting, so the grid must still
        // hold what it showed before; id 102 is the second entry from the first load.
        controller.stop().restart().start();
        grid.getChildAt(1).performClick();
        assertEquals(102, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("CHANNEL_ID", 0));
    }
}
