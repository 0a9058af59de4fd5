package com.zallalor.timber.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Constructing a loader selects the query (and context) that the static getCursor then runs.
 * getCursor returns the songs of that list as a SONG_PROJECTION cursor, in the list's order.
 */
public class TopTracksLoader {

    private static final int NUMBER_OF_SONGS = 100;

    public enum QueryType {
        TopTracks,
        RecentSongs
    }

    private static Context mContext;
    private static QueryType mQueryType;

    public TopTracksLoader(Context context, QueryType type) {
        mContext = context.getApplicationContext();
        mQueryType = type;
    }

    /**
     * Returns null while no loader has been constructed. Ids whose song is no longer in the
     * media library are left out.
     */
    public static Cursor getCursor() {
        Cursor idCursor;
        if (mQueryType == QueryType.TopTracks)
            idCursor = SongPlayCount.getInstance(mContext).getTopPlayedResults(NUMBER_OF_SONGS);
        else if (mQueryType == QueryType.RecentSongs)
            idCursor = RecentStore.getInstance(mContext).queryRecentIds(String.valueOf(NUMBER_OF_SONGS));
        else
            return null;

        ArrayList<String> ids = new ArrayList<>();
        while (idCursor.moveToNext())
            ids.add(idCursor.getString(0));
        idCursor.close();

        MatrixCursor result = new MatrixCursor(SongLoader.SONG_PROJECTION);
        if (ids.isEmpty())
            return result;

        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (?");
        for (int i = 1; i < ids.size(); i++)
            selection.append(",?");
        selection.append(")");
        Cursor songs = SongLoader.makeSongCursor(mContext, selection.toString(), ids.toArray(new String[0]), null);
        HashMap<String, Object[]> rows = new HashMap<>();
        if (songs != null) {
            while (songs.moveToNext()) {
                Object[] row = new Object[SongLoader.SONG_PROJECTION.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = songs.getString(i);
                rows.put(songs.getString(0), row);
            }
            songs.close();
        }
        for (String id : ids) {
            if (rows.containsKey(id))
                result.addRow(rows.get(id));
        }
        return result;
    }
}
