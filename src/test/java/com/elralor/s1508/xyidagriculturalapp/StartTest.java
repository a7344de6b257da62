package com.elralor.s1508.xyidagriculturalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher intent opens the portal, starts the service and records the lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensPortalStartsServiceAndRecordsState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> controller = TestHost.launch();

        WebView webView = controller.get().findViewById(R.id.webView);
        assertEquals("https://portal.example/x3f/index.php", shadowOf(webView).getLastLoadedUrl());
        assertEquals(MyStatusService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        SharedPreferences prefs = app.getSharedPreferences("myprefe", Activity.MODE_PRIVATE);
        assertEquals("open", prefs.getString("app_open_status", null));
        assertNotNull(prefs.getString("app_open_timestamp", null));
        controller.pause();
        assertEquals("minimized", prefs.getString("app_open_status", null));
        controller.stop();
        assertEquals("minimized", prefs.getString("app_open_status", null));
        controller.destroy();
        assertEquals("closed", prefs.getString("app_open_status", null));
    }
}
