package com.zallalor.timber;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallalor.timber.Equlizer2.db.EqDbutil;
import com.zallalor.timber.Equlizer2.entity.EqualizerEntity;
import com.zallalor.timber.Equlizer2.utils.CacheUtils;
import com.zallalor.timber.Equlizer2.utils.PreferenceKeys;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;
import com.zallalor.timber.subfragments.FirstEvent;
import com.zallalor.timber.utils.TimberUtils;
import com.zallalor.timber.widgets.SongAlbumWidget;
import com.zallalor.timber.widgets.SongPlayerWidget;
import com.zallalor.timber.widgets.SongWidget;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays a queue of MediaStore song ids through one MediaPlayer, with equalizer, bass boost and
 * virtualizer on its audio session, and tells the screens and widgets what changed.
 */
public class MusicService extends Service {
    private static final String TAG = "MusicService";

    public static final String META_CHANGED = "com.zallalor.timber.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.zallalor.timber.playstatechanged";
    public static final String QUEUE_CHANGED = "com.zallalor.timber.queuechanged";
    public static final String REFRESH = "com.zallalor.timber.refresh";

    // Start actions sent by the widgets.
    public static final String PREVIOUS_ACTION = "com.zallalor.timber.previous";
    public static final String TOGGLEPAUSE_ACTION = "com.zallalor.timber.togglepause";
    public static final String NEXT_ACTION = "com.zallalor.timber.next";
    public static final String REPEAT_ACTION = "com.zallalor.timber.repeat";
    public static final String SHUFFLE_ACTION = "WIDGET_SHUFFLE_ACTION";
    public static final String WIDGET_PLAY = "WIDGET_PLAY";
    public static final String WIDGET_STYLE = "WIDGET_STYLE";
    public static final String WIDGET_STYLE_EQ = "WIDGET_STYLE_EQ";

    public static MusicService instance;
    /**
     * The artwork address CacheUtils keeps for the current song's album (local art or the one found
     * through Last.fm), the widgets' fallback art when the album has no local art.
     */
    public static String arturi;

    /**
     * The EQ screens start with their switches on and only ask for a toggle, so the flags start
     * on and live as long as the screens (the process).
     */
    private static boolean sEqEnabled = PreferenceKeys.V_IS_EQ_ENABLE;
    private static boolean sEq2Enabled = PreferenceKeys.V_IS_EQ_ENABLE2;

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private final List<Long> mQueue = new ArrayList<Long>();
    private int mPlayPos = -1;
    private Song mCurrent;
    private int mShuffleMode = 0;
    private int mRepeatMode = 0;
    private final Random mRandom = new Random();

    private AudioManager mAudioManager;
    private Equalizer mEqualizer;
    private BassBoost mBassBoost;
    private Virtualizer mVirtualizer;
    private final float[] mBandDb = new float[5];
    private short mBassStrength;
    private short mVirtualizerStrength;

