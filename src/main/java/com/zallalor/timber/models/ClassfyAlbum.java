/*
 * Row model for an album list. The one-argument constructor makes a placeholder row for an artist:
 * every other numeric field is -1 and the title is empty. The full constructor sets every final
 * field. Only songPosition can change later, and neither constructor sets it, so it starts at 0.
 */
package com.zallalor.timber.models;

public class ClassfyAlbum {
    public final int viewType;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final int trackNumber;
    public final int duration;
    public final long songid;
    public int songPosition;

    public ClassfyAlbum(long artistId) {
        this.viewType = -1;
        this.artistId = artistId;
        this.albumId = -1;
        this.title = "";
        this.songid = -1;
        this.duration = -1;
        this.trackNumber = -1;
    }

    public ClassfyAlbum(long artistId, long albumId, String title, int viewType, long songid, int duration, int trackNumber) {
        this.viewType = viewType;
        this.artistId = artistId;
        this.songid = songid;
        this.albumId = albumId;
        this.title = title;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }
}
