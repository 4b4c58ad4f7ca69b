/*
 * Robolectric shadow of VpnService.Builder, switched on by @Config in the tests. Address calls are
 * ignored, and DNS servers and excluded apps are recorded in call order. establish returns a
 * read-write descriptor on a new temp file unless refused is set, in which case it returns null.
 * Tests reach the shadow of a service's builder through of, and awaitTunnel joins the thread that
 * called establish, so everything that thread did afterwards is finished.
 */
package com.syravio.blocker.Tools;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the device's VPN interface, which Robolectric can't build: records what the
 * service asks for and hands out a file descriptor as the tunnel.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    @RealObject VpnService.Builder builder;
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> bypassApps = new ArrayList<>();
    public ParcelFileDescriptor tunnel;
    /** Set to answer as the device does while the user hasn't granted VPN consent. */
    public boolean refused;
    /**
     * establish counts this down, so awaitTunnel waits at most five seconds for the worker to get
     * that far.
     */
    private final CountDownLatch established = new CountDownLatch(1);
    private Thread worker;

    public static ShadowVpnBuilder of(PornBlocker service) {
        // Reads the builder field the service holds, so the builder must already exist; the result
        // is the shadow Robolectric made for that instance.
        return Shadow.extract(service.builder);
    }

    /** Waits until the service's worker thread has asked for the tunnel and ended. */
    public void awaitTunnel() throws InterruptedException {
        if (!established.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("no tunnel was asked for");
        }
        // Joining waits for the worker's whole run, so anything it sets after establish is visible
        // to the test.
        worker.join();
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Returns the real builder so the service's chained calls keep working.
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        bypassApps.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        tunnel = refused ? null : ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
        // worker is set before the countdown, so it is never null when awaitTunnel wakes and joins
        // it.
        worker = Thread.currentThread();
        established.countDown();
        return tunnel;
    }
}