    private final BroadcastReceiver mWidgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A widget was placed or updated and asks for the current state.
            if (SongWidget.TAG.equals(intent.getAction())) {
                SongWidget.getInstance().performUpdate(MusicService.this, getTrackName());
            } else {
                SongAlbumWidget.getInstance().performUpdate(MusicService.this, getTrackName(), getArtistName());
            }
        }
    };

    private final BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postVolume();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onTrackEnded();
            }
        });
        loadEffectValues();
        // The widgets load art synchronously and may start this service before any screen runs;
        // the preset widget's list then needs the presets no screen has loaded.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        if (Systemutils.equalizerLists == null) {
            Systemutils.queryVal(this);
        }
        IntentFilter widgetFilter = new IntentFilter();
        widgetFilter.addAction(SongWidget.TAG);
        widgetFilter.addAction(SongAlbumWidget.TAG);
        registerReceiver(mWidgetReceiver, widgetFilter);
        registerReceiver(mVolumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        updateWidgets();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (PREVIOUS_ACTION.equals(action)) {
            prev();
        } else if (TOGGLEPAUSE_ACTION.equals(action)) {
            playOrPause();
        } else if (NEXT_ACTION.equals(action)) {
            next();
        } else if (REPEAT_ACTION.equals(action)) {
            cycleRepeat();
        } else if (SHUFFLE_ACTION.equals(action)) {
            cycleShuffle();
        } else if (WIDGET_PLAY.equals(action)) {
            // The row index is a position in SongLoader.getAllSongs, the widget list's order.
            open(TimberUtils.getSongIds(SongLoader.getAllSongs(this)), intent.getIntExtra("currentIndex", 0));
        } else if (WIDGET_STYLE.equals(action)) {
            applyPreset(intent.getIntExtra("currentIndex", 0));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mWidgetReceiver);
        unregisterReceiver(mVolumeReceiver);
        releaseEffects();
        mPlayer.release();
        instance = null;
        super.onDestroy();
    }

    // ---- queue and playback ----

    /**
     * Replaces the queue with list and plays list[position]. A new song is announced by
     * META_CHANGED alone (one screen update per change); QUEUE_CHANGED is sent when the queue
     * changes while the song stays.
     */
    public void open(long[] list, int position) {
        if (list.length == 0) {
            return;
        }
        mQueue.clear();
        for (long id : list) {
            mQueue.add(id);
        }
        mPlayPos = position >= 0 && position < mQueue.size() ? position : 0;
        openCurrent();
    }

    /**
     * Adds list after the current song (next) or at the end; with nothing playing it starts the
     * first added song.
     */
    public void enqueue(long[] list, boolean next) {
        int at = next && mPlayPos >= 0 ? mPlayPos + 1 : mQueue.size();
        for (int i = 0; i < list.length; i++) {
            mQueue.add(at + i, list[i]);
        }
        if (mPlayPos < 0 && list.length > 0) {
            mPlayPos = at;
            openCurrent();
        } else {
            notifyChange(QUEUE_CHANGED);
        }
    }

    public void addAndPlay(long[] list, int position) {
        int index = mQueue.indexOf(list[position]);
        if (index < 0) {
            index = mQueue.size() + position;
            for (long id : list) {
                mQueue.add(id);
            }
        }
        mPlayPos = index;
        openCurrent();
    }

    /**
     * Removes queue entries first..last; -1, -1 clears the queue. When the playing song goes it
     * is paused but stays the reported song until another one plays.
     */
    public int removeQueue(int first, int last) {
        if (first < 0) {
            first = 0;
            last = mQueue.size() - 1;
        }
        last = Math.min(last, mQueue.size() - 1);
        if (last < first) {
            return 0;
        }
        mQueue.subList(first, last + 1).clear();
        if (mPlayPos > last) {
            mPlayPos -= last - first + 1;
        } else if (mPlayPos >= first) {
            if (isPlaying()) {
                mPlayer.pause();
            }
            mPlayPos = -1;
            updateWidgets();
        }
        // One broadcast only.
        notifyChange(QUEUE_CHANGED);
        return last - first + 1;
    }

    public void setQueuePosition(int position) {
        mPlayPos = position;
        openCurrent();
    }

    public long[] getQueue() {
        long[] queue = new long[mQueue.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = mQueue.get(i);
        }
        return queue;
    }

    public void playOrPause() {
        if (isPlaying()) {
            mPlayer.pause();
        } else if (mPrepared && mPlayPos >= 0) {
            mPlayer.start();
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void next() {
        if (mQueue.isEmpty()) {
            return;
        }
        mPlayPos = nextPosition(true);
        openCurrent();
    }

    public void prev() {
        if (mQueue.isEmpty()) {
            return;
        }
        mPlayPos = mPlayPos > 0 ? mPlayPos - 1 : mQueue.size() - 1;
        openCurrent();
    }

    public void seek(long position) {
        if (mPrepared) {
            mPlayer.seekTo((int) position);
        }
    }

    public void cycleShuffle() {
        mShuffleMode = mShuffleMode == 0 ? 1 : 0;
        updateWidgets();
    }

    public void cycleRepeat() {
        mRepeatMode = (mRepeatMode + 1) % 3;
        updateWidgets();
    }

    /**
     * Shuffle picks another random song; otherwise the next one, wrapping to the start when the
     * user asks or repeat-all is on, and -1 at the end of the queue.
     */
    private int nextPosition(boolean fromUser) {
        int size = mQueue.size();
        if (mShuffleMode == 1 && size > 1) {
            int pos = mRandom.nextInt(size - 1);
            return pos >= mPlayPos ? pos + 1 : pos;
        }
        if (mPlayPos + 1 < size) {
            return mPlayPos + 1;
        }
        return fromUser || mRepeatMode == 2 ? 0 : -1;
    }

    private void onTrackEnded() {
        if (mRepeatMode == 1) {
            openCurrent();
            return;
        }
        int pos = nextPosition(false);
        if (pos < 0) {
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        mPlayPos = pos;
        openCurrent();
    }

    /**
     * Loads the song at mPlayPos, starts it and records it as played.
     */
    private void openCurrent() {
        long id = mQueue.get(mPlayPos);
        mCurrent = SongLoader.getSongForID(this, id);
        arturi = mCurrent != null ? CacheUtils.getString(this, mCurrent.albumName) : null;
        mPlayer.reset();
        mPrepared = false;
        try {
            mPlayer.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            mPlayer.prepare();
            mPrepared = true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot open song " + id, e);
        }
        if (mPrepared) {
            initEffects();
            mPlayer.start();
            RecentStore.getInstance(this).addSongId(id);
            SongPlayCount.getInstance(this).bumpSongCount(id);
        }
        notifyChange(META_CHANGED);
    }

    private void notifyChange(String what) {
        Intent intent = new Intent(what);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        if (META_CHANGED.equals(what) || PLAYSTATE_CHANGED.equals(what)) {
            updateWidgets();
        }
    }

    /**
     * Pushes the state to each widget kind that is placed on the home screen.
     */
    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (manager.getAppWidgetIds(new ComponentName(this, SongWidget.class)).length > 0) {
            SongWidget.getInstance().performUpdate(this, getTrackName());
        }
        if (manager.getAppWidgetIds(new ComponentName(this, SongAlbumWidget.class)).length > 0) {
            SongAlbumWidget.getInstance().performUpdate(this, getTrackName(), getArtistName());
        }
        int[] playerIds = manager.getAppWidgetIds(new ComponentName(this, SongPlayerWidget.class));
        if (playerIds.length > 0) {
            SongPlayerWidget.getInstance().performUpdate(this, getTrackName(), getArtistName());
            // The song list marks the playing song.
            manager.notifyAppWidgetViewDataChanged(playerIds, R.id.song_list);
        }
    }

    // ---- state ----

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public long position() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long duration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getQueuePosition() {
        return mPlayPos;
    }

    public long getAudioId() {
        return mCurrent != null ? mCurrent.id : -1;
    }

    public long getAlbumId() {
        return mCurrent != null ? mCurrent.albumId : -1;
    }

    public String getTrackName() {
        return mCurrent != null ? mCurrent.title : null;
    }

    public String getArtistName() {
        return mCurrent != null ? mCurrent.artistName : null;
    }

    public String getAlbumName() {
        return mCurrent != null ? mCurrent.albumName : null;
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    // ---- volume ----

    public int getMaxvol() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getNowvol() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * value 0..30 is mapped onto the music stream's 0..max.
     */
    public void setvalume(int value) {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value * getMaxvol() / 30, 0);
        postVolume();
    }

    private void postVolume() {
        FirstEvent event = new FirstEvent();
        event.setmMsg("volmue");
        event.setValue(getNowvol());
        EventBus.getDefault().post(event);
    }

    // ---- effects ----

    /**
     * Reads the saved EQ2 knobs and EQ3 bands from "setting_preference": the custom bars when
     * is_custom is set, otherwise the preset at eq_position.
     */
    private void loadEffectValues() {
        SharedPreferences sp = getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        mBassStrength = knobStrength(sp.getInt(PreferenceKeys.K_BASSBOOST, PreferenceKeys.V_BASSBOOST));
        mVirtualizerStrength = knobStrength(sp.getInt(PreferenceKeys.K_VIRTUALIZER, PreferenceKeys.V_VIRTUALIZER));
        if (sp.getBoolean(PreferenceKeys.K_IS_CUSTOM, PreferenceKeys.V_IS_CUSTOM)) {
            mBandDb[0] = sp.getInt(PreferenceKeys.K_BAR60, PreferenceKeys.V_BAR);
            mBandDb[1] = sp.getInt(PreferenceKeys.K_BAR230, PreferenceKeys.V_BAR);
            mBandDb[2] = sp.getInt(PreferenceKeys.K_BAR910, PreferenceKeys.V_BAR);
            mBandDb[3] = sp.getInt(PreferenceKeys.K_BAR36H, PreferenceKeys.V_BAR);
            mBandDb[4] = sp.getInt(PreferenceKeys.K_BAR14K, PreferenceKeys.V_BAR);
        } else {
            List<EqualizerEntity> presets = new EqDbutil(this).query();
            int position = sp.getInt(PreferenceKeys.K_EQ_POSITION, PreferenceKeys.V_EQ_POSITION);
            if (!presets.isEmpty()) {
                int[] value = presets.get(position < presets.size() ? position : 0).getValue();
                for (int i = 0; i < mBandDb.length; i++) {
                    mBandDb[i] = value[i];
                }
            }
        }
    }

    /**
     * A saved knob value (ArcProgressBar units, 1000 = 360 degrees) as the percent the knob shows,
     * then as a strength 0..1000.
     */
    private static short knobStrength(int value) {
        int percent = (int) (360 * (value / 1000.0f) / 3.6f);
        return (short) (percent * 10);
    }

    private void initEffects() {
        if (mEqualizer != null) {
            return;
        }
        int session = mPlayer.getAudioSessionId();
        mEqualizer = new Equalizer(0, session);
        mBassBoost = new BassBoost(0, session);
        mVirtualizer = new Virtualizer(0, session);
        for (int band = 0; band < mBandDb.length; band++) {
            applyBand(band);
        }
        mBassBoost.setStrength(mBassStrength);
        mVirtualizer.setStrength(mVirtualizerStrength);
        mEqualizer.setEnabled(sEqEnabled);
        mBassBoost.setEnabled(sEq2Enabled);
        mVirtualizer.setEnabled(sEq2Enabled);
    }

    private void releaseEffects() {
        if (mEqualizer != null) {
            mEqualizer.release();
            mBassBoost.release();
            mVirtualizer.release();
            mEqualizer = null;
        }
    }

    /**
     * Maps -15..+15 dB linearly onto the equalizer's band level range (millibels).
     */
    private void applyBand(int band) {
        if (band >= mEqualizer.getNumberOfBands()) {
            return;
        }
        short[] range = mEqualizer.getBandLevelRange();
        float level = range[0] + (mBandDb[band] + 15) * (range[1] - range[0]) / 30f;
        mEqualizer.setBandLevel((short) band, (short) level);
    }

    public void setBandLevel(int band, float level) {
        mBandDb[band] = level;
        if (mEqualizer != null) {
            applyBand(band);
        }
    }

    /**
     * percent 0..100 as strength 0..1000.
     */
    public void setbass(int percent) {
        mBassStrength = (short) (percent * 10);
        if (mBassBoost != null) {
            mBassBoost.setStrength(mBassStrength);
        }
    }

    public void setvir(int percent) {
        mVirtualizerStrength = (short) (percent * 10);
        if (mVirtualizer != null) {
            mVirtualizer.setStrength(mVirtualizerStrength);
        }
    }

    public void switchEq() {
        sEqEnabled = !sEqEnabled;
        if (mEqualizer != null) {
            mEqualizer.setEnabled(sEqEnabled);
        }
    }

    public void switchEq2() {
        sEq2Enabled = !sEq2Enabled;
        if (mBassBoost != null) {
            mBassBoost.setEnabled(sEq2Enabled);
            mVirtualizer.setEnabled(sEq2Enabled);
        }
    }

    /**
     * Applies preset index's five bands (the widget has stored it as eq_position) and tells an
     * open EQ3 screen to show it.
     */
    private void applyPreset(int index) {
        int[] value = new EqDbutil(this).query().get(index).getValue();
        for (int band = 0; band < mBandDb.length; band++) {
            setBandLevel(band, value[band]);
        }
        Systemutils.mCurEqposition = index;
        Intent intent = new Intent(WIDGET_STYLE_EQ);
        intent.putExtra("position", index);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
