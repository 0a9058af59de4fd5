package com.zallalor.timber.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The recently played songs: one row per song id. A new play replaces the song's row, and row
 * ids only grow, so the highest row id is the latest play.
 */
public class RecentStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recenthistory.db";
    private static final int VERSION = 1;
    private static RecentStore sInstance = null;

    public interface RecentStoreColumns {
        String NAME = "recenthistory";
        String ROW_ID = "_id";
        String ID = "songid";
    }

    private RecentStore(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    public static synchronized RecentStore getInstance(Context context) {
        if (sInstance == null)
            sInstance = new RecentStore(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RecentStoreColumns.NAME + " (" + RecentStoreColumns.ROW_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + RecentStoreColumns.ID + " INTEGER UNIQUE NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records a play of the song; a song already in the list moves to the front.
     */
    public void addSongId(long songId) {
        ContentValues values = new ContentValues(1);
        values.put(RecentStoreColumns.ID, songId);
        getWritableDatabase().insertWithOnConflict(RecentStoreColumns.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeItem(long songId) {
        getWritableDatabase().delete(RecentStoreColumns.NAME, RecentStoreColumns.ID + "=?", new String[]{String.valueOf(songId)});
    }

    /**
     * Song ids, most recently played first; limit is an SQL LIMIT value or null for all.
     */
    public Cursor queryRecentIds(String limit) {
        return getReadableDatabase().query(RecentStoreColumns.NAME, new String[]{RecentStoreColumns.ID}, null, null,
                null, null, RecentStoreColumns.ROW_ID + " DESC", limit);
    }
}
