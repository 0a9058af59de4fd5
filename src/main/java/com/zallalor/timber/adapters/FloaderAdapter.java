/*
 * Displays a list of folder paths as rows and lets the user open a folder or act on its songs. The
 * constructor stores the path list and reads a theme key. Each bind does three things: it shows
 * the last path segment as the title and the full path under it, tints the icon with the theme's
 * accent colour, and attaches a popup menu. That menu loads the folder's songs and either plays
 * them or opens the add-to-playlist dialog. Tapping a row opens that folder.
 */
package com.zallalor.timber.adapters;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.dataloaders.FloaderLoader;
import com.zallalor.timber.dialogs.AddPlaylistDialog;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.NavigationUtils;
import com.zallalor.timber.utils.TimberUtils;

import java.util.List;

public class FloaderAdapter extends RecyclerView.Adapter<FloaderAdapter.ItemHolder> {

    private AppCompatActivity mContext;
    /**
     * Folder paths, one per row. Row position i always shows arraylist.get(i). A null list gives
     * zero rows in getItemCount rather than an exception.
     */
    private List<String> arraylist;
    /**
     * Theme key from Helpers.getATEKey. Config.accentColor uses it on every bind to pick the tint
     * for the row icon.
     */
    private String mAteKey;
    protected boolean HasAD = false;

    public FloaderAdapter(AppCompatActivity context,List<String> arraylist) {

        this.arraylist = arraylist;
        mContext = context;
        mAteKey = Helpers.getATEKey(mContext);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_floader_list, null);
            ItemHolder holder = new ItemHolder(v);
            return holder;

    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        // The same path feeds the title line (its last segment) and the second line (the whole
        // path). The popup listener below captures it too, so the menu acts on the folder shown
        // when the row was bound.
        final String path = arraylist.get(position);
        final String title = gettitle(path) ;

        holder.title.setText(title);
        holder.path.setText(path);

        // The icon is reset to the folder drawable on every bind. A recycled holder therefore
        // never keeps an earlier drawable before the tint is applied.
        holder.albumArt.setImageResource(R.drawable.home_6_selector);

            ColorStateList accentcolor = ColorStateList.valueOf(Config.accentColor(mContext, mAteKey));
            // On Lollipop and later the platform tint list is applied to the ImageView directly.
            // Older versions take the compat path below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                 holder.albumArt.setImageTintList(accentcolor);
            else {
                // DrawableCompat.wrap may return a different Drawable from the one passed in. The
                // wrapped result is tinted and set back on the view so the tint actually shows.
                Drawable d = DrawableCompat.wrap(holder.albumArt.getDrawable());
                DrawableCompat.setTintList(d, accentcolor);
                holder.albumArt.setImageDrawable(d);
            }

        holder.popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu menu = new PopupMenu(mContext, v);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                            // The folder's songs are queried and turned into ids before the
                            // switch, on each menu choice. Both actions then receive the same id
                            // array in folder order.
                            List<Song> folderSongs = FloaderLoader.getSongsForFolder(mContext,path);
                            long[] songids = TimberUtils.getSongIds(folderSongs);
                            switch (item.getItemId()) {

                                case R.id.popup_play_all:
                                    // Playback of the folder starts at index 0 of the id array,
                                    // the folder's first song.
                                    MusicPlayer.playAll(mContext, songids, 0, -1, TimberUtils.IdType.NA,     false);
                                    break;
                                case R.id.popup_list_addtoPlaylist:
                                    // The whole id array goes to the dialog, so every song in the
                                    // folder is offered for adding at once.
                                    AddPlaylistDialog.newInstance(songids).show(mContext.getSupportFragmentManager(), "ADD_PLAYLIST");
                                    break;
                            }

                        return false;
                    }
                });
                menu.inflate(R.menu.popup_floder);
                menu.show();

            }
        });
    }

    /**
     * Returns the last non-empty segment of the path. String.split drops trailing empty strings,
     * so "/storage/Music/Rock" and "/storage/Music/Rock/" both give "Rock".
     */
    private String gettitle( String path){
        String[] titles = path.split("/");
        return titles[titles.length - 1];
    }

    @Override
    public int getItemCount() {
        // Guards against a null list so the RecyclerView sees an empty adapter.
        return (null != arraylist ? arraylist.size() : 0);
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView title, path;
        protected ImageView albumArt,popup;
        protected LinearLayout adview,clickLayout;

        public ItemHolder(View itemView) {
            super(itemView);

            albumArt = (ImageView) itemView.findViewById(R.id.album_art);
            title = (TextView) itemView.findViewById(R.id.album_title);
            path = (TextView) itemView.findViewById(R.id.album_artist);
            popup = (ImageView) itemView.findViewById(R.id.popup_menu);
            adview = (LinearLayout) itemView.findViewById(R.id.base_ad);
            clickLayout = (LinearLayout)itemView.findViewById(R.id.clickLayout);

            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            // The path is read by getAdapterPosition at click time, not captured at bind time.
            // This keeps a recycled holder pointing at the row it currently shows.
            String path = arraylist.get(getAdapterPosition());
            NavigationUtils.navigateToFloader(mContext, path,gettitle(path));
        }
    }

}
