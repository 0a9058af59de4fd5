package com.zallalor.timber.lastfmapi.models;

/**
 * Name sent to Last.fm's artist.getinfo.
 */
public class ArtistQuery {

    public String mArtist;

    public ArtistQuery(String artist) {
        this.mArtist = artist;
    }
}
