package com.zallalor.timber.models;

/**
 * One artist of the media library with the number of their songs.
 */
public class Artist {
    public final long id;
    public final String name;
    public final int songCount;

    public Artist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
