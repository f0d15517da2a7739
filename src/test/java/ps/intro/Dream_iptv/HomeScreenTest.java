package ps.intro.Dream_iptv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ps.intro.Dream_iptv.ui.activity.NMasterActivity;

public class HomeScreenTest extends ContentTest {

    private static String titles(RecyclerView row) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.append(titles.length() > 0 ? ", " : "").append(((TextView) row.getChildAt(i).findViewById(R.id.text_title)).getText());
        }
        return titles.toString();
    }

    @Test
    public void opensWithExpiryAndFourRowsFromTheServer() throws Exception {
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "2027-01-31").commit();
        NMasterActivity home = Robolectric.buildActivity(NMasterActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView trending = home.findViewById(R.id.recycler_trending);
        waitUntil(() -> trending.getChildCount() == 2);

        assertEquals("2027-01-31", ((TextView) home.findViewById(R.id.text_expire_date)).getText().toString());
        assertEquals("The Long Road, Night Harbour", titles(home.findViewById(R.id.recycler_movie)));
        assertEquals("Old Town", titles(home.findViewById(R.id.recycler_series)));
        assertEquals("Action Movies, Comedy Movies", titles(home.findViewById(R.id.recycler_featured)));
        assertEquals("Drama Series, Kids Series", titles(trending));
    }
}
