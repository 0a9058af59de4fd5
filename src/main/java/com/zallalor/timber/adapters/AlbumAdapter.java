/*
 * Supplies Album values to the per-row hooks of BaseAdapter: title and artist name for the text
 * lines, the song count for the right-hand text, the id, the default image and the transition
 * name. The album grid preference chooses the layout mode. Popup actions load the album's songs
 * through AlbumSongLoader, then play them, queue them or open the add-to-playlist dialog. A row
 * click opens the album screen with a shared-element transition and the Base64 art from
 * getArtBase64. bitmapToBase64 is a standalone helper that turns a bitmap into a JPEG Base64
 * string.
 */
package com.zallalor.timber.adapters;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.dataloaders.AlbumSongLoader;
import com.zallalor.timber.dialogs.AddPlaylistDialog;
import com.zallalor.timber.models.Album;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.NavigationUtils;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.utils.TimberUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Every getter and click handler casts list items to Album, so listInput must hold only Album
     * objects or a ClassCastException follows.
     */
    public AlbumAdapter(AppCompatActivity context, List listInput) {
        super(listInput,context);
    }


    @Override
    protected String getAlbum(Object localItem) {
        Album item = (Album) localItem;
        return item.title;
    }

    @Override
    protected String getArtist(Object localItem) {
        Album item = (Album) localItem;
        return item.artistName;
    }

    @Override
    protected long getAlbumID(Object localItem) {
        Album item = (Album) localItem;
        return item.id;
    }


    @Override
    protected int getDrfaultImagview() {
        return R.drawable.home_3_selector;
    }



    @Override
    protected String getTransitionName() {
        return "transition_album_art";
    }

    /**
     * Returns null for a null bitmap or when writing fails; otherwise the JPEG at quality 100 is
     * encoded with Base64.DEFAULT, which wraps the output into lines.
     */
    public static String bitmapToBase64(Bitmap bmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bmap != null) {
                baos = new ByteArrayOutputStream();

                bmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String getRightText(Object localItem) {
        Album item = (Album) localItem;
        // The count and the word are joined directly, so songCount 12 gives "12Tracks".
        return item.songCount +"Tracks";
    }


    @Override
    protected String getText(Object localItem) {
        Album item = (Album) localItem;
        return item.artistName;
    }



    @Override
    protected String getTitle(Object localItem) {
        Album item = (Album) localItem;
        return item.title;
    }



    @Override
    protected boolean getAdapterGrid() {
        // The preference is read on every call, so a changed setting applies the next time
        // BaseAdapter asks.
        return PreferencesUtility.getInstance(mContext).isAlbumsInGrid();
    }

    @Override
    protected void OnPopItemClick(AppCompatActivity mContext,List arraylist,int adapterPosition,MenuItem item) {
        // The album's songs are loaded before the switch, so the query runs for every menu item,
        // including ones that reach the default branch.
        Album album = (Album) arraylist.get(adapterPosition);
        long albumID = album.id;
        ArrayList<Song> songList = AlbumSongLoader.getSongsForAlbum(mContext, albumID);

        switch (item.getItemId()) {
            case R.id.popup_album_play:
                // Play starts at index 0 and passes the album id with IdType.Album, while
                // add-to-queue passes IdType.NA.
                MusicPlayer.playAll(mContext, TimberUtils.getSongIds(songList), 0, albumID, TimberUtils.IdType.Album,true);
                break;
            case R.id.popup_album_addAll:
                MusicPlayer.addToQueue(mContext, TimberUtils.getSongIds(songList), -1, TimberUtils.IdType.NA);
                break;
            case R.id.popup_album_addPlaylist:
                AddPlaylistDialog.newInstance(TimberUtils.getSongIds(songList)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                break;
            default:
                break;
        }
    }

    @Override
    protected int getMenuInflate() {
        // This adapter uses the same menu resource as ArtistAdapter, and OnPopItemClick handles
        // its popup_album_* ids.
        return R.menu.popup_artist;
    }

    @Override
    protected void Onitemclick(AppCompatActivity mContext,List arraylist,int adapterPosition,ImageView albumArt) {
        Album album = (Album) arraylist.get(adapterPosition);
        // The position is appended to the transition name, so each row gets its own name; for
        // example, position 3 gives "transition_album_art3".
        NavigationUtils.navigateToAlbum(mContext, album.id, new Pair<>(albumArt,
                "transition_album_art" + adapterPosition), getArtBase64());
    }
}
