// Stand-in for the Intercom SDK (a help-chat service this host lacks): keeps the registered user; opening the messenger shows a plain notice.
package io.intercom.android.sdk;

import android.app.Application;
import android.widget.Toast;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static Intercom client;

    private final Application application;
    private Registration identifiedUser;
    private boolean unidentifiedUser;

    private Intercom(Application application) {
        this.application = application;
    }

    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(application);
    }

    public static Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize has not been called");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        identifiedUser = registration;
        unidentifiedUser = false;
    }

    public void registerUnidentifiedUser() {
        identifiedUser = null;
        unidentifiedUser = true;
    }

    /** The identified user, or null when the user is unidentified or none is registered. */
    public Registration getIdentifiedUser() {
        return identifiedUser;
    }

    public boolean isUnidentifiedUser() {
        return unidentifiedUser;
    }

    public void displayMessenger() {
        Toast.makeText(application, "Help chat is not available here", Toast.LENGTH_LONG).show();
    }

    /** Forgets the registered user. */
    public void reset() {
        identifiedUser = null;
        unidentifiedUser = false;
    }
}
