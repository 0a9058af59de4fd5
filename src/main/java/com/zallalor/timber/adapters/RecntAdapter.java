/*
 * Shows recently played songs by supplying the song-specific hooks that BaseAdapter calls: texts,
 * album id, grid preference, default image, menu and click handling. It keeps songIDs, an array of
 * song ids parallel to the list. Tapping a row plays that array from the tapped index, and the
 * popup menu acts on the chosen song. Every change to the list must rebuild songIDs, as removal
 * and updateDataSet do, so that index i in the array matches row i.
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
import com.zallalor.timber.utils.NavigationUtils;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.utils.TimberUtils;

import java.util.List;

public class RecntAdapter extends BaseAdapter {

    public RecntAdapter(List arraylist, AppCompatActivity context) {
        super(arraylist, context);
    }

    /**
     * Field initializers run after the superclass constructor returns, so this first snapshot sees
     * the list passed to the constructor.
     */
    protected long[] songIDs=getSongIds();

    @Override
    protected String getArtist(Object localItem) {
        Song song=(Song) localItem;
        return song.artistName;
    }

    @Override
    protected long getAlbumID(Object localItem) {
        Song song=(Song) localItem;
        return song.albumId;
    }

    @Override
    protected boolean getAdapterGrid() {
        return PreferencesUtility.getInstance(mContext).isRecentInGrid();
    }

    /**
     * Placeholder image resource that BaseAdapter can show for a row.
     */
    @Override
    protected int getDrfaultImagview() {
        return R.drawable.home_1_selector;
    }

    @Override
    protected String getTransitionName() {
        // An empty transition name is returned for every row.
        return "";
    }


    @Override
    protected void Onitemclick(AppCompatActivity context,List arraylist,int adapterPosition, ImageView albumArt) {

        // Opens the now-playing screen, then plays the whole recent list from the tapped index.
        // For example, tapping row 2 of [7, 3, 9] starts with song 9 and keeps 7 and 3 in the
        // queue.
        NavigationUtils.navigateToNowplaying(context);
        MusicPlayer.playAll(context, songIDs, adapterPosition, -1, TimberUtils.IdType.NA, false);
        Handler handler1 = new Handler();

        // The Handler is created on the thread handling the click, and 50 ms later it refreshes
        // the tapped row.
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {

                notifyItemChanged(adapterPosition);
            }
        }, 50);

    }

    @Override
    protected void OnPopItemClick(AppCompatActivity context,List arraylist,int adapterPosition, MenuItem item) {

        // The song is looked up once and shared by the cases below that act on a single song.
        Song song = (Song)arraylist.get(adapterPosition);

        switch (item.getItemId()) {

            case R.id.popup_song_play:
                MusicPlayer.playAll(context, songIDs, adapterPosition, -1, TimberUtils.IdType.NA, false);
                break;
            case R.id.popup_song_addto_playlist:
                AddPlaylistDialog.newInstance(song).show(context.getSupportFragmentManager(), "ADD_PLAYLIST");
                break;

            case R.id.popup_song_play_next:
                 // playNext and addToQueue take an array, so the one song is wrapped in a
                 // one-element array.
                 long[] ids = {song.id};
                 MusicPlayer.playNext(context, ids, -1, TimberUtils.IdType.NA);
                break;
            case R.id.popup_song_addto_queue:
                 long[] id = {song.id};
                 MusicPlayer.addToQueue(context, id, -1, TimberUtils.IdType.NA);
                break;

            case R.id.popup_song_goto_artist:
                NavigationUtils.goToArtist(context, song.artistId);
                break;
            case R.id.popup_song_goto_album:
                NavigationUtils.goToAlbum(context, song.albumId);
                break;

            case R.id.popup_song_Remoefrom_playlist:
                // The id is read from songIDs before the list shrinks, while index adapterPosition
                // still refers to the removed song. The song is dropped from RecentStore, then
                // from the list and the view.
                RecentStore.getInstance(context).removeItem(songIDs[adapterPosition]);
                arraylist.remove(adapterPosition);
                notifyItemRemoved(adapterPosition);
                // keep the cached ids aligned with the shortened list
                songIDs=getSongIds();
                break;
        }
    }

    @Override
    protected String getRightText(Object localItem) {
        // No right-hand text is shown for recent songs.
        return "";
    }

    @Override
    protected String getText(Object localItem) {
        Song song=(Song) localItem;
        // The secondary text is the artist name, the same value as getArtist.
        return song.artistName;
    }

    @Override
    protected String getAlbum(Object localItem) {
        Song song=(Song) localItem;
        return song.albumName;
    }

    @Override
    protected String getTitle(Object localItem) {
        Song song=(Song) localItem;
        return song.title;
    }

    @Override
    protected int getMenuInflate() {
        return R.menu.popup_playlist;
    }

    /**
     * Replaces the list and rebuilds songIDs, so play actions and removals index the new list. No
     * notify call is made here.
     */
    @Override
    public void updateDataSet(List arraylist) {
        this.arraylist = arraylist;
        songIDs=getSongIds();
    }

    /**
     * Builds an id array of length getItemCount in list order, casting each element to Song. A
     * list whose elements are not Song throws ClassCastException here.
     */
    public long[] getSongIds(){

        long[] ret = new long[getItemCount()];
        for(int i = 0; i <getItemCount(); i++)
        {
            Song song=(Song) arraylist.get(i);
            ret[i] = song.id;
        }
        return ret;
    }
}
