/*
 * Singleton SQLite helper keeping one row per song id, with a play count and a play sequence
 * number. bumpSongCount creates the row when it is absent and then increments it, removeItem drops
 * it, and getTopPlayedResults reads the ids back in ranked order. Callers obtain the helper
 * through getInstance, which binds it to the application context.
 */
package com.zallalor.timber.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each song was played, for the top tracks list. lastplayed numbers the plays, so the
 * highest value marks the latest.
 */
public class SongPlayCount extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "songplaycount.db";
    private static final int VERSION = 1;
    private static SongPlayCount sInstance = null;

    public interface SongPlayCountColumns {
        String NAME = "songplaycount";
        String ID = "songid";
        String PLAYCOUNT = "playcount";
        String LAST_PLAYED = "lastplayed";
    }

    private SongPlayCount(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    /**
     * Synchronized, so two threads making the first call at once still share one helper; keeping
     * the application context avoids holding on to an activity.
     */
    public static synchronized SongPlayCount getInstance(Context context) {
        if (sInstance == null)
            sInstance = new SongPlayCount(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // songid is the INTEGER PRIMARY KEY, so each song has at most one row, and bumpSongCount's
        // INSERT OR IGNORE relies on this.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SongPlayCountColumns.NAME + " (" + SongPlayCountColumns.ID
                + " INTEGER PRIMARY KEY, " + SongPlayCountColumns.PLAYCOUNT + " INTEGER NOT NULL, "
                + SongPlayCountColumns.LAST_PLAYED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds one play to the song's count.
     */
    public void bumpSongCount(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        // Adds a zero row only when the song has none; for an existing row the primary key
        // conflict makes this statement do nothing.
        db.execSQL("INSERT OR IGNORE INTO " + SongPlayCountColumns.NAME + " (" + SongPlayCountColumns.ID + ", "
                + SongPlayCountColumns.PLAYCOUNT + ", " + SongPlayCountColumns.LAST_PLAYED + ") VALUES (?, 0, 0)",
                new Object[]{songId});
        // The subquery reads the maximum over all rows, this song's included, before the update,
        // so the song gets max + 1. Example: with rows at 3 and 7, bumping the song at 3 gives it
        // lastplayed 8; a new song in an empty table goes from 0 to 1.
        db.execSQL("UPDATE " + SongPlayCountColumns.NAME + " SET " + SongPlayCountColumns.PLAYCOUNT + " = "
                + SongPlayCountColumns.PLAYCOUNT + " + 1, " + SongPlayCountColumns.LAST_PLAYED + " = (SELECT MAX("
                + SongPlayCountColumns.LAST_PLAYED + ") FROM " + SongPlayCountColumns.NAME + ") + 1 WHERE "
                + SongPlayCountColumns.ID + " = ?", new Object[]{songId});
    }

    /**
     * A song id with no row deletes nothing.
     */
    public void removeItem(long songId) {
        getWritableDatabase().delete(SongPlayCountColumns.NAME, SongPlayCountColumns.ID + "=?", new String[]{String.valueOf(songId)});
    }

    /**
     * Song ids, most played first (the more recently played first on equal counts).
     */
    public Cursor getTopPlayedResults(int numResults) {
        // numResults becomes the SQL LIMIT, so 0 returns no rows, and in SQLite a negative limit
        // returns them all.
        return getReadableDatabase().query(SongPlayCountColumns.NAME, new String[]{SongPlayCountColumns.ID}, null, null,
                null, null, SongPlayCountColumns.PLAYCOUNT + " DESC, " + SongPlayCountColumns.LAST_PLAYED + " DESC",
                String.valueOf(numResults));
    }
}
