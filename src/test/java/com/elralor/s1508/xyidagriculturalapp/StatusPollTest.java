package com.elralor.s1508.xyidagriculturalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The status poll through MyStatusService's own timer. A class of its own, so no other test's
 * service timer polls in its JVM (surefire forks one JVM a class).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusPollTest {
    @Test
    public void pollAlertsOnceForEachNewCountAndStoresDisabled() throws Exception {
        String[] replies = {"WORKING;3;DEVICE COMMUNICATING", "WORKING;3;DEVICE COMMUNICATING", "DISABLED"};
        List<String> queries = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = TestHost.serve("/OTP/app_open_minimized_status.php", query -> {
            queries.add(query);
            return replies[Math.min(queries.size(), replies.length) - 1];
        });
        try {
            List<MediaPlayer> players = TestHost.recordPlayers();
            Application app = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = app.getSharedPreferences("myprefe", Context.MODE_PRIVATE);
            prefs.edit().putString("status_server", "http://127.0.0.1:" + server.getAddress().getPort())
                    .putString("email_id", "a@b.c").putString("app_open_status", "open")
                    .putString("app_open_timestamp", "2026-12-01 10:00:00")
                    .putString("notification_volume_type", "melody").commit();
            Robolectric.buildService(MyStatusService.class).create();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

            TestHost.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
            assertEquals("phoneno=a@b.c&status=open&app_datetime=2026-12-01%2F10:00:00&last_data_id=0", queries.get(0));
            Notification alert = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("3 New notification found", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Notification_List.class.getName(),
                    shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
            assertTrue(TestHost.played(players, R.raw.beep_comm));
            assertEquals("3", prefs.getString("notify_count", null));
            assertEquals("3", prefs.getString("last_data_id", null));
            assertEquals("beep_comm", prefs.getString("ringtone", null));

            manager.cancelAll();
            TestHost.await(() -> "DISABLED".equals(prefs.getString("working_or_not", null)));
            assertTrue(queries.get(1).endsWith("&last_data_id=3"));
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
