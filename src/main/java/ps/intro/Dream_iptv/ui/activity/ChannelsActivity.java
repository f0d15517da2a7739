/*
 * Shows the channels of one category in a three-column grid and opens PlayerActivity for the
 * tapped cell. onCreate reads the category id from the launching intent and attaches the grid and
 * adapter. onStart reloads the list each time the activity becomes visible. The adapter and view
 * holders read the activity's channels field directly, so both load paths only need
 * notifyDataSetChanged to show their result. A tap sends the category id, channel id and grid
 * position to the player.
 */
package ps.intro.Dream_iptv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Dream_iptv.R;
import ps.intro.Dream_iptv.data.ContentApi;
import ps.intro.Dream_iptv.data.model.Category;
import ps.intro.Dream_iptv.api.model.Channel2;

public class ChannelsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ChannelAdapter adapter;
    /**
     * Shared with the adapter and holders. The -5 path refills this list object, while the other
     * path swaps in a new one, so keep no other reference to it.
     */
    private List<Channel2> channels;
    private int categoryId;

    /**
     * The extras keys must match what PlayerActivity reads; the position is the index in this
     * grid's current list.
     */
    private void startPlayer(int channelPosition, int channelId) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("CHANNEL_POS", channelPosition);
        startActivity(intent);
    }

    /**
     * Both callbacks have empty error handlers, so a failed load leaves whatever list is already
     * on screen.
     */
    private void loadChannels(int parentCategory) {
        // Category -5 is built from list 1, each entry turned into a channel
        if(parentCategory == -5) {
            ContentApi.getInstance().loadChannels(1, new ContentApi.ChannelListCallback() {
                @Override
                public void onSuccess(List<Category> categories) {
                    // Cleared when the answer arrives, so repeated starts don't add the same
                    // entries twice and the grid keeps its cells until then.
                    channels.clear();
                    for (Category category : categories) {
                        // Each category keeps its id, name, icon url and url; the other arguments
                        // are the same for every entry built this way.
                        channels.add(new Channel2(category.categoryId, category.categoryName, category.iconUrl, -1, category.url, 0, true));
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            ContentApi.getInstance().getChannels(parentCategory, new ContentApi.ChannelsCallback() {

                @Override
                public void onSuccess(List<Channel2> loadedChannels) {
                    // Replaces the list object instead of copying into it, unlike the -5 path
                    // above.
                    channels = loadedChannels;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_channels);

        recyclerView = findViewById(R.id.aChannels_rv);

        adapter = new ChannelAdapter();
        // The list must exist before the adapter is attached below, because attaching lets the
        // grid ask for getItemCount.
        channels = new ArrayList<>();


        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        // A missing extra gives category 0, which takes the getChannels path.
        categoryId = getIntent().getIntExtra("PARENT_CATEGORY", 0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, not only on first creation, so the grid is
        // refreshed after coming back from the player.
        loadChannels(categoryId);
    }

    /**
     * Has a single view type, and the holders look up their channel by position in the activity's
     * list.
     */
    class ChannelAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateItem(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder channelViewHolder, int i) {
            bindHolder((ChannelViewHolder) channelViewHolder, i);
        }

        public void bindHolder(ChannelViewHolder holder, int position) {
            holder.bind(position);
        }

        public ChannelViewHolder inflateItem(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false applies the grid's layout params without
            // adding the view, which RecyclerView does itself.
            View view = inflater.inflate(R.layout.it_channel_channels, parent, false);

            return new ChannelViewHolder(view);
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private RoundedImageView logo;
        private TextView nameText;

        private int position;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(2131165284);
            logo = itemView.findViewById(R.id.itChannelChannels_logo);
            nameText = itemView.findViewById(R.id.itChannelChannels_name);

            // The listener goes on the container, so a tap anywhere in it opens the player.
            container.setOnClickListener(this);
        }

        public void bind(int position) {
            // Saved so that onClick knows which channel this cell showed at its last bind.
            this.position = position;

            Channel2 channel = channels.get(position);

            nameText.setText(channel.name);

            // Channels with a null or empty logo url get no image; the cancelled load and the
            // cleared image stop a reused cell from showing an old logo.
            if(channel.logoUrl != null && channel.logoUrl.length() > 0) {
                Picasso.get().load(channel.logoUrl)
                        .into(logo);
            } else {
                Picasso.get().cancelRequest(logo);
                logo.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the list as it is at the moment of the tap, using the position stored by bind.
            startPlayer(position, channels.get(position).id);
        }
    }
}
