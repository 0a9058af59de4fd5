package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.zallalor.timber.models.Song;

import java.util.ArrayList;

/**
 * The songs of one artist, grouped by album and in track order within each album.
 */
public class ArtistSongLoader {

    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context, MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(artistId)},
                MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }
}
