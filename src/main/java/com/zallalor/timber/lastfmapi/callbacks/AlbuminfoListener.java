package com.zallalor.timber.lastfmapi.callbacks;

import com.zallalor.timber.lastfmapi.models.LastfmAlbum;

/**
 * Answer of LastFmClient.getAlbumInfo, delivered once on the main thread.
 */
public interface AlbuminfoListener {

    /**
     * The album may be null when Last.fm knows no such album.
     */
    void albumInfoSucess(LastfmAlbum album);

    void albumInfoFailed();
}
