/*
 * Reads the external audio media store to list the directories that hold music files and to load
 * the songs whose file sits directly in one given directory. Both methods query
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI and turn each row's DATA path into its parent
 * directory with File.getParent. Both close the cursor in a finally block. Both return null rather
 * than an empty list when the query yields no cursor or no rows.
 */
package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallalor.timber.models.Song;

import java.io.File;
import java.util.ArrayList;

public class FloaderLoader {

    /**
     * Only rows flagged IS_MUSIC=1 are read; each parent path is added once, in first-seen order,
     * and the contains check scans the list, so cost grows with the number of folders. E.g.
     * /x/Music/a.mp3 and /x/Music/b.mp3 give the single entry /x/Music.
     */
    public static ArrayList<String> getFolder(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
        ArrayList<String> localList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() != 0) {
                int totalnumber = cursor.getCount();
                for (int i = 0; i < totalnumber; i++) {
                    cursor.moveToNext();
                    String path = cursor.getString(0);
                    File file = new File(path);
                    path = file.getParent();
                    if (!localList.contains(path))
                        localList.add(path);
                }
            } else {
                return null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return localList;
    }

    /**
     * The query has no selection, so every audio row is read and then filtered in Java by exact
     * string equality of its parent path with folderName; a folderName with a trailing slash
     * matches nothing. The list comes back empty when rows exist but none match, and null when
     * there are no rows.
     */
    public static ArrayList<Song> getSongsForFolder(Context context, String folderName) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TRACK,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA
                },
                null, null, null);
        ArrayList<Song> localList;
        try {
            if (cursor != null && cursor.getCount() != 0) {
                int totalnumber = cursor.getCount();
                localList = new ArrayList<Song>();
                for (int i = 0; i < totalnumber; i++) {
                    cursor.moveToNext();
                    // Column indexes follow the projection order: 8 is DATA, and 0 to 7 are id,
                    // title, artist, album, duration, track, artist id and album id.
                    String path = cursor.getString(8);
                    File file = new File(path);
                    String pathname = file.getParent();
                    if (pathname.equals(folderName)) {
                        long id = cursor.getLong(0);
                        String title = cursor.getString(1);
                        String artist = cursor.getString(2);
                        String album = cursor.getString(3);
                        int duration = cursor.getInt(4);
                        int trackNumber = cursor.getInt(5);
                        // The artist id is read as an int and widened to long, while the album id
                        // is read as a long.
                        long artistId = cursor.getInt(6);
                        long albumId = cursor.getLong(7);

                        localList.add(new Song(id, albumId, artistId, title, artist, album, duration, trackNumber));

                    }
                }
            } else {
                return null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return localList;
    }
}
