/*
 * Static routing helpers: each navigate method builds the fragment for the chosen album, artist,
 * playlist or folder and passes it to show, which puts it into the host. The goTo shortcuts pass
 * null for the transition arguments the navigate methods ignore. navigateToNowplaying instead
 * expands MainActivity's sliding panel and posts an event on the default EventBus.
 */
package com.zallalor.timber.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.fragments.ArtistDetailFragment;
import com.zallalor.timber.fragments.PlaylistDetailFragment;
import com.zallalor.timber.fragments.SongsFragment;
import com.zallalor.timber.subfragments.FirstEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the detail screens in the host's fragment_container, each on the back stack. The shared
 * element pair and the Base64 artwork the list screens pass are not used by these screens.
 */
public final class NavigationUtils {

    private NavigationUtils() {
    }

    /**
     * replace removes whatever fragment fills the container, and addToBackStack(null) lets Back
     * bring it back. The cast requires an AppCompatActivity host, and commit throws if the
     * activity has already saved its state.
     */
    private static void show(Activity activity, Fragment fragment) {
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public static void navigateToAlbum(Activity context, long albumId, Pair<View, String> transitionViews, String artBase64) {
        show(context, SongsFragment.newInstanceForAlbum(albumId));
    }

    public static void navigateToArtist(Activity context, long artistId, Pair<View, String> transitionViews, String artBase64) {
        show(context, ArtistDetailFragment.newInstance(artistId));
    }

    public static void navigateToPlaylist(Activity context, int position, String type, String name, long playlistId, Pair<View, String> transitionViews) {
        show(context, PlaylistDetailFragment.newInstance(position, playlistId, type, name, false, null));
    }

    /**
     * Only the path selects the songs; title is not read.
     */
    public static void navigateToFloader(Activity context, String path, String title) {
        show(context, SongsFragment.newInstanceForFolder(path));
    }

    /**
     * Shortcut for callers with no shared element or artwork.
     */
    public static void goToAlbum(Activity context, long albumId) {
        navigateToAlbum(context, albumId, null, null);
    }

    public static void goToArtist(Activity context, long artistId) {
        navigateToArtist(context, artistId, null, null);
    }

    /** Expands the now-playing panel and tells it to open the playing screen. */
    public static void navigateToNowplaying(Activity context) {
        ((MainActivity) context).panelLayout.expandPanel();
        // Subscribers to FirstEvent match on the message openMusic; the cast above requires the
        // activity to be MainActivity. Only subscribers registered on the default bus when the
        // event is posted receive it.
        FirstEvent event = new FirstEvent();
        event.setmMsg("openMusic");
        EventBus.getDefault().post(event);
    }
}
