/*
 * Supplies widget list rows that name equalizer presets, each row routing a tap to EQstyleWidget.
 * Presets come from the shared static Systemutils.equalizerLists. The row at the position saved
 * under K_EQ_POSITION in setting_preference is drawn in a highlight colour; the rest are white.
 */
package com.zallalor.timber.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zallalor.timber.Equlizer2.entity.EqualizerEntity;
import com.zallalor.timber.Equlizer2.utils.PreferenceKeys;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetStyleService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		int appWidgetId = intent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		return new StackRemoteViewsFactory(this, appWidgetId);
	}


	private class StackRemoteViewsFactory implements
			RemoteViewsService.RemoteViewsFactory {

		private Context mContext;
		private int mAppWidgetId;
		private List<EqualizerEntity> presets;
		private int currposition;

		public StackRemoteViewsFactory(Context context, int appWidgetId) {
			mContext = context;
			mAppWidgetId = appWidgetId;
			presets = new ArrayList<EqualizerEntity>();

		}

		@Override
		public void onCreate() {
			// Holds a reference to the shared static list, so rows show its contents at the time
			// they render.
			presets = Systemutils.equalizerLists;
		}

		@Override
		public void onDataSetChanged() {
		}

		@Override
		public void onDestroy() {
			presets = null;
		}

		@Override
		public int getCount() {
			// Null after onDestroy or if the static list was null; the list then shows no rows.
			return (presets == null) ? 0 : presets.size();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			EqualizerEntity entity = presets.get(position);
			String stylename = entity.getName();
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences(
							"setting_preference", Context.MODE_PRIVATE);

			// Read again for every row so a refresh picks up a newly saved preset; V_EQ_POSITION
			// applies when nothing is saved.
			currposition = settings.getInt(PreferenceKeys.K_EQ_POSITION, PreferenceKeys.V_EQ_POSITION);
			boolean currposflag = (currposition == position);

			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.widget_item_style);

			rv.setTextViewText(R.id.eq_style, stylename);

			// Only the row whose position equals the saved one is highlighted; a saved value of 2
			// highlights the third row.
			rv.setTextColor(R.id.eq_style,
					currposflag ? Color.parseColor("#36dcff") : Color.WHITE);

			Intent fillInIntent = new Intent(mContext, EQstyleWidget.class);
			fillInIntent.setAction(EQstyleWidget.VIEW_ACTION);
			fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// Row position and widget id travel under EQstyleWidget's keys. They take effect only
			// when merged with a pending-intent template set on the list.
			fillInIntent.putExtra(EQstyleWidget.VIEW_EXTRA, position);
			rv.setOnClickFillInIntent(R.id.eq_style_item, fillInIntent);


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
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}

}
