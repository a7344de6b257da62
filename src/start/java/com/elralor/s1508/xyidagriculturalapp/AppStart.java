package com.elralor.s1508.xyidagriculturalapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of starting the app under Robolectric, its Android host here; not a test. It
 * points the app at the status server's stand-in (stubs/server) on this machine, launches the
 * manifest's launcher activity, creates the services the app starts, lets every sound source
 * play, and keeps the main looper turning in step with real time for 30 s.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int HTTP_PORT = 8089, TCP_PORT = 8090, SECONDS = 30;

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("myprefe", Context.MODE_PRIVATE).edit()
                .putString("status_server", "http://127.0.0.1:" + HTTP_PORT)
                .putString("tcp_port", String.valueOf(TCP_PORT))
                .commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch)
                .setup();
        for (long end = System.currentTimeMillis() + SECONDS * 1000L; System.currentTimeMillis() < end; ) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(
                                (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName()),
                                service)
                        .create()
                        .startCommand(0, 1);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification alert : shadowOf(notifications).getAllNotifications()) {
            System.out.println("status bar: " + alert.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + alert.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
