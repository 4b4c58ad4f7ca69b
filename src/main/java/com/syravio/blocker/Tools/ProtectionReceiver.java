/*
 * Receives broadcasts and passes each straight to handleProtection.
 */
package com.syravio.blocker.Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProtectionReceiver extends BroadcastReceiver
{
    public void handleProtection()
    {
        throw null;
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {

        // The action is not checked, so every broadcast received takes this path.
        handleProtection();
    }
}
