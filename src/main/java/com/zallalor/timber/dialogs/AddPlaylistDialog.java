/*
 * Offers the user's playlists for a set of song ids. Picking a playlist appends the songs to it,
 * and picking the first row opens CreatePlaylistDialog with the same ids. The ids travel from
 * newInstance to onCreateDialog through the fragment arguments, so they survive the fragment being
 * recreated. addToPlaylist is shared with CreatePlaylistDialog, which calls it once its new
 * playlist exists.
 */
package com.zallalor.timber.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zallalor.timber.R;
import com.zallalor.timber.dataloaders.PlaylistLoader;
import com.zallalor.timber.models.Playlist;
import com.zallalor.timber.models.Song;

import java.util.List;

/**
 * Picks a user playlist for the given songs, or "new playlist", which hands the songs to
 * CreatePlaylistDialog.
 */
public class AddPlaylistDialog extends DialogFragment {

    /**
     * Arguments key holding the long[] of song ids; CreatePlaylistDialog uses the same key name
     * for its own arguments.
     */
    private static final String SONGS = "songs";
    /** getPlaylists(..., true) starts with last added, recently played and top tracks. */
    private static final int BUILT_IN = 3;

    public static AddPlaylistDialog newInstance(Song song) {
        // A single song is wrapped as a one-element id array so both entry points share one
        // argument format.
        return newInstance(new long[]{song.id});
    }

    public static AddPlaylistDialog newInstance(long[] songIds) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(SONGS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    /** Appends the songs to the playlist after its current last play_order. */
    static void addToPlaylist(Context context, long[] songIds, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Starts at 0 so an empty playlist gets play orders 0, 1, 2 and so on; otherwise it ends
        // one past the highest existing order, e.g. existing orders 0, 1, 4 give base 5.
        int base = 0;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The maximum over all rows is taken because the query passes no sort order, so
                // the last row need not hold the highest order.
                base = Math.max(base, cursor.getInt(0) + 1);
            }
            cursor.close();
        }
        ContentValues[] values = new ContentValues[songIds.length];
        for (int i = 0; i < songIds.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            // The i-th id gets base + i, so the appended songs keep the order of songIds.
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        // One bulkInsert adds every member row in a single call.
        context.getContentResolver().bulkInsert(uri, values);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long[] songIds = getArguments().getLongArray(SONGS);
        List<Playlist> all = PlaylistLoader.getPlaylists(getActivity(), true);
        // Skips the BUILT_IN leading entries so only user playlists can be chosen; the sublist is
        // a view over all.
        final List<Playlist> playlists = all.subList(BUILT_IN, all.size());
        CharSequence[] names = new CharSequence[playlists.size() + 1];
        // Row 0 is always the new-playlist entry, which shifts everything by one: tapped row which
        // maps to playlists.get(which - 1).
        names[0] = getString(R.string.dialog_new_playlist);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).name;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_add_to_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            CreatePlaylistDialog.newInstance(songIds)
                                    .show(getActivity().getSupportFragmentManager(), "CREATE_PLAYLIST");
                        } else {
                            addToPlaylist(getActivity(), songIds, playlists.get(which - 1).id);
                        }
                    }
                })
                .create();
    }
}
