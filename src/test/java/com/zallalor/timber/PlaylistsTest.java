/*
 * Robolectric tests drive the app through a host Device by launching it, switching tabs, tapping
 * rows and choosing options-menu and popup entries. They then check three things: what the lists
 * show, the MusicPlayer queue, and what is stored in the MediaStore playlist tables and in the
 * recent and play-count stores. Each UI helper calls device.settle() after acting, so that work
 * the action starts is done before the next assertion reads state. Playlists are seeded straight
 * through the ContentResolver before launch and are read back by name through members().
 */
package com.zallalor.timber;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.fragments.Floderfragment;
import com.zallalor.timber.fragments.PlaylistDetailFragment;
import com.zallalor.timber.fragments.SongsFragment;
import com.zallalor.timber.provider.RecentStore;
import com.zallalor.timber.provider.SongPlayCount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Folders, recent, playlists and their detail, and adding to a playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Device and
     * tearDown stops it.
     */
    private final Device device = new Device();
    /**
     * Set by each UI test from device.launch(); menu() and pickPlaylist() dereference it, so they
     * work only after launch.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        device.stop();
    }

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so a
        // position off screen ends in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The text of one view in every row. */
    private List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads every adapter position through row(), so all rows must be bound at once.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(list, i, id));
        return texts;
    }

    private void tap(View view) {
        view.performClick();
        device.settle();
    }

    private void menu(int id) {
        // Goes through the activity's options-menu handling, so the id must belong to a menu item
        // of the fragment currently shown.
        shadowOf(activity).clickMenuItem(id);
        device.settle();
    }

    /** Opens the row's popup and chooses the item, for framework and support popups. */
    private void popup(RecyclerView list, int position, int itemId) {
        // Rows anchor their popup on either popup_menu or playqueenset; popup_menu is tried first.
        View anchor = row(list, position).findViewById(R.id.popup_menu);
        // Kept so that a framework PopupMenu shown by the click can be told apart from an older
        // one.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        (anchor != null ? anchor : row(list, position).findViewById(R.id.playqueenset)).performClick();
        PopupMenu shown = ShadowPopupMenu.getLatestPopupMenu();
        // A new latest PopupMenu means a framework popup, whose listener is called directly.
        // Otherwise the popup is taken to be a support one, shown as a PopupWindow whose ListView
        // holds the MenuItems.
        if (shown != before) {
            shadowOf(shown).getOnMenuItemClickListener().onMenuItemClick(shown.getMenu().findItem(itemId));
        } else {
            ListView items = find(shadowOf(device.app).getLatestPopupWindow().getContentView(), ListView.class);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                // Clicks every position whose item id matches; if no item matches, nothing is
                // clicked and no error is raised.
                if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                    items.performItemClick(null, i, 0);
                }
            }
        }
        device.settle();
    }

    /**
     * Depth-first, the view itself checked first; returns the first match in child order, or null
     * when none is of that type.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types a name into the open CreatePlaylistDialog and presses create. */
    private void nameNewPlaylist(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the dialog's view tree is taken as the name field.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
    }

    /** Chooses an entry of the open AddPlaylistDialog (0 = new playlist). */
    private void pickPlaylist(int which) {
        // Null when no dialog with that tag is showing, which makes the next line throw.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, which, 0);
        device.settle();
    }

    private ContentResolver resolver() {
        return device.app.getContentResolver();
    }

    /**
     * The playlist id comes from the URI the insert returns. Each song gets PLAY_ORDER equal to
     * its index, so makePlaylist("Evening", 2, 1) stores 2 at order 0 and 1 at order 1, and
     * members() gives them back as [2, 1].
     */
    private void makePlaylist(String name, long... songs) {
        ContentValues values = new ContentValues();
        values.put(Playlists.NAME, name);
        long id = ContentUris.parseId(resolver().insert(Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < songs.length; i++) {
            values = new ContentValues();
            values.put(Playlists.Members.AUDIO_ID, songs[i]);
            values.put(Playlists.Members.PLAY_ORDER, i);
            resolver().insert(Playlists.Members.getContentUri("external", id), values);
        }
    }

    /**
     * Reads only the first column as a long and closes the cursor; a null cursor throws here.
     */
    private List<Long> column(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        cursor.close();
        return ids;
    }

    /** The playlist's songs in play order; empty when no playlist has that name. */
    private List<Long> members(String name) {
        List<Long> playlist = column(resolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[]{Playlists._ID}, Playlists.NAME + "=?", new String[]{name}, null));
        // With several playlists of the same name, only the first id returned is read.
        if (playlist.isEmpty()) return playlist;
        return column(resolver().query(Playlists.Members.getContentUri("external", playlist.get(0)),
                new String[]{Playlists.Members.AUDIO_ID}, null, null, Playlists.Members.PLAY_ORDER));
    }

    /**
     * Boxes the values so assertEquals can compare them with the lists column() builds.
     */
    private static List<Long> ids(long... ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) list.add(id);
        return list;
    }

    @Test
    public void foldersPageListsFoldersOpensOneAndPlaysAll() {
        activity = device.launch();
        device.tab(5);
        assertTrue(device.page() instanceof Floderfragment);
        RecyclerView folders = device.list();
        assertEquals(4, folders.getAdapter().getItemCount());
        assertEquals("Night Ferry", text(folders, 1, R.id.album_title));
        // The second text of a folder row holds the folder's full path.
        assertEquals("/storage/emulated/0/Music/Holt/Night Ferry", text(folders, 1, R.id.album_artist));

        popup(folders, 1, R.id.popup_play_all);
        // Play all from the folder popup queues that folder's three songs in order.
        assertArrayEquals(new long[]{5, 6, 7}, MusicPlayer.getQueue());

        tap(row(folders, 0));
        assertTrue(device.page() instanceof SongsFragment);
        // Tapping a folder opens a songs page limited to the four songs of the first folder.
        assertEquals(4, device.list().getAdapter().getItemCount());
    }

    @Test
    public void recentPageListsPlayedSongsNewestFirstPlaysAllAndRemoves() {
        activity = device.launch();
        RecyclerView songs = device.list();
        for (int position : new int[]{0, 0, 2, 1}) tap(row(songs, position));   // Blue Hour twice, Ferry at Nine, Cedar Smoke
        device.tab(4);   // the playlists page reads top tracks: Blue Hour first
        device.tab(0);
        menu(R.id.menu_show_as_grid);
        RecyclerView recent = device.list();
        assertTrue(recent.getLayoutManager() instanceof GridLayoutManager);
        // The last song played comes first: Cedar Smoke, Ferry at Nine, then Blue Hour, each once,
        // although Blue Hour was played twice.
        assertEquals(Arrays.asList("Cedar Smoke", "Ferry at Nine", "Blue Hour"), texts(recent, R.id.album_title));

        menu(R.id.recent_play_all);
        // The queue follows the shown order, so Cedar Smoke, Ferry at Nine and Blue Hour have ids
        // 2, 5 and 11.
        assertArrayEquals(new long[]{2, 5, 11}, MusicPlayer.getQueue());

        // Row 1 is Ferry at Nine (id 5); removing it changes both the list and RecentStore.
        popup(recent, 1, R.id.popup_song_Remoefrom_playlist);
        assertEquals(2, recent.getAdapter().getItemCount());
        assertEquals(ids(2, 11), column(RecentStore.getInstance(device.app).queryRecentIds(null)));
    }

    @Test
    public void playlistsPageShowsListsCreatesOpensPlaysRemovesAndDeletes() {
        makePlaylist("Evening", 2, 1);
        activity = device.launch();
        tap(row(device.list(), 0));   // plays Blue Hour
        device.tab(4);
        menu(R.id.action_new_playlist);
        nameNewPlaylist("Road");
        RecyclerView playlists = device.list();
        assertEquals(Arrays.asList("Last added", "Recently played", "Top tracks", "Evening", "Road"), texts(playlists, R.id.name));
        // Song counts are shown with a leading space. Recently played and Top tracks count one
        // song each, since only Blue Hour was played; Road is new and empty.
        assertEquals(Arrays.asList(" 5", " 1", " 1", " 2", " 0"), texts(playlists, R.id.songcount));

        tap(row(playlists, 3));
        assertTrue(device.page() instanceof PlaylistDetailFragment);
        RecyclerView detail = device.list();
        assertEquals(2, detail.getAdapter().getItemCount());
        menu(R.id.popup_play_all);
        // Play all on the detail page follows PLAY_ORDER, 2 then 1.
        assertArrayEquals(new long[]{2, 1}, MusicPlayer.getQueue());

        popup(detail, 0, R.id.popup_song_Remoefrom_playlist);
        assertEquals(1, detail.getAdapter().getItemCount());
        assertEquals(ids(1), members("Evening"));

        menu(R.id.list_delete);
        assertEquals(ids(), members("Evening"));
        // The playlists adapter fetched before the detail page opened drops the deleted Evening,
        // leaving the three built-in lists and Road.
        assertEquals(4, playlists.getAdapter().getItemCount());
    }

    @Test
    public void songPopupAddsToAnExistingOrANewPlaylist() {
        makePlaylist("Evening", 2);
        activity = device.launch();
        RecyclerView songs = device.list();
        popup(songs, 0, R.id.popup_song_addto_playlist);
        // Entry 1 is the first existing playlist, Evening; song 11 (Blue Hour, row 0) is appended
        // after 2.
        pickPlaylist(1);
        assertEquals(ids(2, 11), members("Evening"));

        popup(songs, 1, R.id.popup_song_addto_playlist);
        // Entry 0 opens the create dialog, and the new playlist gets the popup's song, Cedar Smoke
        // (id 2).
        pickPlaylist(0);
        nameNewPlaylist("Road");
        assertEquals(ids(2), members("Road"));
    }

    @Test
    public void recentStoreAndPlayCountsKeepTheirOrderAndDropRemovedSongs() {
        RecentStore recent = RecentStore.getInstance(device.app);
        for (long id : new long[]{1, 2, 3, 1}) recent.addSongId(id);
        // Adding 1 again moves it to the front instead of adding a second row, so the newest-first
        // order is 1, 3, 2.
        assertEquals(ids(1, 3, 2), column(recent.queryRecentIds(null)));
        // The argument limits the result: "2" gives the first two ids.
        assertEquals(ids(1, 3), column(recent.queryRecentIds("2")));
        recent.removeItem(3);
        assertEquals(ids(1, 2), column(recent.queryRecentIds(null)));

        SongPlayCount counts = SongPlayCount.getInstance(device.app);
        for (long id : new long[]{1, 2, 2, 3}) counts.bumpSongCount(id);
        // Song 2 has two plays and leads; 1 and 3 have one play each, and 3 comes before 1.
        assertEquals(ids(2, 3, 1), column(counts.getTopPlayedResults(10)));
        counts.removeItem(2);
        // After 2 is removed, the limit of one leaves only 3.
        assertEquals(ids(3), column(counts.getTopPlayedResults(1)));
    }

    @Test
    public void builtInListsAtTheTopPlayTheirOwnSongsAndOnlyUserPlaylistsDelete() {
        makePlaylist("Evening", 4);
        activity = device.launch();
        RecyclerView songs = device.list();
        for (int position : new int[]{0, 0, 1, 2}) tap(row(songs, position));   // Blue Hour twice, Cedar Smoke, Ferry at Nine
        device.tab(4);
        RecyclerView playlists = device.list();
        popup(playlists, 1, R.id.popup_play_all);
        // Row 1 is Recently played; the plays were 11, 11, 2, 5, so newest first gives 5, 2, 11.
        assertArrayEquals(new long[]{5, 2, 11}, MusicPlayer.getQueue());
        // The latest framework popup is the one just shown for the built-in row, and it has no
        // delete entry.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_list_delete));
        popup(playlists, 2, R.id.popup_play_all);
        assertArrayEquals(new long[]{5, 11, 2}, MusicPlayer.getQueue());

        popup(playlists, 3, R.id.popup_list_delete);
        // Row 3 is Evening, the only user playlist; deleting it leaves the three built-in rows.
        assertEquals(3, playlists.getAdapter().getItemCount());
        assertEquals(ids(), members("Evening"));

        menu(R.id.action_new_playlist);
        nameNewPlaylist("  ");
        // A name of only spaces creates nothing, so the table holds no playlists at all.
        assertEquals(ids(), column(resolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[]{Playlists._ID}, null, null, null)));
    }

    @Test
    public void removingSongsFromEachListDetailRemovesThemFromItsStore() {
        makePlaylist("Evening", 1, 2, 3);
        activity = device.launch();
        tap(row(device.list(), 0));   // Blue Hour, then Cedar Smoke
        tap(row(device.list(), 1));
        device.tab(4);
        tap(row(device.list(), 1));
        // Row 0 of Recently played is Cedar Smoke (2), the newer play, so only 11 stays in
        // RecentStore.
        popup(device.list(), 0, R.id.popup_song_Remoefrom_playlist);
        assertEquals(ids(11), column(RecentStore.getInstance(device.app).queryRecentIds(null)));
        device.tab(4);
        tap(row(device.list(), 2));
        popup(device.list(), 0, R.id.popup_song_Remoefrom_playlist);
        // Removing the first Top tracks row deletes its song from SongPlayCount, leaving 11.
        assertEquals(ids(11), column(SongPlayCount.getInstance(device.app).getTopPlayedResults(10)));

        device.tab(4);
        tap(row(device.list(), 3));
        popup(device.list(), 0, R.id.popup_song_Remoefrom_playlist);
        // Each removal takes the current first row, so songs 1 and then 2 go and only 3 is left in
        // Evening.
        popup(device.list(), 0, R.id.popup_song_Remoefrom_playlist);
        assertEquals(1, device.list().getAdapter().getItemCount());
        assertEquals(ids(3), members("Evening"));
    }
}
