/*
 * Stand-in for the support library's AppCompatActivity, which no registry reached here serves.
 * It is a plain Activity: the app uses nothing beyond what Activity has.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * No getSupportActionBar here.
 */
public class AppCompatActivity extends Activity {
}
