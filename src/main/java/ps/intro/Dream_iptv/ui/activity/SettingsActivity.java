/*
 * Builds a settings screen that shows the device MAC, the stored activation code and the
 * subscription expiry, above a three-column grid of actions. initViews fills a list of SettingItem
 * objects, each an anonymous subclass whose onSelect opens the dialog for its action. ItemAdapter
 * and ItemHolder render that list, and a tap on a cell calls onSelect on the entry at the holder's
 * bound index. The actions set or check a packages lock password, log out by clearing preferences
 * and the local database, re-fetch channels, and toggle autorun on boot. onCreate must set the
 * layout before initViews runs, because every view lookup there depends on it.
 */
package ps.intro.Dream_iptv.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Dream_iptv.AppHelper;
import ps.intro.Dream_iptv.R;
import ps.intro.Dream_iptv.data.ContentApi;
import ps.intro.Dream_iptv.data.DatabaseHelper;
import ps.intro.Dream_iptv.data.model.Channel;
import ps.intro.Dream_iptv.ui.dialog.LockDialog;
import ps.intro.Dream_iptv.ui.dialog.PasswordDialog;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView macView;
    private TextView codeView;
    private TextView expiryView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ItemAdapter adapter;
    /**
     * Grid entries in display order. The adapter and each holder read this list by index, so it
     * has to be complete before the adapter is attached at the end of initViews.
     */
    private List<SettingItem> items;

    private void initViews() {
        macView = findViewById(R.id.txt_mac);
        codeView = findViewById(R.id.txt_code);
        // A missing preference falls back to the given default, which leaves the label showing
        // only its prefix.
        codeView.setText("Code: " + AppHelper.getPrefs(this).getString("SP_VAR_ACTIVATION_CODE", ""));
        macView.setText("MAC: " + AppHelper.getMac(this));
        expiryView = findViewById(R.id.txt_expire);
        expiryView.setText("Expires on: " + AppHelper.getPrefs(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));
        items = new ArrayList<>();
        // Entry with id 0 is the lock entry. Its flow depends on whether a lock password is
        // already stored.
        SettingItem settingItem = new SettingItem(0, getResources().getString(R.string.lock_packages), R.drawable.ic_lock_white_24dp) {
            @Override
            public void onSelect() {
                PasswordDialog passwordDialog;
                PasswordDialog.Callback callback;
                // With no stored password (absent or zero length), the dialog gets MODE 3 and its
                // failure toast asks for a longer password. Otherwise it gets MODE 0, and a
                // failure toast reports a wrong password.
                if (AppHelper.getPrefs(SettingsActivity.this).getString("SP_VAR_PACKAGES_LOCK_PASSWORD", "").length() == 0) {
                    passwordDialog = new PasswordDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("MODE", 3);
                    passwordDialog.setArguments(bundle);
                    callback = new PasswordDialog.Callback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                LockDialog lockDialog = new LockDialog();
                                lockDialog.setCallback(new LockDialog.Callback() {
                                    @Override
                                    public void onConfirm() {
                                    }
                                });
                                // The lock dialog opens only after the password dialog reports
                                // success. Its confirm callback does nothing.
                                lockDialog.show(getSupportFragmentManager(), "lock_packages");
                                return;
                            }
                            Toast.makeText(getApplicationContext(), "Invalid password, add more than 4 characters", Toast.LENGTH_LONG).show();
                        }
                    };
                } else {
                    passwordDialog = new PasswordDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("MODE", 0);
                    passwordDialog.setArguments(bundle);
                    callback = new PasswordDialog.Callback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                LockDialog lockDialog = new LockDialog();
                                lockDialog.setCallback(new LockDialog.Callback() {
                                    @Override
                                    public void onConfirm() {
                                    }
                                });
                                lockDialog.show(getSupportFragmentManager(), "lock_packages");
                                return;
                            }
                            Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_LONG).show();
                        }
                    };
                }
                // The callback chosen in the branch above is attached before show, so the dialog
                // reports its result to the matching handler.
                passwordDialog.setCallback(callback);
                passwordDialog.show(getSupportFragmentManager(), "password_fragment");
            }
        };
        items.add(settingItem);

        // Entry with id 1 logs out, but only after the user confirms; the negative button does
        // nothing.
        settingItem = new SettingItem(1, getResources().getString(R.string.logout), R.drawable.ic_exit_to_app_white_24dp) {
            @Override
            public void onSelect() {
                AppHelper.showConfirmDialog(SettingsActivity.this, getResources().getString(R.string.confirm), getResources().getString(R.string.conf_log_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming wipes every stored preference, including the activation code
                        // and the autorun flag. It then empties the local database and closes the
                        // helper before opening the login screen.
                        AppHelper.getPrefs(SettingsActivity.this).edit().clear().apply();
                        DatabaseHelper databaseHelper = new DatabaseHelper(SettingsActivity.this);
                        databaseHelper.clear();
                        databaseHelper.close();
                        startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                        // Finishing removes this screen from the back stack, so pressing back on
                        // the login screen does not return here.
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        };
        items.add(settingItem);

        // The autorun entry is kept in its own variable so that settingItem can be reused for the
        // update entry, which is added first.
        SettingItem autorunItem = new SettingItem(2, getResources().getString(R.string.autorun), R.drawable.ic_autorenew_white_24dp) {
            @Override
            public void onSelect() {
                // The flag is read each time the entry is selected and captured as final, so
                // confirming writes its opposite. For example, if it reads false when the dialog
                // opens, confirming stores true.
                final boolean set = AppHelper.getPrefs(SettingsActivity.this).getBoolean("SP_VAR_AUTORUN_ON_BOOT", false);
                String desc;
                // The dialog text describes the current state, so the user sees what confirming
                // will change.
                if (set)
                    desc = getResources().getString(R.string.autorun_on_desc);
                else
                    desc = getResources().getString(R.string.autorun_off_desc);
                AppHelper.showConfirmDialog(SettingsActivity.this, getResources().getString(R.string.confirm),
                        desc, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (set)
                                    AppHelper.getPrefs(SettingsActivity.this).edit().putBoolean("SP_VAR_AUTORUN_ON_BOOT", false).apply();
                                else
                                    AppHelper.getPrefs(SettingsActivity.this).edit().putBoolean("SP_VAR_AUTORUN_ON_BOOT", true).apply();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
            }
        };
        // Entry with id 3 re-downloads the channel list after confirmation.
        settingItem = new SettingItem(3, getResources().getString(R.string.update_channels), R.drawable.ic_exit_to_app_white_24dp) {
            @Override
            public void onSelect() {
                AppHelper.showConfirmDialog(SettingsActivity.this, getResources().getString(R.string.update_channels), getResources().getString(R.string.update_channels_desc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The toast appears before any work starts. The local database is then
                        // emptied and closed before the fetch, so stored channels are gone even if
                        // the fetch fails.
                        Toast.makeText(SettingsActivity.this, R.string.updating, Toast.LENGTH_SHORT).show();
                        DatabaseHelper databaseHelper = new DatabaseHelper(SettingsActivity.this);
                        databaseHelper.clear();
                        databaseHelper.close();
                        // Success and error each show only a short toast here, and the second
                        // argument passed to fetch is true.
                        ContentApi.getInstance().fetch(new ContentApi.Callback() {
                            @Override
                            public void onError(Exception e) {
                                Toast.makeText(SettingsActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(List<Channel> list) {
                                Toast.makeText(SettingsActivity.this, R.string.updated, Toast.LENGTH_SHORT).show();
                            }
                        }, true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        };
        // the update entry is listed before the autorun entry
        items.add(settingItem);
        items.add(autorunItem);
        // A span of 3 lays the four entries out as three in the first row and one in the second.
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new ItemAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Handling KEYCODE_BACK on key-up sends it through the normal
        // back handling. Every other key returns false so default handling still applies.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the toolbar's up button, which closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * One grid entry. title and iconRes fill its cell, and each concrete entry defines onSelect as
     * its action. As a non-static inner class, it can reach the activity's members and dialogs.
     */
    abstract class SettingItem {
        public int id;
        public String title;
        public int iconRes;

        public abstract void onSelect();

        public SettingItem(int id, String title, int iconRes) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    /**
     * Holds the views of one grid cell and the index it was last bound to. Clicks are taken on the
     * container view from the cell layout.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private LinearLayout container;
        private TextView titleView;
        private int position;

        public ItemHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            icon = view.findViewById(R.id.img_icon);
            titleView = view.findViewById(R.id.txt_title);
            container.setOnClickListener(this);
        }

        public void bind(int i) {
            // The index is stored so that onClick can find the entry later. RecyclerView reuses
            // holders, and each bind overwrites the index, so a click reaches the entry currently
            // shown.
            this.position = i;
            icon.setImageResource(items.get(i).iconRes);
            titleView.setText(items.get(i).title);
        }

        @Override
        public void onClick(View view) {
            // Hands the click to the entry's own action. With the list order lock, logout, update,
            // autorun, position 2 runs the update action.
            items.get(position).onSelect();
        }
    }

    /**
     * Reads the activity's items list directly. The view type argument is ignored because every
     * cell uses the same layout.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public int getItemCount() {
            // RecyclerView calls this often during layout, so this line logs repeatedly.
            Log.i("Items Count: ", items.size() + "");
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because createHolder is the only place this adapter creates holders.
            bindItem((ItemHolder) viewHolder, i);
        }

        public void bindItem(ItemHolder itemHolder, int i) {
            itemHolder.bind(i);
        }

        public ItemHolder createHolder(ViewGroup viewGroup, int i) {
            // Inflating with the parent but attachToRoot set to false gives the cell the grid's
            // layout parameters, while RecyclerView itself attaches the view.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            return new ItemHolder(layoutInflater.inflate(R.layout.item_setting, viewGroup, false));
        }
    }
}
