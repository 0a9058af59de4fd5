/*
 * Supplies the rows of SongPlayerWidget's song list. Each factory loads every song once in
 * onCreate, then renders one row per song with title, artist, duration and album art. The track
 * MusicPlayer reports as current is highlighted. Each row carries a fill-in intent that is merged
 * with the widget's template and sends VIEW_ACTION with the row position back to SongPlayerWidget.
 */
package com.zallalor.timber.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.afollestad.appthemeengine.Config;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.TimberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// Provide the adapter for the widget's ListView.
public class WidgetListService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The id comes from the adapter intent set by SongPlayerWidget; it falls back to
		// INVALID_APPWIDGET_ID if missing.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		return new StackRemoteViewsFactory(this, appWidgetId);
	}


	private class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

		private Context mContext;
		private int mAppWidgetId;
		private ArrayList<Song> songlist;
		private final String mAteKey;


		public StackRemoteViewsFactory(Context context, int appWidgetId) {
			mContext = context;
			mAppWidgetId = appWidgetId;
			songlist = new ArrayList<Song>();
			mAteKey = Helpers.getATEKey(mContext);
		}

		@Override
		public void onCreate() {
			// The list is read only here and onDataSetChanged leaves it alone. A refresh therefore
			// re-renders the rows, updating the highlight, but does not reload songs.
			songlist = SongLoader.getAllSongs(mContext);
		}

		@Override
		public void onDataSetChanged() {
		}

		@Override
		public void onDestroy() {
			songlist.clear();
			songlist = null;
		}

		@Override
		public int getCount() {
			// Positions index songlist directly, so a row's position is the same index later sent
			// to MusicService as currentIndex.
			return songlist.size();
		}

		private void loadimg(String url, long albumId, RemoteViews views) {
			Bitmap curalbumimg = ImageLoader
					.getInstance()
					.loadImageSync(
							TimberUtils.getAlbumArtUri(albumId)
									.toString());
			ImageLoader.getInstance().loadImageSync(url);
			if (curalbumimg != null) {
				views.setImageViewBitmap(R.id.list_item_img, curalbumimg);
			}
		}

		@Override
		public RemoteViews getViewAt(int position) {
			Song song = songlist.get(position);
			String songname = song.title;
			String artistname = song.artistName;
			// Duration is in milliseconds; makeShortTimeString takes seconds.
			String durationText = TimberUtils.makeShortTimeString(mContext, song.duration / 1000);

			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_list_item);

			rv.setTextViewText(R.id.list_item_title, songname);
			rv.setTextViewText(R.id.list_item_tv, artistname);
			rv.setTextViewText(R.id.track, durationText);


			// Compared on every render, so a refresh after a track change moves the accent colour
			// to the new row.
			if (MusicPlayer.getCurrentAudioId() == song.id) {
				rv.setTextColor(R.id.list_item_title, Config.accentColor(mContext, mAteKey));
			} else {
				rv.setTextColor(R.id.list_item_title, Color.WHITE);
			}


			// Loaded synchronously per row; getViewAt runs off the main thread, where long-running
			// work is allowed.
			Bitmap curalbumimg = ImageLoader
					.getInstance()
					.loadImageSync(
							TimberUtils.getAlbumArtUri(song.albumId)
									.toString());
			if (curalbumimg != null) {
				rv.setImageViewBitmap(R.id.list_item_img, curalbumimg);
			} else {
				rv.setImageViewResource(R.id.list_item_img, R.drawable.home_01_on);
			}

			Intent fillInIntent = new Intent(mContext, SongPlayerWidget.class);
			fillInIntent.setAction(SongPlayerWidget.VIEW_ACTION);
			fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			fillInIntent.putExtra(SongPlayerWidget.VIEW_EXTRA, position);
			// These extras are merged into SongPlayerWidget's broadcast template only when this
			// row is tapped.
			rv.setOnClickFillInIntent(R.id.widget_list_item_layout, fillInIntent);


			return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, and hasStableIds tells the host that these ids stay
			// fixed for the same item.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

}
