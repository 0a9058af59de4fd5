/*
 * Walks the library pages through the Device host: launch, switch tabs, tap rows, open popups and
 * menu items, then compare the shown texts and MusicPlayer's queue with the host's fixed songs.
 * Each action helper ends with device.settle(), so the next assertion sees its result. restart()
 * destroys the activity and launches again on the same Device, which is how the tests check that
 * sort and layout choices persist.
 */
package com.zallalor.timber;

import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.fragments.AlbumFragment;
import com.zallalor.timber.fragments.ArtistDetailFragment;
import com.zallalor.timber.fragments.ArtistFragment;
import com.zallalor.timber.fragments.SongsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The songs, albums and artists pages, and the artist screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Device device = new Device();
    private MainActivity activity;

    @After
    public void tearDown() {
        device.stop();
    }

    // ---- helpers ----

    private View row(int position) {
        // Fails when the row has no view holder, for example when it has scrolled off; texts()
        // scrolls first for that reason.
        return device.list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(View view) {
        view.performClick();
        device.settle();
    }

    private void back() {
        activity.onBackPressed();
        device.settle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        device.settle();
    }

    /** Song rows' popups (android.widget.PopupMenu). */
    private void popup(View row, int id) {
        row.findViewById(R.id.popup_menu).performClick();
        // performIdentifierAction runs the item as if chosen, without touching a view.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        device.settle();
    }

    /** Album and artist rows' popups (the support PopupMenu): taps the item in the shown list. */
    private void supportPopup(View row, int id) {
        row.findViewById(R.id.popup_menu).performClick();
        device.settle();
        // The support popup's content view is a ListView whose items are MenuItems, matched here
        // by id.
        ListView items = (ListView) shadowOf(device.app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                // Every item with that id is clicked; the loop does not stop at the first match.
                items.performItemClick(null, i, i);
            }
        }
        device.settle();
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < device.list().getAdapter().getItemCount(); i++) {
            // Rows not yet bound are scrolled into view, and 16 ms of clock lets the list lay them
            // out before their text is read.
            if (device.list().findViewHolderForAdapterPosition(i) == null) {
                device.list().scrollToPosition(i);
                device.advance(16);
            }
            texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void restart() {
        device.controller.pause().stop().destroy();
        activity = device.launch();
    }

    // ---- the pages ----

    @Test
    public void songsPageTapPlaysTheSongAndPopupQueuesAndGoesToAlbum() {
        // Tapping row 2 plays song 5 and expands the panel. "Play next" on row 0 puts its song 11
        // right after the playing one, and "go to album" on row 1 opens that album's four songs in
        // a SongsFragment.
        activity = device.launch();
        tap(row(2));
        assertEquals(5, MusicPlayer.getCurrentAudioId());
        assertEquals("Ferry at Nine", MusicPlayer.getTrackName());
        assertTrue(activity.panelLayout.isPanelExpanded());

        back();
        popup(row(0), R.id.popup_song_play_next);
        assertArrayEquals(new long[]{5, 11}, MusicPlayer.getQueue());
        popup(row(1), R.id.popup_song_goto_album);
        assertTrue(device.page() instanceof SongsFragment);
        assertEquals(Arrays.asList("Morning Tide", "Cedar Smoke", "Low Country", "Quiet Orchard"), texts(R.id.song_title));
    }

    @Test
    public void albumsPageKeepsLayoutAndSortOpensAnAlbumAndPlaysIt() {
        // The albums page starts as a grid without track counts. List layout and Z-A sort are both
        // kept across restart, "play" on row 1 queues that album's songs 8, 9 and 10 from "Paper
        // Boats", and tapping a row opens the album's songs.
        activity = device.launch();
        device.tab(2);
        assertTrue(device.page() instanceof AlbumFragment);
        assertNull(row(0).findViewById(R.id.album_track));
        menu(R.id.menu_show_as_list);
        assertEquals("4Tracks", ((TextView) row(3).findViewById(R.id.album_track)).getText().toString());
        menu(R.id.menu_sort_by_za);
        restart();
        assertTrue(device.page() instanceof AlbumFragment);
        assertEquals("4Tracks", ((TextView) row(0).findViewById(R.id.album_track)).getText().toString());
        assertEquals(Arrays.asList("Salt and Cedar", "Paper Harbour", "Night Ferry", "Blue Hour Sessions"),
                texts(R.id.album_title));

        supportPopup(row(1), R.id.popup_album_play);
        assertArrayEquals(new long[]{8, 9, 10}, MusicPlayer.getQueue());
        assertEquals("Paper Boats", MusicPlayer.getTrackName());
        tap(row(2));
        assertTrue(device.page() instanceof SongsFragment);
        assertEquals(Arrays.asList("Ferry at Nine", "Lamplight", "Undertow"), texts(R.id.song_title));
    }

    @Test
    public void artistsPageSortsAndArtistScreenPlaysTheArtistFromATappedSong() {
        activity = device.launch();
        device.tab(3);
        assertTrue(device.page() instanceof ArtistFragment);
        // Sorting by song count puts the artist with the most songs first.
        menu(R.id.menu_sort_by_number_of_songs);
        assertEquals(Arrays.asList("Mira Holt", "The Lantern Rows", "Okafor Quartet"), texts(R.id.album_title));
        tap(row(0));
        assertTrue(device.page() instanceof ArtistDetailFragment);
        assertEquals(Arrays.asList("Night Ferry", "Ferry at Nine", "Lamplight", "Undertow", "Salt and Cedar",
                "Morning Tide", "Cedar Smoke", "Low Country", "Quiet Orchard"), texts(R.id.song_title));
        // Rows 0 and 4 hold album titles (view type 0) and the rest are song rows (type 1), so the
        // seven queued songs are the nine rows minus the two headers.
        assertEquals(0, device.list().getAdapter().getItemViewType(4));
        assertEquals(1, device.list().getAdapter().getItemViewType(7));

        // Tapping a song row queues all of the artist's songs, ids 5, 6, 7 then 1 to 4, album by
        // album, and plays the tapped one.
        tap(row(7));
        assertArrayEquals(new long[]{5, 6, 7, 1, 2, 3, 4}, MusicPlayer.getQueue());
        assertEquals("Low Country", MusicPlayer.getTrackName());
        assertTrue(activity.panelLayout.isPanelExpanded());
    }

    // ---- the rules these rest on ----

    @Test
    public void albumSortItemsOrderByTitleYearArtistAndSongCount() {
        // Year order is checked by title and artist order by the artist column, song count only at
        // its two ends, and A-Z last.
        activity = device.launch();
        device.tab(2);
        menu(R.id.menu_sort_by_year);
        assertEquals(Arrays.asList("Blue Hour Sessions", "Night Ferry", "Salt and Cedar", "Paper Harbour"),
                texts(R.id.album_title));
        menu(R.id.menu_sort_by_artist);
        assertEquals(Arrays.asList("Mira Holt", "Mira Holt", "Okafor Quartet", "The Lantern Rows"),
                texts(R.id.album_artist));
        menu(R.id.menu_sort_by_number_of_songs);
        List<String> bySongs = texts(R.id.album_title);
        assertEquals("Salt and Cedar", bySongs.get(0));
        assertEquals("Blue Hour Sessions", bySongs.get(3));
        menu(R.id.menu_sort_by_az);
        assertEquals(Arrays.asList("Blue Hour Sessions", "Night Ferry", "Paper Harbour", "Salt and Cedar"),
                texts(R.id.album_title));
    }

    @Test
    public void artistSortItemsOrderByNameAndAlbumCountInListOrGrid() {
        activity = device.launch();
        device.tab(3);
        assertNull(row(0).findViewById(R.id.album_track));
        menu(R.id.menu_show_as_list);
        // In list layout an artist row's track line exists but is empty.
        assertEquals("", ((TextView) row(2).findViewById(R.id.album_track)).getText().toString());
        assertEquals(Arrays.asList("Mira Holt", "Okafor Quartet", "The Lantern Rows"), texts(R.id.album_title));
        menu(R.id.menu_sort_by_za);
        assertEquals(Arrays.asList("The Lantern Rows", "Okafor Quartet", "Mira Holt"), texts(R.id.album_title));
        menu(R.id.menu_sort_by_number_of_albums);
        // Sorting by album count puts Mira Holt first, whose artist column reads "7 songs".
        assertEquals("Mira Holt", texts(R.id.album_title).get(0));
        assertEquals("7 songs", texts(R.id.album_artist).get(0));
    }

    @Test
    public void songsPageTapsBuildTheQueueAndMoveTheHighlightAndGridIsKept() {
        // Each tapped song joins the queue: rows 3 then 0 give ids 10 then 11. Tapping row 3 again
        // goes back to queue position 0 without adding a copy, so the length stays 2. The grid
        // chosen afterwards survives a restart, and a grid row has no track view but still plays
        // on tap.
        activity = device.launch();
        tap(row(3));
        back();
        tap(row(0));
        back();
        assertArrayEquals(new long[]{10, 11}, MusicPlayer.getQueue());
        assertEquals(Color.WHITE, ((TextView) row(3).findViewById(R.id.song_title)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) row(0).findViewById(R.id.song_title)).getCurrentTextColor());
        tap(row(3));
        assertEquals(0, MusicPlayer.getQueuePosition());
        assertEquals(2, MusicPlayer.getQueue().length);

        back();
        menu(R.id.menu_show_as_grid);
        restart();
        assertNull(row(0).findViewById(R.id.track));
        tap(row(1));
        assertEquals("Cedar Smoke", MusicPlayer.getTrackName());
    }

    @Test
    public void songPopupPlaysTheListFromItsRowAndGoesToTheArtist() {
        activity = device.launch();
        // "Play" from a row queues the whole twelve-song list and starts at that row's index, here
        // 4.
        popup(row(4), R.id.popup_song_play);
        assertEquals(12, MusicPlayer.getQueue().length);
        assertEquals(4, MusicPlayer.getQueuePosition());
        assertEquals("Lamplight", MusicPlayer.getTrackName());
        // "Go to artist" opens the artist screen: an album header followed by its three songs.
        popup(row(3), R.id.popup_song_goto_artist);
        assertTrue(device.page() instanceof ArtistDetailFragment);
        assertEquals(Arrays.asList("Paper Harbour", "Paper Boats", "Signal Fires", "Kite Season"), texts(R.id.song_title));
    }

    @Test
    public void artistAndAlbumPopupsQueueTheirSongsInAlbumAndTrackOrder() {
        // An artist's "play" queues its songs album by album in track order. An album's "add all"
        // appends its songs 1 to 4 at the end without changing the playing song.
        activity = device.launch();
        device.tab(3);
        supportPopup(row(0), R.id.popup_album_play);
        assertArrayEquals(new long[]{5, 6, 7, 1, 2, 3, 4}, MusicPlayer.getQueue());
        device.tab(2);
        supportPopup(row(3), R.id.popup_album_addAll);
        assertArrayEquals(new long[]{5, 6, 7, 1, 2, 3, 4, 1, 2, 3, 4}, MusicPlayer.getQueue());
        assertEquals("Ferry at Nine", MusicPlayer.getTrackName());
    }

    @Test
    public void artistScreenHeaderOpensItsAlbumAndItsPopupsPlayTheAlbumOrOneSong() {
        activity = device.launch();
        device.tab(3);
        // Row 0 of the artist screen is the album header, whose "play all" queues the album's
        // three songs. A song row's "play" replaces the queue with that one song, and tapping the
        // header opens the album's three songs.
        tap(row(2));
        popup(row(0), R.id.popup_song_playall);
        assertArrayEquals(new long[]{8, 9, 10}, MusicPlayer.getQueue());
        popup(row(3), R.id.popup_song_play);
        assertArrayEquals(new long[]{10}, MusicPlayer.getQueue());
        tap(row(0));
        assertTrue(device.page() instanceof SongsFragment);
        assertEquals(3, device.list().getAdapter().getItemCount());
    }
}
