/*
 * Holds the album and artist names that getAlbumInfo sends as its album and artist parameters.
 */
package com.zallalor.timber.lastfmapi.models;

/**
 * Names sent to Last.fm's album.getinfo.
 */
public class AlbumQuery {

    public String mAlbum;
    public String mArtist;

    public AlbumQuery(String album, String artist) {
        this.mAlbum = album;
        this.mArtist = artist;
    }
}
