/*
 * Loads one artist's songs in a background AsyncTask and regroups them into album header rows and
 * song rows. onPostExecute then attaches them, as an ArtistSongAdapter, to the RecyclerView set up
 * by BaseFragment. The artist id travels in the fragment arguments. The page is always a plain
 * list, with dividers added once the adapter is attached.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.zallalor.timber.adapters.ArtistSongAdapter;
import com.zallalor.timber.dataloaders.ArtistSongLoader;
import com.zallalor.timber.models.ClassfyAlbum;
import com.zallalor.timber.models.Song;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One artist's songs grouped by album: a header row (view type 0) per album, followed by that
 * album's song rows (view type 1), in an ArtistSongAdapter.
 */
public class ArtistDetailFragment extends BaseFragment {

    private static final String ARTIST_ID = "artist_id";

    private ArtistSongAdapter mAdapter;

    public static ArtistDetailFragment newInstance(long artistId) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARTIST_ID, artistId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Albums in the order their first song appears; songs keep the loader's order. */
    private static List<ClassfyAlbum> classify(long artistId, List<Song> songs) {
        // A LinkedHashMap keeps albums in first-seen order and gathers songs of one album under a
        // single header even when they are scattered; e.g. songs from albums A, B, A give rows
        // A-header, A1, A2, B-header, B1.
        LinkedHashMap<Long, List<Song>> albums = new LinkedHashMap<>();
        for (Song song : songs) {
            List<Song> albumSongs = albums.get(song.albumId);
            if (albumSongs == null) {
                albumSongs = new ArrayList<>();
                albums.put(song.albumId, albumSongs);
            }
            albumSongs.add(song);
        }
        List<ClassfyAlbum> rows = new ArrayList<>();
        for (List<Song> albumSongs : albums.values()) {
            Song first = albumSongs.get(0);
            // Header rows carry the album name in the title slot and -1 for song id, duration and
            // track number.
            rows.add(new ClassfyAlbum(artistId, first.albumId, first.albumName, 0, -1, -1, -1));
            for (Song song : albumSongs) {
                rows.add(new ClassfyAlbum(artistId, song.albumId, song.title, 1, song.id, song.duration, song.trackNumber));
            }
        }
        return rows;
    }

    @Override
    protected void inflateMenu(Menu menu) {
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected boolean getGrid() {
        // Never a grid, so setItemDecoration always adds a row divider here.
        return false;
    }

    @Override
    protected void loadAsync() {
        new loadArtistSongs().execute("");
    }

    private class loadArtistSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The fragment may be detached before the task runs; then no adapter is built and
            // mAdapter keeps its previous value.
            if (getActivity() != null) {
                long artistId = getArguments().getLong(ARTIST_ID);
                List<Song> songs = ArtistSongLoader.getSongsForArtist(getActivity(), artistId);
                mAdapter = new ArtistSongAdapter(getActivity(), classify(artistId, songs), artistId);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is why the adapter is attached here rather than in
            // doInBackground.
            recyclerView.setAdapter(mAdapter);
            if (getActivity() != null)
                setItemDecoration();
        }
    }
}
