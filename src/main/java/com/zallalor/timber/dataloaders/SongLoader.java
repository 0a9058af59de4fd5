package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.models.Song;

import java.util.ArrayList;

/**
 * Reads songs from the MediaStore audio table. Every song cursor uses SONG_PROJECTION, so its
 * columns are read by position.
 */
public class SongLoader {

    static final String[] SONG_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM_ID
    };

    /**
     * Reads every row of a SONG_PROJECTION cursor and closes it; a null cursor gives an empty list.
     */
    public static ArrayList<Song> getSongsForCursor(Cursor cursor) {
        ArrayList<Song> arrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst())
            do {
                arrayList.add(songAt(cursor));
            } while (cursor.moveToNext());
        if (cursor != null)
            cursor.close();
        return arrayList;
    }

    /**
     * All music, in the MediaStore title order.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    /**
     * Returns null when no audio row has this id.
     */
    public static Song getSongForID(Context context, long id) {
        ArrayList<Song> songs = getSongsForCursor(makeSongCursor(context, MediaStore.Audio.Media._ID + "=?",
                new String[]{String.valueOf(id)}, null));
        return songs.isEmpty() ? null : songs.get(0);
    }

    /**
     * Queries music rows with SONG_PROJECTION; selection is added to the music filter.
     */
    public static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        String selectionStatement = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''";
        if (selection != null)
            selectionStatement = selectionStatement + " AND (" + selection + ")";
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION,
                selectionStatement, selectionArgs, sortOrder);
    }

    /**
     * The song at the cursor's current row, read in SONG_PROJECTION order.
     */
    static Song songAt(Cursor cursor) {
        return new Song(cursor.getLong(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
                cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
    }

}
