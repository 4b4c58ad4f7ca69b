/*
 * Robolectric tests of HomeActivity. The firebase.database system property points at a temporary
 * JSON file that serves as the database, and ShadowVpnBuilder records the tunnel that the
 * PornBlocker service builds. Each test starts the activity, which loads the profiles into the
 * PROFILE shared preferences. It then works the status button, the settings dialog or the activity
 * lifecycle, and checks the stored preferences, status icon, toasts, dialogs and started services.
 * setUp resets the static PornBlocker.running flag and writes a fresh database before each test,
 * and tearDown removes the property so later tests read the default file again.
 */
package com.syravio.blocker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.syravio.blocker.Tools.PornBlocker;
import com.syravio.blocker.Tools.ShadowVpnBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class HomeActivityTest {
    private static final String NO_PROFILE = "No profile found please connect your internet then try again!";
    /**
     * No test creates this path, so the database read throws and the listener gets an error
     * instead of data.
     */
    private static final String NO_DATABASE = "target/no-such-database.json";
    /**
     * Three profiles in which Family (id 2) is the only default. Single quotes are turned into
     * double quotes when the file is written, so this literal needs no escaped quotes.
     */
    private static final String PROFILES = "{'PROFILE': ["
            + "{'id': 1, 'name': 'Open', 'dns1': '192.0.2.11', 'dns2': '192.0.2.12', 'isDefault': 0},"
            + "{'id': 2, 'name': 'Family', 'dns1': '192.0.2.21', 'dns2': '192.0.2.22', 'isDefault': 1},"
            + "{'id': 3, 'name': 'Strict', 'dns1': '192.0.2.31', 'dns2': '192.0.2.32', 'isDefault': 0}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // running is static, so without this reset it would carry over from one test to the next
        // in the same JVM.
        PornBlocker.running = false;
        database(PROFILES);
    }

    @After
    public void tearDown() {
        // Without the property, later tests read the default database path again.
        System.clearProperty("firebase.database");
    }

    private static void database(String json) throws Exception {
        // Every call writes a new temp file and points the property at it, so the next activity
        // start reads this JSON.
        File file = File.createTempFile("database", ".json");
        Files.writeString(file.toPath(), json.replace('\'', '"'));
        System.setProperty("firebase.database", file.getPath());
    }

    private static HomeActivity start(Intent intent) {
        // setup runs create, start and resume, so whatever the activity does in those steps has
        // already happened when this returns.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static int icon(HomeActivity home) {
        // Gives the drawable resource the status image was built from, which is how the tests tell
        // the secure icon from the unsecure one.
        return shadowOf(home.statusImage.getDrawable()).getCreatedFromResId();
    }

    /** The real service, handed to HomeActivity's bind as the system would. */
    private ServiceController<PornBlocker> bindable() {
        Intent intent = new Intent(app, PornBlocker.class);
        ServiceController<PornBlocker> service = Robolectric.buildService(PornBlocker.class, intent).create();
        // Robolectric answers a bindService call for this intent with this service's onBind
        // result, so the activity's connection gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, PornBlocker.class), service.get().onBind(intent));
        return service;
    }

    private void assertBlockerStarted() {
        // getNextStartedService removes the oldest recorded start from the queue, so each call
        // here checks exactly one start, in order.
        assertEquals(PornBlocker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private ServiceController<PornBlocker> turnOn(HomeActivity home) throws Exception {
        // A tap while the blocker is stopped starts the consent activity for a result, which the
        // test answers with RESULT_OK three lines below.
        home.statusImage.performClick();
        Intent consent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The binding is registered before the result is delivered, so any bind made while the
        // result is handled reaches this service.
        ServiceController<PornBlocker> service = bindable();
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null);
        assertBlockerStarted();
        // Robolectric only records the start, so the command is delivered by hand. The service
        // asks for its tunnel on a worker thread, and awaitTunnel joins that thread.
        service.startCommand(0, 1);
        ShadowVpnBuilder.of(service.get()).awaitTunnel();
        // Drains the main looper so that work the service queued there, such as delivering its
        // broadcast, has run before the caller checks the icon.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private AlertDialog openSettings(HomeActivity home) {
        home.findViewById(R.id.btn_settings).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses Apply; the dialog hands the click on through the main looper. */
    private static void apply(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheStoppedState() {
        HomeActivity home = start(null);
        assertTrue(home.findViewById(R.id.btn_settings).isShown());
        assertEquals(R.drawable.unsecure, icon(home));
    }

    @Test
    public void loadStoresTheDefaultProfileAndCachesTheList() {
        start(null);
        // No profile id is stored yet, so the start picks Family, the entry with isDefault 1, and
        // stores id 2 with its two addresses.
        assertEquals(2, prefs.getInt("profile_id", 0));
        assertEquals("192.0.2.21", prefs.getString("dns1", null));
        assertEquals("192.0.2.22", prefs.getString("dns2", null));
        // The regex checks only that the cached JSON array names the three profiles in database
        // order.
        assertTrue(prefs.getString("PROFILE", "").matches("\\[.*\"Open\".*\"Family\".*\"Strict\".*]"));
    }

    @Test
    public void loadKeepsAListedProfileAndReplacesAMissingOne() {
        // A stored id 3 is in the list and survives a start. Id 9 is not in the list, so the next
        // start falls back to the default, id 2.
        prefs.edit().putInt("profile_id", 3).commit();
        start(null);
        assertEquals(3, prefs.getInt("profile_id", 0));
        prefs.edit().putInt("profile_id", 9).commit();
        start(null);
        assertEquals(2, prefs.getInt("profile_id", 0));
        assertEquals("192.0.2.21", prefs.getString("dns1", null));
    }

    @Test
    public void loadWithoutDatabaseStoresNothing() {
        System.setProperty("firebase.database", NO_DATABASE);
        start(null);
        // When the read fails, no key is written at all, not even the cached list.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void turnOnStartsTheBlockerWithTheStoredProfile() throws Exception {
        HomeActivity home = start(null);
        ShadowVpnBuilder vpn = ShadowVpnBuilder.of(turnOn(home).get());
        // The stored default profile's servers reach the builder in dns1, dns2 order.
        assertEquals(asList("192.0.2.21", "192.0.2.22"), vpn.dnsServers);
        // These three packages are excluded from the tunnel, in this order.
        assertEquals(asList("com.android.vending", "com.google.android.contacts", "com.whatsapp"), vpn.bypassApps);
        assertTrue(PornBlocker.running);
        assertEquals(R.drawable.secure, icon(home));
    }

    @Test
    public void tapWhileRunningStopsTheBlocker() throws Exception {
        HomeActivity home = start(null);
        ServiceController<PornBlocker> service = turnOn(home);
        home.statusImage.performClick();
        // getFd on a closed ParcelFileDescriptor throws IllegalStateException, which proves the
        // second tap closed the tunnel.
        assertThrows(IllegalStateException.class, ShadowVpnBuilder.of(service.get()).tunnel::getFd);
        assertFalse(PornBlocker.running);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(R.drawable.unsecure, icon(home));
    }

    @Test
    public void settingsAppliesOnlyAnotherProfile() {
        HomeActivity home = start(null);
        AlertDialog dialog = openSettings(home);
        ListView rows = dialog.getListView();
        // Rows show the profile names in database order, and the default Family row (position 1)
        // starts checked.
        assertEquals("Strict", rows.getAdapter().getItem(2));
        assertEquals(1, rows.getCheckedItemPosition());
        // Applying the profile that is already active only shows a toast.
        apply(dialog);
        assertEquals("Profile already activated!", ShadowToast.getTextOfLatestToast());

        // Choosing Strict (position 2) and applying it stores id 3 and its servers, then shows the
        // restart dialog.
        shadowOf(openSettings(home)).clickOnItem(2);
        apply(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, prefs.getInt("profile_id", 0));
        assertEquals("192.0.2.31", prefs.getString("dns1", null));
        assertEquals("192.0.2.32", prefs.getString("dns2", null));
        assertEquals("Restart Application", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void settingsWithoutAProfileSaysSo() throws Exception {
        System.setProperty("firebase.database", NO_DATABASE);
        // With no database there is no profile list, so the settings button shows a toast instead
        // of a dialog.
        openSettings(start(null));
        assertEquals(NO_PROFILE, ShadowToast.getTextOfLatestToast());

        // With no profile marked as default, no row starts checked, and Apply with nothing checked
        // gives the same no-profile toast.
        database(PROFILES.replace("'isDefault': 1", "'isDefault': 0"));
        AlertDialog dialog = openSettings(start(null));
        assertEquals(ListView.INVALID_POSITION, dialog.getListView().getCheckedItemPosition());
        // Clears the earlier toast, so the check below proves that Apply showed a new one.
        ShadowToast.reset();
        apply(dialog);
        assertEquals(NO_PROFILE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartWithNewProfileStartsTheBlocker() {
        // A null prepare result means VPN consent was already granted, so is_changed alone makes
        // the activity start the blocker without a consent screen.
        ShadowVpnService.setPrepareResult(null);
        bindable();
        start(new Intent(app, HomeActivity.class).putExtra("is_changed", true));
        assertBlockerStarted();
    }

    @Test
    public void leaveAndComeBackRebindsTheRunningBlocker() {
        // Setting running beforehand makes the activity bind to the service and show the secure
        // icon as soon as it opens.
        PornBlocker.running = true;
        bindable();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        assertTrue(home.bound);
        assertEquals(R.drawable.secure, icon(home));
        // Pausing unbinds the connection and unregisters the protection receiver. Resuming binds
        // and registers again.
        screen.pause();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(home.connection));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("protection")));
        screen.resume();
        // The bind callback comes through the main looper, so the looper is drained before bound
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.bound);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("protection")));
    }
}
