package com.belvevan.detour.sync;

import static com.belvevan.detour.host.GroupPeer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvevan.detour.activities.tourplayer.TourPlayerActivity;
import com.belvevan.detour.host.Accounts;
import com.belvevan.detour.host.AppTest;
import com.belvevan.detour.host.GroupPeer;
import com.belvevan.detour.service.TourController;
import com.belvevan.engine.PlaybackState;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** The messages a group walk rests on (J19), between the app's SyncService and friends' phones. */
public class SyncServiceTest extends AppTest {

    private static final String TOUR_LINK = "detour://open?action=acquire&tour_id=tour-old-harbour";

    private static int playback(Map<String, Object> syncMessage) {
        return syncMessage == null ? -1 : ((Number) syncMessage.get("ply")).intValue();
    }

    /** A leader's Sync (1) or SyncRetry (2) message of the scene at its first stop. */
    private static Map<String, Object> sceneState(int version, int type, double timestamp, PlaybackState playback) {
        return json("ver", version, "smt", type, "ts", timestamp, "crt", "2024-05-01T10:00:00.000Z", "scn", "old-harbour",
                "ply", playback.getValue(), "cur", 0, "act", Collections.emptyList(), "prv", Collections.emptyList());
    }

    private static PlaybackState playback() {
        return TourController.INSTANCE.getScene().getPlaybackState();
    }

    @Test
    public void theLeaderWaitsForItsFollowersDownloadsAndTakesTheirRequests() throws Exception {
        GroupPeer fred = host.groupPeer("fred-phone", "Fred");
        GroupPeer ann = host.groupPeer("ann-phone", "Ann");
        host.launch(null);
        Accounts.logIn(host, Accounts.WENDY, Accounts.WENDY_PASSWORD);
        host.launch(TOUR_LINK).until("the tour opens", () -> host.top() instanceof TourPlayerActivity);
        host.tap("Walk with friends");
        System.setProperty("barcode_capture_image", fred.qrPicture());
        host.tap("Add a friend");
        host.until("Fred joins", () -> fred.lastMessage(1) != null);
        assertEquals(true, fred.invitations.get(0).get("own"));
        String wendy = fred.session.getLeaderId();

        // Nothing is known yet of what Fred has downloaded: Wendy's walk waits, and Fred is asked for the first stop
        host.tap("@exitButton").location(48.5, -3.5).tap("@start_tour_button");
        host.until("Fred is asked for the first stop", () -> fred.lastMessage(5) != null);
        assertEquals(Collections.singletonList("fred-phone"), fred.lastMessage(5).get("prs"));
        assertTrue(host.screen(), host.screen().contains("Waiting for your group…"));

        fred.send(wendy, json("ver", 1, "smt", 4, "scn", "old-harbour", "seg", Arrays.asList(true, true, true, true)));
        host.until("the walk plays for the group", () -> playback(fred.lastMessage(1)) == 1);
        assertFalse(host.screen(), host.screen().contains("Waiting for your group…"));

        // Fred pauses on his phone
        fred.send(wendy, json("ver", 1, "smt", 3, "trn", 2));
        host.until("the walk pauses for the group", () -> playback(fred.lastMessage(1)) == 2);
        assertEquals(PlaybackState.Paused, playback());

        // Fred has scanned Ann's code and asks Wendy to invite her
        fred.send(wendy, json("ver", 1, "smt", 6, "pid", "ann-phone", "dnm", "Ann", "acc", true));
        host.until("Ann joins the paused walk", () -> ann.lastMessage(1) != null);
        assertEquals(2, playback(ann.lastMessage(1)));
    }

    @Test
    public void aFollowerTakesOnlyTheLeadersLatestStateAndHandsItsTransportToTheLeader() {
        GroupPeer lena = host.groupPeer("lena-phone", "Lena");
        host.launch(null);
        // Lena has read this phone's code and invites it to join at once: the tour opens, following her
        lena.invite(SyncService.get().localPeerInfo(),
                json("gid", "walk-1", "tid", "tour-old-harbour", "rid", "rev-old-harbour-2", "acc", true, "own", false));
        host.until("Lena's tour opens", () -> host.top() instanceof TourPlayerActivity && TourController.INSTANCE.getScene() != null);
        assertFalse(host.events().contains("screen: GroupSyncInvitationActivity"));
        String app = SyncService.get().getSession().getLocalPeerId();
        host.until("Lena's walk plays", lena.send(app, sceneState(1, 1, 1000.0, PlaybackState.Playing)));
        assertEquals(PlaybackState.Playing, playback());

        // a message of another version, and a state older than the last, are left aside
        host.until("delivered", lena.send(app, sceneState(2, 1, 2000.0, PlaybackState.Paused)));
        host.until("delivered", lena.send(app, sceneState(1, 1, 900.0, PlaybackState.Paused)));
        assertEquals(PlaybackState.Playing, playback());
        // a state sent again is taken
        host.until("delivered", lena.send(app, sceneState(1, 2, 1001.0, PlaybackState.Paused)));
        assertEquals(PlaybackState.Paused, playback());

        // Wendy's play button asks Lena to play rather than playing by itself
        host.tap("@mini_transport_play_pause_button");
        host.until("Lena is asked to play", () -> lena.lastMessage(3) != null);
        assertEquals(1, ((Number) lena.lastMessage(3).get("trn")).intValue());
        assertEquals(PlaybackState.Paused, playback());
    }
}
