/*
 * Turns one MediaStore artist query into a list of Artist objects ordered by the artist sort order
 * saved in the preferences.
 */
package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.models.Artist;
import com.zallalor.timber.utils.PreferencesUtility;

import java.util.ArrayList;

/**
 * Reads the MediaStore artist table in the artist sort order saved in the preferences.
 */
public class ArtistLoader {

    public static ArrayList<Artist> getAllArtists(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Artists._ID,
                        MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS
                },
                null, null, PreferencesUtility.getInstance(context).getArtistSortOrder());
        ArrayList<Artist> arrayList = new ArrayList<>();
        // A null cursor or a cursor with no rows gives an empty list rather than null. A non-null
        // cursor is always closed.
        if (cursor != null && cursor.moveToFirst())
            do {
                // Read by position, following the projection: id, artist name, track count.
                // Changing either one requires changing the other.
                arrayList.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        if (cursor != null)
            cursor.close();
        return arrayList;
    }
}
