package com.zallalor.timber.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of Last.fm's "image" list: an image address and its size
 * (small, medium, large, extralarge, in that order).
 */
public class Artwork {

    @SerializedName(URL)
    public String mUrl;

    @SerializedName(SIZE)
    public String mSize;

    private static final String URL = "#text";
    private static final String SIZE = "size";
}
