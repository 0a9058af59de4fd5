/*
 * Robolectric tests that launch MainActivity through a Device, open the albums and artists pages,
 * and check the art each row shows. Helpers find a row by its title text, compare its drawable
 * with a PNG stored in the test resources under /lastfm/, or check which drawable resource a
 * placeholder came from. Each test stops the device's server partway through, then reopens a page
 * to see which rows still show the server's image and which fall back to a placeholder. tearDown
 * stops the device after each test.
 */
package com.zallalor.timber;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalor.timber.Equlizer2.utils.CacheUtils;
import com.zallalor.timber.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Album and artist art, looked up through LastFmClient on the host's Last.fm server. */
@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {

    private final Device device = new Device();
    private MainActivity activity;

    @After
    public void tearDown() {
        device.stop();
    }

    /** Taps the page's tab (again, when it shows, which rebuilds the page) and returns its list. */
    private RecyclerView page(int index) {
        device.tab(index);
        return device.list();
    }

    /** What the row titled name shows as its art. */
    private static Drawable art(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Album and artist rows are both matched through the album_title and album_art ids.
            if (name.equals(((TextView) row.findViewById(R.id.album_title)).getText().toString())) {
                return ((ImageView) row.findViewById(R.id.album_art)).getDrawable();
            }
        }
        // Only the attached children are searched, so a row scrolled off screen also ends here.
        throw new AssertionError("no row " + name);
    }

    /** True when the drawable is the server's image file. */
    private static boolean shows(Drawable drawable, String file) {
        Bitmap image = BitmapFactory.decodeStream(ArtworkTest.class.getResourceAsStream("/lastfm/" + file));
        // sameAs compares size, config and pixels, so a drawable of another class, such as a
        // placeholder, never matches.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().sameAs(image);
    }

    private static void assertPlaceholder(int id, Drawable drawable) {
        // getCreatedFromResId is the Robolectric shadow's record of the resource id the drawable
        // was loaded from.
        assertEquals(id, shadowOf(drawable).getCreatedFromResId());
    }

    @Test
    public void albumWithoutLocalArtShowsTheServersImageAndCachesItsAddress() {
        activity = device.launch();
        assertTrue(shows(art(page(2), "Night Ferry"), "night_ferry.png"));
        // The cached value is the image's full address under the server's base URL, keyed by the
        // album title.
        assertEquals(device.server.baseUrl() + "lastfm/night_ferry.png", CacheUtils.getString(activity, "Night Ferry"));

        // page(2) rebuilds the albums page with the server down, so this second check finds the
        // image without the server answering.
        device.server.stop();
        assertTrue(shows(art(page(2), "Night Ferry"), "night_ferry.png"));
    }

    @Test
    public void lastFmAnswersEndAsArtOrPlaceholders() {
        activity = device.launch();
        RecyclerView albums = page(2);
        // Blue Hour Sessions gets the albums placeholder, and nothing is cached under its title.
        assertPlaceholder(R.drawable.home_3_selector, art(albums, "Blue Hour Sessions"));
        assertNull(CacheUtils.getString(activity, "Blue Hour Sessions"));
        RecyclerView artists = page(3);
        assertTrue(shows(art(artists, "Mira Holt"), "mira_holt.png"));
        assertPlaceholder(R.drawable.home_4_selector, art(artists, "Okafor Quartet"));

        device.server.stop();
        // Mira Holt, which showed the server's image before the stop, now falls back to the
        // artists placeholder.
        assertPlaceholder(R.drawable.home_4_selector, art(page(3), "Mira Holt"));
    }
}
