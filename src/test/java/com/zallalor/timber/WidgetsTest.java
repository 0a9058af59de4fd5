/*
 * Robolectric tests place widgets on a shadow home screen through ShadowAppWidgetManager, with the
 * WidgetHost shadow applied by @Config. They tap widget buttons and list rows, then check both the
 * widget views and the player state, so every widget reflects a track change made from any of
 * them. The equalizer tests reach the running MusicService's Equalizer by reflection and also open
 * EQ3 on the playing screen, checking that a preset tapped in the widget reaches both. The last
 * tests check that the preset list survives removing a widget and is filled even when no screen
 * has run.
 */
package com.zallalor.timber;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.widgets.EQstyleWidget;
import com.zallalor.timber.widgets.SongAlbumWidget;
import com.zallalor.timber.widgets.SongPlayerWidget;
import com.zallalor.timber.widgets.SongWidget;
import com.zallalor.timber.widgets.WidgetStyleService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import host.Device;
import host.WidgetHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song widgets and the equalizer-preset widget, placed on the host's home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class WidgetsTest {

    private final Device device = new Device();
    /**
     * Built from device.app at construction, so every widget in a test shares one home screen.
     */
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(device.app));

    @After
    public void tearDown() {
        device.stop();
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Creates the widget from the layout and runs the provider's update; settle lets any
        // updates it starts finish.
        int id = home.createWidget(provider, layout);
        device.settle();
        return id;
    }

    private View view(int widget, int id) {
        return home.getViewFor(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    private void click(int widget, int id) {
        view(widget, id).performClick();
        device.settle();
    }

    private void tap(int widget, int list, int row) {
        ListView rows = (ListView) view(widget, list);
        // Passes the row's view, position and id as a real list click would, so the widget's
        // fill-in intent is sent.
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        device.settle();
    }

    @Test
    public void songWidgetsShowTheSongAndTheirButtonsAndListDriveThePlayer() {
        device.launch();
        int song = place(SongWidget.class, R.layout.widget1_song);
        int album = place(SongAlbumWidget.class, R.layout.widget2_album);
        int player = place(SongPlayerWidget.class, R.layout.widget1_list_play);
        assertEquals(12, ((ListView) view(player, R.id.song_list)).getCount());

        // Row 4 is Lamplight; one track change updates all three widgets.
        tap(player, R.id.song_list, 4);
        assertEquals("Lamplight", MusicPlayer.getTrackName());
        assertEquals("Lamplight", text(song, R.id.widget_tv));
        assertEquals("Lamplight", text(album, R.id.widget_tv));
        // The album widget's second line shows the artist.
        assertEquals("Mira Holt", text(album, R.id.widget_tv2));
        assertEquals("Lamplight", text(player, R.id.widget_tv));

        // Next from the song widget moves to Low Country, which the player widget shows.
        click(song, R.id.widget_next);
        assertEquals("Low Country", text(player, R.id.widget_tv));
        click(album, R.id.widget_pre);
        assertEquals("Lamplight", text(song, R.id.widget_tv));
        click(player, R.id.widget_next);
        click(player, R.id.widget_pre);
        assertEquals("Lamplight", text(album, R.id.widget_tv));
        click(player, R.id.widget_play);
        // Playing had started from the row tap, so the first play press pauses; the next three
        // presses, from different widgets, leave it playing.
        assertFalse(MusicPlayer.isPlaying());
        click(album, R.id.widget_play);
        click(song, R.id.widget_play);
        click(player, R.id.widget_play);
        assertTrue(MusicPlayer.isPlaying());
        click(player, R.id.widget_shuffle);
        click(player, R.id.widget_repeat);
        assertEquals(1, MusicPlayer.getShuffleMode());
        // One press of shuffle and one of repeat each set the mode to 1.
        assertEquals(1, MusicPlayer.getRepeatMode());
    }

    @Test
    public void playerWidgetRebuiltByTheHomeScreenAfterASongChangeKeepsItsButtons() {
        device.launch();
        int player = place(SongPlayerWidget.class, R.layout.widget1_list_play);
        tap(player, R.id.song_list, 4);
        // Rebuilds the view from the widget's stored RemoteViews, so the buttons must have been
        // set on the RemoteViews sent after the song change.
        home.reconstructWidgetViewAsIfPhoneWasRotated(player);
        click(player, R.id.widget_next);
        assertEquals("Low Country", MusicPlayer.getTrackName());
    }

    /** Plays the first song and opens EQ3 on the playing screen; returns the playing screen. */
    private Fragment openEq3(MainActivity activity) {
        device.list().findViewHolderForAdapterPosition(0).itemView.performClick();
        device.settle();
        Fragment playing = activity.getSupportFragmentManager().findFragmentById(R.id.quickcontrols_container)
                .getChildFragmentManager().findFragmentByTag("PLAY");
        // The eq_switch_02 view on the playing screen opens EQ3.
        playing.getView().findViewById(R.id.eq_switch_02).performClick();
        device.settle();
        return playing;
    }

    @Test
    public void eqStyleWidgetListsThePresetsAndATapAppliesOneThatAnOpenEq3Follows() throws Exception {
        MainActivity activity = device.launch();
        Fragment playing = openEq3(activity);
        View window = activity.getWindow().getDecorView(); // drawn, so EQ3's bars report their values
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        window.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        int eq = place(EQstyleWidget.class, R.layout.widget_eq_style);
        ListView presets = (ListView) view(eq, R.id.style_widget_list);
        assertEquals(10, presets.getCount());
        assertEquals("Classical", ((TextView) presets.getChildAt(1).findViewById(R.id.eq_style)).getText().toString());

        // Reads the private mEqualizer field of the running MusicService instance by reflection.
        Field field = MusicService.class.getDeclaredField("mEqualizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(MusicService.instance);
        // Gives the equalizer a level range of -1500 to 1500 as two shorts in native byte order
        // before the preset is applied.
        equalizer.setParameter(Equalizer.PARAM_LEVEL_RANGE, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                .putShort((short) -1500).putShort((short) 1500).array());
        // Row 1 of the widget list is Classical.
        tap(eq, R.id.style_widget_list, 1);
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++) levels[band] = equalizer.getBandLevel(band);
        // Five bands are read, and the preset sets each of them.
        assertArrayEquals(new short[]{500, 300, -200, 400, 400}, levels);
        View eq3 = playing.getChildFragmentManager().findFragmentByTag("frag2").getView();
        // EQ3 on the playing screen shows the preset chosen from the widget.
        assertEquals("Classical", ((TextView) eq3.findViewById(R.id.eqList)).getText().toString());
    }

    @Test
    public void songWidgetShowsTheArtFoundForAnAlbumWithoutLocalArt() {
        device.launch();
        int song = place(SongWidget.class, R.layout.widget1_song);
        int player = place(SongPlayerWidget.class, R.layout.widget1_list_play);
        tap(player, R.id.song_list, 2);
        assertEquals("Ferry at Nine", text(song, R.id.widget_tv));
        Drawable art = ((ImageView) view(song, R.id.song_Btn)).getDrawable();
        // Compared pixel by pixel with the test resource, so the widget shows that exact image.
        assertTrue(art instanceof BitmapDrawable && ((BitmapDrawable) art).getBitmap()
                .sameAs(BitmapFactory.decodeStream(getClass().getResourceAsStream("/lastfm/night_ferry.png"))));
    }

    @Test
    public void removingAnEqStyleWidgetLeavesTheAppsPresets() throws Exception {
        View eq3 = openEq3(device.launch()).getChildFragmentManager().findFragmentByTag("frag2").getView();
        int eq = place(EQstyleWidget.class, R.layout.widget_eq_style);
        Intent list = new Intent(device.app, WidgetStyleService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, eq); // as the widget asks for its rows
        IRemoteViewsFactory.Stub.asInterface(Robolectric.buildService(WidgetStyleService.class, list).create().get()
                .onBind(list)).onDestroy(list); // the system's part when the widget is removed
        eq3.findViewById(R.id.eqList).performClick();
        RecyclerView presets = (RecyclerView) shadowOf(device.app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.eq_style_RecyclerView);
        // Ten presets both in EQ3's popup and in a new widget show that destroying the widget's
        // list factory left the app's preset list intact.
        assertEquals(10, presets.getAdapter().getItemCount());
        assertEquals(10, ((ListView) view(place(EQstyleWidget.class, R.layout.widget_eq_style),
                R.id.style_widget_list)).getCount());
    }

    @Test
    public void eqStyleWidgetPlacedBeforeTheAppRunsListsThePresets() {
        Systemutils.equalizerLists = null; // a new process (Device clears only singletons): no screen ran
        int eq = place(EQstyleWidget.class, R.layout.widget_eq_style);
        // Ten presets even though the list was cleared first, so the widget fills it on its own.
        assertEquals(10, ((ListView) view(eq, R.id.style_widget_list)).getCount());
    }
}
