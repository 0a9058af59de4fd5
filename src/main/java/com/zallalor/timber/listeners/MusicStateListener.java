package com.zallalor.timber.listeners;

/**
 * Screens that follow the player register with BaseActivity, which calls them on the
 * MusicService broadcasts.
 */
public interface MusicStateListener {

    /**
     * MusicService.REFRESH: the played-songs data changed.
     */
    void restartLoader();

    /**
     * MusicService.QUEUE_CHANGED.
     */
    void onPlaylistChanged();

    /**
     * MusicService.META_CHANGED and PLAYSTATE_CHANGED.
     */
    void onMetaChanged();
}
