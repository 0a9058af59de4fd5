package com.zallalor.timber.lastfmapi.callbacks;

import com.zallalor.timber.lastfmapi.models.LastfmArtist;

/**
 * Answer of LastFmClient.getArtistInfo, delivered once on the main thread.
 */
public interface ArtistInfoListener {

    /**
     * The artist may be null when Last.fm knows no such artist.
     */
    void artistInfoSucess(LastfmArtist artist);

    void artistInfoFailed();
}
