/*
 * Immutable record of one song: the constructor assigns each of its eight arguments to the public
 * final field of the same name, so a Song never changes after it is built.
 */
package com.zallalor.timber.models;

/**
 * One audio row of the media library; durations are in milliseconds.
 */
public class Song {
    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artistName;
    public final String albumName;
    public final int duration;
    public final int trackNumber;

    /**
     * Arguments go in field order, and nothing here checks them, so the three strings may be null.
     */
    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }
}
