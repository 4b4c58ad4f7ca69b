/*
 * Lets the user switch a VPN-based blocking service on and off, shows whether protection is
 * active, and manages the DNS profile that service uses. Tapping the status image either asks for
 * VPN consent and then starts and binds PornBlocker, or stops the tunnel through the bound
 * instance. A callback on profile.a reads DnsProfile entries, keeps the chosen profile's dns1,
 * dns2 and profile_id in the "PROFILE" SharedPreferences, and stores the whole list as a string
 * there. The settings button reads that stored list into a single-choice dialog, saves a new
 * choice, and offers to relaunch the process so the new servers take effect.
 */
package com.syravio.blocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.d;

import b.a.d.e;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.s.c;
import com.google.firebase.database.g;
import com.google.firebase.database.m;
import com.google.firebase.database.p;
import com.syravio.blocker.Tools.DnsProfile;
import com.syravio.blocker.Tools.PornBlocker;
import com.syravio.blocker.Tools.ProtectionReceiver;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends d {

    /**
     * Kept as fields so that onPause and onResume unregister and register the very same receiver
     * and filter created in onCreate.
     */
    public ProtectionReceiver protectionReceiver;
    public IntentFilter protectionFilter;
    public SharedPreferences prefs;
    ImageView statusImage;
    /**
     * Set only in onServiceConnected; stays null until the first bind completes, so stopVpn does
     * nothing before then.
     */
    PornBlocker blocker;
    /**
     * True between onServiceConnected and either onServiceDisconnected or the unbind in onPause;
     * it decides whether onResume binds again.
     */
    boolean bound;
    /**
     * Index into the settings dialog's list; -1 means the stored profile_id matched no entry and
     * nothing has been picked yet.
     */
    int selectedIndex = -1;
    /**
     * Filled by the profile callback; each call appends every child again without clearing the
     * list first.
     */
    ArrayList<DnsProfile> profiles = new ArrayList<>();
    private h interstitialAd;
    private AdView adView;

    public void updateStatusIcon(boolean running) {
        statusImage.setImageResource(running ? R.drawable.secure : R.drawable.unsecure);
    }

    /**
     * VpnService.prepare returns null once the user has already granted VPN consent, or an Intent
     * for the system consent screen otherwise.
     */
    protected void startVpn() {
        Intent i = VpnService.prepare(HomeActivity.this);
        if (i != null) {
            startActivityForResult(i, 0);
        } else {
            // Calling onActivityResult directly sends the already-consented case down the same
            // start-and-bind path as an accepted consent screen.
            onActivityResult(0, RESULT_OK, null);
        }
    }

    /**
     * Only the bound instance can stop the tunnel, so if the activity never bound, the call does
     * nothing and the icon is left unchanged.
     */
    protected void stopVpn() {
        if (blocker != null) {
            blocker.stopTunnel();
            updateStatusIcon(false);
        }
    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from PornBlocker's LocalBinder, the only service
            // this connection is used to bind.
            PornBlocker.LocalBinder binder = (PornBlocker.LocalBinder) service;
            blocker = binder.getService();
            bound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; blocker keeps its last reference, so stopVpn can still
            // reach that instance.
            bound = false;
        }
    };


    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // The request code is ignored; any RESULT_OK counts as VPN consent, while a refusal falls
        // through to the superclass.
        if (result == RESULT_OK) {
            startService(new Intent(HomeActivity.this, PornBlocker.class));
            // startService keeps the service running after onPause unbinds, and the bind supplies
            // the instance that stopVpn needs.
            bindService(new Intent(HomeActivity.this, PornBlocker.class), connection, Context.BIND_AUTO_CREATE);

        } else {
            super.onActivityResult(request, result, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        g firebasedatabase = g.b();
        // The preference file "PROFILE" also stores a key named "PROFILE" that holds the
        // serialized profile list.
        prefs = getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
        m profile = firebasedatabase.a("PROFILE");
        statusImage = findViewById(R.id.stay_safe);

        i.a(this, new c() {
            @Override
            public void a(com.google.android.gms.ads.s.b initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        com.google.android.gms.ads.d adRequest = new com.google.android.gms.ads.d.a().a();
        adView.a(adRequest);

        interstitialAd = new h(this);
        interstitialAd.a("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.a(new com.google.android.gms.ads.b() {
            @Override
            public void d() {
                interstitialAd.b();
            }

        });
        interstitialAd.a(new com.google.android.gms.ads.d.a().a());


        profile.a(new p() {
            @Override
            public void a(com.google.firebase.database.a dataSnapshot) {
                for (com.google.firebase.database.a child : dataSnapshot.a()) {
                    DnsProfile dnsProfile = child.a(DnsProfile.class);
                    // A profile_id of 0 means nothing has been chosen yet. The first profile with
                    // isDefault 1 is saved, and because profile_id is then no longer 0 (unless
                    // that profile's id is 0), later defaults in the same pass are skipped.
                    if (prefs.getInt("profile_id", 0) == 0) {
                        if (dnsProfile.getIsDefault() == 1) {
                            SharedPreferences.Editor dnsPrefs = prefs.edit();
                            dnsPrefs.putString("dns1", dnsProfile.getDns1());
                            dnsPrefs.putString("dns2", dnsProfile.getDns2());
                            dnsPrefs.putInt("profile_id", dnsProfile.getId());
                            dnsPrefs.commit();
                        }
                    }
                    profiles.add(dnsProfile);
                }

                // Fall back to the default profile if the stored one no longer exists
                boolean contains = false;
                for (DnsProfile profile : profiles) {
                    // Boxed equals against the int from getInt: for example, a stored id 5 matches
                    // a profile whose getId() returns 5.
                    if (profile.getId().equals(prefs.getInt("profile_id", 0))) {
                        contains = true;
                    }
                }
                if (!contains) {
                    // Unlike the first pass, this loop has no profile_id check, so each default
                    // profile overwrites the previous one and the last listed default is the one
                    // kept.
                    for (DnsProfile dnsProfile : profiles) {
                        if (dnsProfile.getIsDefault() == 1) {
                            SharedPreferences.Editor dnsPrefs = prefs.edit();
                            dnsPrefs.putString("dns1", dnsProfile.getDns1());
                            dnsPrefs.putString("dns2", dnsProfile.getDns2());
                            dnsPrefs.putInt("profile_id", dnsProfile.getId());
                            dnsPrefs.commit();
                        }
                    }
                }
                // The list is written as a string here so the settings dialog can build its
                // choices even when this callback has not run during the current launch.
                prefs.edit().putString("PROFILE", new e().a(profiles, new b.a.d.x.a<List<DnsProfile>>() {
                }.b())).commit();
            }

            @Override
            public void a(com.google.firebase.database.b databaseError) {

            }
        });
        // handleProtection only sets the icon to secure; the icon goes back to unsecure through
        // stopVpn or through onResume when PornBlocker.running is false.
        protectionReceiver = new ProtectionReceiver() {
            @Override
            public void handleProtection() {
                updateStatusIcon(true);
            }
        };
        protectionFilter = new IntentFilter("protection");
        registerReceiver(protectionReceiver, protectionFilter);
        statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PornBlocker.running is a static flag read straight from the service class, so
                // the toggle works even while the activity is not bound.
                if (PornBlocker.running) {
                    stopVpn();
                    interstitialAd.a(new com.google.android.gms.ads.d.a().a());
                } else
                    startVpn();
            }
        });

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored list means no profile callback has ever saved one, so the dialog
                // cannot be built.
                if (!prefs.getString("PROFILE", "").equals("")) {
                    selectedIndex = -1;
                    androidx.appcompat.app.c.a builder = new androidx.appcompat.app.c.a(HomeActivity.this, R.style.MyAlertDialogStyle);
                    builder.a(R.string.select_profile);
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(HomeActivity.this, android.R.layout.select_dialog_singlechoice);
                    final ArrayList<DnsProfile> profileList = new e().a(prefs.getString("PROFILE", ""), new b.a.d.x.a<List<DnsProfile>>() {
                    }.b());
                    for (int i = 0; i < profileList.size(); i++) {
                        arrayAdapter.add(profileList.get(i).getName());
                        // Preselects the row whose id equals the stored profile_id; with no match,
                        // selectedIndex stays -1 and no row is checked.
                        if (profileList.get(i).getId() == prefs.getInt("profile_id", 0)) {
                            selectedIndex = i;
                        }
                    }

                    builder.a(arrayAdapter, selectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedIndex = i;
                        }
                    });
                    builder.a(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.b(R.string.apply, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (selectedIndex != -1) {
                                // The default here is -1, not 0, so a missing profile_id never
                                // equals a real profile id and the new choice is saved.
                                if (profileList.get(selectedIndex).getId() != prefs.getInt("profile_id", -1)) {
                                    SharedPreferences.Editor dnsPrefs = prefs.edit();
                                    dnsPrefs.putString("dns1", profileList.get(selectedIndex).getDns1());
                                    dnsPrefs.putString("dns2", profileList.get(selectedIndex).getDns2());
                                    dnsPrefs.putInt("profile_id", profileList.get(selectedIndex).getId());
                                    dnsPrefs.commit();
                                    androidx.appcompat.app.c.a builder = new androidx.appcompat.app.c.a(HomeActivity.this, R.style.MyAlertDialogStyle);
                                    builder.b("Restart Application");
                                    builder.a("Need to restart application for apply new profile\n\ndo you want restart application now ?");
                                    builder.b(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    // Relaunch with the new profile and kill the current process
                                                    stopVpn();
                                                    Intent mStartActivity = new Intent(HomeActivity.this, HomeActivity.class);
                                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // After the relaunch, onCreate sees is_changed and
                                                    // calls startVpn, so the tunnel is started again in
                                                    // a fresh process that reads the newly saved dns1
                                                    // and dns2.
                                                    mStartActivity.putExtra("is_changed", true);
                                                    startActivity(mStartActivity);
                                                    finish();
                                                    // Ending the process removes any state left in it,
                                                    // including the static PornBlocker.running flag,
                                                    // before the new activity starts.
                                                    Runtime.getRuntime().exit(0);
                                                }

                                            });
                                    builder.a(android.R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    builder.c();
                                } else {
                                    Toast.makeText(HomeActivity.this, "Profile already activated!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(HomeActivity.this, "No profile found please connect your internet then try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.c();
                } else {
                    Toast.makeText(HomeActivity.this, "No profile found please connect your internet then try again!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Only a relaunch from the profile-restart dialog carries is_changed; a normal launch
        // waits for the user to tap the status image.
        if (getIntent() != null && getIntent().getBooleanExtra("is_changed", false))
            startVpn();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinding does not stop the service, because it was also started with startService.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        // Paired with the register calls in onCreate and onResume, so broadcasts are only handled
        // while the activity is in the foreground.
        unregisterReceiver(protectionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds again only when the service reports it is running and no binding is held, which
        // restores blocker after a pause.
        if (PornBlocker.running && !bound) {
            bindService(new Intent(HomeActivity.this, PornBlocker.class), connection, Context.BIND_AUTO_CREATE);
            updateStatusIcon(true);
        } else {
            updateStatusIcon(false);
        }
        // Registering here balances the unregister in onPause on every resume, including the first
        // one after onCreate.
        registerReceiver(protectionReceiver, protectionFilter);
    }

}
