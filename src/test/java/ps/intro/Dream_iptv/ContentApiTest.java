/*
 * Checks that ContentApi.fetch answers from the stored channel list unless it is empty or a
 * refresh is asked, and that a server that is down reaches onError.
 */
package ps.intro.Dream_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ps.intro.Dream_iptv.data.ContentApi;
import ps.intro.Dream_iptv.data.DatabaseHelper;
import ps.intro.Dream_iptv.data.model.Channel;

public class ContentApiTest extends ContentTest {

    private static List<Object> fetch(boolean refresh) throws Exception {
        List<Object> answer = new ArrayList<>();
        ContentApi.getInstance().fetch(new ContentApi.Callback() {
            @Override
            public void onSuccess(List<Channel> list) {
                for (Channel channel : list) {
                    answer.add(channel.name);
                }
            }

            @Override
            public void onError(Exception e) {
                answer.add(e);
            }
        }, refresh);
        // Waits for the first answer; a successful but empty list leaves answer empty and would
        // time out.
        waitUntil(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void fetchAnswersFromTheDatabaseUnlessRefreshedOrEmpty() throws Exception {
        assertEquals(List.of("Sport One", "Sport Two", "Cinema Plus"), fetch(false));

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // With a stored list in place, fetch(false) must return it without downloading, while
        // fetch(true) downloads the three channels and replaces it.
        db.saveChannels(Collections.singletonList(new Channel(9, "Stored")));
        assertEquals(List.of("Stored"), fetch(false));
        assertEquals(List.of("Sport One", "Sport Two", "Cinema Plus"), fetch(true));
        assertEquals(3, db.getChannels().size());
    }

    @Test
    public void aServerThatDoesNotAnswerReachesOnError() throws Exception {
        // Stopping the server makes the connection fail inside download.
        server.stop();
        assertTrue(fetch(true).get(0) instanceof Exception);
    }
}
