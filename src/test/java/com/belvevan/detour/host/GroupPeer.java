package com.belvevan.detour.host;

import android.graphics.Bitmap;

import com.belvevan.groupkit.Message;
import com.belvevan.groupkit.MessageCallback;
import com.belvevan.groupkit.PeerInfo;
import com.belvevan.groupkit.PeerState;
import com.belvevan.groupkit.Session;
import com.belvevan.groupkit.SessionDelegate;
import com.belvevan.groupkit.SessionError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * A friend's phone on a group walk: a groupkit Session made the way the app's SyncService makes its
 * own, on the same PubNub server stand-in. It shows its QR code as a picture (what the app's
 * scanner is pointed at), keeps the invitations and messages that reach it, accepts an invitation
 * that asks to be accepted at once, and as leader sends its scene state to a peer that joins.
 */
public final class GroupPeer implements SessionDelegate {
    public final Session session;
    public final List<Map<String, Object>> invitations = new ArrayList<>();
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** The scene state (SyncState JSON) this phone sends, as leader, to a peer that has joined. */
    public Map<String, Object> sceneState;
    private final String displayName;

    GroupPeer(String peerId, String displayName) {
        this.displayName = displayName;
        session = new Session("detour", peerId, displayName, null, "YOUR_PUBNUB_PUBLISH_KEY", "YOUR_PUBNUB_SUBSCRIBE_KEY",
                System.getProperty("pubnub_origin"));
        session.setDelegate(this);
        session.start();
    }

    public String peerId() {
        return session.getLocalPeerId();
    }

    /** A picture of this phone's QR code, as its screen shows it, in a PNG file. */
    public String qrPicture() throws IOException {
        Bitmap bitmap = new PeerInfo(peerId(), displayName, null).createBitmap(500, 500);
        File file = File.createTempFile("peer-qr", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Invites the peer whose QR code this phone has read. */
    public void invite(PeerInfo peer, Map<String, Object> invitation) {
        session.addPeer(peer.getPeerId(), peer.getDisplayName(), peer.getDiscoveryInfo());
        session.invitePeer(peer.getPeerId(), invitation, 0.0);
    }

    /**
     * Sends an application message (SyncService's JSON) to a peer of the group; what it returns
     * tells when the peer has answered, which it does after taking the message in.
     */
    public BooleanSupplier send(String peerId, Map<String, Object> content) {
        AtomicBoolean answered = new AtomicBoolean();
        session.sendMessage(new Message(Message.Type.Application, content, peerId()), peerId, 10.0, new MessageCallback() {
            @Override
            public void onComplete(String toPeerId, SessionError error) {
                answered.set(true);
            }
        });
        return answered::get;
    }

    /** The last message received of this SyncService message type (smt), or null. */
    public Map<String, Object> lastMessage(int type) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Object smt = messages.get(i).get("smt");
            if (smt instanceof Number && ((Number) smt).intValue() == type) return messages.get(i);
        }
        return null;
    }

    void stop() {
        session.stop();
    }

    /** A map of the given keys and values, for invitations and messages. */
    public static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @Override
    public void sessionPeerDidChangeState(Session session, String peerId, PeerState state) {
        if (session.isLeader() && state == PeerState.Joined && sceneState != null) {
            send(peerId, sceneState);
        }
    }

    @Override
    public void sessionDidReceiveInvitation(Session session, String peerId, Map<String, Object> info) {
        invitations.add(info);
        if (Boolean.TRUE.equals(info.get("acc"))) session.acceptInvitationFromPeer(peerId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sessionDidReceiveMessage(Session session, Message message) {
        messages.add((Map<String, Object>) message.getContent());
    }

    @Override
    public void sessionDidUpdateConfiguration(Map<String, Object> configuration) {
    }
}
