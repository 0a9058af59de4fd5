/*
 * Covers playback, both through MusicPlayer calls and through the quick-controls panel. Helpers
 * reach the panel fragment in quickcontrols_container, its child "PLAY" fragment with that
 * fragment's own children "frag0" to "frag3", and the "LIST" queue fragment. Song rows are found
 * by id in the current list's adapter, scrolled into view and tapped. The clock moves only through
 * device.advance, so positions and song ends are reached by seeking near a time and then
 * advancing. Tests then read back the queue, the shuffle and repeat modes, the recent and
 * top-played stores, drawn lyrics and album art.
 */
package com.zallalor.timber;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallalor.timber.Lyric.LrcContent;
import com.zallalor.timber.Lyric.LrcProcess;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.adapters.SongListAdapter;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.listeners.MusicStateListener;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;
import com.zallalor.timber.subfragments.QuickControlFragment;
import com.zallalor.timber.utils.TimberUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback, the now-playing panel and its queue, the playing screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Device device = new Device();
    private MainActivity activity;

    @After
    public void tearDown() {
        device.stop();
    }

    private QuickControlFragment panel() {
        return (QuickControlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.quickcontrols_container);
    }

    private View view(int id) {
        return panel().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        device.settle();
    }

    private long[] songIds() {
        return ((SongListAdapter) device.list().getAdapter()).getSongIds();
    }

    private View row(long songId) {
        // The row holding that id is scrolled into view and its item view returned; the loop has
        // no bound, so an id missing from the list ends in an index exception.
        long[] ids = songIds();
        for (int i = 0; ; i++) {
            if (ids[i] != songId) continue;
            device.list().scrollToPosition(i);
            device.settle();
            return device.list().findViewHolderForAdapterPosition(i).itemView;
        }
    }

    private void tapSong(long songId) {
        row(songId).performClick();
        device.settle();
    }

    private Song song(long id) {
        return SongLoader.getSongForID(activity, id);
    }

    private FragmentManager playingScreen() {
        return panel().getChildFragmentManager().findFragmentByTag("PLAY").getChildFragmentManager();
    }

    /** Plays a queue of these songs from its last one. */
    private void playQueue(long... ids) {
        // ids.length - 1 starts playback at the last song, so a single song end reaches the end of
        // the queue.
        MusicPlayer.playAll(activity, ids, ids.length - 1, -1, TimberUtils.IdType.NA, false);
        device.settle();
    }

    /** The song runs to its end, as the clock moves on. */
    private void toEndOfSong() {
        // Seeking to 500 ms before the end and advancing 1000 ms carries playback past the song's
        // end.
        MusicPlayer.seek(MusicPlayer.duration() - 500);
        device.advance(1000);
    }

    @Test
    public void playbackPlaysAListFromAPositionAndRecordsEachSong() {
        activity = device.launch();
        // told[0] counts meta changes and told[1] playlist changes.
        final int[] told = new int[2];
        activity.setMusicStateListenerListener(new MusicStateListener() {
            public void restartLoader() {
            }

            public void onPlaylistChanged() {
                told[1]++;
            }

            public void onMetaChanged() {
                told[0]++;
            }
        });
        long[] ids = songIds();
        Song third = song(ids[2]);
        row(ids[2]).findViewById(R.id.popup_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_song_play, 0);
        device.settle();
        // The popup's "play" queues the whole list, not just the row, and starts at index 2.
        assertArrayEquals(ids, MusicPlayer.getQueue());
        assertEquals(2, MusicPlayer.getQueuePosition());
        assertEquals(third.title, MusicPlayer.getTrackName());
        assertEquals(third.artistName, MusicPlayer.getArtistName());
        assertEquals(third.albumName, MusicPlayer.getAlbumName());
        assertEquals(third.duration, MusicPlayer.duration());
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(1, told[0]);

        // While playing, a seek to 60000 plus 1000 ms of clock gives 61000; while paused, 5000 ms
        // pass and the position stays.
        MusicPlayer.seek(60000);
        device.advance(1000);
        assertEquals(61000, MusicPlayer.position());
        MusicPlayer.playOrPause();
        device.advance(5000);
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(61000, MusicPlayer.position());
        MusicPlayer.playOrPause();
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.next();
        assertEquals(ids[3], MusicPlayer.getCurrentAudioId());
        MusicPlayer.previous(activity, false);
        assertEquals(ids[2], MusicPlayer.getCurrentAudioId());
        // "Play next" inserts right after the current index 2, at index 3, and "add to queue"
        // appends at the end; each counts one playlist change.
        MusicPlayer.playNext(activity, new long[]{ids[7]}, -1, TimberUtils.IdType.NA);
        MusicPlayer.addToQueue(activity, new long[]{ids[0]}, -1, TimberUtils.IdType.NA);
        device.settle();
        long[] queue = MusicPlayer.getQueue();
        assertEquals(ids[7], queue[3]);
        assertEquals(ids[0], queue[queue.length - 1]);
        assertEquals(2, told[1]);
        assertEquals(5, told[0]);
        MusicPlayer.cycleShuffle();
        MusicPlayer.cycleRepeat();
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(1, MusicPlayer.getRepeatMode());

        // ids[2] was played again after ids[3], so the recent store holds two ids with ids[2]
        // first, and ids[2] leads the play counts.
        Cursor recent = RecentStore.getInstance(activity).queryRecentIds(null);
        assertEquals(2, recent.getCount());
        recent.moveToFirst();
        assertEquals(ids[2], recent.getLong(0));
        Cursor top = SongPlayCount.getInstance(activity).getTopPlayedResults(1);
        top.moveToFirst();
        assertEquals(ids[2], top.getLong(0));
    }

    @Test
    public void panelShowsTheSongAndItsButtonsAndQueueChangeWhatPlays() {
        activity = device.launch();
        long[] ids = songIds();
        // Two taps queue two songs, with the second playing.
        tapSong(ids[0]);
        tapSong(ids[1]);
        Song second = song(ids[1]);
        assertTrue(activity.panelLayout.isPanelExpanded());
        assertEquals(second.title, text(R.id.tv_title));
        assertEquals(second.artistName, text(R.id.tv_artist));
        // The total is the duration in whole seconds formatted by makeShortTimeString; after 3000
        // ms the current time reads 0:03.
        assertEquals(TimberUtils.makeShortTimeString(activity, second.duration / 1000), text(R.id.track_all));
        device.advance(3000);
        assertEquals("0:03", text(R.id.track_now));
        SeekBar progress = (SeekBar) view(R.id.song_progress);
        assertEquals(second.duration, progress.getMax());
        // The progress bar may trail the player by up to 50 ms, which the check allows.
        assertTrue(MusicPlayer.position() - progress.getProgress() <= 50);

        click(R.id.previous);
        assertEquals(song(ids[0]).title, text(R.id.tv_title));
        click(R.id.next);
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        click(R.id.play_pause_wrapper);
        assertFalse(MusicPlayer.isPlaying());
        click(R.id.shuffle);
        click(R.id.repeat);
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertEquals(1, MusicPlayer.getRepeatMode());
        click(R.id.content_head);
        assertFalse(activity.panelLayout.isPanelExpanded());
        click(R.id.content_head);
        assertTrue(activity.panelLayout.isPanelExpanded());

        // The queue opens as the "LIST" child fragment, and its rows read "title - artist".
        click(R.id.expand_playqueen);
        Fragment queue = panel().getChildFragmentManager().findFragmentByTag("LIST");
        assertFalse(queue.isHidden());
        ListView list = (ListView) queue.getView().findViewById(R.id.queue_list);
        assertEquals(2, list.getCount());
        assertEquals(second.title + " - " + second.artistName, list.getItemAtPosition(1));
        list.performItemClick(null, 0, 0);
        device.settle();
        assertEquals(ids[0], MusicPlayer.getCurrentAudioId());
        assertTrue(MusicPlayer.isPlaying());

        click(R.id.expand_popup);
        View menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is that
        // list. Its item 0 empties the queue, which clears the list and the title.
        ListView items = (ListView) (menu instanceof ListView ? menu : ((ViewGroup) menu).getChildAt(0));
        items.performItemClick(null, 0, 0);
        device.settle();
        assertEquals(0, MusicPlayer.getQueue().length);
        assertEquals(0, list.getCount());
        assertEquals("", text(R.id.tv_title));
    }

    @Test
    public void playingScreenSwitchesItsFourPanelsAndShowsTheLyrics() {
        activity = device.launch();
        tapSong(1); // Morning Tide: the host's lyrics server has its lyrics
        FragmentManager screen = playingScreen();
        int[] switches = {R.id.eq_switch_00, R.id.eq_switch_01, R.id.eq_switch_02, R.id.eq_switch_03};
        // Each switch selects only itself, and for switches 1 to 3 only its own fragment is shown;
        // frag0's visibility is not checked.
        for (int shown : new int[]{1, 2, 3, 0}) {
            click(switches[shown]);
            for (int i = 0; i < 4; i++) {
                assertEquals(i == shown, view(switches[i]).isSelected());
                if (i > 0) assertEquals(i == shown, !screen.findFragmentByTag("frag" + i).isHidden());
            }
        }
        // A tap on the art shows the song's lines, the current one highlighted as the song plays.
        View disc = screen.findFragmentByTag("frag0").getView();
        View lyrics = disc.findViewById(R.id.lrcShowView);
        // A tap on the art swaps the animated art for the lyrics view, and a second tap swaps them
        // back.
        tap(disc);
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertEquals(View.INVISIBLE, disc.findViewById(R.id.anima_rlt).getVisibility());
        // At 9 s the first line is highlighted as item 1 of the drawn texts; at 11 s the highlight
        // has moved to the second line.
        MusicPlayer.seek(9000);
        device.advance(300);
        List<String> lines = drawn(lyrics);
        assertEquals("*Line one of Morning Tide", lines.get(1));
        assertEquals("Line two of Morning Tide", lines.get(2));
        MusicPlayer.seek(11000);
        device.advance(300);
        assertEquals("*Line two of Morning Tide", drawn(lyrics).get(2));
        tap(disc);
        assertEquals(View.INVISIBLE, lyrics.getVisibility());
        assertEquals(View.VISIBLE, disc.findViewById(R.id.anima_rlt).getVisibility());
    }

    /** A finger taps the middle of the view. */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share the centre and are 50 ms apart, so the pair reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        device.settle();
    }

    /** The lines a view draws, in order; the highlighted one begins with "*". */
    private static List<String> drawn(View view) {
        // A Canvas with no bitmap is enough, since Robolectric's shadow records each drawText call
        // in order.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent line = shadowOf(canvas).getDrawnTextEvent(i);
            // Texts drawn with the lyrics view's highlight colour get the "*" prefix.
            lines.add((line.paint.getColor() == Color.parseColor("#36dcff") ? "*" : "") + line.text);
        }
        return lines;
    }

    // ---- the rules these rest on ----

    @Test
    public void theEndOfTheQueueFollowsTheRepeatMode() {
        // With the default repeat mode, the last song's end stops playback on that song. Two
        // cycles wrap to position 0 and play on, and two more restart the same song, leaving it
        // under a second in.
        activity = device.launch();
        long[] ids = songIds();
        playQueue(ids[0], ids[1]);
        toEndOfSong();
        assertFalse(MusicPlayer.isPlaying());
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());

        MusicPlayer.cycleRepeat();
        MusicPlayer.cycleRepeat(); // all
        playQueue(ids[0], ids[1]);
        toEndOfSong();
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying());

        MusicPlayer.cycleRepeat();
        MusicPlayer.cycleRepeat(); // one
        toEndOfSong();
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertTrue(MusicPlayer.isPlaying() && MusicPlayer.position() < 1000);
    }

    @Test
    public void shuffleMovesToAnotherSongOfTheQueue() {
        activity = device.launch();
        long[] ids = songIds();
        // Four songs are queued, starting at the last.
        playQueue(ids[0], ids[1], ids[2], ids[3]);
        MusicPlayer.cycleShuffle();
        // A skip and a natural song end take turns, twelve times, and each must move to a
        // different queue position while still playing.
        for (int i = 0; i < 12; i++) {
            int before = MusicPlayer.getQueuePosition();
            if (i % 2 == 0) MusicPlayer.next();
            else toEndOfSong();
            assertNotEquals(before, MusicPlayer.getQueuePosition());
            assertTrue(MusicPlayer.isPlaying());
        }
    }

    @Test
    public void panelAndPlayingScreenKeepWorkingAfterTheScreenIsRotated() {
        activity = device.launch();
        tapSong(1);
        Bundle state = new Bundle(); // as a rotation does: the activity and its fragments are made again
        // The new controller is created, started and restored with the saved bundle, then resumed
        // and made visible.
        device.controller.saveInstanceState(state).pause().stop().destroy();
        device.controller = Robolectric.buildActivity(MainActivity.class).create(state).start()
                .restoreInstanceState(state).postCreate(state).resume().visible();
        activity = device.controller.get();
        device.settle();
        click(R.id.open_music_eq);
        assertFalse(playingScreen().findFragmentByTag("frag2").isHidden());
        // Exactly four child fragments after the rebuild means none were added twice.
        assertEquals(4, playingScreen().getFragments().size());
        click(R.id.expand_playqueen);
        assertFalse(panel().getChildFragmentManager().findFragmentByTag("LIST").isHidden());
    }

    @Test
    public void discFollowsTheSongAfterAPanelIsClosedByItsOwnSwitch() throws Exception {
        activity = device.launch();
        tapSong(1);
        click(R.id.eq_switch_01);
        click(R.id.eq_switch_01); // EQ2 opened and closed again by its own switch
        tapSong(8); // album 3
        ImageView disc = (ImageView) playingScreen().findFragmentByTag("frag0").getView().findViewById(R.id.album_art);
        Bitmap shown = ((BitmapDrawable) disc.getDrawable()).getBitmap();
        // The expected art is loaded from a test resource and compared pixel by pixel with sameAs.
        Bitmap art = BitmapFactory.decodeStream(getClass().getResourceAsStream("/albumart_3.png"));
        assertTrue(art.sameAs(shown));
    }

    @Test
    public void lyricsLinesAreReadByTheirTimeTags() throws Exception {
        File file = File.createTempFile("song", ".lrc");
        try (FileWriter out = new FileWriter(file)) {
            // Tags read [mm:ss.xx] with xx in hundredths: [00:08.03] gives 8 * 1000 + 3 * 10 =
            // 8030, [01:02.50] gives 60000 + 2000 + 500 = 62500, and [00:16] with no fraction
            // gives 16000. The [ti:] line and the untagged line are dropped, a line with two tags
            // yields two entries, and lines come back sorted by time.
            out.write("[ti:Song]\n[00:08.03]second\n[01:02.50][00:00.29]first and last\nno time\n[00:16]third\n");
        }
        LrcProcess process = new LrcProcess();
        process.readLRC(file.getPath());
        List<LrcContent> lines = process.getLrcList();
        int[] times = {290, 8030, 16000, 62500};
        String[] texts = {"first and last", "second", "third", "first and last"};
        assertEquals(4, lines.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(times[i], lines.get(i).getLrcTime());
            assertEquals(texts[i], lines.get(i).getLrcStr());
        }
    }
}
