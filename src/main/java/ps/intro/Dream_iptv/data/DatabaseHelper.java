/*
 * Keeps the channel list in one SQLite table of id and name, at version 1, which saveChannels
 * replaces wholesale and getChannels reads back in id order.
 */
package ps.intro.Dream_iptv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Dream_iptv.data.model.Channel;

/**
 * Local store of the channel list that ContentApi.fetch downloads.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "dream_iptv.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clear() {
        // Removes every row but keeps the table.
        getWritableDatabase().delete("channels", null, null);
    }

    /**
     * Replaces the stored channel list.
     */
    public void saveChannels(List<Channel> channels) {
        SQLiteDatabase db = getWritableDatabase();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back and the
        // old list stays.
        db.beginTransaction();
        try {
            db.delete("channels", null, null);
            for (Channel channel : channels) {
                ContentValues values = new ContentValues();
                values.put("id", channel.id);
                values.put("name", channel.name);
                // id is the primary key, so a duplicate id makes insert return -1 and that channel
                // is skipped without an exception.
                db.insert("channels", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Channel> getChannels() {
        List<Channel> channels = new ArrayList<>();
        // Ordered by id; an empty table yields an empty list, and try-with-resources closes the
        // cursor.
        try (Cursor cursor = getReadableDatabase().query("channels", new String[]{"id", "name"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                channels.add(new Channel(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return channels;
    }
}
