// Stand-in for the support library's AppCompatActivity (appcompat-v7 is not served here):
// a plain platform Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike AppCompatActivity, no Theme.AppCompat theme is required here.
 */
public class AppCompatActivity extends Activity {
}
