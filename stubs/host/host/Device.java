/*
 * The host's part, not the app's: what a phone does around the app, done here under Robolectric.
 * It fills the media library stand-in, starts the stand-in web server, grants the permissions a user
 * would, creates MainActivity as the launcher does, delivers the services the app starts and lets the
 * main looper and background tasks run until the screen settles.
 */
package host;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.zallalor.timber.MusicService;
import com.zallalor.timber.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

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
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the app from the launcher and waits until its screen settles. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        deliverServices();
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        settle();
        return controller.get();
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

    /** Runs the main looper, started services and background tasks until nothing is left to do. */
    public void settle() {
        for (int i = 0; i < 40; i++) {
            deliverServices();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void stop() {
        if (server != null) server.stop();
    }
}
