/*
 * Gson model that holds one album tag's name, read from the JSON field "name".
 */
package com.zallalor.timber.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

public class AlbumTag {

    @SerializedName(NAME)
    public String mName;

    private static final String NAME = "name";
}
