/*
 * Asks for a playlist name in a single-line text field. On the positive button it inserts a
 * MediaStore playlist with that name, adds any song ids from the arguments as members, and posts a
 * refresh event. With no ids, as from the no-argument newInstance, it only creates the empty
 * playlist.
 */
package com.zallalor.timber.dialogs;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.zallalor.timber.R;
import com.zallalor.timber.subfragments.FirstEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for a name and creates a MediaStore playlist; the songs it was given, if any, become its
 * members. The playlist page reloads on the "Playlist_refresh" event posted afterwards.
 */
public class CreatePlaylistDialog extends DialogFragment {

    private static final String SONGS = "songs";

    public static CreatePlaylistDialog newInstance() {
        // Stores a null array, so onCreateDialog reads null and skips adding members.
        return newInstance(null);
    }

    public static CreatePlaylistDialog newInstance(long[] songIds) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(SONGS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final long[] songIds = getArguments().getLongArray(SONGS);
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.dialog_playlist_name);
        input.setSingleLine(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_new_playlist)
                .setView(input)
                .setPositiveButton(R.string.dialog_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A blank or whitespace-only name closes the dialog without creating
                        // anything, because trim() leaves nothing to check.
                        if (name.isEmpty()) {
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, name);
                        Uri uri = getActivity().getContentResolver()
                                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        if (songIds != null) {
                            // The new playlist's id is parsed from the returned uri. Since the
                            // playlist starts empty, addToPlaylist numbers the songs from play
                            // order 0.
                            AddPlaylistDialog.addToPlaylist(getActivity(), songIds, ContentUris.parseId(uri));
                        }
                        FirstEvent event = new FirstEvent();
                        // The event is posted even when no songs were added, so a newly created
                        // empty playlist also appears on the playlist page.
                        event.setmMsg("Playlist_refresh");
                        EventBus.getDefault().post(event);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
