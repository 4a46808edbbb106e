/*
 * Tests the group walk screen opened from the tour player's Walk with friends. A guest must log in
 * first; after that, adding a friend by scanning their code either invites them directly or, for a
 * follower, sends the leader a request to invite them. GroupPeer objects act as the other phones:
 * each offers a QR picture, its received invitations, its session, and the last message it got of
 * each numbered type. The scan reads the image named by the barcode_capture_image system property,
 * so that property is set before each Add a friend.
 */
package com.belvevan.detour.activities.hud;

import static com.belvevan.detour.host.GroupPeer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.activities.tourplayer.TourPlayerActivity;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.host.GroupPeer;
import com.belvevan.groupkit.PeerInfo;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/** J19: walking a tour with friends, from the tour player's "Walk with friends". */
public class GroupSyncFragmentTest extends AppTest {

    private static final String TOUR_LINK = "detour://open?action=acquire&tour_id=tour-old-harbour";

    private void openTheTour() {
        // Waits until the top activity is TourPlayerActivity before any tap.
        host.launch(TOUR_LINK).until("the tour opens", () -> host.top() instanceof TourPlayerActivity);
    }

    private void logIn() {
        // Log in is tapped twice: the first tap opens the form, the second submits it.
        host.tap("Log in").type("@email_field", "wendy.walker@example.com").type("@password_field", "harbour-walk-1").tap("Log in");
    }

    @Test
    public void aGuestLogsInToLeadAFriendThroughTheTour() throws Exception {
        GroupPeer fred = host.groupPeer("fred-phone", "Fred");
        openTheTour();
        host.tap("Walk with friends");
        assertTrue(host.screen(), host.screen().contains("Log in to walk with friends."));
        logIn();
        String screen = host.screen();
        assertTrue(screen, screen.contains("Walk together") && screen.contains("Wendy Walker"));

        // Wendy scans the code on Fred's phone
        System.setProperty("barcode_capture_image", fred.qrPicture());
        host.tap("Add a friend");
        // Waits until the peer has received a message of type 1.
        host.until("Fred gets the tour's state", () -> fred.lastMessage(1) != null);

        Map<String, Object> invitation = fred.invitations.get(0);
        assertEquals("tour-old-harbour", invitation.get("tid"));
        assertEquals("rev-old-harbour-2", invitation.get("rid"));
        assertEquals(true, invitation.get("acc"));
        assertEquals("old-harbour", fred.lastMessage(1).get("scn"));
        screen = host.screen();
        // Once invited, the peer appears in the list with the Leader label and a Leave group
        // button.
        assertTrue(screen, screen.contains("Fred") && screen.contains("Leader") && screen.contains("Leave group"));

        host.tap("Leave group");
        // Leaving clears the peer session's leader id, and the list and button disappear from the
        // screen.
        host.until("Fred is on his own again", () -> fred.session.getLeaderId() == null);
        screen = host.screen();
        assertFalse(screen, screen.contains("Fred") || screen.contains("Leave group"));
    }

    @Test
    public void aFollowerAddingAFriendAsksTheLeaderToInviteThem() throws Exception {
        GroupPeer lena = host.groupPeer("lena-phone", "Lena");
        GroupPeer fred = host.groupPeer("fred-phone", "Fred");
        openTheTour();
        host.tap("Walk with friends");
        logIn();

        // Lena, leading the walk, scans Wendy's code and invites her to join at once
        lena.invite(PeerInfo.fromQRString(host.qrCode("@group_sync_qr_image")),
                json("gid", "walk-1", "tid", "tour-old-harbour", "rid", "rev-old-harbour-2", "acc", true, "own", true));
        host.until("Lena leads Wendy's group", () -> host.screen().contains("Lena"));
        assertTrue(host.screen(), host.screen().contains("Leader"));

        System.setProperty("barcode_capture_image", fred.qrPicture());
        host.tap("Add a friend");
        // Waits until the leader's peer has received a message of type 6.
        host.until("Lena is asked to invite Fred", () -> lena.lastMessage(6) != null);
        Map<String, Object> request = lena.lastMessage(6);
        assertEquals("fred-phone", request.get("pid"));
        assertEquals("Fred", request.get("dnm"));
        assertEquals(true, request.get("acc"));
        // The request to the leader carries the friend's pid, dnm and acc; the friend gets no
        // invitation directly.
        assertTrue(fred.invitations.isEmpty());
    }

    @Test
    public void aDetourCodeOfBrokenJsonIsIgnored() throws Exception {
        openTheTour();
        host.tap("Walk with friends");
        logIn();
        String screen = host.screen();

        // The payload after the detour: prefix is JSON cut short, which the scan must ignore.
        BitMatrix code = new QRCodeWriter().encode("detour:{\"pid\":", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            // Set bits are drawn black and clear bits white, so the code can be read back from the
            // PNG.
            for (int x = 0; x < code.getWidth(); x++) picture.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        }
        File file = File.createTempFile("broken-qr", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        System.setProperty("barcode_capture_image", file.getPath());
        host.tap("Add a friend");

        // The whole screen text is unchanged by the scan.
        assertEquals(screen, host.screen());
    }
}
