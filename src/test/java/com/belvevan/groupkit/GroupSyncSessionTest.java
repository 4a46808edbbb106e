package com.belvevan.groupkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belvevan.detour.R;

import detour.stub.pubnub.PubNubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Group walk (J19/J20) between two groupkit Sessions through the PubNub server stand-in: the leader
 * invites the follower, the follower accepts, and the leader's scene state reaches the follower.
 * The Sessions are made the way SyncService.createSession makes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupSyncSessionTest {
    private static final String LEADER_ID = "leader-peer";
    private static final String FOLLOWER_ID = "follower-peer";

    private PubNubServer server;
    private Session leader;
    private Session follower;
    private Recorder leaderDelegate;
    private Recorder followerDelegate;

    // Answers as SyncService does: accepts an auto-accept invitation, and as leader sends the
    // scene state to a peer that has joined.
    private static class Recorder implements SessionDelegate {
        Map<String, Object> invitationInfo;
        Message received;
        SessionError syncDelivery;
        Map<String, Object> sceneState;

        @Override
        public void sessionPeerDidChangeState(Session session, String peerId, PeerState state) {
            if (session.isLeader() && state == PeerState.Joined) {
                Map<String, Object> json = new HashMap<>(sceneState);
                json.put("ver", 1);
                json.put("smt", 1);
                session.sendMessage(new Message(Message.Type.Application, json, session.getLocalPeerId()), peerId, 6.0,
                        new MessageCallback() {
                            @Override
                            public void onComplete(String toPeerId, SessionError error) {
                                syncDelivery = error;
                            }
                        });
            }
        }

        @Override
        public void sessionDidReceiveInvitation(Session session, String peerId, Map<String, Object> info) {
            invitationInfo = info;
            if (Boolean.TRUE.equals(info.get("acc"))) {
                session.acceptInvitationFromPeer(peerId);
            }
        }

        @Override
        public void sessionDidReceiveMessage(Session session, Message message) {
            received = message;
        }

        @Override
        public void sessionDidUpdateConfiguration(Map<String, Object> configuration) {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new PubNubServer();
        System.setProperty("pubnub_origin", server.start(0));
        leader = newSession(LEADER_ID, "Leader");
        follower = newSession(FOLLOWER_ID, "Follower");
        leaderDelegate = new Recorder();
        followerDelegate = new Recorder();
        leader.setDelegate(leaderDelegate);
        follower.setDelegate(followerDelegate);
    }

    @After
    public void tearDown() {
        leader.stop();
        follower.stop();
        server.stop();
        System.clearProperty("pubnub_origin");
    }

    private Session newSession(String peerId, String displayName) {
        Application app = RuntimeEnvironment.getApplication();
        return new Session("detour", peerId, displayName, null, "YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY",
                System.getProperty("pubnub_origin", app.getString(R.string.pubnub_origin)));
    }

    @Test
    public void leaderInvitesFollowerAndItsSceneStateReachesTheFollower() throws Exception {
        leader.start();
        follower.start();
        // both subscriptions take their first timetoken from the server
        idleFor(2000);

        Map<String, Object> sceneState = new HashMap<>();
        sceneState.put("scn", "scene-1");
        sceneState.put("ply", 1);
        sceneState.put("cur", 2);
        sceneState.put("prv", Arrays.asList(0, 1));
        leaderDelegate.sceneState = sceneState;

        // The leader has read the follower's QR code (SyncService.sendInvitationWithPeerInfo)
        Map<String, Object> invitation = new HashMap<>();
        invitation.put("gid", "group-1");
        invitation.put("tid", "tour-1");
        invitation.put("rid", "revision-1");
        invitation.put("acc", true);
        invitation.put("own", false);
        leader.addPeer(FOLLOWER_ID, "Follower", null);
        leader.invitePeer(FOLLOWER_ID, invitation, 0.0);

        waitUntil(() -> followerDelegate.received != null && leaderDelegate.syncDelivery != null);

        assertEquals(invitation, followerDelegate.invitationInfo);
        assertTrue(leader.isLeader());
        assertEquals(PeerState.Joined, leader.getPeerState(FOLLOWER_ID));
        assertTrue(follower.isFollower());
        assertEquals(LEADER_ID, follower.getLeaderId());
        assertEquals("Leader", follower.getPeerDisplayName(LEADER_ID));

        Message sync = followerDelegate.received;
        assertEquals(LEADER_ID, sync.getFromPeerId());
        Map<String, Object> content = (Map<String, Object>) sync.getContent();
        assertNotNull(content);
        assertEquals(1, ((Number) content.get("smt")).intValue());
        assertEquals("scene-1", content.get("scn"));
        assertEquals(1, ((Number) content.get("ply")).intValue());
        assertEquals(2, ((Number) content.get("cur")).intValue());
        assertEquals(Arrays.asList(0, 1), content.get("prv"));
        assertEquals(SessionError.None, leaderDelegate.syncDelivery);
    }

    // PubNub answers on its own threads and groupkit hands over to the main looper
    private void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }
}
