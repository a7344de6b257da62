package com.elralor.s1508.xyidagriculturalapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Notification_List fetches the notifications from the status server, a row each. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    private static final String ROW = "{\"device_name\":\"Pump\",\"switch_id\":\"1\",\"email\":\"a@b.c\","
            + "\"notification\":\"n\",\"date_time\":\"2026-12-01 06:10:00\",\"notification_header\":";

    /** Opens the list against a server of the test's own that answers body; returns the list. */
    private ListView listFor(String body) throws Exception {
        HttpServer server = TestHost.serve("/OTP/app-notification-data.php", query -> body);
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("myprefe", Context.MODE_PRIVATE).edit()
                    .putString("status_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            PausedExecutorService background = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(background);
            Notification_List list = Robolectric.buildActivity(Notification_List.class).setup().get();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            return list.findViewById(R.id.notification_list_view);
        } finally {
            server.stop(0);
        }
    }

    private static void assertRow(ListView list, int position, String title, int color, String time) {
        View row = list.getAdapter().getView(position, null, list);
        TextView header = row.findViewById(R.id.msgr);
        assertEquals(title, header.getText().toString());
        assertEquals(color, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(time, ((TextView) row.findViewById(R.id.msg_dev_datetime)).getText().toString());
    }

    @Test
    public void showsARowForEachHeaderKind() throws Exception {
        ListView list = listFor("[" + ROW + "\"DEVICE NOT COMMUNICATING\"}," + ROW + "\"DEVICE COMMUNICATING\"},"
                + ROW + "\"no load\"}," + ROW + "\"load\"}]");
        assertEquals(4, list.getAdapter().getCount());
        int red = Color.parseColor("#ff0000"), green = Color.parseColor("#a8d08d");
        assertRow(list, 0, "DEVICE NOT COMMUNICATING", red, "Power failed at 2026-12-01 06:10:00");
        assertRow(list, 1, "DEVICE COMMUNICATING", green, "Power restored at 2026-12-01 06:10:00");
        assertRow(list, 2, "LOAD FAILURE ALERT", red, "Load failed at 2026-12-01 06:10:00");
        assertRow(list, 3, "LOAD RESTORE ALERT", green, "Load restored at 2026-12-01 06:10:00");
        assertEquals("Device name: Pump (1)",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msg_dev_name)).getText().toString());
    }

    @Test
    public void errorReplyShowsNoRows() throws Exception {
        assertEquals(0, listFor("{\"result\":\"no data\"}").getAdapter().getCount());
    }
}
