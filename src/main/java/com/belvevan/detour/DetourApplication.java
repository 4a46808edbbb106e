/*
 * Sets up the application once per process start. In the LeakCanary analyzer process it stops
 * early; otherwise it registers crash reporting, initializes the singleton managers in a fixed
 * sequence, wires the activity callbacks, creates the media notification channel and starts push
 * registration. A preference flag makes the install event fire only on first launch, and Joda time
 * zone data loads last. The private helpers are called only from onCreate.
 */
package com.belvevan.detour;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belvevan.detour.apiclient.support.APIManager;
import com.belvevan.detour.core.DeepLinkController;
import com.belvevan.detour.core.IntercomManager;
import com.belvevan.detour.core.SettingsController;
import com.belvevan.detour.core.SoundEffectPlayer;
import com.belvevan.detour.core.SystemMonitor;
import com.belvevan.detour.core.UserClient;
import com.belvevan.detour.download.ListingFileManager;
import com.belvevan.detour.download.ListingsDownloadJob;
import com.belvevan.detour.download.MediaFileManager;
import com.belvevan.detour.model.RealmManager;
import com.belvevan.detour.service.AppLifecycleHandler;
import com.belvevan.detour.service.EventService;
import com.belvevan.detour.service.RegistrationIntentService;
import com.belvevan.detour.sync.SyncService;
import com.belvevan.detour.utils.Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.leakcanary.LeakCanary;

import net.danlew.android.joda.JodaTimeAndroid;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.metrics.MetricsManager;

public class DetourApplication extends MultiDexApplication {

    /**
     * Preference key whose true value records that the install event has already been logged.
     */
    private static final String FIRST_LAUNCH_DONE_PREF_KEY = "FIRST_LAUNCH_DONE_PREF_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        // LeakCanary runs heap analysis in a separate process of this app; returning here keeps
        // that process from repeating all the setup below.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);

        //Setup Hockeyapp Crash Manager
        CrashManager.register(this, BuildConfig.HOCKEYAPP_APP_IDENTIFIER, new CrashManagerListener() {
            // Returning true sends stored crash reports without asking the user first.
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });

        SettingsController.INSTANCE.initialize(this);
        RealmManager realmManager = new RealmManager(this);
        Context appContext = getApplicationContext();

        //initialize various manager/controllers
        SystemMonitor.INSTANCE.initialize(appContext);

        EventService.INSTANCE.initializeWithApplication(this, BuildConfig.AMPLITUDE_KEY);

        IntercomManager.INSTANCE.initialize(this, BuildConfig.INTERCOM_API_KEY, BuildConfig.INTERCOM_APP_IDENTIFIER);

        SoundEffectPlayer.initialize(appContext);

        APIManager apiManager = APIManager.INSTANCE;
        apiManager.initialize(appContext);

        UserClient userClient = UserClient.INSTANCE;
        userClient.initialize();

        SyncService.create(appContext);

        DeepLinkController linkController = DeepLinkController.INSTANCE;
        linkController.initialize(appContext);

        MediaFileManager mediaFileManager = MediaFileManager.INSTANCE;
        mediaFileManager.initialize(appContext);
        ListingFileManager listingFileManagerListingFileManager = ListingFileManager.INSTANCE;
        listingFileManagerListingFileManager.initialize(appContext);

        ListingsDownloadJob.Companion.initialize(appContext);

        MetricsManager.register(this);

        // Keep every activity in portrait orientation.
        setPortraitOnly();

        registerActivityLifecycleCallbacks(new AppLifecycleHandler());

        //Create Notification Channels
        createNotificationChannels();

        registerPushNotifications();

        //track app install
        if (!Prefs.getBoolean(FIRST_LAUNCH_DONE_PREF_KEY, false)) {
            // Runs only while the flag is unset, that is, on the first launch after install or
            // after app data is cleared. EventService is already initialized above, and the flag
            // is written right after, so later launches skip the event.
            EventService.INSTANCE.logEvent("app_installed", null);
            Prefs.putBoolean(FIRST_LAUNCH_DONE_PREF_KEY, true);
        }

        // Joda-Time on Android needs this call to load time zone data before zoned date-time
        // values are used.
        JodaTimeAndroid.init(this);
    }

    /**
     * Starts RegistrationIntentService only when Play Services is usable; otherwise push
     * registration is skipped for this launch.
     */
    private void registerPushNotifications() {
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            try {
                //startService may throw an exception when the app is in the background.
                startService(intent);
            } catch (IllegalStateException e) {
                // An IllegalStateException from startService is logged as a warning and swallowed,
                // so startup continues without push registration.
                Log.w("DetourApplication", e.getMessage(), e);
            }
        }
    }

    /**
     * Reports true only for ConnectionResult.SUCCESS; any other code, such as missing, disabled or
     * out-of-date Play Services, counts as unavailable.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    private void createNotificationChannels() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below API 26 nothing is created, since channels do not exist there.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String mediaChannelId = Constants.INSTANCE.getMEDIA_CHANNEL();
            String mediaChannelName = getString(R.string.notification_channel_media_name);
            String mediaChannelDescription = getString(R.string.notification_channel_media_description);

            // Low importance shows the notification without sound; it is visible in full on the
            // lockscreen and shows no launcher badge.
            NotificationChannel mediaNotificationChannel = new NotificationChannel(mediaChannelId, mediaChannelName, NotificationManager.IMPORTANCE_LOW);
            mediaNotificationChannel.setDescription(mediaChannelDescription);
            mediaNotificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mediaNotificationChannel.setShowBadge(false);

            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every launch.
            notificationManager.createNotificationChannel(mediaNotificationChannel);
        }
    }

    /**
     * Locks orientation from one lifecycle callback, so every activity started in this process is
     * covered.
     */
    private void setPortraitOnly() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Applied on each start, so an activity that changed its own orientation is set
                // back to portrait whenever it starts again; SENSOR_PORTRAIT lets the sensor
                // choose between normal and upside-down portrait.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
