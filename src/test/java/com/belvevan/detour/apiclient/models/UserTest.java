/*
 * Checks how User reads and writes JSON through its companion, and how updateFromUser merges the
 * server's copy into the stored one. Plain JUnit, without the app host.
 */
package com.belvevan.detour.apiclient.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserTest {

    /** The user kept in Prefs comes back whole; a damaged entry gives no user. */
    @Test
    public void jsonRoundTrip() {
        // Every field is filled, so the round trip through toJSON can check each one. The first
        // and last names come back from getFullName joined by one space.
        User user = User.Companion.createFromJSON("{\"id\":\"user-1\",\"email\":\"sam@example.com\",\"first_name\":\"Sam\","
                + "\"last_name\":\"Rivers\",\"zip\":\"29100\",\"tour_credits\":2,\"account_type\":\"registered\",\"role\":\"admin\","
                + "\"referral_code\":\"SAM1\",\"referral_link\":\"https://links.walkingtours.example/?referral_code=SAM1\","
                + "\"facebook_auth_token\":\"fb\",\"utm_source\":\"mail\"}");
        User back = User.Companion.createFromJSON(user.toJSON());
        assertEquals("user-1", back.getId());
        assertEquals("Sam Rivers", back.getFullName());
        assertEquals("29100", back.getZip());
        assertEquals(Integer.valueOf(2), back.getTourCredits());
        assertEquals(User.AccountType.REGISTERED, back.getAccountType());
        assertEquals(User.Role.ADMIN, back.getRole());
        assertEquals("SAM1", back.getReferralCode());
        assertEquals("https://links.walkingtours.example/?referral_code=SAM1", back.getReferralLink());
        assertEquals("fb", back.getFacebookAuthToken());
        assertEquals("mail", back.getUtmSource());

        // An account type the enum does not know maps to UNKNOWN. JSON cut off in the middle of a
        // value makes createFromJSON return null.
        assertEquals(User.AccountType.UNKNOWN, User.Companion.createFromJSON("{\"account_type\":\"partner\"}").getAccountType());
        assertNull(User.Companion.createFromJSON("{\"email\":"));
    }

    /** The server's copy replaces the account's fields, but what the server does not send stays. */
    @Test
    public void updateFromTheServersCopy() {
        // The stored copy holds fields the server's copy lacks: the auth token, the referral link
        // and the campaign. All three must survive the merge.
        User kept = User.Companion.createFromJSON("{\"id\":\"user-1\",\"email\":\"a@example.invalid\",\"account_type\":\"anonymous\","
                + "\"facebook_auth_token\":\"fb\",\"referral_link\":\"https://links.walkingtours.example/?referral_code=SAM1\","
                + "\"utm_campaign\":\"spring\"}");
        User server = User.Companion.createFromJSON("{\"id\":\"user-1\",\"email\":\"sam@example.com\",\"first_name\":\"Sam\","
                + "\"tour_credits\":1,\"account_type\":\"registered\",\"referral_code\":\"SAM1\"}");
        kept.updateFromUser(server);
        assertEquals("sam@example.com", kept.getEmail());
        assertEquals("Sam", kept.getFirstName());
        assertEquals(Integer.valueOf(1), kept.getTourCredits());
        // The stored account was anonymous, and it stops being anonymous once the server reports a
        // registered type.
        assertTrue(!kept.isAnonymous());
        assertEquals("fb", kept.getFacebookAuthToken());
        assertEquals("https://links.walkingtours.example/?referral_code=SAM1", kept.getReferralLink());
        assertEquals("spring", kept.getUtmCampaign());
    }
}
