/*
 * Exercises the account settings of a logged-in user: editing the profile and logging out,
 * changing the password, restoring purchases, and the rate and About links. Most tests launch and
 * then log in through Accounts.logIn; one logs in through UserClient before the first screen.
 * Results are read back from the server with Accounts, from outgoing intents with host.events, and
 * from Robolectric's captured logs and shadows.
 */
package com.belvevan.detour.activities.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.belvevan.detour.core.UserClient;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.store.OwnershipStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AccountSettingsTest extends AppTest {

    @Test
    public void editTheAccountThenLogOut() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.tap("Account").tap("Edit account");
        host.type("@firstNameEditText", "Wendy-Ann").type("@postalCodeEditText", "29200").tap("Save");
        // Once the save button is gone, the server account must carry the new first name, and the
        // postal code field must have gone to zip.
        assertNull("the form closes", host.find("@save_button"));
        assertEquals("Wendy-Ann", Accounts.account(Accounts.WENDY, Accounts.WENDY_PASSWORD).get("first_name").getAsString());
        assertEquals("29200", Accounts.account(Accounts.WENDY, Accounts.WENDY_PASSWORD).get("zip").getAsString());

        host.tap("Log out");
        assertTrue(host.screen(), host.screen().contains("Do you want to log out of your account?"));
        // button1 is the platform's id for an alert dialog's positive button, so this confirms the
        // log-out.
        host.tap("@button1");
        assertEquals("ProfileActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Create account"));
        assertFalse(UserClient.INSTANCE.isLoggedIn());
    }

    @Test
    public void changePasswordAsksForTheOldOneFirst() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.tap("Account").tap("Change password");
        // The confirm field differs from the new password, so the form shows an error on that
        // field itself.
        host.type("@oldPasswordEditText", Accounts.WENDY_PASSWORD).type("@newPasswordEditText", "tide-pool-33")
                .type("@confirmNewPasswordEditText", "tide-pool-34").tap("Done");
        assertEquals("The passwords don't match", String.valueOf(((EditText) host.find("@confirmNewPasswordEditText")).getError()));

        // A wrong old password is refused with a message, and the new password must not have been
        // set on the server.
        host.type("@oldPasswordEditText", "harbour-walk-2").type("@confirmNewPasswordEditText", "tide-pool-33").tap("Done");
        assertTrue(host.screen(), host.screen().contains("Failed to authenticate with old password"));
        assertNull(Accounts.accessToken(Accounts.WENDY, "tide-pool-33"));

        // Only the old password is typed again; the new and confirm fields keep their values from
        // the attempt before.
        host.type("@oldPasswordEditText", Accounts.WENDY_PASSWORD).tap("Done");
        assertNull("the form closes", host.find("@done_button"));
        assertNotNull(Accounts.accessToken(Accounts.WENDY, "tide-pool-33"));
        assertNull(Accounts.accessToken(Accounts.WENDY, Accounts.WENDY_PASSWORD));
    }

    @Test
    public void restoreAfterALoggedInLaunchQueriesTheStore() {
        // Logged in before the first screen, as after an earlier run: the launch goes straight to the Library.
        UserClient.INSTANCE.logInWithEmail(RuntimeEnvironment.getApplication(), Accounts.WENDY, Accounts.WENDY_PASSWORD, null);
        // Lets the log-in started above finish before the app is launched.
        host.settle();
        host.launch(null);
        assertEquals("MainActivity", host.top().getClass().getSimpleName());

        host.tap("Profile").tap("Account").tap("Restore purchases");
        // Robolectric's captured log for tag IabManager shows that the store inventory query ran.
        assertTrue(ShadowLog.getLogsForTag("IabManager").stream().anyMatch(log -> log.msg.equals("Query inventory finished.")));
    }

    @Test
    public void rateRestoreAndAboutReachTheirTargets() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        // The result is dropped, so the next read holds only what the rate tap caused.
        host.tap("Account").events();

        host.tap("Rate this app");
        assertEquals("[outside the app: android.intent.action.VIEW market://details?id=com.belvevan.detour]", host.events().toString());

        // The billing stand-in owns nothing: nothing is restored.
        host.tap("Restore purchases");
        // allOwnerships(true) comes back empty, so the restore added nothing.
        assertTrue(OwnershipStore.INSTANCE.allOwnerships(true).isEmpty());

        host.tap("About");
        assertTrue(host.screen(), host.screen().contains("Version 2.4.2 (126)"));
        host.tap("Terms of service").tap("Privacy policy");
        assertEquals("[outside the app: android.intent.action.VIEW https://www.walkingtours.example/terms, "
                + "outside the app: android.intent.action.VIEW https://www.walkingtours.example/privacy]", host.events().toString());

        host.tap("Acknowledgements");
        WebView page = (WebView) host.find("@acknowledgementsWebView");
        // The Robolectric shadow returns the HTML last passed to loadDataWithBaseURL, which must
        // list the libraries.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Retrofit"));
    }
}
