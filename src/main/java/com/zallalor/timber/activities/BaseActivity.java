/*
 * Base activity for the app's screens. It registers one receiver for four music service actions in
 * onCreate and unregisters it in onDestroy, so listeners are called only between those two calls.
 * Screens add and remove themselves as listeners at any time, and onDestroy empties the list.
 */
package com.zallalor.timber.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zallalor.timber.MusicService;
import com.zallalor.timber.listeners.MusicStateListener;

import java.util.ArrayList;

import ads.AdService;

/**
 * Receives MusicService's broadcasts while the activity exists and hands them to every registered
 * MusicStateListener: a meta or play state change to onMetaChanged, a queue change to
 * onPlaylistChanged and a refresh to restartLoader.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Kept free of duplicates by the check in setMusicStateListenerListener. It is read by the
     * receiver and emptied in onDestroy.
     */
    private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();

    private final BroadcastReceiver mPlaybackStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Iterates over a copy so a listener that adds or removes listeners from inside its
            // callback does not cause a ConcurrentModificationException on the live list.
            for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) {
                // An action that matches none of the branches calls nothing. The filter built in
                // onCreate admits only these four actions.
                if (MusicService.META_CHANGED.equals(action) || MusicService.PLAYSTATE_CHANGED.equals(action)) {
                    listener.onMetaChanged();
                } else if (MusicService.QUEUE_CHANGED.equals(action)) {
                    listener.onPlaylistChanged();
                } else if (MusicService.REFRESH.equals(action)) {
                    listener.restartLoader();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        filter.addAction(MusicService.REFRESH);
        // Paired with unregisterReceiver in onDestroy. Registering without that pairing would leak
        // the receiver past the activity.
        registerReceiver(mPlaybackStatus, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. Clearing the list drops the activity's
        // references to the listeners.
        unregisterReceiver(mPlaybackStatus);
        mMusicStateListener.clear();
    }

    /**
     * A listener already registered is not added twice.
     */
    public void setMusicStateListenerListener(MusicStateListener status) {
        if (!mMusicStateListener.contains(status)) {
            mMusicStateListener.add(status);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeMusicStateListenerListener(MusicStateListener status) {
        mMusicStateListener.remove(status);
    }

    public void showAd() {
        AdService.show(this);
    }
}
