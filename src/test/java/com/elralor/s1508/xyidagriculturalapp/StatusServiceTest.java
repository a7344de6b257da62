package com.elralor.s1508.xyidagriculturalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alert sound and the TCP identification reply through MyStatusService. */
@RunWith(RobolectricTestRunner.class)
public class StatusServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("myprefe", Context.MODE_PRIVATE);
    private List<MediaPlayer> players;
    private MyStatusService service;

    @Before
    public void letEverySoundPlay() {
        players = TestHost.recordPlayers();
    }

    /** Alerts through one service, as the app runs one, so an alert can see the previous one's state. */
    private void alertWith(String type) {
        prefs.edit().putString("notification_volume_type", type).commit();
        if (service == null) {
            service = Robolectric.buildService(MyStatusService.class).create().get();
        }
        service.addNotification("1 New notification found");
    }

    private boolean anyPlaying() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alertSoundFollowsNotificationType() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        prefs.edit().putString("ringtone", "beep_not_comm").putString("notification_volume", "4").commit();
        alertWith("melody");
        assertTrue(TestHost.played(players, R.raw.beep_not_comm));
        assertTrue(anyPlaying());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(anyPlaying());

        players.clear();
        alertWith("vibration");
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(players.isEmpty());

        alertWith(null);
        assertTrue(TestHost.played(players, R.raw.air_blow));
        assertTrue(anyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(anyPlaying());
    }

    @Test
    public void answersTcpIdentificationRequest() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            prefs.edit().putString("status_server", "http://127.0.0.1:9")
                    .putString("tcp_port", String.valueOf(peer.getLocalPort())).commit();
            Robolectric.buildService(MyStatusService.class).create();
            peer.setSoTimeout(10_000);
            try (Socket client = peer.accept()) {
                client.setSoTimeout(10_000);
                client.getOutputStream().write("&122*".getBytes(StandardCharsets.UTF_8));
                byte[] reply = new byte[21];
                int read = 0;
                while (read < reply.length) {
                    read += client.getInputStream().read(reply, read, reply.length - read);
                }
                assertEquals("&122=868325026842858*", new String(reply, StandardCharsets.UTF_8));
            }
        }
    }
}
