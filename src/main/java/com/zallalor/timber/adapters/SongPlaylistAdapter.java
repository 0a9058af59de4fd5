/*
 * Shows the songs of a playlist or smart list and keeps songIDs, a parallel array of their ids,
 * for playback and removal. The base adapter gets each row's title, artist and album text, the
 * popup menu and the default image from the overrides here. A tap opens the now-playing screen and
 * plays the whole id array from the tapped row. Popup actions play, queue or navigate from the
 * row's Song. A removal goes to the store chosen by playlistPosition, then drops the row and
 * rebuilds songIDs so indexes stay aligned.
 */
package com.zallalor.timber.adapters;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.dialogs.AddPlaylistDialog;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;
import com.zallalor.timber.utils.NavigationUtils;
import com.zallalor.timber.utils.TimberUtils;

import java.util.List;

/**
 * Song list for a playlist or a smart list; playlistPosition picks which store a removal goes
 * to.
 */
public class SongPlaylistAdapter extends BaseAdapter {

    /**
     * Passed to MusicPlayer.removeFromPlaylist, and read only when playlistPosition is neither 1
     * nor 2.
     */
    private long Playlistid;
    /**
     * Holds song ids in list order, so index i matches row i; the whole array goes to playAll so
     * playback can continue past the tapped row.
     */
    private long[] songIDs;
    /**
     * Defaults to 0, which takes the user-playlist branch of the removal case, so set it before
     * any removal from a smart list.
     */
    private int playlistPosition;

    public void setPlaylistid(long id) {
        this.Playlistid = id;
    }

    public void setPlaylistPosition(int position) {
        this.playlistPosition = position;
    }

    public SongPlaylistAdapter(List arraylist, AppCompatActivity mContext) {
        super(arraylist, mContext);
        // The id array is captured here and rebuilt after each removal, so it stays indexed like
        // the list.
        songIDs = getSongIds();
    }


    @Override
    protected String getTitle(final Object Localitem) {
        // Each of these casts assumes every list element is a Song; any other element type throws
        // ClassCastException.
        Song localItem = (Song) Localitem;
        return localItem.title;
    }

    @Override
    protected String getText(Object Localitem) {
        Song localItem = (Song) Localitem;
        return localItem.artistName;
    }

    @Override
    protected String getArtist(Object Localitem) {
        Song localItem = (Song) Localitem;
        return localItem.artistName;
    }

    @Override
    protected String getAlbum(Object Localitem) {
        Song localItem = (Song) Localitem;
        return localItem.albumName;
    }

    @Override
    protected String getTransitionName() {
        return "";
    }

    @Override
    protected String getRightText(Object Localitem) {
        return "";
    }

    @Override
    protected long getAlbumID(Object Localitem) {
       return 0;
    }

    @Override
    protected boolean getAdapterGrid() {
        return false;
    }

    @Override
    protected int getMenuInflate() {
        return R.menu.popup_playlist;
    }

    @Override
    protected int getDrfaultImagview() {
        return R.drawable.home_1_selector;
    }

    @Override
    protected void Onitemclick(final AppCompatActivity mContext, List arraylist, final int adapterPosition, ImageView albumArt) {
        // Opens the now-playing screen first, then starts playback of the whole id array at the
        // tapped index.
        NavigationUtils.navigateToNowplaying(mContext);
        MusicPlayer.playAll(mContext, songIDs, adapterPosition, -1, TimberUtils.IdType.NA, false);
        // The Handler is bound to the calling thread's Looper; after 50 ms it refreshes the row
        // stored in currentlyPlayingPosition and the tapped row so both redraw.
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(currentlyPlayingPosition);
                notifyItemChanged(adapterPosition);
            }
        }, 50);
    }

    public long[] getSongIds() {
        // Builds a fresh array of getItemCount() ids by reading each element of arraylist as a
        // Song; an empty list gives a zero-length array.
        long[] songIds = new long[getItemCount()];
        for (int k = 0; k < getItemCount(); k++) {
            Song song = (Song) arraylist.get(k);
            songIds[k] = song.id;
        }
        return songIds;
    }

    public int currentlyPlayingPosition;

    @Override
    protected void OnPopItemClick(final AppCompatActivity mContext, final List localArrayList, final int adapterPosition, MenuItem menuItem) {
        final Song song = (Song) localArrayList.get(adapterPosition);
        switch (menuItem.getItemId()) {
            case R.id.popup_song_play:
                // Plays exactly as a tap does, but without opening the now-playing screen.
                MusicPlayer.playAll(mContext, songIDs, adapterPosition, -1, TimberUtils.IdType.NA, false);
                break;
            case R.id.popup_song_play_next:
                // Play next and add to queue each wrap the single song id in a one-element array.
                long[] id = {song.id};
                MusicPlayer.playNext(mContext, id, -1, TimberUtils.IdType.NA);
                break;
            case R.id.popup_song_goto_album:
                NavigationUtils.goToAlbum(mContext, song.albumId);
                break;
            case R.id.popup_song_goto_artist:
                NavigationUtils.goToArtist(mContext, song.artistId);
                break;
            case R.id.popup_song_addto_queue:
                long[] id1 = {song.id};
                MusicPlayer.addToQueue(mContext, id1, -1, TimberUtils.IdType.NA);
                break;
            case R.id.popup_song_addto_playlist:
                AddPlaylistDialog.newInstance(song).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                break;
            case R.id.popup_song_Remoefrom_playlist:
                // 1: recently played list, 2: play count list, otherwise a user playlist
                if (playlistPosition == 1) {
                    // The id is taken from songIDs at the row's index, which is correct only while
                    // songIDs is in step with the list.
                    RecentStore.getInstance(mContext).removeItem(songIDs[adapterPosition]);
                } else if (playlistPosition == 2) {
                    SongPlayCount.getInstance(mContext).removeItem(songIDs[adapterPosition]);
                } else {
                    MusicPlayer.removeFromPlaylist(mContext, songIDs[adapterPosition], Playlistid);
                }
                // The store removal uses the old index, then the row leaves the list and songIDs
                // is rebuilt; e.g. ids [a, b, c] with row 1 removed become [a, c], so a later tap
                // on row 1 plays c, not b.
                localArrayList.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                songIDs = getSongIds();
                break;
        }
    }
}
