/*
 * Shows a home-screen list of equalizer styles and applies the one the user taps. onUpdate builds
 * the layout: the header opens MainActivity, the rows come from WidgetStyleService, and a row tap
 * sends a VIEW_ACTION broadcast back to this provider. onReceive handles that broadcast by saving
 * the tapped index as the equalizer position in the "setting_preference" preferences, clearing the
 * custom flag and sending the index to MusicService as a WIDGET_STYLE intent. After any received
 * broadcast it asks the widget manager to reload the list. The widget id and manager sit in static
 * fields shared by these callbacks.
 */
package com.zallalor.timber.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.zallalor.timber.Equlizer2.utils.PreferenceKeys;
import com.zallalor.timber.MusicService;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;

public class EQstyleWidget extends AppWidgetProvider {

    private static EQstyleWidget sInstance;

    public static final String TAG = EQstyleWidget.class.getSimpleName();

    public static final String VIEW_ACTION="com.zallalor.timber.music.player.EQstyleWidget.VIEW_ACTION";
    public static final String VIEW_EXTRA="com.zallalor.timber.music.player.EQstyleWidget.VIEW_EXTRA";
    public static final String VIEW_UPDATE="com.zallalor.timber.music.player.EQstyleWidget.VIEW_UPDATE";


    private static AppWidgetManager appWidgetManager;

    /**
     * Only the first id from the last onUpdate, or the widget whose row was tapped, is kept, so
     * with several widgets placed only one gets the list adapter and data-changed calls.
     */
    private static int appWidgetId;

    RemoteViews views=null;


    public static synchronized EQstyleWidget getInstance() {
        if (sInstance == null) {
            sInstance = new EQstyleWidget();
        }
        return sInstance;
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        // Starts MusicService when its static instance is null, so a service is running to take
        // the WIDGET_STYLE intents that onReceive sends.
        if(MusicService.instance==null){
            context.startService(new Intent(context,MusicService.class));
        }
        appWidgetId=appWidgetIds[0];
        views = new RemoteViews(context.getPackageName(), R.layout.widget_eq_style);
        Intent intenthead=new Intent(context,MainActivity.class);
        PendingIntent pintent=PendingIntent.getActivity(context, 0, intenthead, 0);
        views.setOnClickPendingIntent(R.id.style_widget_head, pintent);
        Intent intent=new Intent(context,WidgetStyleService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The list rows are supplied by WidgetStyleService, which is reached through this intent.
        views.setRemoteAdapter(appWidgetId, R.id.style_widget_list, intent);
        Intent intentlist=new Intent(context,EQstyleWidget.class);
        intentlist.setAction(VIEW_ACTION);
        intentlist.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing broadcast with request code 0, so
        // the template carries the latest widget id. Each row's fill-in intent is merged into it,
        // and onReceive reads the row index from VIEW_EXTRA.
        PendingIntent pendingIntentlist=PendingIntent.getBroadcast(context,0,intentlist, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.style_widget_list, pendingIntentlist);
        appWidgetManager= widgetManager;
        appWidgetManager.updateAppWidget(appWidgetId, views);
        super.onUpdate(context, appWidgetManager,appWidgetIds);
    }
    @Override
    public void onReceive(Context ctx, Intent intent) {

            // Only the row-tap broadcast changes the style. Every other broadcast, including the
            // system's widget updates, skips straight to the list refresh below.
            if (intent.getAction().equals(VIEW_ACTION)) {
                // If the extra is missing, style index 0 is chosen.
                int viewIndex = intent.getIntExtra(VIEW_EXTRA, 0);
                // If the broadcast has no widget id, the stored one is kept.
                appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                SharedPreferences sp = ctx.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt(PreferenceKeys.K_EQ_POSITION, viewIndex);
                ed.putBoolean(PreferenceKeys.K_IS_CUSTOM, false);
                // commit writes synchronously, so the new position is saved before the service is
                // started.
                ed.commit();
                Intent i=new Intent(ctx, MusicService.class);
                i.putExtra("currentIndex",viewIndex);
                i.setAction(MusicService.WIDGET_STYLE);
                ctx.startService(i);
            }
            // The manager is fetched again here because onDeleted sets the static one to null.
            appWidgetManager = AppWidgetManager.getInstance(ctx);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.style_widget_list);
        // The base class routes system widget broadcasts to onUpdate and onDeleted.
        super.onReceive(ctx, intent);
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Drops the cached layout and manager. onReceive gets a fresh manager before each refresh.
        views=null;
        appWidgetManager=null;
    }


}
