/*
 * The host's part, not the app's: stands in for the phone's media library (MediaStore), which
 * Robolectric lacks. A ContentProvider for the authority "media", backed by an in-memory SQLite
 * database filled from songs.csv (album art from albumart_<album_id>.png), answering the MediaStore
 * URIs the app's loaders query with MediaStore's column names. install() also tells Robolectric's
 * MediaPlayer each song's duration, for its file path and for its content URI.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MediaProvider extends ContentProvider {

    private static final int AUDIO = 0, AUDIO_ID = 1, ALBUMS = 2, ALBUM_ID = 3, ARTISTS = 4, ARTIST_ALBUMS = 5,
            PLAYLISTS = 6, PLAYLIST_ID = 7, MEMBERS = 8, ALBUMART = 9;
    /** Per match: the table or view read, the table written, and the column the id in the path selects. */
    private static final String[] READ = {"audio", "audio", "albums", "albums", "artists", "albums",
            "playlists", "playlists", "members", null};
    private static final String[] WRITE = {"audio", "audio", null, null, null, null,
            "playlists", "playlists", "playlist_map", null};
    private static final String[] ID_COLUMN = {null, "_id", null, "_id", null, "artist_id",
            null, "_id", "playlist_id", null};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The first segment matches any volume name, so internal and external URIs reach the same
        // rows, unlike MediaStore, which keeps the internal volume's media apart.
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUMART);
    }

    private SQLiteDatabase db;

    /** Registers the media library with Robolectric, fills it, and gives MediaPlayer each song's duration. */
    public static void install(Context context) {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                null, null, null);
        while (cursor.moveToNext()) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(cursor.getInt(2), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(1)), info);
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), info);
        }
        cursor.close();
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist_id INTEGER,"
                        + " artist TEXT, artist_key TEXT, album_id INTEGER, album TEXT, album_key TEXT, track INTEGER,"
                        + " duration INTEGER, year INTEGER, date_added INTEGER, _data TEXT, is_music INTEGER)");
                // This view has no album_art column, which MediaStore's albums table offers; art
                // is served only through the albumart URI in openFile.
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, MIN(artist) AS artist,"
                        + " MIN(artist_id) AS artist_id, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear"
                        + " FROM audio WHERE is_music=1 GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio WHERE is_music=1 GROUP BY artist_id");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW members AS SELECT playlist_map._id AS _id, playlist_id, audio_id, play_order,"
                        + " title, title_key, artist_id, artist, album_id, album, track, duration, year, date_added,"
                        + " _data, is_music FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
                fill(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** One audio row per line of songs.csv; days_ago becomes date_added in seconds. */
    private static void fill(SQLiteDatabase db) {
        long now = System.currentTimeMillis() / 1000;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MediaProvider.class.getResourceAsStream("/songs.csv"), StandardCharsets.UTF_8))) {
            String[] header = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] fields = line.split(",");
                if (header == null) {
                    header = fields;
                    continue;
                }
                ContentValues values = new ContentValues();
                for (int i = 0; i < header.length; i++) {
                    if (header[i].equals("days_ago")) {
                        values.put("date_added", now - Long.parseLong(fields[i]) * 24 * 3600);
                    } else {
                        values.put(header[i], fields[i]);
                    }
                }
                // Keys here are just the lowercased names, whereas MediaStore builds them with
                // MediaStore.Audio.keyFor, which also drops leading articles and punctuation, so a
                // sort by key can come out in a different order.
                values.put("title_key", values.getAsString("title").toLowerCase());
                values.put("artist_key", values.getAsString("artist").toLowerCase());
                values.put("album_key", values.getAsString("album").toLowerCase());
                values.put("is_music", 1);
                db.insertOrThrow("audio", null, values);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    /** Adds "column=?" for the id in the path (segment 3) to the selection. */
    private static String where(int code, String selection) {
        if (ID_COLUMN[code] == null) return selection;
        return ID_COLUMN[code] + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
        if (ID_COLUMN[code] == null) return selectionArgs;
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getPathSegments().get(3);
        if (n > 0) System.arraycopy(selectionArgs, 0, args, 1, n);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        return db.query(READ[code], projection, where(code, selection), whereArgs(code, uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        ContentValues row = new ContentValues(values);
        if (code == MEMBERS) row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        // No change is announced after insert, delete or update, unlike MediaStore, so an observer
        // or loader of these URIs is not told to reload.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(WRITE[code], null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.delete(WRITE[code], where(code, selection), whereArgs(code, uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.update(WRITE[code], values, where(code, selection), whereArgs(code, uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI, where MediaStore names a directory or item type for
        // its audio URIs.
        return null;
    }

    /** Album art: the album's PNG from the data files, copied once to a file so it can be opened. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only album art can be opened, and the mode is ignored because the file is always opened
        // read-only, while MediaStore also opens the audio files behind its media URIs.
        if (match(uri) != ALBUMART) throw new FileNotFoundException(uri.toString());
        String name = "albumart_" + uri.getPathSegments().get(3) + ".png";
        InputStream art = MediaProvider.class.getResourceAsStream("/" + name);
        if (art == null) throw new FileNotFoundException("No album art: " + uri);
        File file = new File(getContext().getCacheDir(), name);
        try (InputStream in = art) {
            if (!file.exists()) Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
