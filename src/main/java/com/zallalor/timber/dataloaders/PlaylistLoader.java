/*
 * Builds the playlist list in one pass: the optional built-in entries first, then every MediaStore
 * playlist from a single query, in the provider's default order.
 */
package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.R;
import com.zallalor.timber.models.Playlist;

import java.util.ArrayList;

/**
 * With defaultIncluded, positions 0, 1 and 2 hold the built-in lists (last added, recently
 * played, top tracks, ids -1 to -3); the MediaStore playlists follow by name.
 */
public class PlaylistLoader {

    public static ArrayList<Playlist> getPlaylists(Context context, boolean defaultIncluded) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // Negative ids keep the built-in entries apart from MediaStore playlists, whose row ids
        // are positive.
        if (defaultIncluded) {
            playlists.add(new Playlist(-1, context.getString(R.string.playlist_last_added)));
            playlists.add(new Playlist(-2, context.getString(R.string.playlist_recently_played)));
            playlists.add(new Playlist(-3, context.getString(R.string.playlist_top_tracks)));
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        // With a null cursor the result still holds the built-in entries when they were requested;
        // otherwise it is empty.
        if (cursor != null && cursor.moveToFirst())
            do {
                // Column 0 is _ID and column 1 is NAME, as in the projection above.
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        if (cursor != null)
            cursor.close();
        return playlists;
    }
}
