/*
 * Tests PornBlocker on its own, with ShadowVpnBuilder recording what the service asks of the VPN
 * builder. With no stored profile, a start falls back to built-in DNS servers and broadcasts
 * protection. A refused tunnel leaves the service stopped and sends no broadcast. Stopping before
 * any tunnel exists still clears running and stops the service. The static running flag is reset
 * before each test because it outlives any one service instance.
 */
package com.syravio.blocker.Tools;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class PornBlockerTest {

    @Before
    public void setUp() {
        PornBlocker.running = false;
    }

    @Test
    public void startWithoutProfileUsesBuiltInDnsAndBroadcasts() throws Exception {
        // The fresh test application has no stored profile, so the two servers checked below come
        // from the service itself.
        PornBlocker service = Robolectric.buildService(PornBlocker.class).create().startCommand(0, 1).get();
        ShadowVpnBuilder vpn = ShadowVpnBuilder.of(service);
        vpn.awaitTunnel();
        assertEquals(asList("185.228.168.168", "185.228.169.168"), vpn.dnsServers);
        assertTrue(PornBlocker.running);
        assertEquals("protection", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void startWithoutVpnConsentStaysStopped() throws Exception {
        ServiceController<PornBlocker> service = Robolectric.buildService(PornBlocker.class).create();
        ShadowVpnBuilder vpn = ShadowVpnBuilder.of(service.get());
        // This must be set before the start command, because the worker asks for the tunnel once
        // the command arrives.
        vpn.refused = true;
        service.startCommand(0, 1);
        // awaitTunnel still returns here, because establish is still called and simply returns
        // null.
        vpn.awaitTunnel();
        assertFalse(PornBlocker.running);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void stopBeforeTheTunnelExistsStillStops() {
        PornBlocker service = Robolectric.buildService(PornBlocker.class).create().get();
        PornBlocker.running = true;
        service.stopTunnel();
        assertFalse(PornBlocker.running);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
