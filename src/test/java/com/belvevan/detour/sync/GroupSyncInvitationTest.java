/*
 * Drives a simulated second device, Lena, who invites the logged-in user to a group walk of the
 * old harbour tour through the QR code on her profile. Each test first runs wendyShowsHerCode,
 * which creates the peer and logs in, then lenaInvitesWendy, which reads the code, sends the
 * invitation and waits for its text on screen. Joining is checked on both ends, through the peer's
 * session state and the tour player, and the invitation's own flag is checked against the
 * ownership the store then reports.
 */
package com.belvevan.detour.sync;

import static com.belvevan.detour.host.GroupPeer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.activities.profile.ProfileActivity;
import com.belvevan.detour.activities.tourplayer.TourPlayerActivity;
import com.belvevan.detour.apiclient.models.Ownership;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.host.GroupPeer;
import com.belvevan.detour.store.OwnershipStore;
import com.belvevan.groupkit.PeerInfo;
import com.belvevan.groupkit.PeerState;

import org.junit.Test;

import java.util.Collections;

/** J20: an invitation to a friend's group walk reaches Wendy, who joins or declines it. */
public class GroupSyncInvitationTest extends AppTest {

    /**
     * Created anew in wendyShowsHerCode, so that helper must run before lenaInvitesWendy.
     */
    private GroupPeer lena;

    /** Wendy logs in on her profile, which shows her code. */
    private void wendyShowsHerCode() {
        lena = host.groupPeer("lena-phone", "Lena");
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
    }

    /** Lena, leading a walk of the old harbour, scans Wendy's code and invites her. */
    private PeerInfo lenaInvitesWendy(boolean lenaOwnsTheTour) {
        // Wendy's PeerInfo comes from the QR string her profile view renders, so that view must be
        // on screen.
        PeerInfo wendy = PeerInfo.fromQRString(host.qrCode("@profile_qr_code"));
        // json takes alternating keys and values; own carries whether Lena owns the tour.
        lena.invite(wendy, json("gid", "walk-1", "tid", "tour-old-harbour", "rid", "rev-old-harbour-2", "acc", false, "own", lenaOwnsTheTour));
        host.until("the invitation shows", () -> host.screen().contains("Lena invited you to walk together."));
        return wendy;
    }

    @Test
    public void joiningOpensTheLeadersTourFollowingHer() {
        wendyShowsHerCode();
        // Lena's scene state is set before she invites, so it is in place when Wendy joins and her
        // screen is expected to show Playing.
        lena.sceneState = json("ver", 1, "smt", 1, "ts", 1000.0, "crt", "2024-05-01T10:00:00.000Z", "scn", "old-harbour",
                "ply", 1, "cur", 0, "act", Collections.emptyList(), "prv", Collections.emptyList());
        PeerInfo wendy = lenaInvitesWendy(true);

        host.tap("Join");
        host.until("Lena's walk plays on Wendy's phone", () -> host.screen().contains("Playing"));
        assertTrue(host.top() instanceof TourPlayerActivity);
        assertTrue(host.screen(), host.screen().contains("Old Harbour Walk"));
        assertEquals(PeerState.Joined, lena.session.getPeerState(wendy.getPeerId()));
        // Lena owns the tour (own true), so joining gives Wendy a SYNC ownership.
        assertEquals(Ownership.OwnershipType.SYNC, OwnershipStore.INSTANCE.ownershipForSKU("tour-old-harbour").getOwnershipType());
    }

    @Test
    public void decliningLeavesWendyWhereSheWasAndALeaderWithoutTheTourGivesNoOwnership() {
        wendyShowsHerCode();
        PeerInfo wendy = lenaInvitesWendy(false);
        host.tap("Decline");
        // The wait is on Lena's side: declining must set Wendy back to Available in Lena's
        // session.
        host.until("Lena hears Wendy declined", () -> lena.session.getPeerState(wendy.getPeerId()) == PeerState.Available);
        assertTrue(host.top() instanceof ProfileActivity);

        // A second invitation still arrives after a decline; this time too, Lena does not own the
        // tour.
        lenaInvitesWendy(false);
        host.tap("Join");
        host.until("the tour opens", () -> host.top() instanceof TourPlayerActivity);
        host.until("Wendy joins", () -> lena.session.getPeerState(wendy.getPeerId()) == PeerState.Joined);
        // With own false, no ownership is recorded for the tour, even though the tour opens.
        assertNull(OwnershipStore.INSTANCE.ownershipForSKU("tour-old-harbour"));
    }
}
