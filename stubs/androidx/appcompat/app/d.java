// Stand-in for the AppCompat activity base class under its obfuscated name: a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * A plain Activity, unlike AppCompatActivity, which extends FragmentActivity.
 */
public class d extends Activity {
}
