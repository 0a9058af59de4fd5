/*
 * Shows recently played songs with RecntAdapter in the RecyclerView that BaseFragment manages. The
 * list or grid choice is saved in preferences, and getGrid reads it back. A play-all item reloads
 * the recent songs and starts playback. loadAsync runs loadRecentlyPlayed, which constructs a
 * RecentSongs TopTracksLoader before reading its cursor, builds the adapter off the main thread
 * and attaches it in onPostExecute.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.adapters.RecntAdapter;
import com.zallalor.timber.dataloaders.PlaylistLoader;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.dataloaders.TopTracksLoader;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.TimberUtils;

import java.util.List;

public class RecentFragment extends BaseFragment {
    private RecntAdapter mAdapter;

    @Override
    protected void inflateMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.recent, menu);
        getActivity().getMenuInflater().inflate(R.menu.menu_show_as, menu);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Reads TopTracksLoader's static cursor without constructing a loader here, unlike
        // loadRecentlyPlayed.
        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
        RecntAdapter adapter = new RecntAdapter(recentsongs, (AppCompatActivity) getActivity());
            adapter.setmADkey("YOUR_AD_UNIT_ID");

        return adapter;
    }

    @Override
    protected boolean getGrid() {
        return mPreferences.isRecentInGrid();
    }

    @Override
    protected void loadAsync() {
        new loadRecentlyPlayed().execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_show_as_list:
                // The list choice passes 1 and the grid choice passes 2 to updateLayoutManager;
                // both are saved through mPreferences.
                mPreferences.setRecentInGrid(false);
                isGrid=false;
                updateLayoutManager(1);
                return true;
            case R.id.menu_show_as_grid:
                mPreferences.setRecentInGrid(true);
                isGrid=true;
                updateLayoutManager(2);
                return true;
            case R.id.recent_play_all:
                // Passes the id of the entry at index 1 of getPlaylists(..., true). The task does
                // not read its parameter, and the case falls through to the superclass call.
                new playRecentlyPlayed().execute(PlaylistLoader.getPlaylists(getActivity(),true).get(1).id);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground constructs a RecentSongs loader before reading the cursor. onPostExecute
     * plays the resulting ids from index 0.
     */
    private class playRecentlyPlayed extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... params) {
            new TopTracksLoader(getActivity(), TopTracksLoader.QueryType.RecentSongs);
            List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
            return recentsongs;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            MusicPlayer.playAll(getActivity(), TimberUtils.getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);
        }


    }


    /**
     * Builds the adapter off the main thread. The constructor call placed before getCursor is what
     * differs from getAdapter.
     */
    private class loadRecentlyPlayed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            new TopTracksLoader(getActivity(), TopTracksLoader.QueryType.RecentSongs);
            List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
           mAdapter = new RecntAdapter(recentsongs, (AppCompatActivity) getActivity());
            mAdapter.setmADkey("YOUR_AD_UNIT_ID");
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Attaches the adapter on the main thread, and adds item decoration only while the
            // fragment still has an activity.
            recyclerView.setAdapter(mAdapter);
            if (getActivity() != null) {
                setItemDecoration();

            }
        }


    }
}
