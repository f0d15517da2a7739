/*
 * A dialog that lists channels fetched from ContentApi, each with a checkbox marking whether its
 * id is locked. Locked ids are kept as strings in the preference set SP_VAR_LOCKED_PACKAGES_SET.
 * Each checkbox change writes the updated set at once, and binding reads the set back to tick the
 * box. Because of this, the positive button only tells the callback that the user has finished.
 * The list starts empty and is replaced when the fetch succeeds.
 */
package ps.intro.Dream_iptv.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ps.intro.Dream_iptv.AppHelper;
import ps.intro.Dream_iptv.R;
import ps.intro.Dream_iptv.data.ContentApi;
import ps.intro.Dream_iptv.data.model.Channel;

public class LockDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private LockAdapter adapter;
    private List<Channel> channels;

    /**
     * Stays null until setCallback is called; the positive button calls it without a null check,
     * so it must be set before the dialog is shown.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A null root is passed because the AlertDialog supplies the container for this view.
        View view = inflater.inflate(R.layout.d_lock, null);

        recyclerView = view.findViewById(R.id.dLock_rv);
        // An empty list lets the adapter report zero rows until the fetch answers.
        channels = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new LockAdapter();
        recyclerView.setAdapter(adapter);

        ContentApi.getInstance().fetch(new ContentApi.Callback() {
            @Override
            public void onSuccess(List<Channel> channels) {
                // The qualified name is needed because the parameter hides the field; on error the
                // list stays empty.
                LockDialog.this.channels = channels;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {

            }
        }, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setPositiveButton(2131492905, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        callback.onConfirm();
                    }
                });

        builder.setTitle(R.string.dLock_title);
        return builder.create();
    }


    class LockAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateItem(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder lockViewHolder, int position) {
            bindHolder((LockViewHolder) lockViewHolder, position);
        }

        public LockViewHolder inflateItem(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = (LayoutInflater) LockDialog.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.it_lock, viewGroup, false);
            return new LockViewHolder(view);
        }

        public void bindHolder(LockViewHolder viewHolder, int position) {
            viewHolder.bind(position);
        }
    }

    private class LockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout container;

        private TextView nameText;
        private CheckBox checkBox;

        private int position;

        public LockViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(2131165284);
            nameText = itemView.findViewById(R.id.itLock_name);
            checkBox = itemView.findViewById(R.id.itLock_cb);

            // The listener is set once per holder and reads the holder's current position, so it
            // acts on whichever row was bound last.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Locked package ids are stored as strings; the stored set is copied before changing it
                    Set<String> lockedPackagesSet = new HashSet<String>(AppHelper.getPrefs(LockDialog.this.getContext())
                        .getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>()));

                    if(isChecked) {
                        // The id is turned into text, for example 12 becomes "12". Adding an id
                        // already in the set or removing one that is absent leaves the set
                        // unchanged.
                        lockedPackagesSet.add("" + channels.get(position).id);
                    } else {
                        lockedPackagesSet.remove("" + channels.get(position).id);
                    }

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next isLocked call already sees the change.
                    AppHelper.getPrefs(LockDialog.this.getContext()).edit()
                            .putStringSet("SP_VAR_LOCKED_PACKAGES_SET", lockedPackagesSet)
                            .apply();
                }
            });
            container.setOnClickListener(this);
        }

        /**
         * Does the same job as contains on the set; if no set is stored yet, the empty default
         * makes every id read as unlocked.
         */
        private boolean isLocked(int packageId) {
            Set<String> channelsSet = AppHelper.getPrefs(LockDialog.this.getContext())
                    .getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());

            String channelIdString = "" + packageId;

            for(String id : channelsSet) {
                if (id.equals(channelIdString)) {
                    return true;
                }
            }

            return false;
        }

        public void bind(int position) {
            // Position must be set before setChecked, because setChecked can fire the listener,
            // which then saves the state for this row. Since that state was just read from the
            // set, the write leaves it unchanged.
            this.position = position;
            checkBox.setChecked(isLocked(channels.get(position).id));
            nameText.setText(channels.get(position).name);
        }

        @Override
        public void onClick(View v) {
            if(v == container) {
                // Toggling the box fires its change listener, so a tap on the row is saved the
                // same way as a tap on the box.
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

    /**
     * Called only from the positive button, after all changes have already been saved.
     */
    public interface Callback {
        void onConfirm();
    }
}
