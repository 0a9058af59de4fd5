/*
 * Drives a home-screen music widget with playback buttons, a progress bar and a scrollable song
 * list. The system calls onUpdate, which does three things: it wires each button to a MusicService
 * action, attaches WidgetListService as the list adapter, and sets a row-click template.
 * performUpdate later pushes progress, the repeat icon, the play/pause icon and the title as a
 * partial update, so that wiring stays in place. Row taps come back through onReceive, which
 * forwards the row index to MusicService and marks the list stale. The static appWidgetId and
 * appWidgetManager are shared by every instance of the provider.
 */
package com.zallalor.timber.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.zallalor.timber.MusicService;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;

public class SongPlayerWidget extends AppWidgetProvider {
	public static final String TAG = SongPlayerWidget.class.getSimpleName();

	public static final String VIEW_ACTION = "com.zallalor.timber.music.player.VIEW_ACTION";
	public static final String VIEW_EXTRA = "com.zallalor.timber.music.player.VIEW_EXTRA";

	private static SongPlayerWidget sInstance;
	private Context mContext;
	private static AppWidgetManager appWidgetManager = null;
	private ProgressBar mProgress;
	private static int appWidgetId;
	RemoteViews views = null;

	/*value()return single Instance*/
	public static synchronized SongPlayerWidget getInstance() {
		if (sInstance == null) {
			sInstance = new SongPlayerWidget();
		}

		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appwidgetmanger,
	                     int[] appWidgetIds) {
		// The service is started only when its static instance is absent, so the buttons wired
		// below have a running target.
		if (MusicService.instance == null) {
			context.startService(new Intent(context, MusicService.class));
		}

		//  TODO: This implementation needs to be checked for supporting multiple widgets placed on home screen
		appWidgetId = appWidgetIds[0];

		views = new RemoteViews(context.getPackageName(),
				R.layout.widget1_list_play);

		views.setImageViewResource(R.id.widget_play, R.drawable.widget_play_selector);

		views.setOnClickPendingIntent(R.id.widget_pre,
				retrievePlaybackAction(MusicService.PREVIOUS_ACTION, context));

		views.setOnClickPendingIntent(R.id.widget_play,
				retrievePlaybackAction(MusicService.TOGGLEPAUSE_ACTION, context));

		views.setOnClickPendingIntent(R.id.widget_next,
				retrievePlaybackAction(MusicService.NEXT_ACTION, context));

        views.setOnClickPendingIntent(R.id.widget_shuffle,
                retrievePlaybackAction(MusicService.SHUFFLE_ACTION, context));

        views.setOnClickPendingIntent(R.id.widget_repeat,
                retrievePlaybackAction(MusicService.REPEAT_ACTION, context));


		Intent launchmainact = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				launchmainact, 0);

		views.setOnClickPendingIntent(R.id.widget_list_head, pendingIntent);

		Intent serviceIntent = new Intent(context, WidgetListService.class);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetIds[0]);

		// WidgetListService builds the rows; this id extra lets its factory put the same id into
		// each row's fill-in intent.
		views.setRemoteAdapter(appWidgetIds[0], R.id.song_list, serviceIntent);

		Intent onitemintnet = new Intent(context, SongPlayerWidget.class);
		onitemintnet.setAction(VIEW_ACTION);
		onitemintnet.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetIds[0]);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching broadcast PendingIntent,
		// so the widget id stays current. Each row adds VIEW_EXTRA with its position to this
		// template when tapped.
		pendingIntent = PendingIntent.getBroadcast(context, 0, onitemintnet,
				PendingIntent.FLAG_UPDATE_CURRENT);

		views.setPendingIntentTemplate(R.id.song_list, pendingIntent);

		// Assigns the static field, which onReceive also sets and onDeleted clears.
		this.appWidgetManager = appwidgetmanger;

		appWidgetManager.updateAppWidget(appWidgetIds[0], views);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}


	/**
	 * Builds a RemoteViews from service state and merges it into every instance of this
	 * provider; artistname is not shown.
	 */
	public void performUpdate(MusicService service, String trackname,
	                          String artistname) {
		// Must be set before updataview, which uses it for both the manager and the component
		// name.
		mContext = service;
		int mode = service.getRepeatMode();

		views = new RemoteViews(service.getPackageName(),
				R.layout.widget1_list_play);

		// The service's values are cast to int, and the bar is drawn as determinate.
		views.setProgressBar(R.id.progress, (int) service.duration(),
				(int) service.position(), false);

		// Modes 0, 1 and 2 each pick an icon; any other value sets none and leaves the layout's
		// default image.
		if (mode == 0) {
			views.setImageViewResource(R.id.widget_repeat, R.drawable.widget_shuffle_none_selector);
		} else if (mode == 1) {
			views.setImageViewResource(R.id.widget_repeat, R.drawable.widget_shuffle_single_selector);
		} else if (mode == 2) {
			views.setImageViewResource(R.id.widget_repeat, R.drawable.widget_shuffle_all_selector);
		}

		if (service.isPlaying()) {
			views.setImageViewResource(R.id.widget_play, R.drawable.widget_pause_selector);
		} else {
			views.setImageViewResource(R.id.widget_play, R.drawable.widget_play_selector);
		}

		// A null title shows "Unknown".
		if (trackname != null) {
			views.setTextViewText(R.id.widget_tv, trackname);
		} else {
			views.setTextViewText(R.id.widget_tv, "Unknown");
		}

		updataview(views);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(VIEW_ACTION)) {
			// Row position from the fill-in intent, or 0 if absent. Tapping the fourth row gives
			// 3, which reaches MusicService as currentIndex 3 with action WIDGET_PLAY.
			int viewIndex = intent.getIntExtra(VIEW_EXTRA, 0);
			Intent open = new Intent(context, MusicService.class);
			open.putExtra("currentIndex", viewIndex);
			open.setAction(MusicService.WIDGET_PLAY);
			context.startService(open);
			// Replaces the stored id with the tapped widget's id, or with INVALID_APPWIDGET_ID if
			// the intent carries none.
			appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

		}

		// Runs for every broadcast, including the system's own widget broadcasts, and marks the
		// list stale for the id of the tapped widget, or else the one stored by onUpdate.
		appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
				R.id.song_list);

		// super dispatches the system widget actions to onUpdate, onDeleted and the other
		// callbacks.
		super.onReceive(context, intent);
	}

	/**
	 * Every request uses code 0. The resulting PendingIntents still differ because their actions
	 * differ, and flags 0 returns an existing match unchanged.
	 */
	private final PendingIntent retrievePlaybackAction(final String action,
	                                                   final Context context) {
		final ComponentName serviceName = new ComponentName(context,
				MusicService.class);
		Intent intent = new Intent(action);
		intent.setComponent(serviceName);
		return PendingIntent.getService(context, 0, intent, 0);
	}


	/**
	 * Targets the provider's component, so all placed instances receive the same views. The
	 * update is partial, so the buttons, list adapter and row template set by onUpdate stay.
	 */
	private void updataview(RemoteViews views) {
		AppWidgetManager gm = AppWidgetManager.getInstance(mContext);
		gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(new ComponentName(mContext, getClass())), views);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Both fields are set again by the next onUpdate or onReceive.
		views = null;
		appWidgetManager = null;
	}

}
