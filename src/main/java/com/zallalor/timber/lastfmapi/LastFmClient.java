/*
 * Builds a Last.fm request URL from the stored address plus the method, query names, api key and
 * format=json. It fetches the URL with HttpURLConnection on AsyncTask's shared thread pool and
 * parses the JSON with Gson into a small wrapper. The wrapper's album or artist field is then
 * passed to the listener. Each outcome is posted to a Handler on the main looper: success with the
 * parsed object, which may be null, or failure for any exception. The single instance holds only
 * the application context.
 */
package com.zallalor.timber.lastfmapi;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zallalor.timber.lastfmapi.callbacks.AlbuminfoListener;
import com.zallalor.timber.lastfmapi.callbacks.ArtistInfoListener;
import com.zallalor.timber.lastfmapi.models.AlbumQuery;
import com.zallalor.timber.lastfmapi.models.ArtistQuery;
import com.zallalor.timber.lastfmapi.models.LastfmAlbum;
import com.zallalor.timber.lastfmapi.models.LastfmArtist;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the Last.fm 2.0 API for album and artist info on a background thread and answers the
 * listener once on the main thread. The API address is the setting "lastfm_api_url" and the key
 * the setting "lastfm_api_key", both read from the default SharedPreferences at each request.
 */
public class LastFmClient {

    private static final String PREF_API_URL = "lastfm_api_url";
    private static final String PREF_API_KEY = "lastfm_api_key";
    /**
     * Used when the preference is unset; the query parameters are appended to whatever address is
     * stored.
     */
    private static final String DEFAULT_API_URL = "http://ws.audioscrobbler.com/2.0/";

    private static LastFmClient sInstance;

    private final Context mContext;
    /**
     * Bound to the main looper so listener callbacks land on the UI thread, whichever pool thread
     * ran the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();

    private LastFmClient(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers cannot create two instances; later calls ignore their
     * context argument.
     */
    public static synchronized LastFmClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LastFmClient(context);
        }
        return sInstance;
    }

    public void getAlbumInfo(final AlbumQuery query, final AlbuminfoListener listener) {
        // Work goes to AsyncTask's shared pool, so several requests may run at once and their
        // answers can arrive in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlbumInfo info = request(method("album.getinfo")
                            .appendQueryParameter("album", query.mAlbum)
                            .appendQueryParameter("artist", query.mArtist), AlbumInfo.class);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // info is null when Gson reads an empty body. A Last.fm error answer
                            // parses to an AlbumInfo whose album is null. Either way the success
                            // callback receives null.
                            listener.albumInfoSucess(info == null ? null : info.mAlbum);
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including timeouts, non-200 codes and malformed JSON, ends in
                    // albumInfoFailed instead of the success callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.albumInfoFailed();
                        }
                    });
                }
            }
        });
    }

    public void getArtistInfo(final ArtistQuery query, final ArtistInfoListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArtistInfo info = request(method("artist.getinfo")
                            .appendQueryParameter("artist", query.mArtist), ArtistInfo.class);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // As with albums, a null artist means the answer was empty or carried
                            // no artist object.
                            listener.artistInfoSucess(info == null ? null : info.mArtist);
                        }
                    });
                } catch (Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.artistInfoFailed();
                        }
                    });
                }
            }
        });
    }

    private Uri.Builder method(String method) {
        // The address is read on every call, so a changed setting affects the next request without
        // recreating the client.
        return Uri.parse(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_API_URL, DEFAULT_API_URL)).buildUpon()
                .appendQueryParameter("method", method);
    }

    /**
     * Runs on the worker thread. A non-200 answer or unreadable JSON throws.
     */
    private <T> T request(Uri.Builder builder, Class<T> type) throws IOException {
        // The builder is mutated in place, so each request needs a fresh builder from method().
        builder.appendQueryParameter("api_key", PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(PREF_API_KEY, ""))
                .appendQueryParameter("format", "json");
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        try {
            // Ten-second limits on connecting and on reading keep a stalled server from holding a
            // pool thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request and waits for the status line.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                return mGson.fromJson(reader, type);
            } finally {
                reader.close();
            }
        } finally {
            // Disconnecting in finally releases the connection both on success and on every throw.
            connection.disconnect();
        }
    }

    /**
     * album.getinfo answer: {"album":{...}}, or {"error":6,"message":...} without an album.
     */
    private static class AlbumInfo {
        @SerializedName("album")
        LastfmAlbum mAlbum;
    }

    /**
     * artist.getinfo answer: {"artist":{...}}, or {"error":6,"message":...} without an artist.
     */
    private static class ArtistInfo {
        @SerializedName("artist")
        LastfmArtist mArtist;
    }
}
