// Stand-in for the AppCompat alert dialog under its obfuscated name; its builder hands on to
// android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.widget.ListAdapter;

public class c {

    public static class a extends AlertDialog.Builder {

        public a(Context context, int theme) {
            super(context, theme);
        }

        /** Title. */
        public a a(int title) {
            setTitle(title);
            return this;
        }

        /** Title. */
        public a b(CharSequence title) {
            setTitle(title);
            return this;
        }

        /** Message. */
        public a a(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** Single-choice list with the given row checked. */
        public a a(ListAdapter adapter, int checked, OnClickListener listener) {
            setSingleChoiceItems(adapter, checked, listener);
            return this;
        }

        /** Negative button. */
        public a a(int text, OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        /** Positive button. */
        public a b(int text, OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        /** Builds and shows the dialog. */
        public AlertDialog c() {
            // Returns a platform android.app.AlertDialog, unlike AppCompat, whose builder shows
            // its own AlertDialog class.
            return show();
        }
    }
}
