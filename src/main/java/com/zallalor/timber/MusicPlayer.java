package com.zallalor.timber;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.zallalor.timber.utils.TimberUtils;

/**
 * Static facade the screens call. Every player call goes to the running MusicService; with no
 * service it does nothing and reports 0, false or null.
 */
public class MusicPlayer {

    public static void startService(Context context) {
        context.startService(new Intent(context, MusicService.class));
    }

    /**
     * Replaces the queue with list and plays it from position. The source id, type and last flag
     * only tag the call; the queue is the same for every source.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId,
                               TimberUtils.IdType sourceType, boolean forceShuffle) {
        if (MusicService.instance != null)
            MusicService.instance.open(list, position);
    }

    public static void addToQueue(Context context, long[] list, long sourceId, TimberUtils.IdType sourceType) {
        if (MusicService.instance != null)
            MusicService.instance.enqueue(list, false);
    }

    public static void playNext(Context context, long[] list, long sourceId, TimberUtils.IdType sourceType) {
        if (MusicService.instance != null)
            MusicService.instance.enqueue(list, true);
    }

    /**
     * Plays list[position] now: from its place in the queue when it is queued, otherwise after
     * adding list at the end of the queue.
     */
    public static void addqueen(Context context, long[] list, int position, long sourceId,
                                TimberUtils.IdType sourceType) {
        if (MusicService.instance != null)
            MusicService.instance.addAndPlay(list, position);
    }

    public static void deletePlaylist(Context context, String name) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists.NAME + "=?", new String[]{name});
    }

    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        context.getContentResolver().delete(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                new String[]{String.valueOf(songId)});
    }

    public static long getCurrentAudioId() {
        return MusicService.instance != null ? MusicService.instance.getAudioId() : 0;
    }

    /**
     * The queued song ids in play order (for QueueFragment); null with no service.
     */
    public static long[] getQueue() {
        return MusicService.instance != null ? MusicService.instance.getQueue() : null;
    }

    public static void setQueuePosition(int position) {
        if (MusicService.instance != null)
            MusicService.instance.setQueuePosition(position);
    }

    public static boolean isPlaying() {
        return MusicService.instance != null && MusicService.instance.isPlaying();
    }

    public static long position() {
        return MusicService.instance != null ? MusicService.instance.position() : 0;
    }

    public static long duration() {
        return MusicService.instance != null ? MusicService.instance.duration() : 0;
    }

    public static int getQueuePosition() {
        return MusicService.instance != null ? MusicService.instance.getQueuePosition() : 0;
    }

    public static String getTrackName() {
        return MusicService.instance != null ? MusicService.instance.getTrackName() : null;
    }

    public static String getArtistName() {
        return MusicService.instance != null ? MusicService.instance.getArtistName() : null;
    }

    public static String getAlbumName() {
        return MusicService.instance != null ? MusicService.instance.getAlbumName() : null;
    }

    public static long getCurrentAlbumId() {
        return MusicService.instance != null ? MusicService.instance.getAlbumId() : 0;
    }

    public static int getShuffleMode() {
        return MusicService.instance != null ? MusicService.instance.getShuffleMode() : 0;
    }

    public static int getRepeatMode() {
        return MusicService.instance != null ? MusicService.instance.getRepeatMode() : 0;
    }

    public static void cycleShuffle() {
        if (MusicService.instance != null)
            MusicService.instance.cycleShuffle();
    }

    public static void cycleRepeat() {
        if (MusicService.instance != null)
            MusicService.instance.cycleRepeat();
    }

    public static void playOrPause() {
        if (MusicService.instance != null)
            MusicService.instance.playOrPause();
    }

    public static void next() {
        if (MusicService.instance != null)
            MusicService.instance.next();
    }

    /**
     * Goes to the previous track in the queue; the flag is not used.
     */
    public static void previous(Context context, boolean force) {
        if (MusicService.instance != null)
            MusicService.instance.prev();
    }

    public static void seek(long position) {
        if (MusicService.instance != null)
            MusicService.instance.seek(position);
    }

    /**
     * Removes queue entries first..last; -1, -1 clears the whole queue.
     */
    public static int removeQueue(int first, int last) {
        return MusicService.instance != null ? MusicService.instance.removeQueue(first, last) : 0;
    }

    public static int getMaxvol() {
        return MusicService.instance != null ? MusicService.instance.getMaxvol() : 0;
    }

    public static int getNowvol() {
        return MusicService.instance != null ? MusicService.instance.getNowvol() : 0;
    }

    /**
     * value is 0..30, mapped onto the music stream's 0..max.
     */
    public static void setvalume(int value) {
        if (MusicService.instance != null)
            MusicService.instance.setvalume(value);
    }

    /**
     * Percentages 0..100 of both knobs; this sets the bass boost.
     */
    public static void setbass(int bassPercent, int virtualizerPercent) {
        if (MusicService.instance != null)
            MusicService.instance.setbass(bassPercent);
    }

    /**
     * Percentages 0..100 of both knobs; this sets the virtualizer.
     */
    public static void setvir(int bassPercent, int virtualizerPercent) {
        if (MusicService.instance != null)
            MusicService.instance.setvir(virtualizerPercent);
    }

    /**
     * Toggles the equalizer (EQ3 screen).
     */
    public static void switchEq() {
        if (MusicService.instance != null)
            MusicService.instance.switchEq();
    }

    /**
     * Toggles bass boost and virtualizer (EQ2 screen).
     */
    public static void switchEq2() {
        if (MusicService.instance != null)
            MusicService.instance.switchEq2();
    }

    /**
     * band 0..4, level in dB -15..+15.
     */
    public static void setBandLevel(int band, float level) {
        if (MusicService.instance != null)
            MusicService.instance.setBandLevel(band, level);
    }
}
