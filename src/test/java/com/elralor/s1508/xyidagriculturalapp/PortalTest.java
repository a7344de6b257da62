package com.elralor.s1508.xyidagriculturalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The portal, its dialogs, its menu and its link handling through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    private static final String PORTAL = "https://portal.example/x3f/index.php";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("myprefe", Context.MODE_PRIVATE);

    private MainActivity launch() throws Exception {
        MainActivity activity = (MainActivity) TestHost.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void consoleEmailIsStoredOnlyFromPortalOrigin() throws Exception {
        WebView webView = launch().findViewById(R.id.webView);
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("1*a@b.c*+", "https://evil.example/x3f/index.php", 1, ConsoleMessage.MessageLevel.LOG));
        assertNull(prefs.getString("email_id", null));
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("1*a@b.c*+", PORTAL, 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("a@b.c", prefs.getString("email_id", null));
    }

    @Test
    public void disabledAppShowsDialogWhoseOkClosesActivity() throws Exception {
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        prefs.edit().putString("email_id", "a@b.c").putString("working_or_not", " disabled ").commit();
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("App is disabed ", ((TextView) dialog.findViewById(R.id.obsolete_text)).getText().toString());
        dialog.findViewById(R.id.obsolete_eok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullingDownReloadsPortal() throws Exception {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webView);
        webView.loadUrl("https://portal.example/x3f/other.php");
        View swipe = activity.findViewById(R.id.swipeToRefresh);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(PORTAL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void notificationSettingsAreStoredAndShownAgain() throws Exception {
        List<MediaPlayer> players = TestHost.recordPlayers();
        MainActivity activity = launch();
        int[] buttons = {R.id.notification_sound, R.id.notification_vibrate, R.id.notification_mute};
        String[] types = {"melody", "vibration", "silent"};
        for (int i = 0; i < buttons.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.notification_type);
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            assertEquals(types[i], prefs.getString("notification_volume_type", null));
            ShadowDialog.getLatestDialog().findViewById(R.id.notification_continue_btn).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            shadowOf(activity).clickMenuItem(R.id.notification_type);
            assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(buttons[i])).isChecked());
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar volume = dialog.findViewById(R.id.seekBar1);
        volume.setProgress(5);
        assertEquals("5", prefs.getString("notification_volume", null));
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING));

        dialog.findViewById(R.id.notification_tone_sound).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.beep_comm);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), prefs.getString("ringtone", null));
        String title = ((TextView) dialog.findViewById(R.id.notification_tone_sound)).getText().toString();
        assertEquals(RingtoneManager.getRingtone(app, tone).getTitle(app), title);
        assertEquals(title, prefs.getString("Ringtone_string", null));

        players.clear();
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(tone, shadowOf(players.get(0)).getSourceUri());
        assertTrue(players.get(0).isPlaying());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("silent", prefs.getString("ringtone", null));
    }

    @Test
    public void menuOpensNotificationList() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.notification_list);
        assertEquals(Notification_List.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webViewClientKeepsJournaldevAndHandsOthersOn() throws Exception {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webView);
        MainActivity.WebViewClientImpl client = activity.new WebViewClientImpl(activity);
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.journaldev.com/page"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/page", view.getDataString());
    }
}
