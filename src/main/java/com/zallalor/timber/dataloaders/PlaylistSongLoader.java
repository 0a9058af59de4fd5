package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.zallalor.timber.models.Song;

import java.util.ArrayList;

/**
 * The songs of a MediaStore playlist in play order.
 */
public class PlaylistSongLoader {

    public static ArrayList<Song> getSongsInPlaylist(Context context, long playlistId) {
        // Member rows carry the song id in audio_id; the other columns follow SONG_PROJECTION.
        String[] projection = SongLoader.SONG_PROJECTION.clone();
        projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), projection,
                null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER));
    }
}
