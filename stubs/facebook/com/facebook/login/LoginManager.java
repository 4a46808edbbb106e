// Stand-in for the Facebook SDK (a sign-in service this host lacks): every sign-in ends cancelled, on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The callback hears how the next sign-in ends; the result comes straight to it, not through the manager. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        cancel();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        cancel();
    }

    private void cancel() {
        final FacebookCallback<LoginResult> target = callback;
        if (target != null) {
            mainHandler.post(target::onCancel);
        }
    }
}
