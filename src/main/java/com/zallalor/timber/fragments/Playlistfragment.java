/*
 * Lists playlists from PlaylistLoader in the RecyclerView that BaseFragment manages, with menu
 * items to create a playlist and to switch between list and grid. The fragment registers on the
 * default EventBus in onCreate and unregisters in onDestroy. While it is registered, a
 * "Playlist_refresh" FirstEvent, posted after a deletion in PlaylistDetailFragment, reruns
 * loadPlaylists. loadPlaylists rebuilds the adapter in the background and attaches it on the main
 * thread.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.zallalor.timber.R;
import com.zallalor.timber.adapters.PlaylistAdapter;
import com.zallalor.timber.dataloaders.PlaylistLoader;
import com.zallalor.timber.dialogs.CreatePlaylistDialog;
import com.zallalor.timber.models.Playlist;
import com.zallalor.timber.subfragments.FirstEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Playlistfragment extends BaseFragment {

    private PlaylistAdapter mAdapter;
    /**
     * Only the "Playlist_refresh" message triggers a reload; every other FirstEvent message is
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(FirstEvent msg){
        String content = msg.getMsg();
        if ("Playlist_refresh".equals(content)){
            new loadPlaylists().execute("");
        }
    }
    @Override
    protected void inflateMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.menu_playlist, menu);
        getActivity().getMenuInflater().inflate(R.menu.menu_show_as, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus refuses a second registration of the same subscriber, so the check keeps a
        // repeated onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Builds the adapter synchronously on the calling thread from the same playlist query that
        // loadPlaylists uses.
        return new PlaylistAdapter(getActivity(), PlaylistLoader.getPlaylists(getActivity(), true));
    }

    @Override
    protected boolean getGrid() {
        return mPreferences.isPlaylistInGrid();
    }

    @Override
    protected void loadAsync() {
        new loadPlaylists().execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_playlist:
                CreatePlaylistDialog.newInstance().show(getChildFragmentManager(), "CREATE_PLAYLIST");
                return true;
            // The list choice passes 1 and the grid choice passes 2 to updateLayoutManager, and
            // both save the choice so getGrid returns it next time.
            case R.id.menu_show_as_list:
                mPreferences.setPlaylistInGrid(false);
                isGrid=false;
                updateLayoutManager(1);
                return true;
            case R.id.menu_show_as_grid:
                mPreferences.setPlaylistInGrid(true);
                isGrid=true;
                updateLayoutManager(2);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on the calling thread and refreshes the adapter that loadPlaylists built; the id
     * parameter is not read.
     */
    public void updatePlaylists(long id) {
        List<Playlist> playlists = PlaylistLoader.getPlaylists(getActivity(), true);
        mAdapter.setPlaylists(playlists);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private class loadPlaylists extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Skips rebuilding when the fragment is detached, in which case onPostExecute attaches
            // whatever mAdapter already holds.
            if (getActivity() != null)
                mAdapter = new PlaylistAdapter(getActivity(), PlaylistLoader.getPlaylists(getActivity(), true));
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            recyclerView.setAdapter(mAdapter);

            if (getActivity() != null) {
                setItemDecoration();
            }
        }


    }
}
