package com.zallalor.timber.Lyric;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.zallalor.timber.MusicService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds and downloads the lyrics of the playing track. The lyrics service address is the setting
 * "lyrics_api_url" in the default SharedPreferences (empty: no lookup), read through the running
 * MusicService, since lyrics are only looked up for the track it plays. The service answers
 * GET {lyrics_api_url}search?title=..&artist=.. with the address of an .lrc file as plain text.
 * Files are kept in the app's cache dir.
 */
public class OnlineLrcUtil {

    private static final String PREF_LYRICS_URL = "lyrics_api_url";

    private static OnlineLrcUtil sInstance;

    public static synchronized OnlineLrcUtil getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineLrcUtil();
        }
        return sInstance;
    }

    /**
     * Returns the lyrics address, or null when there is no service, no player or no match.
     */
    public String getLrcURL(String title, String artist) {
        if (MusicService.instance == null) {
            return null;
        }
        String base = PreferenceManager.getDefaultSharedPreferences(MusicService.instance)
                .getString(PREF_LYRICS_URL, "");
        if (base.isEmpty()) {
            return null;
        }
        String url = Uri.parse(base).buildUpon().appendPath("search")
                .appendQueryParameter("title", title)
                .appendQueryParameter("artist", artist)
                .build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line = reader.readLine();
                reader.close();
                return line == null || line.trim().isEmpty() ? null : line.trim();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getLrcPath(String title, String artist) {
        String name = (title + " - " + artist).replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc";
        return new File(MusicService.instance.getCacheDir(), name).getAbsolutePath();
    }

    /**
     * Downloads url into path; false (and no file left) on any error.
     */
    public boolean wrtieContentFromUrl(String url, String path) {
        File file = new File(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }
}
