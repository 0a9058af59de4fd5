package com.zallalor.timber.models;

/**
 * One album of the media library with the number of its songs.
 */
public class Album {
    public final long id;
    public final String title;
    public final String artistName;
    public final int songCount;

    public Album(long id, String title, String artistName, int songCount) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.songCount = songCount;
    }
}
