/*
 * Runs a VPN service that sets up a tunnel interface with two DNS servers taken from the "PROFILE"
 * preferences; no packets are read from the tunnel here. Each start command spawns a worker thread
 * that builds and establishes the interface, closes any earlier descriptor, and on success sets
 * the static running flag and sends the "protection" broadcast. stopTunnel and onDestroy close the
 * descriptor and clear the flag, and bound clients reach the instance through LocalBinder.
 */
package com.syravio.blocker.Tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

public class PornBlocker extends VpnService
{
    /**
     * Passed to the builder as the configure intent; nothing in this class assigns it, so it is
     * null there.
     */
    private PendingIntent configureIntent;
    private Thread workerThread;
    private final IBinder binder = new LocalBinder();
    /**
     * Loaded on each start before the worker thread reads dns1 and dns2 from it.
     */
    public SharedPreferences preferences;
    public class LocalBinder extends Binder
    {
        public PornBlocker getService()
        {
            return PornBlocker.this;
        }
    }
    /**
     * Static so other components can check the tunnel; set true only after establish returns a
     * descriptor.
     */
    public static boolean running;
    VpnService.Builder builder = new VpnService.Builder();
    private ParcelFileDescriptor tunnel;
    /**
     * Closing the descriptor ends the VPN interface; stopSelf runs whether or not close throws.
     */
    public void stopTunnel()
    {
        try
        {
            if (tunnel != null)
            {
                tunnel.close();
                tunnel = null;
            }
            PornBlocker.running = false;
        }
        catch (Exception e)
        {
        }
        stopSelf();
    }
    @Override
    public IBinder onBind(Intent intent){return binder;}
    @Override
    public void onCreate() {
    }
    @Override
    public void onDestroy() {
        if (workerThread != null)
        {
            workerThread.interrupt();
        }
        stopTunnel();
        // Cleared here too, since stopTunnel skips its own assignment when close throws.
        PornBlocker.running=false;
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every start, so DNS values saved to "PROFILE" apply at the next start command.
        preferences = getSharedPreferences("PROFILE",Context.MODE_PRIVATE);
        // Sets up the VPN interface with the configured DNS servers off the main thread.
        workerThread = new Thread(
                new Runnable()
                {
                    @Override
                    public void run() {
                        try {
                            // No routes are added, so only the interface address and the two DNS
                            // servers are configured; either DNS key falls back to the literal
                            // default when unset.
                            builder.setSession("PornBlocker")
                                    .setMtu(1500).addAddress("10.0.2.0", 24)
                                    .addDnsServer(preferences.getString("dns1","185.228.168.168"))
                                    .addDnsServer(preferences.getString("dns2","185.228.169.168"));
                            // addDisallowedApplication exists from API 21; the listed packages
                            // bypass this VPN.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.addDisallowedApplication("com.android.vending");
                                builder.addDisallowedApplication("com.google.android.contacts");
                                builder.addDisallowedApplication("com.whatsapp");
                            }
                            // establish() returns null if the user has not granted VPN permission.
                            // A new tunnel replaces the previous one, whose descriptor is closed.
                            ParcelFileDescriptor previous = tunnel;
                            tunnel = builder.setConfigureIntent(configureIntent).establish();
                            if (previous != null) {
                                previous.close();
                            }
                            // Set and broadcast only once the tunnel exists.
                            if (tunnel != null) {
                                PornBlocker.running=true;
                                Intent i=new Intent();
                                // The broadcast carries only the action and no extras.
                                i.setAction("protection");
                                sendBroadcast(i);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "PornBlocker");
        workerThread.start();
        // START_STICKY lets the system recreate the service after it is killed and call
        // onStartCommand again, which repeats the setup.
        return START_STICKY;
    }
    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }
}
