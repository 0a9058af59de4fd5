/*
 * Shows playlists as rows or grid cells, with extra behaviour for the first three positions.
 * Positions 0, 1 and 2 stand for last-added, recently played and top tracks; later positions are
 * user playlists identified by id. Each bind starts a background task that counts the playlist's
 * songs and finds the album art of its first song. When that finishes, the task shows the count
 * and loads the image, tinting the placeholder when no art arrives. The popup menu and row taps
 * read the current adapter position. Through it they choose which loader plays the songs and which
 * navigation type opens the playlist.
 */
package com.zallalor.timber.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.dataloaders.LastAddedLoader;
import com.zallalor.timber.dataloaders.PlaylistSongLoader;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.dataloaders.TopTracksLoader;
import com.zallalor.timber.models.Playlist;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.NavigationUtils;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.utils.TimberUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {

    private Context mContext;
    private List<Playlist> playlists;
    /**
     * The playlist of the row most recently bound. onBindViewHolder assigns it before calling
     * setUpPlaylistDetails, which reads it, so that order must be kept.
     */
    private Playlist playlist;
    /**
     * Read once from preferences in the constructor. Changing the setting only affects a newly
     * built adapter.
     */
    private boolean isGrid;
    private String ateKey;



    /**
     * Album id of the first song found by the latest image task. It is an adapter field, so every
     * loadPlaylistImage task overwrites it.
     */
    private long firstAlbumID = -1;

    public PlaylistAdapter(Context context, List<Playlist> arraylist) {

        mContext = context;
        playlists = arraylist;
        isGrid = PreferencesUtility.getInstance(mContext).isPlaylistInGrid();
        ateKey=Helpers.getATEKey(context);

    }

    /**
     * Swaps the backing list without calling any notify method. The caller has to trigger a
     * refresh for the new list to show.
     */
    public void setPlaylists(List<Playlist> playlists){
        this.playlists=playlists;
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder;
        // Grid mode inflates item_playlist_gird and list mode inflates item_playqueen_grid. Both
        // layouts must contain the ids that ItemHolder looks up.
        if (isGrid) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_gird, null);
            holder= new ItemHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playqueen_grid, null);
            holder= new ItemHolder(v);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        holder.playlistame.setTextColor(Color.WHITE);
        holder.songcount.setTextColor(Color.WHITE);

        // Only Lollipop and later get the accent tint at bind time. The image task's listener
        // later applies or clears the tint on every version through tintcolor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.playlistImage.setImageTintList(ColorStateList.valueOf(Config.accentColor(mContext, ateKey)));
        }

        holder.playlistset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu menu = new PopupMenu(mContext, v);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.popup_play_all:
                                // The position is taken from the holder when the menu item is
                                // chosen. After earlier deletions it still names the row actually
                                // tapped, not the position it was bound at.
                                playall(holder.getAdapterPosition());
                                break;
                            case R.id.popup_list_delete:
                                deleteplaylist(holder.getAdapterPosition());
                            break;
                        }

                        return false;
                    }
                });
                // The three built-in playlists at positions 0 to 2 get popup_playqueen_custom.
                // Every other position gets popup_playqueen, the menu whose delete item is handled
                // here.
                if (holder.getAdapterPosition() <= 2) {
                    menu.inflate(R.menu.popup_playqueen_custom);
                } else {
                    menu.inflate(R.menu.popup_playqueen);
                }
                menu.show();


            }
        });

        playlist = playlists.get(position);

        // Clears the count left by a recycled holder. The image task fills it in later.
        holder.songcount.setText("");

        setUpPlaylistDetails(holder, position);

        // The empty string parameter is ignored by doInBackground. The task uses the holder,
        // playlist id and bound position given to its constructor.
        new loadPlaylistImage(holder, playlist.id, position).execute("");
    }

    /**
     * Chooses the song source by position: 0 last added, 1 recently played, 2 top tracks, anything
     * else the user playlist with this id. Each task plays its result on the main thread in
     * onPostExecute.
     */
    private void playall(int position) {

        long playlistID = playlists.get(position).id;

        if (position == 0) {

            new loadLastAdded().execute(playlistID);

        } else if (position == 1) {
            new loadRecentlyPlayed().execute(playlistID);
        } else if (position == 2) {
            new loadTopTracks().execute(playlistID);
        } else {
            new loadUserCreatedPlaylist().execute(playlistID);
        }

    }

    /**
     * The playlist is deleted by name through MusicPlayer first, then removed from the list.
     * notifyItemRemoved then lets the RecyclerView animate the row away and shift later positions
     * down by one.
     */
    private void  deleteplaylist(int position){
        MusicPlayer.deletePlaylist(mContext,playlists.get(position).name);
        playlists.remove(position);
        notifyItemRemoved(position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView playlistame, songcount;
        protected ImageView playlistImage,playlistset;

        public ItemHolder(View view) {
            super(view);

            playlistame = (TextView) view.findViewById(R.id.name);
            songcount = (TextView) view.findViewById(R.id.songcount);
            playlistImage = (ImageView) view.findViewById(R.id.artistImage);
            playlistset = (ImageView) view.findViewById(R.id.playqueenset);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The context is cast to MainActivity, so this adapter must be created with a
            // MainActivity or a tap throws ClassCastException. The shared-element name adds the
            // position, for example "transition_artist_image4" for row 4, so each image gets its
            // own transition.
            NavigationUtils.navigateToPlaylist((MainActivity) mContext, getAdapterPosition(), getPlaylistType(getAdapterPosition()), String.valueOf(playlistame.getText()), playlists.get(getAdapterPosition()).id,
                    new Pair<View, String>(playlistImage, "transition_artist_image" + getAdapterPosition()));

            notifyItemChanged(getAdapterPosition());
        }
    }

    /**
     * Copies song ids into an array in list order. A null list gives an empty array, which the
     * play tasks pass straight to playAll.
     */
    public long[] getSongIds(List<Song> playlistsongs) {

        long[] ret = new long[playlistsongs != null ? playlistsongs.size() : 0];
        for (int i = 0; i < (playlistsongs != null ? playlistsongs.size() : 0); i++) {
            ret[i] = playlistsongs.get(i).id;
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        return (null != playlists ? playlists.size() : 0);
    }

    /**
     * Runs per bound row. In the background it picks the song source by position and returns an
     * album art URI, or the marker strings "nosongs" or "context is null". The song count is
     * stored in songCountInt. AsyncTask makes values written in doInBackground visible to
     * onPostExecute.
     */
    public class loadPlaylistImage extends AsyncTask<String, Void, String> {

        private final ItemHolder mHolder;
        private long id;
        private int songCountInt;
        private int mposition;

        public loadPlaylistImage(ItemHolder holder, long playlistId, int position) {

            mHolder = holder;
            id = playlistId;
            mposition = position;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            String uri;

            if (mContext != null) {
                // Positions 0 to 2 use fixed queries whatever the playlist id. Only the default
                // branch uses id to load a user playlist.
                switch (mposition) {

                    case 0:

                        List<Song> lastAddedSongs = LastAddedLoader.getLastAddedSongs(mContext);
                        songCountInt = lastAddedSongs.size();

                        if (songCountInt != 0) {

                            firstAlbumID = lastAddedSongs.get(0).albumId;
                            uri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();

                        } else {
                            uri = "nosongs";
                        }

                        break;

                    case 1:
                        // A TopTracksLoader is constructed with the query type before its static
                        // getCursor is read. The songs are then built from that cursor.
                        new TopTracksLoader(mContext, TopTracksLoader.QueryType.RecentSongs);
                        List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        songCountInt = recentsongs.size();

                        if (songCountInt != 0) {

                            firstAlbumID = recentsongs.get(0).albumId;
                            uri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();

                        } else {

                            uri = "nosongs";
                        }

                        break;

                    case 2:

                        new TopTracksLoader(mContext, TopTracksLoader.QueryType.TopTracks);
                        List<Song> topsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());
                        songCountInt = topsongs.size();

                        if (songCountInt != 0) {

                            firstAlbumID = topsongs.get(0).albumId;
                            uri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();

                        }
                        else {
                            uri = "nosongs";
                        }

                        break;

                    default:

                        List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, id);
                        songCountInt = playlistsongs.size();

                        if (songCountInt != 0) {

                            firstAlbumID = playlistsongs.get(0).albumId;
                            uri = TimberUtils.getAlbumArtUri(firstAlbumID).toString();

                        } else {
                            uri = "nosongs";
                        }
                }
            } else {

                uri = "context is null";
            }

            return uri;
        }

        @Override
        protected void onPostExecute(String uri) {

            // The count is written with a leading space, so 12 songs shows " 12".
            mHolder.songcount.setText(" " + songCountInt);

            // The same selector drawable is used while loading, for an empty URI and on failure.
            // resetViewBeforeLoading clears a recycled view's old image first.
            ImageLoader.getInstance().displayImage(uri, mHolder.playlistImage, new DisplayImageOptions.Builder().cacheInMemory(true)
                            .cacheOnDisk(true).showImageOnFail(R.drawable.home_5_selector).showImageForEmptyUri(R.drawable.home_5_selector)
                            .showImageOnLoading(R.drawable.home_5_selector).resetViewBeforeLoading(true)
                            .build(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The enabled flag records whether real album art arrived. tintcolor
                            // reads it to decide between tinting and clearing the tint.
                            if (loadedImage == null)
                                mHolder.playlistImage.setEnabled(false);
                            else
                                mHolder.playlistImage.setEnabled(true);

                            tintcolor(mHolder);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            mHolder.playlistImage.setEnabled(false);
                            tintcolor(mHolder);
                        }
                    }
            );
        }
    }

    /**
     * Loads the last added songs off the main thread and plays them from index 0. The Long
     * argument is ignored.
     */
    private class loadLastAdded extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... args) {

            return LastAddedLoader.getLastAddedSongs(mContext);
        }

        @Override
        protected void onPostExecute(List<Song> result) {

            MusicPlayer.playAll(mContext, getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);

        }

    }

    private class loadRecentlyPlayed extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... args) {

            // Recently played songs come from a TopTracksLoader built with RecentSongs, then from
            // its static cursor.
            new TopTracksLoader(mContext, TopTracksLoader.QueryType.RecentSongs);
            List<Song> recentsongs = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());

            return recentsongs;
        }

        @Override
        protected void onPostExecute(List<Song> result) {

            MusicPlayer.playAll(mContext, getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);

        }

    }

    private class loadTopTracks extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... args) {

            new TopTracksLoader(mContext, TopTracksLoader.QueryType.TopTracks);
            List<Song> toptracks = SongLoader.getSongsForCursor(TopTracksLoader.getCursor());

            return toptracks;
        }

        @Override
        protected void onPostExecute(List<Song> result) {

            MusicPlayer.playAll(mContext, getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);

        }

    }

    /**
     * The only play task that uses its argument: args[0] is the playlist id passed by playall.
     */
    private class loadUserCreatedPlaylist extends AsyncTask<Long, Void, List<Song>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<Song> doInBackground(Long... args) {

            List<Song> playlistsongs = PlaylistSongLoader.getSongsInPlaylist(mContext, args[0]);

            return playlistsongs;
        }

        @Override
        protected void onPostExecute(List<Song> result) {

            MusicPlayer.playAll(mContext, getSongIds(result), 0, -1, TimberUtils.IdType.NA, false);
        }
    }

    /**
     * Maps a position to the navigation type string: 0 last added, 1 recent, 2 top tracks, and any
     * other position the generic playlist type.
     */
    private String getPlaylistType(int pageNumber) {

        String playlistType;

        switch (pageNumber) {

            case 0:
                playlistType = "navigate_playlist_lastadded";
                break;
            case 1:
                playlistType = "navigate_playlist_recent";
                break;
            case 2:
                playlistType = "navigate_playlist_toptracks";
                break;
            default:
                playlistType = "navigate_playlist";
                break;
        }

        return playlistType;
    }


    /**
     * A disabled image holds the placeholder and gets the accent tint. An enabled image holds
     * loaded art and has its tint cleared so the artwork keeps its own colours. Before Lollipop
     * the current drawable is wrapped and set back after tinting.
     */
    private void tintcolor(ItemHolder itemHolder) {

        ColorStateList accentcolor = ColorStateList.valueOf(Config.accentColor(mContext, ateKey));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!itemHolder.playlistImage.isEnabled())
                itemHolder.playlistImage.setImageTintList(accentcolor);
            else
                itemHolder.playlistImage.setImageTintList(null);
        } else {
            if (!itemHolder.playlistImage.isEnabled()) {
                Drawable d = DrawableCompat.wrap(itemHolder.playlistImage.getDrawable());
                DrawableCompat.setTintList(d, accentcolor);
                itemHolder.playlistImage.setImageDrawable(d);
            } else {
                Drawable d = DrawableCompat.wrap(itemHolder.playlistImage.getDrawable());
                DrawableCompat.setTintList(d, null);
                itemHolder.playlistImage.setImageDrawable(d);
            }
        }
    }

    /**
     * Each case sets the title to the name of the playlist last assigned in onBindViewHolder, so
     * the result does not depend on pageNumber.
     */
    private void setUpPlaylistDetails(ItemHolder holder, int pageNumber) {

        switch (pageNumber) {
            case 0:
                holder.playlistame.setText(playlist.name);
                break;
            case 1:
                holder.playlistame.setText(playlist.name);
                break;
            case 2:
                holder.playlistame.setText(playlist.name);
                break;
            default:
                holder.playlistame.setText(playlist.name);
                break;
        }
    }

}
