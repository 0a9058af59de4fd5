/*
 * Gets one album's songs through SongLoader, so only music rows with a non-empty title are
 * returned.
 */
package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.zallalor.timber.models.Song;

import java.util.ArrayList;

/**
 * The songs of one album in track order.
 */
public class AlbumSongLoader {

    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        // Rows sort by TRACK first, and equal track values fall back to the default title order.
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context, MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }
}
