// Stand-in for the ad service's banner view under its obfuscated names: an empty view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing. */
    public void a(d request) {
    }
}
