/*
 * Binds artist rows to a grid or list item layout, and each row offers three actions. A click
 * opens the artist screen, the popup menu plays, queues or adds the artist's songs, and binding
 * may fetch artwork. During onBindViewHolder a row first gets a placeholder and reset colors. When
 * the name is known and image download is enabled, LastFmClient is queried, the chosen artwork URL
 * is loaded through Universal Image Loader, and in grid mode a Palette recolors the footer and
 * text. The Artist stored as the row's tag lets late Last.fm callbacks for a recycled row be
 * ignored. isGrid is read when holders are created and when rows are bound.
 */
package com.zallalor.timber.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.dataloaders.ArtistSongLoader;
import com.zallalor.timber.dialogs.AddPlaylistDialog;
import com.zallalor.timber.lastfmapi.LastFmClient;
import com.zallalor.timber.lastfmapi.callbacks.ArtistInfoListener;
import com.zallalor.timber.lastfmapi.models.ArtistQuery;
import com.zallalor.timber.lastfmapi.models.LastfmArtist;
import com.zallalor.timber.models.Artist;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Artist items and fetches artwork from Last.fm when image download is enabled. isGrid
 * starts from the preference, setGrid changes it, and it picks the grid or list layout.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ItemHolder> {

    /**
     * This is a raw List; binding, clicks and popup actions cast each element to Artist.
     */
    protected List arraylist;
    protected AppCompatActivity mContext;
    /**
     * ItemHolder also checks this flag to decide whether to look up base_ad and clickLayout.
     */
    protected boolean isGrid;
    protected String mAtekey;
    protected boolean HasAD = false;
    public void setHasAD(boolean hasAD) {
        HasAD = hasAD;
    }
    /**
     * One field is shared by all rows: each row click overwrites it with that row's captured
     * artwork before navigating.
     */
    public String artBase64;
    private boolean flag = true;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getArtBase64() {
        return artBase64;
    }

    public void setArtBase64(String artBase64) {
        this.artBase64 = artBase64;
    }

    public ArtistAdapter(List arraylist, AppCompatActivity context) {
        this.arraylist = arraylist;
        mContext = context;
        // Sets the starting layout mode from preferences; setGrid can override it later.
        isGrid = PreferencesUtility.getInstance(context).isArtistsInGrid();
        mAtekey=Helpers.getATEKey(context);
    }


    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, tracks;
        protected ImageView albumArt, popup;
        protected View footer;
        protected LinearLayout adview;
        protected LinearLayout clickLayout;
        /**
         * The whole item view is the click target. adview and clickLayout are looked up only in
         * list mode, so they stay null in holders built for the grid.
         */
        public ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.album_title);
            artist = (TextView) view.findViewById(R.id.album_artist);
            albumArt = (ImageView) view.findViewById(R.id.album_art);
            tracks = (TextView) view.findViewById(R.id.album_track);
            footer = view.findViewById(R.id.footer);
            popup = (ImageView) view.findViewById(R.id.popup_menu);
            if(!isGrid){
                adview = (LinearLayout) view.findViewById(R.id.base_ad);
                clickLayout = (LinearLayout) view.findViewById(R.id.clickLayout);
            }
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Pass the current artwork to the detail screen as a Base64 string
            albumArt.setDrawingCacheEnabled(true);
            // The cache is enabled only around this read. When it returns null, null is passed on
            // and the artist screen gets no preloaded art.
            Bitmap drawingCache = albumArt.getDrawingCache();
            if(drawingCache == null) {
                setArtBase64(null);
            }
            else {
                setArtBase64(Systemutils.bitmapToBase64(drawingCache));
            }
            // Disabling the cache after the Base64 string is built keeps the cache from staying on
            // across clicks.
            albumArt.setDrawingCacheEnabled(false);
            // The position is read at click time, so the artist is whichever one the holder
            // currently shows.
            Artist artist = (Artist) arraylist.get(getAdapterPosition());
            // The transition name includes the position; for example, row 2 gives
            // "transition_artist_art2".
            NavigationUtils.navigateToArtist(mContext, artist.id, new Pair<>(albumArt,
                    "transition_artist_art" + getAdapterPosition()), artBase64);
        }
    }


    /**
     * Only the flag changes here. Holders created earlier keep the layout they were inflated with,
     * and only newly created holders follow the new mode.
     */
    public void setGrid(boolean isGrid) {
        this.isGrid = isGrid;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder;
        if (isGrid) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, null);
            holder = new ItemHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list, null);
            holder = new ItemHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int position) {

        final Artist artist = (Artist) arraylist.get(position);
        // Marks the artist the row now shows, so a lookup answered after the row was rebound to
        // another artist is dropped.
        itemHolder.itemView.setTag(artist);
        // The grid footer color is reset on every bind, so a Palette color from an artist this
        // holder showed before does not carry over.
        if (isGrid) {
            itemHolder.footer.setBackgroundColor(Color.parseColor("#cccccccc"));
        }
        // The placeholder shows until Last.fm artwork arrives or the fallback image replaces it.
        itemHolder.albumArt.setImageResource(R.drawable.eq_playlist_button01_bg_on);
        // setImageTintList exists only from API 21, so older devices clear the tint through a
        // DrawableCompat wrapper instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemHolder.albumArt.setImageTintList(null);
        } else {
            Drawable d = DrawableCompat.wrap(itemHolder.albumArt.getDrawable());
            DrawableCompat.setTintList(d, null);
            itemHolder.albumArt.setImageDrawable(d);
        }
        // Text colors are reset here because a Palette or theme color from an earlier bind may
        // still be applied.
        itemHolder.title.setTextColor(Color.WHITE);
        itemHolder.artist.setTextColor(Color.parseColor("#616161"));

        itemHolder.title.setText(artist.name);
        // The song count is followed directly by the songcunt string resource.
        itemHolder.artist.setText(artist.songCount + mContext.getString(R.string.songcunt));
        if (!isGrid) {
            itemHolder.tracks.setText("");
        }

        // A new listener is attached on each bind. It looks up the position when clicked, so it
        // acts on the artist the holder shows at that moment.
        itemHolder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Artist artist = (Artist) arraylist.get(itemHolder.getAdapterPosition());

                        // The artist's songs are loaded before the switch, whichever item was
                        // chosen.
                        ArrayList<Song> songList = ArtistSongLoader.getSongsForArtist(mContext, artist.id);

                        switch (item.getItemId()) {
                            case R.id.popup_album_play:
                                // Unlike album play, this passes -1 as the source id, IdType.NA
                                // and false.
                                MusicPlayer.playAll(mContext, TimberUtils.getSongIds(songList), 0, -1, TimberUtils.IdType.NA, false);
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
                        // The method returns false even after an item has been handled.
                        return false;
                    }
                });
                menu.inflate(R.menu.popup_artist);
                menu.show();
            }
        });

        // The Last.fm lookup is skipped for a null or "<unknown>" name or when image download is
        // off; the row then shows the fallback artwork at once.
        if (artist.name != null && !"<unknown>".equals(artist.name)&&PreferencesUtility.getInstance(mContext).isDownloadImage()){
                final Artist bound = artist;
                LastFmClient.getInstance(mContext).getArtistInfo(new ArtistQuery(artist.name), new ArtistInfoListener() {
                    @Override
                    public void artistInfoSucess(LastfmArtist artist) {
                        // The tag is compared by reference. If the holder was rebound to another
                        // artist while the request ran, the result is discarded.
                        if (itemHolder.itemView.getTag() != bound) return;
                        if (artist != null && artist.mArtwork != null) {
                            // The artwork list must have at least three entries, because the URL
                            // comes from index 2.
                            loadimg(artist.mArtwork.get(2).mUrl);
                        } else {
                            // An empty URL makes the image loader show its empty-URI image, the
                            // same home_4_selector fallback used on failure.
                            loadimg("");
                        }
                    }

                    private void loadimg(String url) {
                        // Images are cached in memory and on disk. The placeholder shows while
                        // loading, the fallback shows for an empty URI or a failed load, and
                        // finished images fade in over 400 ms.
                        ImageLoader.getInstance().displayImage(url, itemHolder.albumArt, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnLoading(R.drawable.eq_playlist_button01_bg_on)
                                .showImageForEmptyUri(R.drawable.home_4_selector)
                                .showImageOnFail(R.drawable.home_4_selector)
                                .displayer(new FadeInBitmapDisplayer(400)).build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Palette colors are computed only in grid mode, because only the
                                // grid layout's footer is recolored; list rows simply show the
                                // image.
                                if (loadedImage != null) {
                                    if (isGrid) {
                                        Palette.Builder pb = new Palette.Builder(loadedImage);
                                        pb.generate(new Palette.PaletteAsyncListener() {
                                            @Override
                                            public void onGenerated(Palette palette) {
                                                // The footer takes the vibrant color, or a
                                                // translucent dark default when there is none. The
                                                // text uses the vibrant swatch's title color made
                                                // opaque, or white when there is no swatch.
                                                int bgColor = palette.getVibrantColor(Color.parseColor("#66000000"));
                                                itemHolder.footer.setBackgroundColor(bgColor);
                                                int textColor = Color.WHITE;
                                                Palette.Swatch swatch = palette.getVibrantSwatch();
                                                if (swatch != null) {
                                                    textColor = TimberUtils.getOpaqueColor(swatch.getTitleTextColor());
                                                }
                                                itemHolder.title.setTextColor(textColor);
                                                itemHolder.artist.setTextColor(textColor);
                                            }
                                        });
                                    }
                                } else {
                                    // When there is no bitmap, the row gets the fallback art, and
                                    // in grid mode the default footer plus the theme's primary
                                    // text color for the current ATE key.
                                    DafaultTint(itemHolder);
                                    if (isGrid) {
                                        itemHolder.footer.setBackgroundColor(Color.parseColor("#cccccccc"));
                                        if (mContext != null) {
                                            int textColor = Config.textColorPrimary(mContext, Helpers.getATEKey(mContext));
                                            itemHolder.title.setTextColor(textColor);
                                            itemHolder.artist.setTextColor(textColor);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // A failed load gets the same fallback styling as a load that
                                // returned no bitmap.
                                DafaultTint(itemHolder);
                                if (isGrid) {
                                    itemHolder.footer.setBackgroundColor(Color.parseColor("#cccccccc"));
                                    if (mContext != null) {
                                        int textColor = Config.textColorPrimary(mContext, Helpers.getATEKey(mContext));
                                        itemHolder.title.setTextColor(textColor);
                                        itemHolder.artist.setTextColor(textColor);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void artistInfoFailed() {
                        // A failure for a row that has since been rebound is ignored, the same as
                        // a success. Otherwise the fallback art replaces the placeholder.
                        if (itemHolder.itemView.getTag() != bound) return;
                        DafaultTint(itemHolder);
                    }
                });

        }else{
            DafaultTint(itemHolder);
        }

        // setTransitionName exists only from Lollipop, so older devices skip it. The name set here
        // is just the position number.
        if (TimberUtils.isLollipop()) {
            itemHolder.albumArt.setTransitionName("" + position);
        }
    }

    /**
     * Shows the fallback artist image in place of the placeholder.
     */
    private void DafaultTint(ItemHolder itemHolder){
        itemHolder.albumArt.setImageResource(R.drawable.home_4_selector);
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return arraylist != null ? arraylist.size() : 0;
    }

    /**
     * Only the reference is replaced and no notify call is made here, so the RecyclerView shows
     * the new data only after the caller notifies the adapter.
     */
    public void updateDataSet(List arraylist) {
        this.arraylist = arraylist;
    }
}
