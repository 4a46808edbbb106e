// Stand-in for Firebase Cloud Messaging, playing the push service's part: gives the app's messaging service this install's token when the service is created, and hands it each message started with it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class FirebaseMessagingService extends Service {
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String TOKEN_KEY = "token";

    @Override
    public void onCreate() {
        super.onCreate();
        onNewToken(token());
    }

    /** A message arrives as the string extras of an intent that starts this service. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    /** Made once per install and kept. */
    private String token() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        String token = preferences.getString(TOKEN_KEY, null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            preferences.edit().putString(TOKEN_KEY, token).apply();
        }
        return token;
    }
}
