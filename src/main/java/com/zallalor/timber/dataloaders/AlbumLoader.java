/*
 * Turns one MediaStore album query into a list of Album objects ordered by the album sort order
 * saved in the preferences.
 */
package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.models.Album;
import com.zallalor.timber.utils.PreferencesUtility;

import java.util.ArrayList;

/**
 * Reads the MediaStore album table in the album sort order saved in the preferences.
 */
public class AlbumLoader {

    public static ArrayList<Album> getAllAlbums(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS
                },
                null, null, PreferencesUtility.getInstance(context).getAlbumSortOrder());
        ArrayList<Album> arrayList = new ArrayList<>();
        // A null cursor or a cursor with no rows gives an empty list, never null. A non-null
        // cursor is closed in both cases.
        if (cursor != null && cursor.moveToFirst())
            do {
                // Columns are read by position, so this must follow the projection order: id,
                // album name, artist, song count.
                arrayList.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            } while (cursor.moveToNext());
        if (cursor != null)
            cursor.close();
        return arrayList;
    }
}
