/*
 * Shows an artist's songs grouped by album in a RecyclerView, where each ClassfyAlbum row is
 * either an album header (viewType 0) or a song. The constructor loads the artist's full song-id
 * list once into songIDs. Tapping a song later plays that whole list, starting at the tapped
 * song's index. Both row kinds share one layout: onBindViewHolder toggles which views are visible
 * and attaches a popup menu whose entries depend on the row type. Tapping a header opens the album
 * screen with a shared-element transition instead.
 */
package com.zallalor.timber.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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
import com.zallalor.timber.dataloaders.AlbumSongLoader;
import com.zallalor.timber.dataloaders.ArtistSongLoader;
import com.zallalor.timber.dialogs.AddPlaylistDialog;
import com.zallalor.timber.models.ClassfyAlbum;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.NavigationUtils;
import com.zallalor.timber.utils.TimberUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistSongAdapter extends RecyclerView.Adapter<ArtistSongAdapter.ItemHolder> {

    private List<ClassfyAlbum> arraylist;
    private Activity mContext;
    private long artistID;
    /**
     * Ids of every song by artistID, in loader order. Built once in the constructor and not
     * rebuilt when arraylist changes, so it can differ from the rows shown.
     */
    private long[] songIDs;
    private String ateKey;

    public ArtistSongAdapter(Activity context, List<ClassfyAlbum> arraylist, long artistId) {
        this.arraylist = arraylist;
        this.mContext = context;
        this.artistID = artistId;
        // mContext and artistID must already be assigned here, because getSongIds reads both.
        songIDs = getSongIds();
        ateKey = Helpers.getATEKey(mContext);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Headers and songs use the same layout; the difference between them is applied at bind
        // time by changing view visibility.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_artist_song1, null);
        return new ItemHolder(view);
    }
    /**
     * Queries the loader synchronously and copies each song's id into an array of the same length
     * and order; for example, three songs yield three ids. An empty result gives an empty array.
     */
    public long[] getSongIds() {
        ArrayList<Song> songlist = ArtistSongLoader.getSongsForArtist(mContext, artistID);
        List<Song> actualArraylist = new ArrayList<Song>(songlist);
        long[] ret = new long[actualArraylist.size()];
        for (int i = 0; i < actualArraylist.size(); i++) {
            ret[i] = actualArraylist.get(i).id;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {
        final ClassfyAlbum localItem = arraylist.get(i);
        itemHolder.title.setText(localItem.title);
        itemHolder.title.setTextColor(Color.WHITE);
        itemHolder.track.setTextColor(Config.accentColor(mContext, ateKey));
        // view type 0 is an album header row
        if (getItemViewType(i) == 0) {
            itemHolder.albumArt.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of the hidden views reserved, so header
            // and song rows keep the same arrangement.
            itemHolder.track.setVisibility(View.INVISIBLE);
            itemHolder.duration.setVisibility(View.INVISIBLE);
            itemHolder.albumArt.setImageResource(R.drawable.home_3_selector);
        } else {
            itemHolder.albumArt.setVisibility(View.INVISIBLE);
            itemHolder.track.setVisibility(View.VISIBLE);
            itemHolder.duration.setVisibility(View.VISIBLE);
            itemHolder.track.setText(localItem.trackNumber + "");
            // Integer division drops the remainder before formatting; for example, 215400 becomes
            // 215.
            itemHolder.duration.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));

        }
        // The view type passed here decides which menu resource the popup inflates when it is
        // opened.
        setOnPopupMenuListener(itemHolder, i, getItemViewType(i));
    }

    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position, final int viewtype) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The row is read from arraylist at the moment a menu item is picked,
                        // using the position this holder was bound at.
                        ClassfyAlbum body = arraylist.get(position);
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Starts playback with just this one song, at index 0 of a
                                // one-element array.
                                long[] id = {body.songid};
                                MusicPlayer.playAll(mContext, id, 0, -1, TimberUtils.IdType.NA, false);
                                break;
                            case R.id.popup_song_play_next:
                                long[] id1 = new long[1];
                                id1[0] = body.songid;
                                MusicPlayer.playNext(mContext, id1, -1, TimberUtils.IdType.NA);
                                break;
                            case R.id.popup_song_playall:
                                // Loads every song of the row's album and plays them from index 0,
                                // tagged with the album id and IdType.Album.
                                ArrayList<Song> songList = AlbumSongLoader.getSongsForAlbum(mContext, body.albumId);
                                MusicPlayer.playAll(mContext, TimberUtils.getSongIds(songList), 0, body.albumId, TimberUtils.IdType.Album, true);
                                break;
                            case R.id.popup_song_addto_queue:
                                long[] id2 = new long[1];
                                id2[0] = body.songid;
                                MusicPlayer.addToQueue(mContext, id2, -1, TimberUtils.IdType.NA);
                                break;
                            case R.id.popup_song_goto_album:
                                NavigationUtils.goToAlbum(mContext, body.albumId);
                                break;
                            case R.id.popup_song_addto_playlist:
                                // Only the song id is taken from the row; every other Song field
                                // is given a fixed value.
                                Song song = new Song(body.songid, -1, -1, "", "", "", -1, -1);
                                // This cast requires the Activity passed to the constructor to be
                                // an AppCompatActivity.
                                AddPlaylistDialog.newInstance(song).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                        }
                        return false;
                    }
                });
                // Headers get the album menu and songs get the artist-song menu; picks from either
                // menu go through the same switch above.
                menu.inflate(viewtype == 0 ? R.menu.popup_album : R.menu.popup_artist_song);
                menu.show();

            }
        });
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, duration, track;
        protected ImageView popupMenu, albumArt;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.duration = (TextView) view.findViewById(R.id.duration);
            this.track = (TextView) view.findViewById(R.id.track);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A one-element array lets the Runnable below store the found index. The index stays 0
            // if the song id is not in songIDs.
            final int[] position = {0};
            Handler handler = new Handler();
            final ClassfyAlbum album = arraylist.get(getAdapterPosition());
            if (album.viewType == 0) {
                // Hands the album-art view to the album screen, paired with a transition name
                // built from this row's position.
                NavigationUtils.navigateToAlbum(mContext, album.albumId, new Pair<View, String>(albumArt, "transition_album_art" + getAdapterPosition()), null);
            } else {
                // Playback and navigation run 100 ms after the tap, posted on a Handler created on
                // the thread that handles the click.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // A linear scan with no break, so if the same id occurs more than once,
                        // the last matching index wins.
                        for (int i = 0; i < songIDs.length; i++) {
                            if (album.songid == songIDs[i]) {
                                position[0] = i;
                            }
                        }
                        // Plays all of the artist's songs starting at the tapped one; for example,
                        // a match at songIDs[4] starts the queue at index 4.
                        MusicPlayer.playAll(mContext, songIDs, position[0], artistID, TimberUtils.IdType.Artist, false);
                        NavigationUtils.navigateToNowplaying(mContext);
                    }

                }, 100);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks an album header; onBindViewHolder, the popup menu and the row click handler
        // all branch on this value.
        return arraylist.get(position).viewType;
    }
}
