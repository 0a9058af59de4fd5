/*
 * A shared RecyclerView adapter for album-style rows in either a grid or a list layout. It leaves
 * item data access, menus and click handling to abstract methods that subclasses implement for
 * their own item type. Binding fills the title, the subtitle and, in list mode, a right-hand text,
 * and it wires a popup menu to OnPopItemClick. It then loads artwork, using a url cached per album
 * name or else first asking Last.fm for album info. loadimg tries the album's local artwork uri
 * first and falls back to the remote url only if that fails, caching whichever one loads. In grid
 * mode, a Palette taken from the loaded bitmap colours the footer and the text. A row tap captures
 * the artwork into artBase64 before Onitemclick is called.
 */
package com.zallalor.timber.adapters;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.zallalor.timber.Equlizer2.utils.CacheUtils;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.R;
import com.zallalor.timber.lastfmapi.LastFmClient;
import com.zallalor.timber.lastfmapi.callbacks.AlbuminfoListener;
import com.zallalor.timber.lastfmapi.models.AlbumQuery;
import com.zallalor.timber.lastfmapi.models.LastfmAlbum;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.utils.TimberUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public abstract class BaseAdapter extends RecyclerView.Adapter<BaseAdapter.ItemHolder> {
    /**
     * Untyped list of subclass-defined items; each element is passed unchanged to the abstract
     * getters.
     */
    protected List arraylist;
    protected AppCompatActivity mContext;
    /**
     * Selects the grid or list layout in onCreateViewHolder and guards every access to footer and
     * tracks during binding.
     */
    protected boolean isGrid;
    protected String mAtekey;
    public String artBase64;
    protected String mADkey;
    protected boolean HasAD = false;
    private boolean flag = true;

    public void setHasAD(boolean hasAD) {
        HasAD = hasAD;
    }

    public BaseAdapter(List arraylist, AppCompatActivity mContext) {
        this.arraylist = arraylist;
        this.mContext = mContext;
        // The abstract getAdapterGrid is called while the constructor runs, so a subclass override
        // executes before the subclass's own fields are initialised and must not depend on them.
        isGrid = getAdapterGrid();
        mAtekey = Helpers.getATEKey(mContext);
        
    }
    public void setmADkey(String mADkey) {
        this.mADkey = mADkey;
    }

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

    /**
     * The layout is only chosen in onCreateViewHolder, so holders that already exist keep their
     * layout until the RecyclerView creates new ones.
     */
    public void setGrid(boolean grid) {
        this.isGrid = grid;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so every row has the same view type and the layout
        // depends only on isGrid when the holder is created.
        if (isGrid) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_grid, null);
            return new ItemHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_list, null);
            return new ItemHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int i) {
        final Object localItem = arraylist.get(i);
        // The footer colour is reset first because holders are reused and a Palette colour from an
        // earlier album may still be applied.
        if (isGrid)
            itemHolder.footer.setBackgroundColor(Color.parseColor("#66000000"));
        // A default drawable is shown and any tint is cleared before the asynchronous artwork
        // load, so a reused row does not keep showing the previous album.
        itemHolder.albumArt.setImageResource(R.drawable.eq_playlist_button01_bg_on);
        // setImageTintList exists only from Lollipop on; older versions clear the tint by wrapping
        // the drawable with DrawableCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            itemHolder.albumArt.setImageTintList(null);
        } else {
            Drawable d = DrawableCompat.wrap(itemHolder.albumArt.getDrawable());
            DrawableCompat.setTintList(d, null);
            itemHolder.albumArt.setImageDrawable(d);
        }
        itemHolder.title.setTextColor(Color.WHITE);
        itemHolder.artist.setTextColor(Color.parseColor("#616161"));
        itemHolder.title.setText(getTitle(localItem));
        itemHolder.artist.setText(getText(localItem));
        // The tracks view is only filled in list mode.
        if (!isGrid)
            itemHolder.tracks.setText(getRightText(localItem));
        itemHolder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu menu = new PopupMenu(mContext, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position is read when the item is picked rather than captured at
                        // bind time, so later moves are followed; it is -1 if the row has been
                        // removed.
                        OnPopItemClick(
                                mContext,
                                arraylist, itemHolder.getAdapterPosition(), item);
                        return false;
                    }
                });
                // The menu resource comes from the subclass, so every row of one adapter shows the
                // same menu.
                menu.inflate(getMenuInflate());
                menu.show();
            }
        });

        // cached artwork url for this album, fetched from Last.fm when missing
        String uri = CacheUtils.getString(mContext, getAlbum(localItem));

        // A null result means nothing is cached under this album name. Last.fm is then queried,
        // and loadimg runs in every callback outcome, with an empty fallback url when no artwork
        // came back.
        if (uri == null) {
            LastFmClient.getInstance(mContext).getAlbumInfo(new AlbumQuery(getAlbum(localItem), getArtist(localItem)),
                    new AlbuminfoListener() {
                        @Override
                        public void albumInfoSucess(LastfmAlbum album) {
                            if (album != null && album.mArtwork != null) {
                                // Uses the url of the third entry in the artwork list as the
                                // fallback url.
                                loadimg(itemHolder, album.mArtwork.get(2).mUrl, localItem);

                            } else {
                                loadimg(itemHolder, "", localItem);
                            }
                        }

                        @Override
                        public void albumInfoFailed() {
                            loadimg(itemHolder, "", localItem);
                        }
                    });
        } else {
            // A cached value is only passed as the fallback url; loadimg still tries the local
            // artwork uri first.
            loadimg(itemHolder, uri, localItem);
        }
        if (TimberUtils.isLollipop()) {
            // Appending the position makes each transition name unique; for example, the fourth
            // row gets the prefix followed by 3.
            itemHolder.albumArt.setTransitionName(getTransitionName() + i);
        }
    }

    /**
     * The local artwork uri built from getAlbumID is displayed first, cached in memory and on
     * disk, with the subclass default image shown while loading, for an empty uri and on failure.
     * The url parameter is used only if this first stage fails.
     */
    private void loadimg(final ItemHolder itemHolder, final String url, final Object localItem) {
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(getAlbumID(localItem)).toString(),
                itemHolder.albumArt,
                (new DisplayImageOptions.Builder()).cacheInMemory(true)
                        .cacheOnDisk(true).showImageForEmptyUri(getDrfaultImagview())
                        .showImageOnLoading(getDrfaultImagview())
                        .showImageOnFail(getDrfaultImagview())
                        .resetViewBeforeLoading(true).
                        displayer(new FadeInBitmapDisplayer(400)).build(),
                new SimpleImageLoadingListener() {
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // On success, the local uri is stored under the album name, so the next
                        // bind of this album finds it in the cache and skips the Last.fm request.
                        if (loadedImage != null) {
                            CacheUtils.putString(
                                    mContext,
                                    getAlbum(localItem),
                                    TimberUtils.getAlbumArtUri(
                                            getAlbumID(localItem)).toString());
                            // Only grid rows have a footer to colour, so Palette generation is
                            // skipped in list mode.
                            if (isGrid)
                                new Palette.Builder(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {

                                        // If Palette finds no vibrant colour, the footer gets the
                                        // default footer colour; if there is no vibrant swatch,
                                        // the text is white.
                                        int color = palette.getVibrantColor(Color
                                                .parseColor("#66000000"));
                                        itemHolder.footer.setBackgroundColor(color);
                                        Palette.Swatch swatch = palette.getVibrantSwatch();
                                        int textcolor = swatch != null ? TimberUtils.getOpaqueColor(swatch
                                                .getTitleTextColor()) : Color.WHITE;
                                        itemHolder.title.setTextColor(textcolor);
                                        itemHolder.artist.setTextColor(textcolor);

                                    }
                                });

                        } else {
                            // A completed load that returns no bitmap is handled the same way as a
                            // failure.
                            DefaultIcon(itemHolder);
                        }
                    }

                    // If image downloading is turned off in preferences, the row goes straight to
                    // the default icon without trying url.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // fall back to the remote artwork url when downloading is allowed
                        if (PreferencesUtility.getInstance(mContext).isDownloadImage())
                            ImageLoader.getInstance().displayImage(url,
                                    itemHolder.albumArt,
                                    (new DisplayImageOptions.Builder()).cacheInMemory(true)
                                            .cacheOnDisk(true)
                                            .showImageOnLoading(getDrfaultImagview())
                                            .showImageForEmptyUri(getDrfaultImagview())
                                            .showImageOnFail(getDrfaultImagview())
                                            .resetViewBeforeLoading(true).
                                            displayer(new FadeInBitmapDisplayer(400)).build(),
                                    new SimpleImageLoadingListener() {
                                        public void onLoadingComplete(String imageUri, View view,
                                                                      Bitmap loadedImage) {
                                            if (loadedImage != null) {
                                                // The remote url overwrites the cached value, so
                                                // later binds pass it as the fallback again, while
                                                // the first stage still tries the local uri each
                                                // time.
                                                CacheUtils.putString(
                                                        mContext,
                                                        getAlbum(localItem),
                                                        url);
                                                if (isGrid)
                                                    new Palette.Builder(loadedImage).generate(new Palette.PaletteAsyncListener() {
                                                        @Override
                                                        public void onGenerated(Palette palette) {

                                                            int color = palette.getVibrantColor(Color
                                                                    .parseColor("#66000000"));
                                                            itemHolder.footer.setBackgroundColor(color);
                                                            Palette.Swatch swatch = palette.getVibrantSwatch();
                                                            int textcolor = swatch != null ? TimberUtils.getOpaqueColor(swatch
                                                                    .getTitleTextColor()) : Color.WHITE;
                                                            itemHolder.title.setTextColor(textcolor);
                                                            itemHolder.artist.setTextColor(textcolor);

                                                        }
                                                    });
                                            } else {
                                                DefaultIcon(itemHolder);
                                            }
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            // On the final failure the default icon is set, and in
                                            // grid mode the footer and text are reset to theme
                                            // defaults so colours from a previous album do not
                                            // remain.
                                            DefaultIcon(itemHolder);
                                            if (isGrid) {
                                                itemHolder.footer.setBackgroundColor(Color.parseColor("#66000000"));

                                                if (mContext != null) {
                                                    int textcolor = Config.textColorPrimary(mContext, Helpers.getATEKey(mContext));
                                                    itemHolder.title.setTextColor(textcolor);
                                                    itemHolder.artist.setTextColor(textcolor);
                                                }
                                            }
                                        }

                                    });
                        else {
                            DefaultIcon(itemHolder);
                        }

                    }
                });
    }

    /**
     * Shared fallback for empty or failed loads: shows the subclass default image and, in grid
     * mode, resets the footer colour.
     */
    private void DefaultIcon(ItemHolder itemHolder) {
        itemHolder.albumArt.setImageResource(getDrfaultImagview());
        if (isGrid)
            itemHolder.footer.setBackgroundColor(Color.parseColor("#66000000"));
    }

    private void tintcolor(ItemHolder itemHolder) {

        ColorStateList accentcolor = ColorStateList.valueOf(Config.accentColor(mContext, mAtekey));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!itemHolder.albumArt.isEnabled())
                itemHolder.albumArt.setImageTintList(accentcolor);
            else
                itemHolder.albumArt.setImageTintList(null);
        } else {
            if (!itemHolder.albumArt.isEnabled()) {
                Drawable d = DrawableCompat.wrap(itemHolder.albumArt.getDrawable());
                DrawableCompat.setTintList(d, accentcolor);
                itemHolder.albumArt.setImageDrawable(d);
            } else {
                Drawable d = DrawableCompat.wrap(itemHolder.albumArt.getDrawable());
                DrawableCompat.setTintList(d, null);
                itemHolder.albumArt.setImageDrawable(d);
            }
        }
    }


    @Override
    public int getItemCount() {
        return (null != arraylist ? arraylist.size() : 0);
    }

    /**
     * findViewById returns null for any id the inflated layout lacks; the code that touches footer
     * or tracks is guarded by isGrid.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, artist, tracks;
        protected ImageView albumArt, popup;
        protected View footer;
        protected LinearLayout adview;
        protected LinearLayout clickLayout;

        public ItemHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.album_title);
            this.artist = (TextView) view.findViewById(R.id.album_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.album_art);
            this.tracks = (TextView) view.findViewById(R.id.album_track);
            this.footer = view.findViewById(R.id.footer);
            this.popup = (ImageView) view.findViewById(R.id.popup_menu);
            this.adview =(LinearLayout) view.findViewById(R.id.base_ad);
            this.clickLayout=(LinearLayout) view.findViewById(R.id.clickLayout);

            // The whole row is the click target; the popup icon gets its own listener at bind
            // time.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickItem();
        }

        private void clickItem() {
            // The drawing cache is enabled only long enough to capture the artwork currently
            // shown, and it is turned off again after encoding.
            albumArt.setDrawingCacheEnabled(true);
            Bitmap bitmap = albumArt.getDrawingCache();
            if (bitmap == null)
                setArtBase64(null);
            else {
                String str = Systemutils.bitmapToBase64(bitmap);

                // artBase64 is set before Onitemclick so the subclass can read it through
                // getArtBase64.
                // It is null when no bitmap could be captured.
                setArtBase64(str);

            }
            // Disabling the cache also releases the cached bitmap, so the Base64 encoding has to
            // happen before this point.
            albumArt.setDrawingCacheEnabled(false);

            Onitemclick(mContext, arraylist, getAdapterPosition(), albumArt);
        }
    }

    /**
     * Only the list reference is replaced; nothing here notifies the RecyclerView, so the caller
     * has to trigger a refresh itself.
     */
    public void updateDataSet(List arraylist1) {
        this.arraylist = arraylist1;
    }


    /**
     * Called after artBase64 has been updated for the clicked row. The position is -1 if the row
     * is no longer in the adapter.
     */
    protected abstract void Onitemclick(AppCompatActivity mContext, List arraylist, int position, ImageView imageView);

    /**
     * Receives the live adapter position, which can be -1, together with the menu item that was
     * picked.
     */
    protected abstract void OnPopItemClick(AppCompatActivity mContext, List arraylist, int position, MenuItem item);

    /**
     * Called from the constructor, before any subclass field is initialised.
     */
    protected abstract boolean getAdapterGrid();

    /**
     * getText supplies the artist line, getRightText supplies the list-mode tracks line, and
     * getTitle supplies the title line.
     */
    protected abstract String getText(Object localItem);

    protected abstract String getRightText(Object localItem);


    protected abstract String getTitle(Object localItem);

    /**
     * The album name serves both as the Last.fm album query and as the CacheUtils key, so items
     * with equal album names share one cached url.
     */
    protected abstract String getAlbum(Object localItem);

    protected abstract String getTransitionName();

    protected abstract int getMenuInflate();

    /**
     * Resource id shown while loading, for an empty or failed load, and by DefaultIcon.
     */
    protected abstract int getDrfaultImagview();

    /**
     * Builds the local artwork uri that loadimg tries first and caches on success.
     */
    protected abstract long getAlbumID(Object localItem);

    /**
     * Used only together with getAlbum to build the Last.fm album query.
     */
    protected abstract String getArtist(Object localItem);


}
