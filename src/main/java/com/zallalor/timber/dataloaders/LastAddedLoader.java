package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.zallalor.timber.models.Song;

import java.util.ArrayList;

/**
 * Songs added to the media library in the last four weeks, newest first.
 */
public class LastAddedLoader {

    private static final long FOUR_WEEKS_IN_SECONDS = 4 * 7 * 24 * 3600;

    public static ArrayList<Song> getLastAddedSongs(Context context) {
        // date_added is in seconds.
        long cutoff = System.currentTimeMillis() / 1000 - FOUR_WEEKS_IN_SECONDS;
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context, MediaStore.Audio.Media.DATE_ADDED + ">?",
                new String[]{String.valueOf(cutoff)}, MediaStore.Audio.Media.DATE_ADDED + " DESC"));
    }
}
