package ps.intro.Dream_iptv;

import android.app.Application;

import com.squareup.picasso.Picasso;

import ps.intro.Dream_iptv.data.ContentApi;

/**
 * Hands the application context to ContentApi and to Picasso.
 */
public class DreamApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any screen, so ContentApi.getInstance() is set wherever screens use it.
        ContentApi.init(this);
        try {
            // Throws IllegalStateException once a singleton exists.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // A host that creates the application more than once keeps the first Picasso.
        }
    }
}
