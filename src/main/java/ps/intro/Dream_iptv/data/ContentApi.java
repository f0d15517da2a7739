/*
 * Fetches JSON arrays from the content server on a new thread per request, turns each element into
 * a model object with a per-request parser, and posts the list or the exception to the main
 * thread. Every public load method goes through get, download and parse; fetch puts the
 * DatabaseHelper store in front of the download. The single instance holds only the context and a
 * main-thread Handler, and exists only after init.
 */
package ps.intro.Dream_iptv.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ps.intro.Dream_iptv.AppHelper;
import ps.intro.Dream_iptv.R;
import ps.intro.Dream_iptv.api.model.Channel2;
import ps.intro.Dream_iptv.data.model.Category;
import ps.intro.Dream_iptv.data.model.Channel;
import ps.intro.Dream_iptv.data.model.MovieInfo;
import ps.intro.Dream_iptv.data.model.SeriesInfo;

/**
 * Reads the content server's JSON lists over HTTP off the main thread; every callback runs on the
 * main thread. The server is the preference SP_VAR_SERVER_URL, by default the string server_url.
 */
public class ContentApi {
    /**
     * Null until init runs, so getInstance returns null before the application has started.
     */
    private static ContentApi instance;

    private final Context context;
    /**
     * Bound to the main looper so callbacks posted from worker threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ContentApi(Context context) {
        this.context = context;
    }

    /**
     * Called by the application with its context before any screen asks for content.
     */
    public static void init(Context context) {
        instance = new ContentApi(context);
    }

    public static ContentApi getInstance() {
        return instance;
    }

    /**
     * The categories of list 1, 2 or 3.
     */
    public void loadChannels(int list, ChannelListCallback callback) {
        get("categories?type=" + list, o -> new Category(o.getInt("categoryId"), o.getString("categoryName"),
                o.optString("iconUrl", null), o.optString("url", null)), callback);
    }

    public void loadMovies(int category, MovieListCallback callback) {
        get("movies?category_id=" + category, o -> new MovieInfo(o.getInt("streamId"), o.getString("name"),
                o.optString("streamIcon", null)), callback);
    }

    public void loadSeries(int category, SeriesListCallback callback) {
        get("series?category_id=" + category, o -> new SeriesInfo(o.getInt("seriesId"), o.getString("name"),
                o.optString("cover", null)), callback);
    }

    /**
     * number falls back to 0 and direct to false when absent, while a missing id, name or
     * categoryId sends the whole request to onError.
     */
    public void getChannels(int category, ChannelsCallback callback) {
        get("channels?category_id=" + category, o -> new Channel2(o.getInt("id"), o.getString("name"),
                o.optString("logoUrl", null), o.getInt("categoryId"), o.optString("url", null),
                o.optInt("number"), o.optBoolean("direct")), callback);
    }

    /**
     * The whole channel list. Without refresh it comes from the database when that holds any;
     * otherwise it is downloaded and stored.
     */
    public void fetch(Callback callback, boolean refresh) {
        new Thread(() -> {
            try {
                DatabaseHelper db = new DatabaseHelper(context);
                // An empty list forces the download below, so refresh skips the stored list and an
                // empty table counts as nothing stored.
                List<Channel> channels = refresh ? new ArrayList<>() : db.getChannels();
                if (channels.isEmpty()) {
                    channels = parse(download("channels"), o -> new Channel(o.getInt("id"), o.getString("name")));
                    // The downloaded list, even an empty one, replaces the stored list before it
                    // is delivered.
                    db.saveChannels(channels);
                }
                db.close();
                deliver(callback, channels);
            } catch (Exception e) {
                // Failures in the database, the download or the parse all end here, posted so
                // onError also runs on the main thread.
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }

    private <T> void get(String path, Parser<T> parser, Listener<T> listener) {
        new Thread(() -> {
            try {
                // A missing required key or a non-object element fails the whole list; there is no
                // partial result.
                deliver(listener, parse(download(path), parser));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onError(e));
            }
        }).start();
    }

    private <T> void deliver(Listener<T> listener, List<T> list) {
        mainHandler.post(() -> listener.onSuccess(list));
    }

    private String download(String path) throws IOException {
        // The server value is joined to the path as it is, so it must end with the separator: a
        // value ending in /api/ with path series?category_id=4 requests /api/series?category_id=4.
        String server = AppHelper.getPrefs(context).getString("SP_VAR_SERVER_URL", context.getString(R.string.server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        // Connecting and reading each give up after 10 seconds with an IOException that reaches
        // onError.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        StringBuilder body = new StringBuilder();
        // getInputStream throws for HTTP error statuses, so a 404 reaches onError instead of being
        // parsed.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped; valid JSON only has them between tokens, so parsing is
                // unaffected.
                body.append(line);
            }
        } finally {
            connection.disconnect();
        }
        return body.toString();
    }

    private static <T> List<T> parse(String json, Parser<T> parser) throws JSONException {
        // The body must be a top-level array; an object or an empty body throws JSONException.
        JSONArray array = new JSONArray(json);
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }

    private interface Parser<T> {
        T parse(JSONObject o) throws JSONException;
    }

    public interface Listener<T> {
        void onSuccess(List<T> list);

        void onError(Exception e);
    }

    public interface Callback extends Listener<Channel> {
    }

    public interface ChannelListCallback extends Listener<Category> {
    }

    public interface MovieListCallback extends Listener<MovieInfo> {
    }

    public interface SeriesListCallback extends Listener<SeriesInfo> {
    }

    public interface ChannelsCallback extends Listener<Channel2> {
    }
}
