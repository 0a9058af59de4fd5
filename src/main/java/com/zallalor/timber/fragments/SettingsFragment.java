/*
 * Builds the settings screen from the preferences XML and turns a change of the start-page list
 * into two stored values: a "last opened" flag and a fixed tab index. onCreate loads the
 * preference resource, gets the shared PreferencesUtility, looks up the start-page list, passes
 * itself to PreferencesUtility's setOnSharedPreferenceChangeListener, and then attaches the change
 * listener. That order matters, because the listener setup uses startPagePreference and the
 * listener body uses mPreferences. onViewCreated applies ATE theming to the inflated view.
 */
package com.zallalor.timber.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;

import com.afollestad.appthemeengine.ATE;
import com.zallalor.timber.R;
import com.zallalor.timber.utils.PreferencesUtility;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    private static final String KEY_SOURCE = "preference_source";
    private static final String KEY_VIBRATE = "equalizer_vibrate";
    private static final String KEY_THEME = "theme_preference";
    /**
     * Must equal the key of the start-page ListPreference in R.xml.preferences, because
     * findPreference looks the list up by this exact string.
     */
    private static final String KEY_START_PAGE = "start_page_preference";
    private static final String KEY_ABOUT = "preference_about";

    private static final String TOGGLE_ANIMATIONS = "toggle_animations";
    private static final String TOGGLE_SYSTEM_ANIMATIONS = "toggle_system_animations";
    private static final String NOW_PLAYING_SELECTOR = "now_playing_selector";

    PreferencesUtility mPreferences;
    ListPreference themePreference, startPagePreference;
    SwitchPreference toggleAnimations;
    private String mAteKey;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference, which finds only preferences already added from the
        // resource.
        addPreferencesFromResource(R.xml.preferences);
        mPreferences = PreferencesUtility.getInstance(getActivity());
        startPagePreference = (ListPreference) findPreference(KEY_START_PAGE);
        PreferencesUtility.getInstance(getActivity())
                .setOnSharedPreferenceChangeListener(this);
        // Runs last, because it dereferences startPagePreference, which is assigned just above.
        setPreferenceClickListeners();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


    }

    private void setPreferenceClickListeners() {

        startPagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The list values map to tab indexes: recent 0, songs 1, albums 2, artists 3,
                // playlist 4, folder 5. For example, choosing "albums" clears the flag and stores
                // 2. "last_opened" only sets the flag and keeps the stored index. Any other value
                // matches no case and writes nothing.
                switch ((String) newValue) {

                    case "last_opened":
                        mPreferences.setLastOpenedAsStartPagePreference(true);
                        break;

                    case "recent":
                        mPreferences.setLastOpenedAsStartPagePreference(false);
                        mPreferences.setStartPageIndex(0);
                        break;

                    case "songs":
                        mPreferences.setLastOpenedAsStartPagePreference(false);
                        mPreferences.setStartPageIndex(1);
                        break;

                    case "albums":
                        mPreferences.setLastOpenedAsStartPagePreference(false);
                        mPreferences.setStartPageIndex(2);
                        break;

                    case "artists":
                        mPreferences.setLastOpenedAsStartPagePreference(false);
                        mPreferences.setStartPageIndex(3);
                        break;

                    case "playlist":
                        mPreferences.setLastOpenedAsStartPagePreference(false);
                        mPreferences.setStartPageIndex(4);
                        break;

                    case "folder":
                        mPreferences.setLastOpenedAsStartPagePreference(false);
                        mPreferences.setStartPageIndex(5);
                        break;
                }
                // Returning true lets the ListPreference accept and persist the new value as well,
                // on top of the writes made above.
                return true;
            }
        });

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Applies theming only after the view exists, so the inflated preference views take the
        // current theme.
        ATE.apply(v, mAteKey);
    }

}
