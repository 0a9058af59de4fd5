package com.zallalor.timber.models;

/**
 * A playlist row; the built-in lists use negative ids.
 */
public class Playlist {
    public final long id;
    public final String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
