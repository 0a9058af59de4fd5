package com.zallalor.timber.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the "artist" object of Last.fm's artist.getinfo answer.
 */
public class LastfmArtist {

    @SerializedName(IMAGE)
    public List<Artwork> mArtwork;

    private static final String IMAGE = "image";
}
