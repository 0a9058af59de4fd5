/*
 * Drives a compact music widget showing the current track title, album art and previous,
 * play/pause and next buttons. onUpdate records the ids, starts MusicService if it is absent, and
 * sends a broadcast whose action is TAG. performUpdate builds the whole view from live service
 * state and pushes it through updataview. Because that push replaces the full view, performUpdate
 * sets every click handler each time, not just once.
 */
package com.zallalor.timber.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.zallalor.timber.MusicService;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.utils.TimberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongWidget extends AppWidgetProvider {
	public static final String TAG = SongWidget.class.getSimpleName();

	private static SongWidget sInstance;
	private Context mContext;
	private int[] appWidgetIds = null;

	RemoteViews views = null;

	/*value()return single Instance*/
	public static synchronized SongWidget getInstance() {
		if (sInstance == null) {
			sInstance = new SongWidget();
		}

		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	                     int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (MusicService.instance == null) {
			context.startService(new Intent(context, MusicService.class));
		}

		this.appWidgetIds = appWidgetIds;

		Intent broadcastIntent = new Intent(TAG);
		// FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime;
		// manifest-declared receivers are skipped.
		broadcastIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(broadcastIntent);
	}

	public void performUpdate(MusicService service, String trackname) {
		mContext = service;

		views = new RemoteViews(service.getPackageName(), R.layout.widget1_song);

		if (service.isPlaying()) {
			views.setImageViewResource(R.id.widget_play, R.drawable.widget_pause_selector);
		} else {
			views.setImageViewResource(R.id.widget_play, R.drawable.widget_play_selector);
		}

		if (trackname != null) {
			views.setTextViewText(R.id.widget_tv, trackname);
		} else {
			views.setTextViewText(R.id.widget_tv, "Unknown");
		}

		// Loaded synchronously, blocking the calling thread until the bitmap is decoded or loading
		// fails.
		Bitmap curalbumimg = ImageLoader
				.getInstance()
				.loadImageSync(
						TimberUtils.getAlbumArtUri(service.getAlbumId())
								.toString());

		Bitmap fallbackArt = ImageLoader.getInstance().loadImageSync(MusicService.arturi);

		// Order of choice: the track's album art, then the image at MusicService.arturi, then a
		// bundled drawable.
		if (curalbumimg != null) {
			views.setImageViewBitmap(R.id.song_Btn, curalbumimg);
		} else if (fallbackArt != null) {
			views.setImageViewBitmap(R.id.song_Btn, fallbackArt);
		} else {
			views.setImageViewResource(R.id.song_Btn, R.drawable.home_01_on);
		}

		views.setOnClickPendingIntent(R.id.widget_pre,
				retrievePlaybackAction(MusicService.PREVIOUS_ACTION, service));

		views.setOnClickPendingIntent(R.id.widget_play,
				retrievePlaybackAction(MusicService.TOGGLEPAUSE_ACTION, service));

		views.setOnClickPendingIntent(R.id.widget_next,
				retrievePlaybackAction(MusicService.NEXT_ACTION, service));

		Intent launchmainact = new Intent(service, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
				launchmainact, 0);
		views.setOnClickPendingIntent(R.id.song_Btn, pendingIntent);

		updataview(views);
	}

	private final PendingIntent retrievePlaybackAction(final String action,
	                                                   final MusicService service) {
		final ComponentName serviceName = new ComponentName(service,
				MusicService.class);
		Intent intent = new Intent(action);
		intent.setComponent(serviceName);
		return PendingIntent.getService(service, 0, intent, 0);
	}

	private void updataview(RemoteViews views) {
		AppWidgetManager gm = AppWidgetManager.getInstance(mContext);
		// Uses the ids from onUpdate when this object has them; otherwise it targets every placed
		// instance of the component. mContext must already be set by performUpdate.
		if (appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
			return;
		} else {
			gm.updateAppWidget(new ComponentName(mContext, getClass()), views);
		}

	}


}
