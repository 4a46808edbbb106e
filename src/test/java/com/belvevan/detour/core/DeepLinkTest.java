/*
 * Checks DeepLink.fromUri and fromJson. The tests cover which schemes and hosts are read, how the
 * action value maps to DeepLinkAction, and which inputs give null and are left to Branch.
 */
package com.belvevan.detour.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.belvevan.detour.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

/** How a link's address or a Branch link's data become a DeepLink. */
public class DeepLinkTest extends AppTest {

    @Test
    public void addressesOfTheAppsSchemeOrWebsiteCarryTheirActionAndParameters() {
        // The %20 in the voucher code is decoded to a space. The expected DeepLink lists its
        // fields in constructor order, not query order.
        DeepLink link = DeepLink.Companion.fromUri(Uri.parse("detour://open?action=acquire&tour_id=tour-1"
                + "&collection_id=collection-1&market_id=market-1&voucher_code=GIFT%20CARD&attribution=newsletter"
                + "&utm_campaign=spring&utm_medium=email&utm_source=club"));
        assertEquals(new DeepLink(DeepLinkAction.ACQUIRE, "newsletter", "collection-1", "market-1", "tour-1",
                "spring", "email", "club", "GIFT CARD"), link);

        // The beta scheme and the website host are read like the app scheme. Matching of the
        // action is case-sensitive, so "Store" gives UNKNOWN. The value "refer" maps to REFERRAL.
        assertEquals(DeepLinkAction.STORE, DeepLink.Companion.fromUri(Uri.parse("detour-beta://x?action=store")).getAction());
        assertEquals(DeepLinkAction.TOUR_PICKER,
                DeepLink.Companion.fromUri(Uri.parse("https://www.guidedwalks.example/a?action=tour_picker")).getAction());
        assertEquals(DeepLinkAction.REFERRAL, DeepLink.Companion.fromUri(Uri.parse("detour://x?action=refer")).getAction());
        assertEquals(DeepLinkAction.TOUR_PLAYER, DeepLink.Companion.fromUri(Uri.parse("detour://x?action=tour_player")).getAction());
        assertEquals(DeepLinkAction.UNKNOWN, DeepLink.Companion.fromUri(Uri.parse("detour://x?action=Store")).getAction());

        // Left to Branch: another host, no action, no host at all.
        assertNull(DeepLink.Companion.fromUri(Uri.parse("https://links.walkingtours.example/?action=store")));
        assertNull(DeepLink.Companion.fromUri(Uri.parse("detour://open?tour_id=tour-1")));
        // detour:open has no "//", so Android parses it as an opaque URI with no host and no query
        // parameters.
        assertNull(DeepLink.Companion.fromUri(Uri.parse("detour:open?action=store")));
    }

    @Test
    public void branchLinkDataReadsLikeTheAddress() throws Exception {
        // Branch's own keys, such as +clicked_branch_link, do not change the result. The data must
        // equal the link read from the matching address.
        JSONObject data = new JSONObject().put("action", "acquire").put("tour_id", "tour-1")
                .put("voucher_code", "GIFT").put("+clicked_branch_link", true);
        assertEquals(DeepLink.Companion.fromUri(Uri.parse("detour://open?action=acquire&tour_id=tour-1&voucher_code=GIFT")),
                DeepLink.Companion.fromJson(data));

        // Data that holds only a referral code and no action gives null.
        assertNull(DeepLink.Companion.fromJson(new JSONObject().put("referral_code", "WENDY7")));
    }
}
