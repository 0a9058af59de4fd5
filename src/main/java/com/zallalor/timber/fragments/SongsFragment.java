/*
 * Chooses a song source from the arguments, loads it in a background AsyncTask into a
 * SongListAdapter, and attaches the adapter in onPostExecute. The list or grid choice lives in the
 * preferences. getGrid reads it when the view is made, and the menu writes it before calling
 * updateLayoutManager. That call then asks getAdapter for the same adapter with its grid flag
 * brought up to date.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.zallalor.timber.R;
import com.zallalor.timber.adapters.SongListAdapter;
import com.zallalor.timber.dataloaders.AlbumSongLoader;
import com.zallalor.timber.dataloaders.FloaderLoader;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.models.Song;

import java.util.List;

/**
 * Songs in a SongListAdapter: all songs when made without arguments (the songs page), otherwise
 * the songs of one album or of one folder.
 */
public class SongsFragment extends BaseFragment {

    private static final String ALBUM_ID = "album_id";
    private static final String FOLDER_PATH = "folder_path";

    private SongListAdapter mAdapter;

    public static SongsFragment newInstanceForAlbum(long albumId) {
        SongsFragment fragment = new SongsFragment();
        Bundle args = new Bundle();
        args.putLong(ALBUM_ID, albumId);
        fragment.setArguments(args);
        return fragment;
    }

    public static SongsFragment newInstanceForFolder(String path) {
        SongsFragment fragment = new SongsFragment();
        Bundle args = new Bundle();
        args.putString(FOLDER_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    private List<Song> loadSongs() {
        Bundle args = getArguments();
        // An album id wins over a folder path if both are set; no arguments, or neither key, falls
        // through to all songs.
        if (args != null && args.containsKey(ALBUM_ID)) {
            return AlbumSongLoader.getSongsForAlbum(getActivity(), args.getLong(ALBUM_ID));
        }
        if (args != null && args.containsKey(FOLDER_PATH)) {
            return FloaderLoader.getSongsForFolder(getActivity(), args.getString(FOLDER_PATH));
        }
        return SongLoader.getAllSongs(getActivity());
    }

    @Override
    protected void inflateMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.menu_show_as, menu);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The same adapter is reused across layout switches, so it is given the current mode
        // before being attached again.
        mAdapter.setGrid(isGrid);
        return mAdapter;
    }

    @Override
    protected boolean getGrid() {
        return mPreferences.isSongInGrid();
    }

    @Override
    protected void loadAsync() {
        new loadSongs().execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_show_as_list:
                mPreferences.setSongInGrid(false);
                // updateLayoutManager also derives isGrid from the column count, with 1 meaning
                // list and 2 meaning grid.
                isGrid = false;
                updateLayoutManager(1);
                return true;
            case R.id.menu_show_as_grid:
                mPreferences.setSongInGrid(true);
                isGrid = true;
                updateLayoutManager(2);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class loadSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Loading runs off the main thread; the cast requires the host activity to be an
            // AppCompatActivity.
            if (getActivity() != null)
                mAdapter = new SongListAdapter((AppCompatActivity) getActivity(), loadSongs());
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(mAdapter);
            // The divider is only set while attached, because setItemDecoration uses the activity
            // as its context.
            if (getActivity() != null)
                setItemDecoration();
        }
    }
}
