/*
 * The host's part, not the app's: what a phone does around the app, done here under Robolectric.
 * It fills the media library stand-in, starts the stand-in web server, grants the permissions a user
 * would, creates MainActivity as the launcher does, delivers the services the app starts and lets the
 * main looper and background tasks run until the screen settles. Time passes a screen frame at a time.
 */
package host;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.zallalor.timber.MusicService;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    public LastFmServer server;
    public ActivityController<MainActivity> controller;
    private int startId;

    /** Media library, web stand-in and permissions: what the phone holds before the app starts. */
    public Device() {
        newProcess();
        MediaProvider.install(app);
        server = LastFmServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("lastfm_api_url", server.baseUrl())
                .putString("lyrics_api_url", server.baseUrl())
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Screen frames come when the clock moves, as on a phone. Unpaused, each frame asked for
        // advances the clock itself, so while anything animates (the spinning disc) idle() runs
        // on through the songs' ends.
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the app from the launcher and waits until its screen settles. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        deliverServices();
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        settle();
        return controller.get();
    }

    /** The list page or detail screen the app shows. */
    public Fragment page() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public RecyclerView list() {
        return (RecyclerView) page().getView().findViewById(R.id.recyclerview);
    }

    /** Taps one of the six page tabs. */
    public void tab(int index) {
        ((TabLayout) controller.get().findViewById(R.id.main_tabs)).getTabAt(index).select();
        settle();
    }

    /** Clears the singletons a previous run left in the app's classes: a new process starts without them. */
    private static void newProcess() {
        try {
            String self = "com/zallalor/timber/MusicService.class";
            String path = MusicService.class.getClassLoader().getResource(self).toURI().getPath();
            File root = new File(path.substring(0, path.length() - self.length()));
            List<File> files = new ArrayList<>();
            collect(new File(root, "com/zallalor/timber"), files);
            for (File file : files) {
                String name = root.toURI().relativize(file.toURI()).getPath();
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'));
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(File dir, List<File> files) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) collect(file, files);
            else if (file.getName().endsWith(".class")) files.add(file);
        }
    }

    /** Delivers each service start the app asked for, creating MusicService on the first one. */
    public void deliverServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = MusicService.instance;
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Runs the main looper, started services and background tasks until the screen settles: 40 rounds
     * of one screen frame each, so the clock (and a playing song) moves on by 40 frames.
     */
    public void settle() {
        for (int i = 0; i < 40; i++) {
            deliverServices();
            frame(ShadowChoreographer.getFrameDelay().toMillis());
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Lets ms of the phone's time pass a screen frame at a time. One idleFor over a long time would
     * skip the frames (they come from the clock, not the looper's queue) and run what waits behind
     * a frame late.
     */
    public void advance(long ms) {
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        for (long left = ms; left > 0; left -= frame) {
            frame(Math.min(frame, left));
        }
    }

    /** The clock moves on by ms, then the screen is drawn as far as moving scrolls on (the panel's slide). */
    private void frame(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (controller != null) computeScroll(controller.get().getWindow().getDecorView());
    }

    private static void computeScroll(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) computeScroll(((ViewGroup) view).getChildAt(i));
        }
    }

    public void stop() {
        if (server != null) server.stop();
    }
}
