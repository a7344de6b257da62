/*
 * Hosts a WebView that shows the portal page, and keeps app state in the private preferences file
 * "myprefe". onCreate starts MyStatusService, configures and loads the page, and stores the
 * signed-in e-mail that the portal page reports through console messages. The lifecycle callbacks
 * write app_open_status as "open", "minimized" or "closed", together with a timestamp. The options
 * menu either opens a notification settings dialog, which saves sound mode, ring volume and a
 * picked ringtone, or starts Notification_List. The static sh and editor are assigned in onCreate,
 * and every other method here uses them afterwards.
 */
package com.elralor.s1508.xyidagriculturalapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    /**
     * These are static, so they are shared by every instance and reassigned by each onCreate. All
     * writes in this class go through commit, which writes synchronously.
     */
    public static SharedPreferences sh;
    public static SharedPreferences.Editor editor;
    private WebView webView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private String postUrl="https://portal.example/x3f/index.php";
    /**
     * Set to true in onCreate and onStart, and to false in onStop and onDestroy. Being public
     * static, it can be read without an instance.
     */
    public static boolean appStatus = false;
    /**
     * Holds the last URI returned by the ringtone picker and is null until one is returned.
     * startRingTonePicker passes it back as both the existing and the default entry.
     */
    public static Uri uri;
    static Ringtone ringTone;
    TextView notification_tone_type;
    /**
     * The request code that onActivityResult checks to recognise the ringtone picker's result.
     */
    static final int RQS_RINGTONEPICKER = 1;
    Uri uriRingtone,uriNotification,uriAlarm;
    /**
     * A one-element array, so the anonymous seek bar listener can write the value while the
     * reference stays final.
     */
    final int[] ring_volume = new int[1];
    AudioManager audioManager;
    /**
     * The ringtone most recently started by a seek bar release. The delayed stop tasks and the
     * Continue button act on whatever this field refers to when they run.
     */
    Ringtone ring=null;
    String email="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appStatus=true;
        setContentView(R.layout.activity_main);
        // The preferences and editor must be opened before anything else here reads them,
        // including the WebView callbacks and the lifecycle methods.
        sh=getSharedPreferences("myprefe", MODE_PRIVATE);
        editor=sh.edit();
        startService(new Intent(this, MyStatusService.class));
        webView=findViewById(R.id.webView);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyBrowser());

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Both keys may be absent and return null. The disabled dialog appears only when email_id
        // is present and working_or_not, trimmed, equals DISABLED ignoring case.
        final String app_work=sh.getString("working_or_not",null);
        System.out.println("TCP SERVER MESSAGE.................."+app_work);
        email=sh.getString("email_id", null);
         System.out.println("EMAIL MESSAGE.................."+email);
        if(email!=null  ){
            System.out.println("EMAIL NOT NULL MESSAGE.................."+email);
            if(app_work!=null){
                if(app_work.trim().equalsIgnoreCase("DISABLED")){
                    // The "00" code makes the dialog's OK button finish this activity.
                    addDailogueObsolete("00","App is disabed ");
                }
            }
        }else {
            System.out.println("EMAIL NOT NULL .................." + email);
        }
        webView.loadUrl(postUrl);

        // Replaces the WebChromeClient set earlier, so the page's console messages reach this
        // override. Returning true marks every message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {

                Log.d("WebView", cm.message());
                System.out.println("LOG MESSAGES>>>>>>>>........."+cm.message());
                // the page logs "1*<email>*+" to pass the signed-in e-mail to the app
                if (cm.message().trim().startsWith("1*") && isPortalSource(cm.sourceId())){
                   String split_log=  cm.message().substring(2,cm.message().indexOf("*+"));
                    editor.putString("email_id",split_log);
                    editor.commit();
                    System.out.println("Email ID.........."+split_log);
                }
                return true;
            }
        });

        // Marks the app as open right away; onStart and onResume write the same value again, with
        // a timestamp.
        editor.putString("app_open_status","open");
        editor.commit();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(postUrl);
                // Reloads the portal, then clears the refresh spinner after a fixed 4000 ms,
                // whether or not the reload has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        });
    }

    /**
     * Compares scheme and host ignoring case, and port exactly; the path is ignored. getPort
     * returns -1 when no port is written, so an explicit 443 does not match an implicit one. A
     * source with no scheme or host compares false, because equalsIgnoreCase(null) is false.
     */
    private boolean isPortalSource(String source) {
        if (source == null) {
            return false;
        }
        Uri sourceUri = Uri.parse(source);
        Uri portalUri = Uri.parse(postUrl);
        return portalUri.getScheme().equalsIgnoreCase(sourceUri.getScheme())
                && portalUri.getHost().equalsIgnoreCase(sourceUri.getHost())
                && portalUri.getPort() == sourceUri.getPort();
    }

    /**
     * Posts to the main looper, so it can be called from any thread, and shows a dialog that
     * outside touches cannot close. The data argument decides what OK does: a "10" prefix restarts
     * MainActivity, a "00" prefix finishes it, and any other prefix does nothing. However the
     * dialog is dismissed, its dismiss listener finishes the activity.
     */
    private void addDailogueObsolete(final String data, final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_obsolete);
                dialog.setCanceledOnTouchOutside(false);//make false to not disappear
                // The background is made transparent and the dim behind the dialog is removed, so
                // only the custom layout is drawn over the page.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                Window window = dialog.getWindow();
                window.setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                TextView text=dialog.findViewById(R.id.obsolete_text);
                Button dialog_ok=dialog.findViewById(R.id.obsolete_eok);
                text.setText(message);
                    dialog_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(data.startsWith("10")){
                                sh.getBoolean("first", true);
                                // Starts a new MainActivity and finishes this one. The dismiss
                                // that follows also runs the dismiss listener, which calls finish
                                // again.
                                Intent intent=new Intent(MainActivity.this,MainActivity.class);
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }else if(data.startsWith("00")){
                                finish();
                            }

                        }

                    });//end onclick

                    // show dialog on screen
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                        if(data.startsWith("00")){

                        }
                    }
                });

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null picked URI (the silent choice) is saved as "silent"; the title is read only for a
        // picked tone.
        if (requestCode == RQS_RINGTONEPICKER && resultCode == RESULT_OK) {
            // The picked URI is also kept in the static uri field, so the next picker launch
            // starts from it.
            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            System.out.println("URI>......................................................."+uri);
            ringTone = RingtoneManager.getRingtone(getApplicationContext(), uri);
            String noti_tone=sh.getString("ringtone", null);
            System.out.println("Notification set is>......................................................."+noti_tone);

            if (uri != null) {
                // notification_tone_type is set before this runs, because the picker is launched
                // only from the settings dialog, which assigns that field.
                notification_tone_type.setText(ringTone.getTitle(this));
                editor.putString("ringtone", uri.toString());
                // ringtone holds the URI that the seek bar plays on release, and Ringtone_string
                // holds the title shown when the settings dialog next opens.
                editor.putString("Ringtone_string", ringTone.getTitle(this));
                editor.commit();
            } else {
                editor.putString("ringtone", "silent");
                editor.commit();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles two items: notification_type builds the settings dialog and notification_list
        // starts Notification_List. Both paths then return the superclass result.
        int id = item.getItemId();

        if (id == R.id.notification_type) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.notification_setting_layout);
            dialog.setCanceledOnTouchOutside(false);//make false to not disappear
            Window window = dialog.getWindow();
            window.setLayout(
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            window.setGravity(Gravity.CENTER);
            Button dailogue_text_continue = dialog.findViewById(R.id.notification_continue_btn);
            final RadioButton not_sound=dialog.findViewById(R.id.notification_sound);
            final RadioButton not_vibrate=dialog.findViewById(R.id.notification_vibrate);
            final RadioButton not_mute=dialog.findViewById(R.id.notification_mute);
            final SeekBar seekbar=dialog.findViewById(R.id.seekBar1);
            notification_tone_type=dialog.findViewById(R.id.notification_tone_sound);
            notification_tone_type.setMovementMethod(LinkMovementMethod.getInstance());

            // Both values are stored as strings, so notification_volume is parsed back to an int;
            // for example, "5" sets progress 5. A non-numeric value would make parseInt throw
            // NumberFormatException.
            String notification_type_set=sh.getString("notification_volume_type", null);
            String notification_volume_set=sh.getString("notification_volume", null);
            if(notification_volume_set!=null){
                seekbar.setProgress(Integer.parseInt(notification_volume_set));
            }
            // Restores the radio buttons from the saved mode and writes the same value back
            // unchanged. A missing or unrecognised value leaves all three buttons as the layout
            // defines them.
            if(notification_type_set!=null) {
                if (notification_type_set.equalsIgnoreCase("melody")) {
                    not_vibrate.setChecked(false);
                    not_mute.setChecked(false);
                    not_sound.setChecked(true);
                    editor.putString("notification_volume_type", "melody");
                    editor.commit();
                } else if (notification_type_set.equalsIgnoreCase("vibration")) {
                    not_sound.setChecked(false);
                    not_mute.setChecked(false);
                    not_vibrate.setChecked(true);
                    editor.putString("notification_volume_type", "vibration");
                    editor.commit();
                } else if (notification_type_set.equalsIgnoreCase("silent")) {
                    not_sound.setChecked(false);
                    not_vibrate.setChecked(false);
                    not_mute.setChecked(true);
                    editor.putString("notification_volume_type", "silent");
                    editor.commit();
                }
            }

            // Each button unchecks the other two itself, so exactly one stays checked, and saves
            // melody, vibration or silent respectively.
            not_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    not_vibrate.setChecked(false);
                    not_mute.setChecked(false);
                    not_sound.setChecked(true);
                    editor.putString("notification_volume_type", "melody");
                    editor.commit();

                }
            });
            not_vibrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    not_sound.setChecked(false);
                    not_mute.setChecked(false);
                    not_vibrate.setChecked(true);
                    editor.putString("notification_volume_type", "vibration");
                    editor.commit();
                }
            });
            not_mute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    not_sound.setChecked(false);
                    not_vibrate.setChecked(false);
                    not_mute.setChecked(true);
                    editor.putString("notification_volume_type", "silent");
                    editor.commit();
                }
            });





            MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM));

            // This listener is attached after the saved progress is restored, so restoring the
            // value does not write the volume again.
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        ring_volume[0]=progress;
                        sh.getString("ringtone", null);

                        audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
                        // Progress is used directly as the STREAM_RING volume index, so progress 4
                        // sets index 4, and the same number is saved as notification_volume.
                        audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);

                        editor.putString("notification_volume",String.valueOf(ring_volume[0]));
                        editor.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // On release, plays a two-second preview of the saved tone URI, or of the default
                // ringtone if none is saved. A saved "silent" plays nothing.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    String noti_tone=sh.getString("ringtone", null);
                    if("silent".equalsIgnoreCase(noti_tone)) return;
                    if(noti_tone!=null) {
                        ring = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(noti_tone));

                        // If the tone is already playing, it is stopped and restarted, so each
                        // release starts the preview from the beginning.
                        if (ring.isPlaying()) {
                            ring.stop();
                            ring.play();
                        }else {
                            ring.play();
                        }


                        // The stop runs on a Timer thread, and each release creates a new Timer,
                        // which ends its thread once the stop has run.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // Stops whatever ring refers to when the timer fires, which may be
                                // a tone started by a later release.
                                ring.stop();
                                timer.cancel();
                            }
                        }, 2000);



                    }else{
                        Uri uriNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        ring = RingtoneManager.getRingtone(getApplicationContext(), uriNotification);

                        if (ring.isPlaying()) {
                            ring.stop();
                            ring.play();
                        }else {
                            ring.play();
                        }
                        // The Handler is bound to the current looper, which is the main thread for
                        // this listener, and stops ring after 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ring.stop();
                            }
                        }, 2000);

                        Toast.makeText(getApplicationContext(),"inside noti_ tone elseee",Toast.LENGTH_SHORT).show();

                    }
                }
            });




            // Shows the title saved by onActivityResult as the tone label; until a tone is picked,
            // the label keeps its layout text.
            String noti_tone=sh.getString("Ringtone_string", null);


            if(noti_tone!=null){
                System.out.print("Ringtone URI parse..."+Uri.parse(noti_tone));

                notification_tone_type.setText(noti_tone);
            }
            // Opens the system picker, whose choice comes back through onActivityResult.
            notification_tone_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startRingTonePicker();
                }
            });


            dailogue_text_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   System.out.print("NOTIFICATIOON DAILOGUE...........");
                    // A preview that is still playing keeps going for up to 3000 ms after the
                    // dialog closes, then is stopped.
                    if(ring!=null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ring.stop();
                            }
                        }, 3000);
                    }
                    dialog.dismiss();

                }

            });//end onclick

            // show dialog on screen
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            }
            else if(id == R.id.notification_list) {
                // Opens the notification list screen on top of this activity, which stays in the
                // back stack.
                Intent intent = new Intent(MainActivity.this,Notification_List.class);
                startActivity(intent);
           }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onStart and onResume write "open", onPause and onStop write "minimized", and onDestroy
     * writes "closed". Each also stores the current time as yyyy-MM-dd HH:mm:ss in the default
     * time zone. The last callback to run sets the stored status, so sending the app to the
     * background ends with "minimized" from onStop.
     */
    @Override
    protected void onResume() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        editor.putString("app_open_status","open");
        editor.putString("app_open_timestamp",formattedDate);
        editor.commit();

        super.onResume();
    }

    @Override
    protected void onStart() {
        // Sets appStatus true again when the activity becomes visible after an earlier onStop.
        appStatus=true;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        editor.putString("app_open_status","open");
        editor.putString("app_open_timestamp", formattedDate);
        editor.commit();

        super.onStart();
    }

    @Override
    protected void onPause() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        editor.putString("app_open_status","minimized");
        editor.putString("app_open_timestamp", formattedDate);
        editor.commit();

        super.onPause();
    }

    @Override
    protected void onStop() {
        appStatus=false;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        editor.putString("app_open_status","minimized");
        editor.putString("app_open_timestamp",formattedDate);
        editor.commit();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Because commit writes synchronously, the "closed" status is stored before the activity
        // is torn down.
        appStatus=false;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        editor.putString("app_open_status","closed");
        editor.putString("app_open_timestamp", formattedDate);
        editor.commit();

        super.onDestroy();
    }
    /**
     * Intercepts data: URLs, rewrites ":,?" so the query can be parsed, and reads the
     * signupform-email parameter. Every other URL gets the default WebViewClient handling.
     */
    private class MyBrowser extends WebViewClient {
        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isDataUrl(url)) {
                String str = url.replace(":,?", ":/?"); // turn ":,?" into ":/?" so the query can be parsed
                Uri viewUri = Uri.parse(str);
                if (viewUri != null) {
                    String firstname = viewUri.getQueryParameter("signupform-email");
                    System.out.println("IDDDDDDDDDDDDDDDDDDDDDDDdd.........."+firstname);
                }
                // Returning true stops the WebView from loading the data URL itself.
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }
    /**
     * Passes uri as both the existing and the default ringtone entry; it is null before any tone
     * has been picked. The result returns under RQS_RINGTONEPICKER.
     */
    private void startRingTonePicker(){
        Intent intent= new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uri);
        startActivityForResult(intent, RQS_RINGTONEPICKER);
    }

    /**
     * A URL that contains the fixed substring stays in the WebView. Any other URL is sent to the
     * system as ACTION_VIEW through the given activity, and the WebView does not load it.
     */
    public class WebViewClientImpl extends WebViewClient {

        private Activity activity = null;

        public WebViewClientImpl (Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.indexOf("journaldev.com") > -1) return false;

            // Otherwise allow the OS to handle it
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The activity passed to the constructor must be non-null, or this call throws
            // NullPointerException.
            activity.startActivity(intent);
            return true;
        }

    }


}
