/*
 * Tests the log-in, sign-up and password-reset forms. It covers a wrong password, the field checks
 * that stop a form before any request, sign-up with no user and with a guest account already made
 * by a referral, and a sign-up that must finish after the activity is recreated. The server's side
 * is read through Accounts. fillSignUpForm supplies one valid set of fields, and error reads the
 * error text a field shows.
 */
package com.belvevan.detour.activities.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvevan.detour.apiclient.models.User;
import com.belvevan.detour.core.UserClient;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class AuthenticateTest extends AppTest {

    @Test
    public void logInFromTheProfileTabAfterAWrongPassword() {
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, "harbour-walk-2");
        // The rejection of a wrong password is shown on the email field, not the password field.
        assertEquals("Wrong email or password", error("@email_field"));

        // Only the password is typed again; the email field keeps the address from the failed try.
        host.type("@password_field", Accounts.WENDY_PASSWORD).tap("@log_in_button");
        assertEquals("ProfileActivity", host.top().getClass().getSimpleName());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Wendy Walker"));
        // The profile shows the logged-in account's name and its referral code.
        assertTrue(screen, screen.contains("WENDY7"));
    }

    @Test
    public void createAnAccountWithNoUserYet() {
        host.launch(null);
        host.tap("Profile").tap("Create account");
        fillSignUpForm();
        host.tap("@create_account_button");

        assertTrue(host.screen(), host.screen().contains("Sam Rivers"));
        JsonObject account = Accounts.account("sam.rivers@example.com", "river-walk-9");
        // The new account is of type registered, and the postal code typed in the form is stored
        // as zip.
        assertEquals("registered", account.get("account_type").getAsString());
        assertEquals("29100", account.get("zip").getAsString());
    }

    /** The screen turns while the account is being created: the new screen still finishes once it is. */
    @Test
    public void anAccountAskedForBeforeTheScreenTurnsStillFinishes() {
        host.launch(null);
        host.tap("Profile").tap("Create account");
        fillSignUpForm();
        // The click goes straight to the view, and the activity is recreated before host.settle,
        // so the answer to the request reaches the new instance.
        host.find("@create_account_button").performClick();
        host.top().recreate();
        host.settle();

        assertEquals("ProfileActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Sam Rivers"));
    }

    /**
     * A referral opens the welcome screen (the link made a guest account); Facebook (the stand-in)
     * ends cancelled; the guest signs up later.
     */
    @Test
    public void aGuestFromAReferralSignsUpOnTheSameAccount() {
        host.launch("https://links.walkingtours.example/?referral_code=WENDY7&referrer_name=Wendy");
        assertTrue(host.screen(), host.screen().contains("Wendy invited you. Create an account to get started."));

        // This log-in ends cancelled, so the app stays on AuthenticateActivity with the guest
        // option, shows no leftover progress dialog and has no logged-in user.
        host.tap("Continue with Facebook");
        assertEquals("AuthenticateActivity", host.top().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("[Continue as guest]"));
        assertFalse("no progress left up", host.screen().contains("-- dialog"));
        assertFalse(UserClient.INSTANCE.isLoggedIn());

        // Continuing as a guest gives an anonymous current user, whose id is kept to compare with
        // after sign-up.
        host.tap("Continue as guest");
        User guest = UserClient.INSTANCE.getCurrentUser();
        assertTrue(guest.isAnonymous());

        host.tap("Profile").tap("Create account");
        fillSignUpForm();
        host.tap("@create_account_button");
        assertTrue(host.screen(), host.screen().contains("Sam Rivers"));
        JsonObject account = Accounts.account("sam.rivers@example.com", "river-walk-9");
        // The same id shows that sign-up turned the guest account into a registered one instead of
        // making a new account.
        assertEquals(guest.getId(), account.get("id").getAsString());
        assertEquals("registered", account.get("account_type").getAsString());
    }

    @Test
    public void resetPasswordFromTheLogInForm() {
        host.launch(null);
        host.tap("Profile").tap("Log in").tap("Forgot password?");
        // An address with no @ is refused on the form before any request is sent.
        host.type("@emailView", "wendy.walker").tap("@resetPasswordButton");
        assertEquals("This email address is invalid", error("@emailView"));

        host.type("@emailView", Accounts.WENDY).tap("@resetPasswordButton");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Check your email for a link to reset your password."));
        // After the reset is sent, the email field is gone and Forgot password? is shown again.
        assertNull(host.find("@emailView"));
        assertTrue(screen, screen.contains("[Forgot password?]"));
    }

    @Test
    public void formsRefuseBadFieldsWithoutAsking() {
        host.launch(null);
        host.tap("Profile").tap("Log in");
        // Six spaces count as too short, and the log-in form reports both fields at once.
        host.type("@email_field", "wendy.walker@").type("@password_field", "      ").tap("@log_in_button");
        assertEquals("This email address is invalid", error("@email_field"));
        assertEquals("This password is too short", error("@password_field"));

        // With a valid email, that field's error clears, while the five-character password is
        // still too short.
        host.type("@email_field", Accounts.WENDY).type("@password_field", "harbo").tap("@log_in_button");
        assertNull(error("@email_field"));
        assertEquals("This password is too short", error("@password_field"));
        // No current user means no log-in request went through.
        assertNull(UserClient.INSTANCE.getCurrentUser());

        host.back().tap("Create account");
        fillSignUpForm();
        // The sign-up form reports one field at a time: the empty first name stops the checks
        // before the bad email is reached.
        host.type("@first_name_field", "").type("@email_field", "sam rivers@example.com").tap("@create_account_button");
        assertEquals("This field is required", error("@first_name_field"));
        assertNull("one field of the chain at a time", error("@email_field"));

        host.type("@first_name_field", "Sam").tap("@create_account_button");
        assertEquals("This email address is invalid", error("@email_field"));

        // An empty postal code is refused as well, and no account exists on the server for these
        // credentials.
        host.type("@email_field", "sam.rivers@example.com").type("@postal_code_field", "").tap("@create_account_button");
        assertEquals("This field is required", error("@postal_code_field"));
        assertEquals("AuthenticateActivity", host.top().getClass().getSimpleName());
        assertNull(UserClient.INSTANCE.getCurrentUser());
        assertNull(Accounts.accessToken("sam.rivers@example.com", "river-walk-9"));
    }

    private void fillSignUpForm() {
        host.type("@first_name_field", "Sam").type("@last_name_field", "Rivers")
                .type("@email_field", "sam.rivers@example.com").type("@postal_code_field", "29100")
                .type("@password_field", "river-walk-9");
    }

    /**
     * Returns null when the field shows no error, so assertNull can confirm that an error was
     * cleared.
     */
    private String error(String field) {
        CharSequence error = ((EditText) host.find(field)).getError();
        return error == null ? null : error.toString();
    }
}
