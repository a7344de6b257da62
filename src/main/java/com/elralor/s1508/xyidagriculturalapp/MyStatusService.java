/*
 * Polls a status server and raises a phone notification, with a tone, vibration or no sound, when
 * the server reports a new count. onCreate opens the "myprefe" preferences into static fields and
 * starts a TCP session on the thread pool. It then schedules a timer that builds the request URL
 * from stored app state, email and last count, and starts CreateNewProduct1. That task posts to
 * the URL and, for a "WORKING" reply whose count is non-zero and differs from the stored
 * "notify_count", saves a ringtone marker, calls addNotification and stores the new count.
 * addNotification posts the notification and, behind the play_notification guard, calls
 * notify_sound, which picks the alert from the "notification_volume_type" and "ringtone"
 * preferences.
 */
package com.elralor.s1508.xyidagriculturalapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyStatusService extends Service {
    public static final String MY_ACTION = "MY_ACTION";

    /**
     * Refilled from preferences on every timer tick before the URL is built.
     */
    String app_open_minimized, app_open_timestamp;
    public static SharedPreferences sh;
    public static SharedPreferences.Editor editor;
    HttpEntity httpEntity;
    private static String status_url;
    /**
     * Written by CreateNewProduct1.doInBackground and read in its onPostExecute, which resets it
     * to "" after each run.
     */
    String responseString;
    static int new_count = 0;
    /**
     * new_count_soc holds the second ";"-separated field of the latest "WORKING" reply.
     */
    static String new_count_soc = "0", new_count_val = "0";
    String activation_key;
    String last_data_id;
    /**
     * Assigned inside ConnectTask.doInBackground and used from both the message callback and
     * onProgressUpdate.
     */
    TcpClient mTcpClient;
    private ProgressDialog pDialog;
    String notification_type;

    /**
     * Base address of the status server, kept in "myprefe" under "status_server" so a run can
     * point the app at another server.
     */
    static String statusServer(SharedPreferences prefs) {
        // Callers append a path that starts with "/", so a stored base should not end with a
        // slash.
        return prefs.getString("status_server", "https://www.status-server.example");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        // Preferences and editor are static, so the AsyncTask and notification code share the
        // handle opened here; they are set before the timer starts, which the timer body relies
        // on. "notify_count" is stored as "0" here when absent, because the timer body reads it.
        sh = getSharedPreferences("myprefe", MODE_PRIVATE);
        editor = sh.edit();
        if (!sh.contains("notify_count")) {
            editor.putString("notify_count", "0");
            editor.commit();
        }
        // Runs on the thread pool, since the session would hold AsyncTask's serial queue.
        new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The body runs on the Timer's own thread: first after 10 000 ms, then every 5 000 ms.
        // Each tick starts a new status request.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // "app_open_timestamp" must already be stored. With the default null, the contains
                // call just below throws on the timer thread.
                app_open_minimized = sh.getString("app_open_status", null);
                app_open_timestamp = sh.getString("app_open_timestamp", null);

                String replace_datetime;
                if (app_open_timestamp.contains(" ")) {
                    // The pattern is a single space, so "12 30" becomes "12%2F30". Only spaces are
                    // changed before the value goes into the query string.
                    replace_datetime = app_open_timestamp.replaceAll(" ", "%2F");
                } else {
                    replace_datetime = app_open_timestamp;
                }

                String email = sh.getString("email_id", null);
                // Present from the first tick on, because onCreate seeds it with "0". It becomes
                // last_data_id in the URL.
                String count_val = sh.getString("notify_count", null);
                System.out.println("LOG MESSAGES USER EMAIL IS" + email + "       count val      " + count_val);
                // The target URL is kept in a static field that the AsyncTask reads later.
                status_url = statusServer(sh) + "/OTP/app_open_minimized_status.php?phoneno=" + email + "&status=" + app_open_minimized + "&app_datetime=" + replace_datetime + "&last_data_id=" + count_val.trim();
                // execute uses AsyncTask's serial executor, so a slow request holds back the
                // requests of later ticks.
                new CreateNewProduct1().execute();

            }
        }, 10000, 5000);
    }

    /**
     * Shows the message as a notification and briefly wakes the screen. Tapping the notification
     * opens Notification_List with the message in "EXTRA_SESSION_ID".
     */
    public void addNotification(String msg_sent_to_ui) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.xyidlogotrans).setContentTitle("AgriStatus Notification count").setContentText(String.valueOf(new_count));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes the acquire itself turn the screen on, so an immediate
        // release still wakes the device.
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "YourServie");
        mWakeLock.acquire();
        mWakeLock.release();

        Intent notificationIntent = new Intent(this, Notification_List.class);
        notificationIntent.putExtra("EXTRA_SESSION_ID", msg_sent_to_ui);
        // With request code 0 and FLAG_UPDATE_CURRENT, the pending intent is reused and its extra
        // is replaced by the newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.xyidlogotrans)
                        .setContentTitle("AgriStatus notification")
                        .setContentText(msg_sent_to_ui)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT).setCategory("msg");
        mBuilder.setAutoCancel(true);


        mBuilder.setContentIntent(contentIntent);
        // Id 0 on every call replaces the previous notification instead of adding another.
        notificationManager.notify(0, mBuilder.build());

        // play_notification acts as a guard against overlapping sounds. It is reset to 0 when a
        // playback's delayed stop runs, on some paths right after play starts, and right away
        // after a vibration or silent alert.
        if (play_notification == 0) {
            play_notification = 1;
            notify_sound();
        }

    }

    String vibrate_flag = "";
    String door_flag_val = "";
    /**
     * Shared by every playback path. Each delayed stop acts on whatever tone this field holds when
     * it fires.
     */
    Ringtone ring = null;
    /**
     * 0 means a new alert may start; addNotification sets it to 1 before calling notify_sound.
     */
    int play_notification = 0;

    /**
     * Sets the alarm volume, then picks an alert from "notification_volume_type": none stored
     * plays the bundled "air_blow" tone for 1 s, and "melody" plays a bundled beep for 2 s.
     * "vibration" vibrates 500 ms, "silent" does nothing, and "melodywithvibrate" plays a tone and
     * vibrates. Any other type value leaves play_notification at 1.
     */
    private void notify_sound() {

        AudioManager am1 = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = am1.getStreamVolume(AudioManager.STREAM_ALARM);
        // Defaults to the current alarm volume as a string, so the first call keeps the volume
        // unchanged.
        String volume_set = sh.getString("notification_volume", String.valueOf(currentVolume));
        if (currentVolume == 0)
            am1.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // "notification_volume" must hold an integer string; until the user sets one, the alarm
        // stream's current volume is used. If it is non-numeric, Integer.parseInt throws.
        am1.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(volume_set), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        // getIdentifier looks the raw resource up by name and returns 0 when it does not exist.
        int res_id = getResources().getIdentifier("air_blow", "raw", getPackageName());
        Uri defaultRingtoneUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + res_id);

        notification_type = sh.getString("notification_volume_type", null);
        String ringtone_type = sh.getString("ringtone", null);
        System.out.println("NOTIFICATION....................................." + notification_type + " RINGTONE.............." + ringtone_type);

        if (notification_type != null) {
            if (notification_type.equalsIgnoreCase("melody")) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                int currentV = am.getStreamVolume(AudioManager.STREAM_ALARM);
                if (currentV == 0) {
                    am.getStreamMaxVolume(AudioManager.STREAM_ALARM);

                }
                am.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(volume_set), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if (ringtone_type != null) {
                    ring = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(ringtone_type));
                }

                // A stored marker "beep_comm" selects the communicating beep; any other value
                // selects "beep_not_comm". This replaces the tone built just above.
                if (ringtone_type != null) {
                    System.out.println("Inside not null  " + ringtone_type + "URI...............");
                    if (ringtone_type != null) {

                        System.out.println("INSIDE RINGTONE NOT NULl/////////////////////////////");
                        if (ringtone_type.equalsIgnoreCase("beep_comm")) {
                            ring = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep_comm));
                        } else {
                            ring = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep_not_comm));


                        }
                        ring.setStreamType(AudioManager.STREAM_ALARM);
                        // A "silent" marker still builds a tone but never plays it.
                        if (!(ringtone_type.equalsIgnoreCase("silent"))) {
                            if (ring != null) {
                                ring.stop();
                                ring.play();

                                // new Handler() binds to the calling thread's looper. notify_sound
                                // runs from onPostExecute on the main thread, so the stop runs
                                // there 2000 ms later and clears the guard.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ring.stop();
                                        play_notification = 0;
                                    }
                                }, 2000);

                            }
                        }
                    } else {
                        System.out.println("INSIDE RINGTONE NOT NULl/////////////////////////////" + ringtone_type);
                        if (ring != null) {
                            ring.stop();
                            ring.play();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ring.stop();
                                    play_notification = 0;
                                }
                            }, 2000);

                        }
                    }
                } else {
                    System.out.println("invalid ringggggggggggggggggggggg" + ring);
                    // With no ringtone marker stored, the system's default notification sound is
                    // played.
                    ring = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
                    ring.setStreamType(AudioManager.STREAM_ALARM);
                    if (ring != null) {
                        ring.stop();
                        ring.play();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ring.stop();
                                play_notification = 0;
                            }
                        }, 2000);
                    }
                }


            } else if (notification_type.equalsIgnoreCase("vibration")) {


                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
// Vibrate for 500 milliseconds
                v.vibrate(500);
                // Nothing is scheduled to stop, so the guard is cleared at once.
                play_notification = 0;

            } else if (notification_type.equalsIgnoreCase("silent")) {
                play_notification = 0;

            } else if (notification_type.equalsIgnoreCase("melodywithvibrate")) {


                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


                int currentV = am.getStreamVolume(AudioManager.STREAM_ALARM);
                if (currentV == 0) {
                    am.getStreamMaxVolume(AudioManager.STREAM_ALARM);

                }
                am.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(volume_set), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if (ringtone_type != null) {
                    ring = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(ringtone_type));
                }

                if (ringtone_type != null) {
                    System.out.println("Inside not null  " + ringtone_type + "URI...............");
                    if (ringtone_type != null) {

                        System.out.println("INSIDE RINGTONE NOT NULl/////////////////////////////");

                        // Unlike "melody", the stored value is parsed as a URI as-is here rather
                        // than mapped to a bundled beep.
                        ring = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(ringtone_type));
                        ring.setStreamType(AudioManager.STREAM_ALARM);
                        if (!(ringtone_type.equalsIgnoreCase("silent"))) {
                            if (ring != null) {
                                ring.stop();
                                ring.play();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ring.stop();
                                        play_notification = 0;
                                    }
                                }, 2000);

                            }
                        }
                    } else {
                        System.out.println("INSIDE RINGTONE NOT NULl/////////////////////////////" + ringtone_type);
                        if (ring != null) {
                            ring.stop();
                            ring.play();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ring.stop();
                                    play_notification = 0;
                                }
                            }, 2000);
                        }
                    }
                } else {
                    System.out.println("invalid ringggggggggggggggggggggg");
                    ring = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
                    ring.setStreamType(AudioManager.STREAM_ALARM);
                    if (ring != null) {
                        ring.stop();
                        ring.play();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ring.stop();
                                play_notification = 0;
                            }
                        }, 2000);
                    }
                }


                // Vibration runs alongside the tone. The guard is cleared by the tone's delayed
                // stop.
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
// Vibrate for 500 milliseconds
                v.vibrate(500);


            }//melodywithvibr
        } else {
            // No type stored: the bundled "air_blow" tone plays at the stored volume and stops
            // after 1000 ms.
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            int currentV1 = am.getStreamVolume(AudioManager.STREAM_ALARM);
            if (currentV1 == 0)
                am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            am.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(volume_set), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            res_id = getResources().getIdentifier("air_blow", "raw", getPackageName());
            defaultRingtoneUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + res_id);
            ring = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtoneUri);
            if (ring != null) {
                ring.setStreamType(AudioManager.STREAM_ALARM);
                ring.play();
                play_notification = 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ring.stop();
                        play_notification = 0;
                    }
                }, 1000);
            }


        }
    }

    /**
     * Posts to the static status_url and leaves the reply in responseString for onPostExecute.
     * That method compares the reply's count with "notify_count" to decide whether to notify.
     */
    class CreateNewProduct1 extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            // Stays empty; all request data travels in the query string of status_url.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(status_url);
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                System.out.println(".........................." + status_url + "  " + params + " " + httpPost);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                httpEntity = httpResponse.getEntity();
                responseString = EntityUtils.toString(httpEntity, "UTF-8");
                System.out.println(responseString);

            } catch (UnsupportedEncodingException e) {
                System.out.println("UnsupportedEncodingException ............" + e);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                System.out.println("ClientProtocolException      ............" + e);
                e.printStackTrace();
            } catch (IOException e) {
                System.out.println("IOException      ............" + e);
                e.printStackTrace();
            } finally {
                System.out.println("Finlly block      ............");
            }
            // The result is carried in responseString, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            System.out.println("HTTPRESPONSE>>>>>>>>>>>>>>>>>>>.           " + responseString);
            // Null only before any task has finished. After the first run, a failed request leaves
            // "", which falls through to the failure branch.
            if (responseString == null) {
                System.out.println("Hiiiiiiiii          ");
            } else if (responseString.contains("WORKING")) {

                // A reply shaped like "WORKING;5;DEVICE COMMUNICATING" with stored count "3" sets
                // ringtone "beep_comm", notifies "5 New notification found" and stores "5". A
                // reply with fewer than three fields throws here or below.
                String[] str_split = responseString.split(";");
                editor.putString("working_or_not", responseString);
                editor.commit();

                String count_val = sh.getString("notify_count", null);
                new_count_soc = str_split[1];


                System.out.println("WORKING............" + count_val + "   new  " + new_count_soc + "     end");
                // A count of "0" means there is nothing to report.
                if (new_count_soc.trim().equalsIgnoreCase("0")) {
                    System.out.println(" equals");

                } else {

                    System.out.println("Not equals");
                    // The same count as last time was already notified, so nothing happens.
                    if (count_val.trim().equalsIgnoreCase(new_count_soc.trim())) {
                        System.out.println("Not equals more then zero");
                    } else {


                        editor.putString("last_data_id", str_split[1]);
                        editor.commit();
                        // The ringtone marker is saved before addNotification, so this alert plays
                        // the tone of the state it reports.
                        if (str_split[2].trim().equalsIgnoreCase("DEVICE COMMUNICATING")) {
                            editor.putString("ringtone", "beep_comm");
                            editor.commit();
                            addNotification(new_count_soc + " New notification found");
                            System.out.println("inside dev comm ");

                        } else {
                            editor.putString("ringtone", "beep_not_comm");
                            editor.commit();
                            addNotification(new_count_soc + " New notification found");
                            System.out.println("inside dev not comm ");

                        }

                        // Stored after notifying, so the next tick sends this count as
                        // last_data_id and the same count does not notify twice.
                        editor.putString("notify_count", new_count_soc);
                        editor.commit();


                    }
                }


            } else {
                // "DISABLED" is recorded in "working_or_not", replacing an earlier "WORKING"
                // reply.
                if (responseString.trim().equalsIgnoreCase("DISABLED")) {

                    editor.putString("working_or_not", responseString);
                    editor.commit();
                    System.out.println("DISABLED ");
                    String app_work = sh.getString("working_or_not", null);
                    System.out.println("Server response in service.................." + app_work);
                } else {
                    System.out.println("Failure");
                }

                System.out.println("Failure");

            }


            // Cleared so that a later request which fails before assigning a reply is not mistaken
            // for this one.
            responseString = "";
        }



    }
    /**
     * Keeps one TcpClient session running on a pool thread. Messages arrive in the callback on
     * that thread and are passed to onProgressUpdate through publishProgress.
     */
    public class ConnectTask extends AsyncTask<String, String, TcpClient> {

        @Override
        protected TcpClient doInBackground(String... message) {

            //we create a TCPClient object and
            mTcpClient = new TcpClient(new TcpClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    System.out.println("TCP SERVER MESSAGE.................." + message);
                    // Messages containing "&122*" get the fixed reply straight from the session
                    // thread.
                    if (message.contains("&122*")) {
                        if (mTcpClient != null) {
                            mTcpClient.sendMessage("&122=868325026842858*");
                        } else {
                            System.out.println("Sending error...........");
                        }
                        System.out.println("Message sent to server........ &122=868325026842858*");

                    }
                    publishProgress(message);
                }
            });

            // The task stays in doInBackground for as long as run does.
            mTcpClient.run();

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.d("test", "response " + values[0]);
            // Runs on the main thread after each publishProgress. The fixed reply is sent for
            // every message, whatever it contains.
            mTcpClient.sendMessage("&122=868325026842858*");
            if (values[0].contains("&122*")) {
                mTcpClient.sendMessage("&122=868325026842858*");
                System.out.println("Message sent to server........ &122=868325026842858*");
            }


        }
    }

}
