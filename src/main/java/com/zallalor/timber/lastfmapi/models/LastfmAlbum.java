package com.zallalor.timber.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the "album" object of Last.fm's album.getinfo answer.
 */
public class LastfmAlbum {

    @SerializedName(IMAGE)
    public List<Artwork> mArtwork;

    private static final String IMAGE = "image";
}
