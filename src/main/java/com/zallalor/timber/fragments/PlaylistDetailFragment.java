/*
 * Shows the songs of one playlist entry in a list and lets the user play them all or delete the
 * playlist. The entry is last added, recently played, top tracks or a user-created playlist.
 * newInstance stores the arguments, and onActivityCreated fills playlistsMap with one Runnable per
 * PLAYLIST_TYPE key and runs the one that matches. That Runnable starts an AsyncTask that builds
 * mAdapter in doInBackground and attaches it in onPostExecute. The play-all menu item picks a
 * second set of tasks by positioon (0, 1, 2, otherwise user-created), which load the songs and
 * hand their ids to MusicPlayer.playAll. Deleting a playlist posts a "Playlist_refresh" FirstEvent
 * on the default EventBus, which Playlistfragment listens for.
 */
package com.zallalor.timber.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.adapters.SongPlaylistAdapter;
import com.zallalor.timber.dataloaders.LastAddedLoader;
import com.zallalor.timber.dataloaders.PlaylistLoader;
import com.zallalor.timber.dataloaders.PlaylistSongLoader;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.dataloaders.TopTracksLoader;
import com.zallalor.timber.models.Playlist;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.subfragments.FirstEvent;
import com.zallalor.timber.utils.ATEUtils;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.TimberUtils;
import com.zallalor.timber.widgets.DividerItemDecoration;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaylistDetailFragment extends Fragment {

    private int primaryColor;
    private String mAteKey;
    private SongPlaylistAdapter mAdapter;
    private ImageView back;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Read from the "playlist_id" argument in onCreate, passed as the parameter of every play-all
     * task, and used as the playlist to load for user-created lists.
     */
    long playlistID;
    private String playlistname;
    String action;
    /**
     * Taken from the "POSITION" argument. Values 0, 1 and 2 pick the built-in lists (last added,
     * recent, top tracks) in onOptionsItemSelected and hide the delete item; any other value means
     * a user-created playlist. It is also the index used to find the playlist to delete.
     */
    private int positioon;


   /**
    * Puts every parameter into the argument bundle under the keys read back in onCreate,
    * setupToolbar and setUpSongs. transition_name is stored only when useTransition is true, and
    * neither transition key is read in this class.
    */
   public static PlaylistDetailFragment newInstance(int Positioon ,long id,String type,String playlistname, boolean useTransition, String transitionName) {
        PlaylistDetailFragment fragment = new PlaylistDetailFragment();

        Bundle args = new Bundle();
        args.putLong("playlist_id", id);
       args.putInt("POSITION",Positioon);
       args.putString("playlist_name",playlistname);
        args.putString("PLAYLIST_TYPE",type);
        args.putBoolean("transition", useTransition);
        if (useTransition) {
            args.putString("transition_name", transitionName);
        }

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The framework re-creates fragments through the no-argument constructor, so all inputs must
     * travel in the argument bundle set by newInstance.
     */
    public PlaylistDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, playlistID and positioon keep their default of 0, so play-all then
        // takes the last-added branch.
        if (getArguments() != null) {
            playlistID = getArguments().getLong("playlist_id");
            positioon = getArguments().getInt("POSITION");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initview must run before setupToolbar, because setupToolbar installs the toolbar found
        // there as the support action bar.
        View rootView = inflater.inflate(R.layout.fragment_playlistdetil, container, false);
        initview(rootView);
        setupToolbar();



        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "dark_theme" preference defaults to false, so the light theme applies unless the
        // user has turned dark on.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false)) {
            ATE.apply(this, "dark_theme");
        } else {
            ATE.apply(this, "light_theme");
        }

    }

    private void initview(View rootView) {
        back= (ImageView)rootView.findViewById(R.id.playlist_back);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, so a primary colour changed while the fragment was paused is
        // applied when it comes back.
        mAteKey = Helpers.getATEKey(getActivity());
        primaryColor = Config.primaryColor(getActivity(), mAteKey);
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // The status bar is tinted only when the primary colour is not pure white.
        if (primaryColor != Color.WHITE&& getActivity()!=null) {
            ATEUtils.setStatusBarColor(getActivity(),mAteKey,(primaryColor));
        }
        // The brightness check from TimberUtils.getbright picks a light or black activity style to
        // match the primary colour.
        if (TimberUtils.getbright(primaryColor)){
            getActivity().setTheme(R.style.AppThemeNormalLight);
        }
        else   getActivity().setTheme(R.style.AppThemeNormalBlack);
        toolbar.setBackgroundColor((primaryColor));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These keys must equal the PLAYLIST_TYPE strings given to newInstance. The map is filled
        // before setUpSongs looks it up, and the layout manager is set before any adapter arrives.
        playlistsMap.put("navigate_playlist_lastadded", playlistLastAdded);
        playlistsMap.put("navigate_playlist_recent", playlistRecents);
        playlistsMap.put("navigate_playlist_toptracks", playlistToptracks);
        playlistsMap.put("navigate_playlist", playlistUsercreated);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setUpSongs();

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    private void setupToolbar() {


        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The casts assume the host is an AppCompatActivity; getSupportActionBar returns the
        // toolbar that was just installed.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_back);

        if (getArguments() != null) {
            playlistname = getArguments().getString("playlist_name");
        }
        ab.setTitle(playlistname);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is handed to the host activity's own back handling.
                getActivity().onBackPressed();
                Log.d("PlaylistDetailFragment","onback");
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playlist, menu);
// The built-in lists at positions 0 to 2 cannot be deleted, so their delete item is removed; for
// example, positioon 1 removes it and positioon 3 keeps it.
if (positioon<=2){
    menu.removeItem(R.id.list_delete);
}
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.popup_play_all:
                // Each branch is handed playlistID as its parameter, but only
                // playUserCreatedPlaylist reads it; the others query their own source.
                if (positioon==0){
                    new playLastAdded().execute(playlistID);
                }else  if (positioon==1){
                    new playRecentlyPlayed().execute(playlistID);
                }else   if (positioon==2){
                    new playTopTracks().execute(playlistID);
                }
                else  {
                    new playUserCreatedPlaylist().execute(playlistID);
                }
                break;

            case R.id.list_delete:
                // doInBackground loads the same list as getPlaylists(..., true) and deletes the
                // entry at index positioon by its name. For example, positioon 3 deletes the
                // fourth entry. onPostExecute removes that entry from the local copy and posts the
                // refresh event.
                new AsyncTask<Void, Void, List<Playlist>>() {

                    @Override
                    protected List<Playlist> doInBackground(Void... voids) {
                        List<Playlist> playlist;
                        playlist = PlaylistLoader.getPlaylists(getActivity(), true);
                        MusicPlayer.deletePlaylist( getActivity(), playlist.get(positioon).name);


                        return playlist;

                    }

                    @Override
                    protected void onPostExecute(List<Playlist> playlists) {
                        playlists.remove(positioon);
                        FirstEvent event = new FirstEvent();
                        event.setmMsg("Playlist_refresh");
                        EventBus.getDefault().post(event);
                    }
                }.execute();






              break;
        }
        // Both handled cases fall through to the superclass call instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * When there are no arguments, action stays null, HashMap.get(null) finds no Runnable, and
     * only a log line is written.
     */
    private void setUpSongs() {

        if (getArguments() != null) {
            action = getArguments().getString("PLAYLIST_TYPE");
        }

        Runnable navigation = playlistsMap.get(action);

        if (navigation != null) {
            navigation.run();
        } else {
            Log.d("PlaylistDetail", "mo action specified");
        }
    }
    /**
     * Runs from onPostExecute on the main thread and adds a fresh divider decoration on each call.
     */
    private void setRecyclerViewAapter() {

            recyclerView.setAdapter(mAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(
                    getActivity(), LinearLayoutManager.VERTICAL));
    }


    /**
     * Maps a PLAYLIST_TYPE string to the Runnable that starts its loading task.
     */
    HashMap<String, Runnable> playlistsMap = new HashMap<>();

    /**
     * Each Runnable only starts its task; the "" parameter is not read by doInBackground.
     */
    Runnable playlistLastAdded = new Runnable() {
        @Override
        public void run() {
            new loadLastAdded().execute("");
        }
    };

    Runnable playlistRecents = new Runnable() {
        @Override
        public void run() {
            new loadRecentlyPlayed().execute("");

        }
    };

    Runnable playlistToptracks = new Runnable() {
        @Override
        public void run() {
            new  loadTopTracks().execute("");
        }
    };

    Runnable playlistUsercreated = new Runnable() {
        @Override
        public void run() {
            new loadUserCreatedPlaylist().execute("");

        }
    };
    /**
     * A TopTracksLoader is constructed with the TopTracks query just before the static getCursor
     * call, and the instance itself is discarded. The adapter takes the first song's albumId as
     * its playlist id; an empty result leaves that id unset.
     */
    private class loadTopTracks extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            new TopTracksLoader(getActivity(), TopTracksLoader.QueryType.TopTracks);
            List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
            mAdapter = new SongPlaylistAdapter(toptracks,(AppCompatActivity) getActivity());
            mAdapter.setHasAD(true);
            if (toptracks.size()>0) {
                mAdapter.setPlaylistid(toptracks.get(0).albumId);
            }
            mAdapter.setPlaylistPosition(positioon);
            return "Executed";
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // Attaching the adapter happens here, on the main thread, after doInBackground has
            // built it.
            setRecyclerViewAapter();
        }
    }


    /**
     * Same flow as loadTopTracks, but the loader is constructed with the RecentSongs query.
     */
    private class loadRecentlyPlayed extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            new TopTracksLoader(getActivity(), TopTracksLoader.QueryType.RecentSongs);
            List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
            mAdapter = new SongPlaylistAdapter(recentsongs,(AppCompatActivity) getActivity());
            mAdapter.setHasAD(true);
            if (recentsongs.size()>0) {
                mAdapter.setPlaylistid(recentsongs.get(0).albumId);
            }
            mAdapter.setPlaylistPosition(positioon);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            setRecyclerViewAapter();
        }


    }
    /**
     * Same adapter setup as the other list tasks, with songs from LastAddedLoader.
     */
    private class loadLastAdded extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            List<Song> lastadded = LastAddedLoader.getLastAddedSongs( getActivity());
            mAdapter = new SongPlaylistAdapter(lastadded,(AppCompatActivity) getActivity());
            mAdapter.setHasAD(true);
            if (lastadded.size()>0) {
                mAdapter.setPlaylistid(lastadded.get(0).albumId);
            }
            mAdapter.setPlaylistPosition(positioon);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            setRecyclerViewAapter();
        }


    }
    /**
     * Reads playlist_id from the arguments again and gives the adapter that playlist id itself,
     * not a song's albumId.
     */
    private class loadUserCreatedPlaylist extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            playlistID = getArguments().getLong("playlist_id");
            List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(getActivity(), playlistID);
            mAdapter = new SongPlaylistAdapter(playlistsongs, (AppCompatActivity) getActivity());
            mAdapter.setHasAD(true);
            mAdapter.setPlaylistid(playlistID);
            mAdapter.setPlaylistPosition(positioon);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            setRecyclerViewAapter();
        }


    }

    /**
     * doInBackground only loads the songs. onPostExecute turns them into an id array and starts
     * playback at index 0 with the remaining fixed arguments shared by all play-all tasks.
     */
    private class playUserCreatedPlaylist extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... params) {
            List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(getActivity(), params[0]);
            return playlistsongs;

        }

        @Override
        protected void onPostExecute(List<Song> result) {
            MusicPlayer.playAll(getActivity(), TimberUtils.getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);
        }


    }

    /**
     * Loads top tracks through the same constructor-then-getCursor sequence as loadTopTracks and
     * plays them.
     */
    private class playTopTracks extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... params) {
            new TopTracksLoader(getActivity(), TopTracksLoader.QueryType.TopTracks);
            List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());

            return toptracks;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            MusicPlayer.playAll(getActivity(), TimberUtils.getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);
        }


    }

    /**
     * Loads recent songs the way loadRecentlyPlayed does and plays them.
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
     * Plays the songs returned by LastAddedLoader.
     */
    private class playLastAdded extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... params) {
            List<Song> lastadded = LastAddedLoader.getLastAddedSongs( getActivity());

            return lastadded;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            MusicPlayer.playAll(getActivity(), TimberUtils.getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);
        }


    }

}
