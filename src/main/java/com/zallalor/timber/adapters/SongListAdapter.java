/*
 * Binds a list of songs to RecyclerView rows, drawn as list or grid items according to a saved
 * preference, and highlights the row whose song id matches the one MusicPlayer reports as current.
 * For each row it looks up a cached art address by album name, and on a miss it asks LastFmClient
 * for album info before loading. loadimg always tries the local album art uri first and falls back
 * to the remote url only when that fails and image downloads are enabled. In grid mode a Palette
 * pass over the loaded bitmap tints the footer and the text. Each row's popup menu and tap act on
 * the song at that position, and the id array used for "play" is rebuilt whenever the song list is
 * replaced.
 */
package com.zallalor.timber.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.zallalor.timber.Equlizer2.utils.CacheUtils;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.dialogs.AddPlaylistDialog;
import com.zallalor.timber.lastfmapi.LastFmClient;
import com.zallalor.timber.lastfmapi.callbacks.AlbuminfoListener;
import com.zallalor.timber.lastfmapi.models.AlbumQuery;
import com.zallalor.timber.lastfmapi.models.LastfmAlbum;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.NavigationUtils;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.utils.TimberUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.ItemHolder> {

    /**
     * The songs shown, in display order. It may be null, which getItemCount treats as empty.
     */
    private List<Song> arraylist;
    private AppCompatActivity mContext;
    private String ateKey;
    /**
     * Adapter position of the row last highlighted as playing, or -1 when none is known.
     * onBindViewHolder and the row click handler both update it so the old row can be redrawn
     * without its highlight.
     */
    public  int LastPlayingPosition = -1;
    /**
     * Read from preferences in the constructor. It picks the row layout when a holder is created
     * and turns on grid-only steps such as palette tinting, while leaving the track text unset.
     */
    private boolean isGrid;
    /**
     * Ids of every song in arraylist, in the same order, handed to MusicPlayer.playAll so "play"
     * queues the whole list from the tapped index. Any change to arraylist must be followed by a
     * rebuild.
     */
    private long[] songIDs;
    private String ADVIEWID;
    private boolean HasAD=false;
    public void setADVIEWID(String ADVIEWID) {
        this.ADVIEWID = ADVIEWID;
    }

    public void setHasAD(boolean hasAD) {
        HasAD = hasAD;
    }

    /**
     * Keeps the given list without copying it. songIDs is computed from it here, so a null list
     * yields an empty id array.
     */
    public SongListAdapter(AppCompatActivity context, List<Song> arraylist) {

        this.arraylist = arraylist;
        mContext = context;

        songIDs = getSongIds();
        isGrid = PreferencesUtility.getInstance(mContext).isSongInGrid();
        ateKey = Helpers.getATEKey(context);
    }

    public void setLastPlayingPosition(int lastPlayingPosition) {
        LastPlayingPosition = lastPlayingPosition;
    }
    public void setGrid(boolean grid) {
        isGrid = grid;
    }
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        ItemHolder holder = null;
            if (isGrid) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song_gird, null);
                holder = new ItemHolder(v);
            } else {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, null);
                holder = new ItemHolder(v);
            }
        return holder;
    }
    /**
     * Restores the placeholder drawable and, in grid mode, the same default footer color that the
     * palette step falls back to.
     */
    private void DefaultIcon(ItemHolder itemHolder) {
        itemHolder.albumArt.setImageResource(R.drawable.home_1_selector);
        if (isGrid) {
            itemHolder.footer.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }
    /**
     * Loads art for one row in two stages. The first request always goes to the local album art
     * uri built from the album id, and on success that uri is saved under albumName in CacheUtils
     * so later binds skip the Last.fm lookup. Only if that request fails and the download
     * preference is on is the url argument tried, and on success its uri is cached the same way.
     * The url argument therefore serves only as the fallback, whatever its source.
     */
    private void loadimg(final ItemHolder itemHolder, final String url, final long id, final String albumName) {
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(id).toString(),
                itemHolder.albumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .showImageForEmptyUri(R.drawable.home_1_selector)
                        .showImageOnLoading(R.drawable.home_1_selector)
                        .showImageOnFail(R.drawable.home_1_selector).resetViewBeforeLoading(true)
                        .displayer(new FadeInBitmapDisplayer(400))
                        .build(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, final Bitmap loadedImage) {
                        // A null bitmap is handled like a failure and brings back the placeholder.
                        if (loadedImage!=null) {
                            CacheUtils.putString(mContext, albumName, TimberUtils.getAlbumArtUri(id).toString());
                            itemHolder.albumArt.setEnabled(true);
                            // Palette.generate works off the main thread and calls back later, so
                            // the footer and text colors are applied after the art has appeared.
                            if (isGrid) {

                                Palette.Builder builder = new Palette.Builder(loadedImage);
                                builder.generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        // getVibrantColor returns the given default when the
                                        // bitmap has no vibrant swatch, so the footer always gets
                                        // a color. The text stays white unless a vibrant swatch
                                        // supplies a title color, which is first passed through
                                        // TimberUtils.getOpaqueColor.
                                        int backgroundColor = palette.getVibrantColor(Color.parseColor("#66000000"));
                                        itemHolder.footer.setBackgroundColor(backgroundColor);
                                        int title_color = Color.WHITE;
                                        Palette.Swatch swatch = palette.getVibrantSwatch();
                                        if (swatch != null) {
                                            title_color = TimberUtils.getOpaqueColor(swatch.getTitleTextColor());
                                        }
                                        itemHolder.title.setTextColor(title_color);
                                        itemHolder.artist.setTextColor(title_color);
                                    }
                                });
                            }
                        } else {
                            DefaultIcon(itemHolder);
                        }

                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Local album art missing: fall back to the remote artwork url
                        if (PreferencesUtility.getInstance(mContext).isDownloadImage()) {
                            // Repeats the first request's options and success handling, but caches
                            // the remote uri itself instead of the local one.
                            ImageLoader.getInstance().displayImage(url,
                                    itemHolder.albumArt,
                                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                                            .showImageOnLoading(R.drawable.home_1_selector)
                                            .showImageForEmptyUri(R.drawable.home_1_selector)
                                            .showImageOnFail(R.drawable.home_1_selector).resetViewBeforeLoading(true)
                                            .displayer(new FadeInBitmapDisplayer(400))
                                            .build(),
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri,
                                                                      View view, final Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                CacheUtils.putString(mContext, albumName, imageUri);
                                                itemHolder.albumArt.setEnabled(true);
                                                if (isGrid) {

                                                    Palette.Builder builder = new Palette.Builder(loadedImage);
                                                    builder.generate(new Palette.PaletteAsyncListener() {
                                                        @Override
                                                        public void onGenerated(Palette palette) {
                                                            int backgroundColor = palette.getVibrantColor(Color.parseColor("#66000000"));
                                                            itemHolder.footer.setBackgroundColor(backgroundColor);
                                                            int title_color = Color.WHITE;
                                                            Palette.Swatch swatch = palette.getVibrantSwatch();
                                                            if (swatch!=null){
                                                                title_color = TimberUtils.getOpaqueColor(swatch.getTitleTextColor());
                                                            }
                                                            itemHolder.title.setTextColor(title_color);
                                                            itemHolder.artist.setTextColor(title_color);
                                                        }
                                                    });
                                                }
                                            } else {
                                                DefaultIcon(itemHolder);
                                            }
                                        }
                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            // When both sources fail, grid rows get a fixed footer
                                            // color and the theme's primary text color in place of
                                            // palette colors. The mContext check guards only that
                                            // theme lookup.
                                            DefaultIcon(itemHolder);
                                            if (isGrid) {
                                                itemHolder.footer.setBackgroundColor(Color.parseColor("#cccccccc"));
                                                if (mContext != null) {
                                                    int color = Config.textColorPrimary(mContext, Helpers.getATEKey(mContext));
                                                    itemHolder.title.setTextColor(color);
                                                    itemHolder.artist.setTextColor(color);
                                                }
                                            }
                                        }

                                    });
                        }
                    }

                });
    }
    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {
        final Song localItem = arraylist.get(i);
        // Marks the song the row now shows, so a lookup answered after the row was rebound to
        // another song is dropped.
        itemHolder.itemView.setTag(localItem);

        itemHolder.title.setText(localItem.title);
        // setImageTintList exists only from API 21. Clearing the tint lets the art show in its own
        // colors.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            itemHolder.albumArt.setImageTintList(null);
        }
        itemHolder.artist.setText(localItem.artistName);

        if (!isGrid) {
            // duration is in milliseconds and is cut to whole seconds before formatting, so 215400
            // becomes 215. The grid layout shows no track time.
            itemHolder.track.setText(TimberUtils.makeShortTimeString(mContext, localItem.duration / 1000));
        }

        itemHolder.title.setTextColor(Color.WHITE);
        itemHolder.artist.setTextColor(Color.parseColor("#616161"));
        // Binding the current song records its position, so a later tap can remove its highlight
        // through notifyItemChanged.
        if (MusicPlayer.getCurrentAudioId() == localItem.id) {
            setLastPlayingPosition(i);
            itemHolder.title.setTextColor(Config.accentColor(mContext, ateKey));
        } else {
            itemHolder.title.setTextColor(Color.WHITE);
        }

        setOnPopupMenuListener(itemHolder, i);
        // A cached entry, keyed by album name, means art was found before. The Last.fm lookup is
        // then skipped and the cached address becomes loadimg's fallback url.
        final String uri=CacheUtils.getString(mContext, localItem.albumName);
        if (uri == null) {
            LastFmClient.getInstance(mContext).getAlbumInfo(new AlbumQuery(localItem.albumName, localItem.artistName), new AlbuminfoListener() {
                @Override
                public void albumInfoSucess(LastfmAlbum album) {
                    // Answers for a row that has since been rebound to another song are ignored.
                    // The check compares the row's tag with this song object by identity.
                    if (itemHolder.itemView.getTag() != localItem) return;
                    // When artwork is present, the url of the third artwork entry becomes the
                    // remote fallback. When it is not, an empty url is passed instead.
                    if (album != null && album.mArtwork != null) {
                        loadimg(itemHolder, album.mArtwork.get(2).mUrl, localItem.albumId, localItem.albumName);
                    } else {
                        loadimg(itemHolder, "", localItem.albumId, localItem.albumName);
                    }
                }

                @Override
                public void albumInfoFailed() {
                    if (itemHolder.itemView.getTag() != localItem) return;
                    loadimg(itemHolder, "", localItem.albumId, localItem.albumName);
                }
            });
        } else {
            loadimg(itemHolder, uri, localItem.albumId, localItem.albumName);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * The listener captures the position bound at that time, so each menu action uses the song at
     * that index of the list current when the item is clicked.
     */
    private void setOnPopupMenuListener(final ItemHolder itemHolder, final int position) {
        itemHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The menu is built and inflated again on each click, anchored to the tapped icon.
                PopupMenu popupMenu = new PopupMenu(mContext, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_goto_album:
                                NavigationUtils.goToAlbum(mContext, arraylist.get(position).albumId);
                                break;
                            case R.id.popup_song_goto_artist:
                                NavigationUtils.goToArtist(mContext, arraylist.get(position).artistId);
                                break;
                            case R.id.popup_song_play:
                                // Plays the whole list as a queue from this position, using the
                                // cached songIDs.
                                MusicPlayer.playAll(mContext, songIDs, position, -1, TimberUtils.IdType.NA, false);
                                break;
                            case R.id.popup_song_play_next:
                                long[] id = {arraylist.get(position).id};
                                MusicPlayer.playNext(mContext, id, -1, TimberUtils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                long[] ids = {arraylist.get(position).id};
                                MusicPlayer.addToQueue(mContext, ids, -1, TimberUtils.IdType.NA);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddPlaylistDialog.newInstance(arraylist.get(position)).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            default:
                                break;
                        }
                        // Returns false for every item, including the handled ones.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_song);
                popupMenu.show();

            }
        });
    }

    /**
     * Copies each song's id in list order, so songs with ids 7, 3 and 9 give {7, 3, 9}. An empty
     * or null list gives an empty array.
     */
    public long[] getSongIds() {
        long ret[] = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = arraylist.get(i).id;
        }
        return ret;
    }

    /**
     * Replaces the list and rebuilds songIDs. It sends no change notification to the RecyclerView
     * itself.
     */
    public void updateDataSet(List<Song> arraylist) {
        this.arraylist = arraylist;
        songIDs = getSongIds();

    }

    /**
     * Holds one row's views, looked up by id once per holder. The whole row is the click target.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, track;
        protected ImageView albumArt;
        protected ImageView popupMenu;
        protected View footer;
        protected LinearLayout adview;

        protected LinearLayout clickLayout;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            this.clickLayout = (LinearLayout) view.findViewById(R.id.clickLayout);
            this.footer = view.findViewById(R.id.footer);
            this.adview = (LinearLayout)view.findViewById(R.id.base_ad);
            this.track = (TextView) view.findViewById(R.id.track);
            // A tap anywhere on the row runs onClick below.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The tapped song's id goes to MusicPlayer.addqueen as a one-item array.
            long ret[] = {arraylist.get(getAdapterPosition()).id};
            MusicPlayer.addqueen(mContext, ret, 0, -1, TimberUtils.IdType.NA);
            // In list mode, both the previously highlighted row and the tapped row are redrawn so
            // the highlight can move, and onBindViewHolder then colors whichever song MusicPlayer
            // reports as current. Grid rows are not redrawn here.
            if (!isGrid) {
                if (LastPlayingPosition != -1) {
                    notifyItemChanged(LastPlayingPosition);
                }
                notifyItemChanged(getAdapterPosition());
                setLastPlayingPosition(getAdapterPosition());
            }
            // After queuing, the now-playing screen opens.
            NavigationUtils.navigateToNowplaying(mContext);

        }
    }
}
