/*
 * Typed getters and setters for the app's view, sort and start page preferences, each pairing one
 * key constant with a default. The instance and the SharedPreferences both live in static fields,
 * so getInstance must run before any other call, the static getvirbrate included, or mPreferences
 * is still null. Setters write with apply, which changes the in-memory value at once and saves it
 * to disk in the background.
 */
package com.zallalor.timber.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * Singleton over the default SharedPreferences. getInstance binds it to the given context's store,
 * which the static getvirbrate then reads.
 */
public final class PreferencesUtility {

    /**
     * These strings are the stored key names; renaming one makes the value users already saved
     * unreachable, and the getter falls back to its default.
     */
    private static final String ALBUMS_IN_GRID = "albums_in_grid";
    private static final String ARTISTS_IN_GRID = "artists_in_grid";
    private static final String PLAYLIST_IN_GRID = "playlist_in_grid";
    private static final String RECENT_IN_GRID = "recent_in_grid";
    private static final String SONG_IN_GRID = "song_in_grid";
    private static final String DOWNLOAD_IMAGE = "download_image";
    private static final String ALBUM_SORT_ORDER = "album_sort_order";
    private static final String ARTIST_SORT_ORDER = "artist_sort_order";
    private static final String START_PAGE_INDEX = "start_page_index";
    private static final String LAST_OPENED_IS_START_PAGE = "last_opened_is_start_page";
    private static final String EQUALIZER_VIBRATE = "equalizer_vibrate";

    private static PreferencesUtility sInstance;
    /**
     * Reassigned on every getInstance call, not only the first; every instance method reads this
     * one shared field.
     */
    private static SharedPreferences mPreferences;

    private PreferencesUtility() {
    }

    /**
     * Returns the same object on each call; only the preferences field is refreshed from the
     * context passed in.
     */
    public static PreferencesUtility getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesUtility();
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sInstance;
    }

    /**
     * Reads equalizer_vibrate, false when unset; it throws NullPointerException if getInstance has
     * not yet been called.
     */
    public static boolean getvirbrate() {
        return mPreferences.getBoolean(EQUALIZER_VIBRATE, false);
    }

    /**
     * SharedPreferences does not keep a strong reference to the listener, so the caller must hold
     * one, or the listener can be garbage collected and stop firing.
     */
    public void setOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The grid defaults differ: albums and artists start as grids (true), while the playlist,
     * recent and song lists start as lists (false).
     */
    public boolean isAlbumsInGrid() {
        return mPreferences.getBoolean(ALBUMS_IN_GRID, true);
    }

    public void setAlbumsInGrid(boolean b) {
        mPreferences.edit().putBoolean(ALBUMS_IN_GRID, b).apply();
    }

    public boolean isArtistsInGrid() {
        return mPreferences.getBoolean(ARTISTS_IN_GRID, true);
    }

    public void setArtistsInGrid(boolean b) {
        mPreferences.edit().putBoolean(ARTISTS_IN_GRID, b).apply();
    }

    public boolean isPlaylistInGrid() {
        return mPreferences.getBoolean(PLAYLIST_IN_GRID, false);
    }

    public void setPlaylistInGrid(boolean b) {
        mPreferences.edit().putBoolean(PLAYLIST_IN_GRID, b).apply();
    }

    public boolean isRecentInGrid() {
        return mPreferences.getBoolean(RECENT_IN_GRID, false);
    }

    public void setRecentInGrid(boolean b) {
        mPreferences.edit().putBoolean(RECENT_IN_GRID, b).apply();
    }

    public boolean isSongInGrid() {
        return mPreferences.getBoolean(SONG_IN_GRID, false);
    }

    public void setSongInGrid(boolean b) {
        mPreferences.edit().putBoolean(SONG_IN_GRID, b).apply();
    }

    /**
     * Defaults to true and has no setter in this class.
     */
    public boolean isDownloadImage() {
        return mPreferences.getBoolean(DOWNLOAD_IMAGE, true);
    }

    /**
     * When nothing is stored, MediaStore's own default album order is returned; the artist getter
     * below does the same with the artist default.
     */
    public String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSortOrder(String value) {
        mPreferences.edit().putString(ALBUM_SORT_ORDER, value).apply();
    }

    public String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public void setArtistSortOrder(String value) {
        mPreferences.edit().putString(ARTIST_SORT_ORDER, value).apply();
    }

    /** 0 recent, 1 songs, 2 albums, 3 artists, 4 playlists, 5 folders. */
    public int getStartPageIndex() {
        // Defaults to 1, the songs page; setStartPageIndex stores any int, with no range check
        // against the six pages.
        return mPreferences.getInt(START_PAGE_INDEX, 1);
    }

    public void setStartPageIndex(int index) {
        mPreferences.edit().putInt(START_PAGE_INDEX, index).apply();
    }

    /**
     * Defaults to true.
     */
    public boolean lastOpenedIsStartPagePreference() {
        return mPreferences.getBoolean(LAST_OPENED_IS_START_PAGE, true);
    }

    public void setLastOpenedAsStartPagePreference(boolean preference) {
        mPreferences.edit().putBoolean(LAST_OPENED_IS_START_PAGE, preference).apply();
    }
}
