/*
 * Drives the app's equalizer panels end to end under Robolectric. play() launches through Device,
 * starts a song and fetches the playing-screen fragment, and open() taps one of its switches to
 * show the child panel "frag1", "frag2" or "frag3". Touch helpers move bars and knobs with real
 * MotionEvents. Assertions read the player's effects straight from private MusicService fields,
 * and the equalizer's level range is widened first because the expected millibels depend on it.
 * run() must follow input so the window redraws, since the views report their values from onDraw,
 * and several tests restart the app to check that settings and presets persist.
 */
package com.zallalor.timber;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalor.timber.Equlizer2.db.EqDbutil;
import com.zallalor.timber.Equlizer2.entity.EqualizerEntity;
import com.zallalor.timber.Equlizer2.view.EqulizerSeekBar2;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.subfragments.Playing_fragment;

import net.coocent.tool.visualizer.Visualizer;
import net.coocent.tool.visualizer.ui.UI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import host.Device;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EQ3, EQ2 and the spectrum, reached from the playing screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * Not final because restart() swaps in a fresh Device; tearDown then stops whichever instance
     * is current.
     */
    private Device device = new Device();
    private MainActivity activity;
    private Playing_fragment playing;
    /**
     * Sized to the decor view on the first draw and reused for every later frame.
     */
    private Bitmap screen;

    @After
    public void tearDown() {
        device.stop();
    }

    /** Starts the app, taps a song: it plays (so the effects exist) and the panel opens. */
    private void play() {
        activity = device.launch();
        device.list().findViewHolderForAdapterPosition(0).itemView.performClick();
        // Twelve 50 ms frames pass and are drawn before the playing fragment is looked up.
        run(600);
        // The playing screen is a child fragment tagged "PLAY" inside the quick-controls fragment,
        // so two fragment managers are walked.
        playing = (Playing_fragment) activity.getSupportFragmentManager().findFragmentById(R.id.quickcontrols_container)
                .getChildFragmentManager().findFragmentByTag("PLAY");
    }

    /** The app is closed and started again as a new process. */
    private void restart() {
        device.controller.pause().stop().destroy();
        device.stop();
        device = new Device();
        play();
    }

    /** Taps a switch of the playing screen; returns the panel it opens. */
    private View open(int switchId, String tag) {
        playing.getView().findViewById(switchId).performClick();
        run(600);
        // The view belongs to the child fragment named by the tag, for example "frag2" for
        // eq_switch_02.
        return playing.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Time passes, the window drawing (the bars and knobs report from onDraw). */
    private void run(long ms) {
        // run(600) makes twelve iterations; a time that is not a multiple of 50 is rounded up, so
        // run(120) makes three.
        for (long t = 0; t < ms; t += 50) {
            device.advance(50);
            draw();
        }
        // A final settle and draw follow the stepped frames, so even a short run ends on a fresh
        // frame.
        device.settle();
        draw();
    }

    private void draw() {
        View root = activity.getWindow().getDecorView();
        if (screen == null) screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
    }

    /** A finger put down at the first point, moved slowly through the others and lifted. */
    private void swipe(View view, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Values are x,y pairs: the first pair is ACTION_DOWN, the last ACTION_UP and any
            // between ACTION_MOVE; a single pair gives only a DOWN that is never lifted.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
            // Each event is followed by 50 ms of clock, so moves are spread out in time instead of
            // arriving at once.
            device.advance(50);
        }
        run(100);
    }

    /** Drags a bar to its top (+15 dB) or bottom (-15 dB). */
    private void slide(View eq, int barId, boolean up) {
        View bar = eq.findViewById(barId);
        // A y of -5000 or 5000 lies far beyond the bar, so the finger ends past the bar's end
        // whatever its height.
        float x = bar.getWidth() / 2f, y = up ? -5000 : 5000;
        // The finger moves to the far point and is lifted there, so the last MOVE and the UP share
        // a position.
        swipe(bar, x, bar.getHeight() / 2f, x, y, x, y);
    }

    /** Drags a bar down by steps of 1 dB, in two moves (no frame is drawn between them). */
    private void lower(View eq, int barId, int steps) throws Exception {
        View bar = eq.findViewById(barId);
        // perDbHeight is read by reflection as the pixel height of one dB; with steps of 3 the
        // finger ends 3 * perDbHeight below the bar's centre.
        Field step = EqulizerSeekBar2.class.getDeclaredField("perDbHeight");
        step.setAccessible(true);
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f, dy = steps * step.getFloat(bar);
        // The finger goes down at the centre, moves halfway, moves the full distance and lifts at
        // the same spot; swipe's run(100) draws only after the lift.
        swipe(bar, x, y, x, y + dy / 2, x, y + dy, x, y + dy);
    }

    /** A finger circles a knob's centre by degrees (clockwise when positive), from right of it. */
    private void turn(View eq, int knobId, int degrees) {
        View knob = eq.findViewById(knobId);
        // Points lie on a circle of 80% of half the knob's width, centred at (c, c), which assumes
        // a square knob.
        float c = knob.getWidth() / 2f, r = c * 0.8f;
        // One point per 30° plus two more: 300° gives 2 * (10 + 2) = 24 floats, that is twelve
        // points.
        float[] xy = new float[2 * (Math.abs(degrees) / 30 + 2)];
        for (int i = 0; i < xy.length; i += 2) {
            // Angles are 15° times the float index, capped at length - 4. For 300° the points sit
            // at 0°, 30° … 300° and the last two repeat 300°; for -90° they run 0°, -30°, -60°,
            // -90°, -90°. Screen y grows downward, so positive angles go clockwise.
            double a = Math.toRadians(Math.signum(degrees) * 15 * Math.min(i, xy.length - 4));
            xy[i] = c + r * (float) Math.cos(a);
            xy[i + 1] = c + r * (float) Math.sin(a);
        }
        swipe(knob, xy);
    }

    /** The player's effect (at sdk 35 Robolectric lists none). */
    @SuppressWarnings("unchecked")
    private static <T> T effect(String name) throws Exception {
        Field field = MusicService.class.getDeclaredField(name);
        field.setAccessible(true);
        // The field is read from the static MusicService.instance, so this works only after play()
        // has started a song.
        return (T) field.get(MusicService.instance);
    }

    /** The player's equalizer, offering min..max millibels as a phone's (Robolectric's: 0..0). */
    private static Equalizer equalizer(int min, int max) throws Exception {
        Equalizer eq = effect("mEqualizer");
        // PARAM_LEVEL_RANGE takes two shorts, min then max, packed in native byte order into four
        // bytes.
        eq.setParameter(Equalizer.PARAM_LEVEL_RANGE, ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
                .putShort((short) min).putShort((short) max).array());
        return eq;
    }

    private long[] vibration() {
        // Returns null when nothing has vibrated, which one test asserts.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private static short[] levels(Equalizer eq) {
        short[] levels = new short[5];
        // Only bands 0 to 4 are read, one per bar of the panel.
        for (short band = 0; band < 5; band++) levels[band] = eq.getBandLevel(band);
        return levels;
    }

    /** Opens the preset popup, its list scrolled to that row. */
    private RecyclerView presets(View eq3, int row) {
        eq3.findViewById(R.id.eqList).performClick();
        RecyclerView list = (RecyclerView) shadowOf(device.app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.eq_style_RecyclerView);
        // Scrolling and then advancing the clock lays out the row, so choose() can find its view
        // holder.
        list.scrollToPosition(row);
        device.advance(50);
        return list;
    }

    private void choose(View eq3, int row) {
        presets(eq3, row).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Gives the bars and the label time to take the chosen preset.
        run(200);
    }

    /**
     * Fills the rename dialog's field and presses save; a refused name leaves the dialog open for
     * another try.
     */
    private static void name(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
        dialog.findViewById(R.id.save).performClick();
    }

    private static String label(View eq3) {
        return ((TextView) eq3.findViewById(R.id.eqList)).getText().toString();
    }

    /** That preset's bands in the app's database, or null. */
    private int[] saved(String name) {
        for (EqualizerEntity preset : new EqDbutil(device.app).query()) {
            // The first preset with exactly that name wins; its values are in dB, not the
            // equalizer's millibels.
            if (preset.getName().equals(name)) return preset.getValue();
        }
        return null;
    }

    /**
     * Opening EQ3 applies "Normal" at once, and with a ±1500 mB range its 3 dB end bands become 3
     * * 1500 / 15 = 300. Row 9, "Rock", gives 5, 3, -1, 3, 5 dB. Raising the first bar to +15
     * turns the label to "Custom", and saving under "Mine" stores 15, 3, -1, 3, 5.
     */
    @Test
    public void eq3AppliesPresetsAndSavesTheBarsAsANewPreset() throws Exception {
        play();
        // The range is set before open(), which applies the current preset, so the levels below
        // are scaled to it.
        Equalizer eq = equalizer(-1500, 1500);
        View eq3 = open(R.id.eq_switch_02, "frag2");
        assertEquals("Normal", label(eq3));
        assertArrayEquals(new short[]{300, 0, 0, 0, 300}, levels(eq));
        eq3.findViewById(R.id.totalswitch).performClick();
        assertFalse(eq.getEnabled());
        eq3.findViewById(R.id.totalswitch).performClick();
        assertTrue(eq.getEnabled());

        // Before any save the popup lists ten presets, so row 9 is the last.
        assertEquals(10, presets(eq3, 0).getAdapter().getItemCount());
        choose(eq3, 9);
        assertEquals("Rock", label(eq3));
        assertArrayEquals(new short[]{500, 300, -100, 300, 500}, levels(eq));
        slide(eq3, R.id.firstBar, true);
        assertEquals("Custom", label(eq3));
        assertEquals(1500, eq.getBandLevel((short) 0));

        eq3.findViewById(R.id.eq_top_btn).performClick();
        name(ShadowDialog.getLatestDialog(), "Mine");
        run(600);
        assertEquals("Preset saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Mine", label(eq3));
        assertArrayEquals(new int[]{15, 3, -1, 3, 5}, saved("Mine"));
    }

    @Test
    public void eq2DrivesBassBoostVirtualizerAndVolumeAndKeepsTheKnobs() throws Exception {
        // commit() writes synchronously, so the setting is in place before play() launches the
        // app.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean("equalizer_vibrate", true).commit();
        play();
        View eq2 = open(R.id.eq_switch_01, "frag1");
        BassBoost bass = effect("mBassBoost");
        Virtualizer virtualizer = effect("mVirtualizer");
        // 500 is the bass strength before any turn.
        assertEquals(500, bass.getRoundedStrength());
        eq2.findViewById(R.id.totalswitch).performClick();
        assertFalse(bass.getEnabled() || virtualizer.getEnabled());
        eq2.findViewById(R.id.totalswitch).performClick();
        assertTrue(bass.getEnabled() && virtualizer.getEnabled());

        // A 300° clockwise turn raises bass strength from 500 to 1000, and a 90° counter-clockwise
        // turn sets the virtualizer to 250.
        turn(eq2, R.id.bassBooster, 300);
        assertEquals(1000, bass.getRoundedStrength());
        turn(eq2, R.id.virtualizer, -90);
        assertEquals(250, virtualizer.getRoundedStrength());
        // With vibration on, the knob changes leave the single pattern of 0 then 10 ms.
        assertArrayEquals(new long[]{0, 10}, vibration());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // On EQ2 the first bar drives the music stream, so dragging it to the top sets the maximum
        // volume.
        slide(eq2, R.id.firstBar, true);
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), audio.getStreamVolume(STREAM_MUSIC));
        // A volume change made outside the panel, announced by the broadcast, must move the bar:
        // volume 0 shows -15.
        audio.setStreamVolume(STREAM_MUSIC, 0, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        run(100);
        Field shown = EqulizerSeekBar2.class.getDeclaredField("dbValue");
        shown.setAccessible(true);
        assertEquals(-15, shown.getInt(eq2.findViewById(R.id.firstBar)));

        // Both knob strengths survive a restart.
        restart();
        assertEquals(1000, ((BassBoost) effect("mBassBoost")).getRoundedStrength());
        assertEquals(250, ((Virtualizer) effect("mVirtualizer")).getRoundedStrength());
    }

    private static View visualizer(ViewGroup spectrum) {
        // Returns the only Visualizer child, or null when there is none; a second child fails the
        // test, which is how duplicates are caught.
        View found = null;
        for (int i = 0; i < spectrum.getChildCount(); i++) {
            if (spectrum.getChildAt(i) instanceof Visualizer) {
                assertNull(found);
                found = spectrum.getChildAt(i);
            }
        }
        return found;
    }

    private static int type(ViewGroup spectrum) {
        // Spectrum types are told apart by the visualizer's background colour, so that colour is
        // returned.
        return ((ColorDrawable) visualizer(spectrum).getBackground()).getColor();
    }

    @Test
    public void spectrumChangesTypeAndIsReleasedWhileThePanelIsCollapsed() {
        // Right then left returns to the first type, and a tap on the panel itself steps forward
        // like the right button. Collapsing the sliding panel removes the visualizer, and
        // expanding it brings it back with the same type.
        play();
        ViewGroup spectrum = (ViewGroup) open(R.id.eq_switch_03, "frag3");
        int first = type(spectrum);
        spectrum.findViewById(R.id.rightBtn).performClick();
        int second = type(spectrum);
        assertNotEquals(first, second);
        spectrum.findViewById(R.id.leftBtn).performClick();
        assertEquals(first, type(spectrum));
        spectrum.performClick();
        assertEquals(second, type(spectrum));

        View head = activity.findViewById(R.id.content_head);
        head.performClick();
        // One second lets the panel finish sliding before its state is checked.
        run(1000);
        assertFalse(activity.panelLayout.isPanelExpanded());
        assertNull(visualizer(spectrum));
        head.performClick();
        run(1000);
        assertTrue(activity.panelLayout.isPanelExpanded());
        assertEquals(second, type(spectrum));
    }

    // ---- the rules these rest on ----

    @Test
    public void bandDecibelsMapOntoTheEqualizersOwnRangeWithoutVibratingWhenTheSettingIsOff() throws Exception {
        // With a ±1200 mB range, Normal's 3 dB bands become 3 * 1200 / 15 = 240 and the ±15 dB
        // ends become ±1200, so dB map linearly onto the equalizer's own range. No vibration
        // preference is set here, so nothing vibrates.
        play();
        Equalizer eq = equalizer(-1200, 1200);
        View eq3 = open(R.id.eq_switch_02, "frag2");
        assertArrayEquals(new short[]{240, 0, 0, 0, 240}, levels(eq));
        slide(eq3, R.id.firstBar, true);
        slide(eq3, R.id.fifthBar, false);
        assertArrayEquals(new short[]{1200, 0, 0, 0, -1200}, levels(eq));
        assertNull(vibration());
    }

    @Test
    public void customBarsStayCustomAfterARestartUntilAPresetMatches() throws Exception {
        // Row 8's preset with the fifth bar at -15 dB reads "Custom". After a restart both that
        // label and the levels -1, 2, 5, 1, -15 dB come back. Choosing row 3, "Flat", zeroes every
        // band and hides the save button.
        play();
        View eq3 = open(R.id.eq_switch_02, "frag2");
        choose(eq3, 8);
        slide(eq3, R.id.fifthBar, false);
        assertEquals("Custom", label(eq3));

        restart();
        // The range is widened again because restart() makes a new Device and player.
        Equalizer eq = equalizer(-1500, 1500);
        eq3 = open(R.id.eq_switch_02, "frag2");
        assertEquals("Custom", label(eq3));
        assertArrayEquals(new short[]{-100, 200, 500, 100, -1500}, levels(eq));
        choose(eq3, 3);
        assertEquals("Flat", label(eq3));
        assertEquals(View.INVISIBLE, eq3.findViewById(R.id.eq_top_btn).getVisibility());
        assertArrayEquals(new short[5], levels(eq));
    }

    @Test
    public void barsDraggedOntoAnotherPresetBecomeThatPresetAndKeepIt() throws Exception {
        // Normal's 3 dB end bands are each lowered by 3 steps to 0. After only the first the bars
        // match no preset and read "Custom"; after both they equal Flat, so the label becomes
        // "Flat" and keeps it after a restart.
        play();
        Equalizer eq = equalizer(-1500, 1500);
        View eq3 = open(R.id.eq_switch_02, "frag2");
        lower(eq3, R.id.firstBar, 3);
        assertEquals("Custom", label(eq3));
        lower(eq3, R.id.fifthBar, 3);
        assertEquals("Flat", label(eq3));
        assertArrayEquals(new short[5], levels(eq));

        restart();
        eq = equalizer(-1500, 1500);
        eq3 = open(R.id.eq_switch_02, "frag2");
        assertEquals("Flat", label(eq3));
        assertArrayEquals(new short[5], levels(eq));
    }

    @Test
    public void presetNamesNeedOneToNineCharacters() throws Exception {
        // An empty name and a ten-letter name each raise a toast and leave the dialog open. The
        // nine-letter name saves Normal with the first bar at +15, that is 15, 0, 0, 0, 3, and the
        // refused name is never stored.
        play();
        View eq3 = open(R.id.eq_switch_02, "frag2");
        slide(eq3, R.id.firstBar, true);
        eq3.findViewById(R.id.eq_top_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        name(dialog, "");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        name(dialog, "TenLetters");
        assertEquals("The name must be shorter than 10 characters", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name(dialog, "NineChars");
        run(600);
        assertNull(saved("TenLetters"));
        assertArrayEquals(new int[]{15, 0, 0, 0, 3}, saved("NineChars"));
    }

    @Test
    public void spectrumStaysSingleWhenThePanelSpringsBackAndWrapsLeftPastTheFirstType() {
        // UI.index is static, so it is reset here so the test starts from the first type whatever
        // an earlier test left.
        UI.index = 0;
        play();
        ViewGroup spectrum = (ViewGroup) open(R.id.eq_switch_03, "frag3");
        // The head is dragged 90 px down in 15 px steps, too little to collapse the panel, so it
        // springs back; type() below fails if a second visualizer was added.
        swipe(activity.panelLayout, 60, 30, 60, 45, 60, 60, 60, 75, 60, 90, 60, 105, 60, 120, 60, 120);  // the head, a little
        run(1000);
        assertTrue(activity.panelLayout.isPanelExpanded());

        int first = type(spectrum);
        View left = spectrum.findViewById(R.id.leftBtn);
        left.performClick();
        assertNotEquals(first, type(spectrum));
        // Six left taps in all bring back the first type, so stepping left wraps past the first
        // type.
        for (int i = 1; i < 6; i++) left.performClick();
        assertEquals(first, type(spectrum));
    }
}
