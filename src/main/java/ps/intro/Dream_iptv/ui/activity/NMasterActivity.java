/*
 * Runs a TV-style home screen with a bank of framed buttons and four horizontal rows: movies,
 * series and two category lists, all fetched through ContentApi. onCreate binds the views and
 * gives each row its own list, adapter and RecyclerView. onStart then fills those lists from
 * ContentApi callbacks and notifies the adapters. The activity is the click and focus listener for
 * every button, and a focused button is scaled up. Back needs two presses within two seconds to
 * exit, and both logout and cache clearing empty the local database.
 */
package ps.intro.Dream_iptv.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Dream_iptv.AppHelper;
import ps.intro.Dream_iptv.R;
import ps.intro.Dream_iptv.data.ContentApi;
import ps.intro.Dream_iptv.data.DatabaseHelper;
import ps.intro.Dream_iptv.data.model.Category;
import ps.intro.Dream_iptv.data.model.Channel;
import ps.intro.Dream_iptv.data.model.MovieInfo;
import ps.intro.Dream_iptv.data.model.SeriesInfo;

/**
 * Implements both listener interfaces itself, so one onClick switch and one onFocusChange serve
 * all twelve buttons registered in onCreate.
 */
public class NMasterActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;
    private LinearLayout footerPanel;
    private LinearLayout centerPanel;
    /**
     * Shows the subscription expiry string stored in preferences; it is read once in onCreate and
     * is empty when no value was saved.
     */
    private TextView expiryDateText;

    private FrameLayout logoutButton;
    private FrameLayout playlistButton;
    private FrameLayout clearCacheButton;
    private FrameLayout settingsButton;
    private FrameLayout exitButton;
    private FrameLayout playerButton;
    private FrameLayout liveButton;
    private FrameLayout liveAltButton;
    private FrameLayout liveThirdButton;
    private FrameLayout spareButton;
    private FrameLayout mode7Button;
    private FrameLayout youtubeButton;

    /**
     * Each row uses the same trio of RecyclerView, adapter and backing list; the adapter holds
     * this list by reference, so callbacks mutate the list and then call notifyDataSetChanged.
     */
    private RecyclerView movieRecycler;
    private ContentAdapter movieAdapter;
    private List<ContentItem> movieItems;

    private RecyclerView seriesRecycler;
    private ContentAdapter seriesAdapter;
    private List<ContentItem> seriesItems;

    private RecyclerView featuredRecycler;
    private ContentAdapter featuredAdapter;
    private List<ContentItem> featuredItems;

    private RecyclerView trendingRecycler;
    private ContentAdapter trendingAdapter;
    private List<ContentItem> trendingItems;

    /**
     * Guards the movie and series loads so they run only on the first onStart; it is never reset,
     * so they load once per activity instance.
     */
    boolean loaded = false;

    /**
     * Shows a titled alert using the localized alert heading; used for the YouTube failure case.
     */
    private void showMessage(String message) {
        AppHelper.showAlert(this, getResources().getString(R.string.alert), message);
    }

    /**
     * Asks for confirmation first; the negative button does nothing, so cancelling leaves the
     * database and cache untouched.
     */
    private void confirmClearCache() {
        AppHelper.showConfirmDialog(this, getResources().getString(R.string.confirmation), getResources().getString(R.string.clear_cache_confirmation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(NMasterActivity.this, R.string.clearing_cache, Toast.LENGTH_SHORT).show();

                // The database is cleared and closed before the refresh is requested.
                DatabaseHelper db = new DatabaseHelper(NMasterActivity.this);
                db.clear();
                db.close();

                // The trailing true is passed to fetch on this path. Toasts report only
                // the outcome; the rows on this screen are not reloaded here.
                ContentApi.getInstance().fetch(new ContentApi.Callback() {
                    @Override
                    public void onError(Exception ex) {
                        // Callbacks are created in the activity's context, so the toasts assume it
                        // still exists when the fetch completes.
                        Toast.makeText(NMasterActivity.this, R.string.error_processing_playlist, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<Channel> list) {
                        Toast.makeText(NMasterActivity.this, R.string.refresh_completed, Toast.LENGTH_SHORT).show();
                    }
                }, true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * finishes the activity.
     */
    private boolean exitPending = false;
    @Override
    public void onBackPressed() {
        if(exitPending) {
            finish();
        } else {
            Toast.makeText(this, "Press two times to exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            // The no-argument Handler posts to the calling thread's looper, here the main thread.
            // Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s show the toast twice
            // instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {
        // Shared by every launch case below; each case assigns it before use.
        Intent liveIntent;

        switch (view.getId()) {
            case R.id.btn_exit:
                // Finishing happens only on the positive button; the negative button just
                // dismisses the dialog.
                AppHelper.showConfirmDialog(this, "Exit", "Are you sure you want to exit?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;

            case R.id.btn_logout:
                AppHelper.showConfirmDialog(this, getResources().getString(R.string.logout), getResources().getString(R.string.logout_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears every shared preference, including the stored expiry date, and
                        // the local database. LoginActivity is then started and this screen is
                        // finished, so Back cannot return to a logged-out home.
                        AppHelper.getPrefs(NMasterActivity.this).edit().clear().apply();

                        DatabaseHelper db = new DatabaseHelper(NMasterActivity.this);
                        db.clear();
                        db.close();

                        startActivity(new Intent(NMasterActivity.this, LoginActivity.class));
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;

            case R.id.btn_playlist:
                // Carries IS_RESTARTED=true to the playlist screen and finishes this one, so the
                // home screen is rebuilt when it is opened again.
                Intent intent = new Intent(getApplicationContext(), M3UListActivity.class);
                intent.putExtra("IS_RESTARTED", true);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_settings:
                // Reuses the intent variable declared in the playlist case; Java switch scope
                // allows it because it is assigned here before use.
                intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_clear_cache:
                confirmClearCache();
                break;

            case R.id.btn_player:
                liveIntent = new Intent(this, PlayerActivity.class);
                // Each launch differs only in target class and the ACTIVITY_MODE extra: 1 for the
                // player, and 1, 2, 3 or 7 for the live screen.
                liveIntent.putExtra("ACTIVITY_MODE", 1);
                startActivity(liveIntent);
                break;

            case R.id.btn_live:
                liveIntent = new Intent(this, LiveActivity.class);
                liveIntent.putExtra("ACTIVITY_MODE", 1);
                startActivity(liveIntent);
                break;

            case R.id.btn_live_2:
                liveIntent = new Intent(this, LiveActivity.class);
                liveIntent.putExtra("ACTIVITY_MODE", 2);
                startActivity(liveIntent);
                break;

            case R.id.btn_live_3:
                liveIntent = new Intent(this, LiveActivity.class);
                liveIntent.putExtra("ACTIVITY_MODE", 3);
                startActivity(liveIntent);
                break;

            case R.id.btn_mode_7:
                liveIntent = new Intent(this, LiveActivity.class);
                liveIntent.putExtra("ACTIVITY_MODE", 7);
                startActivity(liveIntent);
                break;

            case R.id.btn_youtube:
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry.
                Intent appIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/"));
                // ActivityNotFoundException falls back to opening the website; any other exception
                // shows the alert instead.
                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(webIntent);
                } catch (Exception e) {
                    showMessage("Youtube is not installed, install it and try again");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmaster);

        leftPanel = findViewById(R.id.left_panel_container);
        centerPanel = findViewById(R.id.center_panel_container);
        rightPanel = findViewById(R.id.right_panel_container);
        footerPanel = findViewById(R.id.footer_container);

        expiryDateText = findViewById(R.id.text_expire_date);
        // Falls back to an empty string when the key is absent, for example right after logout
        // cleared the preferences.
        expiryDateText.setText(AppHelper.getPrefs(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

        logoutButton = findViewById(R.id.btn_logout);
        playlistButton = findViewById(R.id.btn_playlist);
        clearCacheButton = findViewById(R.id.btn_clear_cache);
        settingsButton = findViewById(R.id.btn_settings);
        exitButton = findViewById(R.id.btn_exit);

        playerButton = findViewById(R.id.btn_player);
        liveButton = findViewById(R.id.btn_live);
        liveAltButton =  findViewById(R.id.btn_live_2);
        liveThirdButton = findViewById(R.id.btn_live_3);
        spareButton = findViewById(R.id.btn_live_4);
        mode7Button = findViewById(R.id.btn_mode_7);
        youtubeButton = findViewById(R.id.btn_youtube);

        // All twelve buttons route to this activity's onClick, which dispatches on the view id.
        clearCacheButton.setOnClickListener(this);

        logoutButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        playerButton.setOnClickListener(this);
        liveButton.setOnClickListener(this);
        liveAltButton.setOnClickListener(this);
        liveThirdButton.setOnClickListener(this);
        spareButton.setOnClickListener(this);
        mode7Button.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);

        // The same twelve buttons get the shared focus handler, so D-pad focus visibly enlarges
        // each of them.
        for (View button : new View[]{logoutButton, playlistButton, clearCacheButton, settingsButton, exitButton, playerButton,
                liveButton, liveAltButton, liveThirdButton, spareButton, mode7Button, youtubeButton}) {
            button.setOnFocusChangeListener(this);
        }

        movieRecycler = findViewById(R.id.recycler_movie);
        // Horizontal, non-reversed layout so each row scrolls sideways with the D-pad.
        movieRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        movieItems = new ArrayList<>();
        // The adapter keeps this list itself, so a later clear and add in onStart, followed by
        // notify, is enough to update the row.
        movieAdapter = new ContentAdapter(movieItems);
        movieRecycler.setAdapter(movieAdapter);

        seriesRecycler = findViewById(R.id.recycler_series);
        seriesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        seriesItems = new ArrayList<>();
        seriesAdapter = new ContentAdapter(seriesItems);
        seriesRecycler.setAdapter(seriesAdapter);

        // Featured list
        featuredRecycler = findViewById(R.id.recycler_featured);
        featuredRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        featuredItems = new ArrayList<>();
        featuredAdapter = new ContentAdapter(featuredItems);
        featuredRecycler.setAdapter(featuredAdapter);

        // Trending list
        trendingRecycler = findViewById(R.id.recycler_trending);
        trendingRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        trendingItems = new ArrayList<>();
        trendingAdapter = new ContentAdapter(trendingItems);
        trendingRecycler.setAdapter(trendingAdapter);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Raising Z to 100 draws the 1.2x view above its neighbours so the enlarged edges are not
        // clipped. Losing focus restores scale 1 and Z 0.
        if (hasFocus) {
            v.setZ(100F);
            v.setScaleX(1.2F);
            v.setScaleY(1.2F);
        } else {
            v.setZ(0F);
            v.setScaleX(1F);
            v.setScaleY(1F);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles Back on key-up by calling onBackPressed and consuming the event; every other key
        // returns false.
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag is set before the requests start, so a second onStart during a slow load does
        // not issue them again.
        if (!loaded) {
            loaded = true;

            // Passes -2 as the category argument to loadMovies; the same value is used for series.
            ContentApi.getInstance().loadMovies(-2, new ContentApi.MovieListCallback() {
                @Override
                public void onSuccess(List<MovieInfo> list) {
                    // Clearing first means a repeated callback replaces the row rather than
                    // appending duplicates.
                    movieItems.clear();

                    // An empty result still reaches notifyDataSetChanged below, so the row ends up
                    // blank alongside the toast.
                    if(list.size()==0){
                        Toast.makeText(NMasterActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    for(MovieInfo item: list) {
                        Log.e("MOVIE_ID",""+item.streamId);
                        ContentItem contentItem = new ContentItem();
                        contentItem.id = item.streamId;
                        contentItem.title = item.name;
                        contentItem.image = item.streamIcon;
                        // Type 2 makes ContentViewHolder.onClick open MovieDetailsActivity with
                        // this streamId as MOVIE_ID.
                        contentItem.type = 2;
                        contentItem.data = item;
                        movieItems.add(contentItem);
                    }
                    movieAdapter.notifyDataSetChanged();
                }

                // Load failures are ignored, so the row keeps whatever it showed before.
                @Override
                public void onError(Exception ex) {
                }
            });

            ContentApi.getInstance().loadSeries(-2, new ContentApi.SeriesListCallback() {
                @Override
                public void onSuccess(List<SeriesInfo> list) {
                    seriesItems.clear();

                    if(list.size()==0){
                        Toast.makeText(NMasterActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }

                    for(SeriesInfo item: list) {
                        ContentItem contentItem = new ContentItem();
                        contentItem.id = item.seriesId;
                        contentItem.title = item.name;
                        contentItem.image = item.cover;
                        // Type 3 makes the click handler open SeriesDetailsActivity with seriesId
                        // as SERIES_ID.
                        contentItem.type = 3;
                        contentItem.data = item;
                        seriesItems.add(contentItem);
                    }
                    seriesAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception ex) {
                }
            });
        }

        // Unlike movies and series, the two category rows sit outside the loaded guard and are
        // reloaded on every onStart, for example on each return from another screen.
        ContentApi.getInstance().loadChannels(2, new ContentApi.ChannelListCallback() {
            @Override
            public void onSuccess(List<Category> list) {
                featuredItems.clear();

                for(Category item: list) {
                    ContentItem contentItem = new ContentItem();
                    contentItem.id = item.categoryId;
                    contentItem.title = item.categoryName;
                    contentItem.image = item.iconUrl;
                    // Featured categories get type 2, so a tap sends categoryId under the MOVIE_ID
                    // extra. The data field is left null here.
                    contentItem.type = 2;
                    featuredItems.add(contentItem);
                }

                featuredAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception ex) {
            }
        });

        ContentApi.getInstance().loadChannels(3, new ContentApi.ChannelListCallback() {
            @Override
            public void onSuccess(List<Category> list) {
                trendingItems.clear();

                for(Category item: list) {
                    ContentItem contentItem = new ContentItem();
                    contentItem.id = item.categoryId;
                    contentItem.title = item.categoryName;
                    contentItem.image = item.iconUrl;
                    // Trending categories get type 3, so a tap sends categoryId under the
                    // SERIES_ID extra.
                    contentItem.type = 3;
                    trendingItems.add(contentItem);
                }
                trendingAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    /**
     * A row entry shared by all four lists; type selects the detail screen on click, id is the
     * extra sent to it, and image is the poster URL.
     */
    class ContentItem {
        public int id;
        public int type;
        public String title;
        public String image;
        public Object data;
    }

    /**
     * Holds one poster tile; the clickable, focusable part is the inner container, while the
     * scaling is applied to the whole itemView.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView poster;
        private TextView titleView;
        private int position;
        private ContentItem item;

        public ContentViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cont_logo);
            poster = itemView.findViewById(R.id.image_logo);
            titleView = itemView.findViewById(R.id.text_title);
            container.setOnClickListener(this);
            // On focus the whole tile is raised and scaled to 1.2x and its title is made visible;
            // on blur the title is hidden with GONE and the scale is reset.
            container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        itemView.setZ(100F);
                        itemView.setScaleX(1.2F);
                        itemView.setScaleY(1.2F);
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setZ(0F);
                        itemView.setScaleX(1F);
                        itemView.setScaleY(1F);
                        titleView.setVisibility(View.GONE);
                    }
                }
            });
        }

        /**
         * Called for each adapter position. It replaces the stored item, so the click handler
         * always acts on the item currently shown in this recycled view.
         */
        public void bind(int i, ContentItem item) {
            position = i;
            this.item = item;
            titleView.setText(item.title);

            // A null or empty image cancels any pending load and clears the poster with resource
            // 0, so a recycled view does not keep the poster it showed before.
            // Picasso loads the image asynchronously into the recycled ImageView.
            if (item.image != null && item.image.length() > 0) {
                Picasso.get()
                        .load(item.image)
                        .into(poster);
            } else {
                Picasso.get().cancelRequest(poster);
                poster.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            // Types 2 and 3 map to the movie and series detail screens; any other type returns
            // before startActivity, so the tap does nothing.
            switch (item.type) {
                case 2:
                    intent = new Intent(NMasterActivity.this, MovieDetailsActivity.class);
                    intent.putExtra("MOVIE_ID", item.id);
                    break;

                case 3:
                    intent = new Intent(getApplicationContext(), SeriesDetailsActivity.class);
                    intent.putExtra("SERIES_ID", item.id);
                    break;

                default:
                    return;
            }

            startActivity(intent);
        }
    }

    /**
     * A raw Adapter; the cast in onBindViewHolder depends on inflateViewHolder being the only
     * creator of holders.
     */
    class ContentAdapter extends RecyclerView.Adapter {
        private List<ContentItem> items;

        public ContentAdapter(List<ContentItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Reads the size from the shared list, so the count follows whatever the onStart
            // callbacks last put in it.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view type argument is ignored, so every row uses the same single tile layout.
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((ContentViewHolder) holder, i);
        }

        public void bindItem(ContentViewHolder holder, int i) {
            holder.bind(i, items.get(i));
        }

        public ContentViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with attachToRoot false, because RecyclerView attaches the returned view
            // itself.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_home_category_list, viewGroup, false);
            return new ContentViewHolder(view);
        }
    }
}
