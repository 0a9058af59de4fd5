/*
 * Robolectric tests of app start: a first launch shows the songs page, the quick-control panel and
 * a running MusicService. A start page saved in settings is used when the activity is destroyed
 * and launched again.
 */
package com.zallalor.timber;

import android.preference.ListPreference;

import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.fragments.AlbumFragment;
import com.zallalor.timber.fragments.SettingsFragment;
import com.zallalor.timber.fragments.SongsFragment;
import com.zallalor.timber.subfragments.QuickControlFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Device device = new Device();

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void startOpensTheSongsPageWithThePanelAndTheService() {
        MainActivity activity = device.launch();
        assertTrue(device.page() instanceof SongsFragment);
        // Twelve rows, one per song the host Device supplies.
        assertEquals(12, device.list().getAdapter().getItemCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.quickcontrols_container)
                instanceof QuickControlFragment);
        // Set once the playback service has been created by the launch.
        assertNotNull(MusicService.instance);
    }

    @Test
    public void startPageChosenInSettingsIsUsedAtTheNextStart() {
        MainActivity activity = device.launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        device.settle();
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
        ListPreference startPage = (ListPreference) settings.findPreference("start_page_preference");
        // The change listener must accept "albums" before setValue, which is what saves the
        // choice.
        assertTrue(startPage.getOnPreferenceChangeListener().onPreferenceChange(startPage, "albums"));
        startPage.setValue("albums");
        // The whole activity lifecycle ends here, so the next launch reads the saved start page as
        // a fresh start.
        device.controller.pause().stop().destroy();

        device.launch();
        assertTrue(device.page() instanceof AlbumFragment);
    }
}
