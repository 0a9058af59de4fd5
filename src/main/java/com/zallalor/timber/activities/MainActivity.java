/*
 * Main screen activity. onCreate starts the music service, builds the tabs, and picks or restores
 * the page; only on first creation does it add the list page and the now-playing controls.
 * onPostCreate then wires the panel's drag head to those controls. The tab listener, showPage and
 * onSaveInstanceState keep page in step, so a recreated activity reselects the same tab while the
 * FragmentManager restores the fragments itself. Panel state changes and the RECORD_AUDIO grant
 * reach other screens as FirstEvent messages on the default EventBus.
 */
package com.zallalor.timber.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.fragments.AlbumFragment;
import com.zallalor.timber.fragments.ArtistFragment;
import com.zallalor.timber.fragments.Floderfragment;
import com.zallalor.timber.fragments.Playlistfragment;
import com.zallalor.timber.fragments.RecentFragment;
import com.zallalor.timber.fragments.SettingsFragment;
import com.zallalor.timber.fragments.SongsFragment;
import com.zallalor.timber.subfragments.FirstEvent;
import com.zallalor.timber.subfragments.QuickControlFragment;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.widgets.SlidingPanel;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's screen: a toolbar, a tab per list page (0 recent, 1 songs, 2 albums, 3 artists,
 * 4 playlists, 5 folders) shown in R.id.fragment_container, Settings from the options menu, and
 * the now-playing panel (QuickControlFragment) sliding up from the bottom. It opens on the start
 * page from the settings and, when "last opened" is chosen there, stores each page it shows.
 */
public class MainActivity extends BaseActivity {

    /**
     * The request code QuickControlFragment asks for RECORD_AUDIO with.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Bundle key that onSaveInstanceState writes page under and onCreate reads back.
     */
    private static final String KEY_PAGE = "page";

    public SlidingPanel panelLayout;
    private Toolbar toolbar;
    private View settingsContainer;
    /**
     * Index 0..5 of the page on screen, set by showPage and saved across recreation.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Systemutils.init(this);
        // ImageLoader is a process-wide singleton, so it is initialised only when no earlier
        // activity has done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        MusicPlayer.startService(this);

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        settingsContainer = findViewById(R.id.settings_container);
        panelLayout = (SlidingPanel) findViewById(R.id.sliding_layout);
        // Only expand and collapse are forwarded, as "Expandedupdate" and "Collapsedupdate". Slide
        // offsets and other panel states are ignored.
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    postEvent("Expandedupdate");
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    postEvent("Collapsedupdate");
                }
            }
        });
        // PlaylistDetailFragment installs its own toolbar; the page toolbar comes back with the
        // list pages.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setSupportActionBar(toolbar);
                }
            }
        });

        // A fresh start uses the preferred start page, and a recreation uses the saved page. For
        // example, a preference of 2 opens Albums, while rotating on Songs brings back KEY_PAGE 1.
        page = savedInstanceState == null ? PreferencesUtility.getInstance(this).getStartPageIndex() : savedInstanceState.getInt(KEY_PAGE);
        TabLayout tabs = (TabLayout) findViewById(R.id.main_tabs);
        for (String title : getResources().getStringArray(R.array.main_pages)) {
            // Tabs are added unselected. R.array.main_pages must hold enough titles for the index
            // passed to getTabAt below.
            tabs.addTab(tabs.newTab().setText(title), false);
        }
        // Selected before the listener is attached, so this does not call showPage. The page
        // itself is shown below, on a fresh start only.
        tabs.getTabAt(page).select();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab rebuilds the page, which also pops any detail
                // screens opened over it.
                showPage(tab.getPosition());
            }
        });

        // After recreation the FragmentManager restores both fragments, so adding them again would
        // stack duplicates.
        if (savedInstanceState == null) {
            showPage(page);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.quickcontrols_container, QuickControlFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Only the head of the now-playing card drags the panel, so the lists and bars inside it keep
     * their own touches. Its click stays with QuickControlFragment, which toggles the panel.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Fragment controls = getSupportFragmentManager().findFragmentById(R.id.quickcontrols_container);
        View head = findViewById(R.id.content_head);
        panelLayout.setDragView(head);
        // The cast requires the fragment in R.id.quickcontrols_container to implement
        // View.OnClickListener; otherwise it throws ClassCastException.
        head.setOnClickListener((View.OnClickListener) controls);
    }

    /**
     * Shows page 0..5 in R.id.fragment_container, dropping any detail screens opened over the
     * previous page.
     */
    public void showPage(int index) {
        Fragment fragment;
        switch (index) {
            case 0:
                fragment = new RecentFragment();
                break;
            case 1:
                fragment = new SongsFragment();
                break;
            case 2:
                fragment = new AlbumFragment();
                break;
            case 3:
                fragment = new ArtistFragment();
                break;
            case 4:
                fragment = new Playlistfragment();
                break;
            default:
                fragment = new Floderfragment();
                break;
        }
        page = index;
        // Pops every back stack entry synchronously before the replace, so the new page is not
        // left under earlier detail screens. With an empty back stack it does nothing.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        PreferencesUtility preferences = PreferencesUtility.getInstance(this);
        // Each shown page becomes the next launch's start page only when the start page preference
        // is "last opened". Otherwise the chosen start page is kept.
        if (preferences.lastOpenedIsStartPagePreference()) {
            preferences.setStartPageIndex(index);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Keeps a second tap on Settings from pushing another transaction onto the back stack.
            if (settingsContainer.getVisibility() != View.VISIBLE) {
                settingsContainer.setVisibility(View.VISIBLE);
                // Uses the framework FragmentManager, separate from the support one that showPage
                // pops. Because of this, switching pages does not close Settings, and
                // onBackPressed has to pop it here.
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, new SettingsFragment())
                        .addToBackStack(null)
                        .commit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back collapses the panel first, then closes Settings, then goes back as usual.
     */
    @Override
    public void onBackPressed() {
        if (panelLayout.isPanelExpanded()) {
            panelLayout.collapsePanel();
        } else if (settingsContainer.getVisibility() == View.VISIBLE) {
            // The container is hidden by hand because popping the transaction only changes its
            // contents, not its visibility.
            getFragmentManager().popBackStack();
            settingsContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * QuickControlFragment builds its child screens on "init" once RECORD_AUDIO is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Another request code, an empty result from an interrupted request, or a denial posts
        // nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            postEvent("init");
        }
    }

    /**
     * Reaches only the subscribers registered on the default EventBus at the moment of posting.
     */
    private void postEvent(String msg) {
        FirstEvent event = new FirstEvent();
        event.setmMsg(msg);
        EventBus.getDefault().post(event);
    }
}
