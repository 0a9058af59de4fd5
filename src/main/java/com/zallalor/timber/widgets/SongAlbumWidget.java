/*
 * Home-screen player widget showing the current track's progress, elapsed time, title, artist and
 * album art, with previous, play/pause and next buttons. onUpdate starts MusicService if needed,
 * stores the widget ids and sends a broadcast whose action is the class's simple name, limited to
 * receivers registered at runtime. Drawing happens in performUpdate, which takes a MusicService
 * plus track and artist names. It builds a new RemoteViews each time and passes it to updataview.
 * updataview updates the ids stored by onUpdate on this object, or every instance of this provider
 * when none were stored.
 */
package com.zallalor.timber.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.zallalor.timber.MusicService;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.utils.TimberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongAlbumWidget extends AppWidgetProvider {

    private static SongAlbumWidget sInstance;

    public static final String TAG = SongAlbumWidget.class.getSimpleName();

    private Context mContext;
    private ProgressBar mProgress;

    /**
     * Null until onUpdate runs on this object. While null, updataview updates all widgets of this
     * provider.
     */
    private int[] appWidgetIds = null;

    RemoteViews views=null;


    public static synchronized SongAlbumWidget getInstance() {
        if (sInstance == null) {
            sInstance = new SongAlbumWidget();
        }
        return sInstance;
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if(MusicService.instance==null){
            context.startService(new Intent(context,MusicService.class));
        }
        this.appWidgetIds = appWidgetIds;
        Intent i = new Intent(TAG);
        // FLAG_RECEIVER_REGISTERED_ONLY keeps the broadcast from reaching receivers declared in
        // the manifest. Only receivers registered while running get it.
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(i);
    }
    /**
     * 更新
     */
    public void performUpdate(MusicService service, String trackname,String artistname){
        // A null service leaves the widget unchanged.
        if (service != null) {
            // updataview reads mContext, so it can only run after this assignment.
            mContext = service;
            views = new RemoteViews(service.getPackageName(), R.layout.widget2_album);
            // The bar's maximum is the duration, so a position of 50000 in a 200000 track shows a
            // quarter-full bar.
            views.setProgressBar(R.id.progress, (int)service.duration(), (int)service.position(), false);
            // The position is divided by 1000 before formatting, so 95000 is passed as 95.
            views.setTextViewText(R.id.tracktime, TimberUtils.makeShortTimeString(mContext,service.position() / 1000));
            if (service.isPlaying()) {
                views.setImageViewResource(R.id.widget_play, R.drawable.widget_pause_selector);
            } else {
                views.setImageViewResource(R.id.widget_play, R.drawable.widget_play_selector);
            }
            if (trackname != null) {
                views.setTextViewText(R.id.widget_tv, trackname);
                views.setTextViewText(R.id.widget_tv2, ""+artistname);
            }else{
                views.setTextViewText(R.id.widget_tv,"Unknown");
                views.setTextViewText(R.id.widget_tv2,"Unknown");
            }

            // Both images load synchronously on the calling thread. The fallback order is track
            // album art, then the image at MusicService.arturi, then the bundled drawable.
            Bitmap albumart=ImageLoader.getInstance().loadImageSync(TimberUtils.getAlbumArtUri(service.getAlbumId()).toString());
            Bitmap albumart_def=ImageLoader.getInstance().loadImageSync(MusicService.arturi);

            if (albumart!=null) {
                views.setImageViewBitmap(R.id.song_Btn, albumart);
            }else {
                if (albumart_def!=null) {
                    views.setImageViewBitmap(R.id.song_Btn, albumart_def);
                }else{
                    views.setImageViewResource(R.id.song_Btn, R.drawable.home_01_on);
                }
            }

            views.setOnClickPendingIntent(R.id.widget_pre, retrievePlaybackAction(MusicService.PREVIOUS_ACTION,service));
            views.setOnClickPendingIntent(R.id.widget_play, retrievePlaybackAction(MusicService.TOGGLEPAUSE_ACTION,service));
            views.setOnClickPendingIntent(R.id.widget_next, retrievePlaybackAction(MusicService.NEXT_ACTION,service));

            Intent intentList=new Intent(service,MainActivity.class);
            PendingIntent pintentlist=PendingIntent.getActivity(service, 0,intentList,0);
            views.setOnClickPendingIntent(R.id.widget_original,pintentlist);


            updataview(views);
        }
    }
    /**
     * All three buttons use request code 0 and no flags. Their PendingIntents still stay distinct
     * because intent matching compares actions, so each button keeps its own action.
     */
    private final PendingIntent retrievePlaybackAction(final String action,MusicService service) {
        final ComponentName serviceName = new ComponentName(service, MusicService.class);
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(service, 0, intent, 0);
    }
    /**
     * Updates the stored ids if present; otherwise it updates every instance by this class's
     * ComponentName.
     */
    private void updataview(RemoteViews views){ //更新widget

        AppWidgetManager gm=AppWidgetManager.getInstance(mContext);
        if(appWidgetIds !=null){
            gm.updateAppWidget(appWidgetIds, views);
        }else{
            gm.updateAppWidget(new ComponentName(mContext, getClass()), views);
        }
    }

}
