package com.zallalor.timber.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.zallalor.timber.models.Song;

import java.util.List;
import java.util.Locale;

public final class TimberUtils {

    private static final Uri ALBUM_ART_BASE = Uri.parse("content://media/external/audio/albumart");

    public enum IdType {
        NA, Album, Artist, Playlist
    }

    private TimberUtils() {
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_BASE, albumId);
    }

    /** The ids of the songs, in list order. */
    public static long[] getSongIds(List<Song> songs) {
        long[] ret = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String makeShortTimeString(Context context, long secs) {
        long hours = secs / 3600;
        long mins = (secs % 3600) / 60;
        long rest = secs % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, mins, rest);
        }
        return String.format(Locale.getDefault(), "%d:%02d", mins, rest);
    }

    /** The same colour with full alpha. */
    public static int getOpaqueColor(int color) {
        return color | 0xFF000000;
    }

    /** True when the colour is light (perceived brightness at least half of white). */
    public static boolean getbright(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) >= 128;
    }

    /** Black on a light colour, white on a dark one. */
    public static int getBlackWhiteColor(int color) {
        return getbright(color) ? Color.BLACK : Color.WHITE;
    }
}
