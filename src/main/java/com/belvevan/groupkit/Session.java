/*
 * Runs one peer's side of a group session over PubNub, where one peer leads and the rest follow.
 * Incoming messages from PubNubService go through processReceivedMessage, which drops duplicates
 * and dispatches by type to the action methods; these change Peer states, begin or end the session
 * and commit the configuration. The leader bumps configVersion on every commit and sends
 * heartbeats carrying the full configuration to followers that lag behind, while followers apply
 * the configuration found in the leader's heartbeats. A repeating heartbeat timer lets the leader
 * evict silent followers and lets a follower end the session once the leader goes quiet. Delegate
 * callbacks and Otto bus notifications are posted to the creating thread's looper, so they run
 * after the current call returns.
 */
package com.belvevan.groupkit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.enums.PNReconnectionPolicy;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session implements PeerDelegate, PubNubServiceDelegate {
    public static class MessageReceivedNotification {
        public final Message message;

        public MessageReceivedNotification(Message message) {
            this.message = message;
        }
    }

    public static class MessageSentNotification {
        public final Message message;
        public final String peerId;

        public MessageSentNotification(Message message, String peerId) {
            this.message = message;
            this.peerId = peerId;
        }
    }

    public static class InvitationSentNotification {
        public final String peerId;

        public InvitationSentNotification(String peerId) {
            this.peerId = peerId;
        }
    }

    public static class InvitationExpiredNotification {
        public final String peerId;

        public InvitationExpiredNotification(String peerId) {
            this.peerId = peerId;
        }
    }

    public static class InvitationDeliveredNotification {
        public final String peerId;

        public InvitationDeliveredNotification(String peerId) {
            this.peerId = peerId;
        }
    }

    public static class SessionEvictionNotification {

    }

    public static class SessionDidEndNotification {

    }

    public static class PeerDidChangeNotification {
        public final String peerId;
        public final PeerState state;

        public PeerDidChangeNotification(String peerId, PeerState state) {
            this.peerId = peerId;
            this.state = state;
        }
    }

    public static class SessionDidBeginNotification {
        public final String leaderID;

        public SessionDidBeginNotification(String leaderID) {
            this.leaderID = leaderID;
        }
    }

    private static final int RECENT_MESSAGE_ID_COUNT = 500;
    /**
     * 5 * 60 gives 300 seconds of heartbeat silence before a peer is evicted or a leader is given
     * up.
     */
    private static final double DEFAULT_EVICTION_TIMEOUT_SECONDS = 5 * 60;
    public static final double HEARTBEAT_INTERVAL_SECONDS = 15.0;

    /**
     * The looper of the constructing thread; every deferred delegate callback and notification is
     * posted to it.
     */
    private final Looper looper;
    private Bus notificationBus = new Bus();
    private LocalPeer localPeer;
    /**
     * Every known remote peer, keyed by peer id. The local peer is kept separately and is never
     * added here.
     */
    private Map<String, Peer> allPeers = new HashMap<>();
    /**
     * Seconds. The same limit applies to silent followers on the leader and to a silent leader on
     * a follower.
     */
    private double evictionTimeout = DEFAULT_EVICTION_TIMEOUT_SECONDS;
    private int heartbeatTimerCount;
    /**
     * Non-null only between beginSessionWithLeaderID and endSession.
     */
    private Timer heartbeatTimer;
    private int heartbeatMessageCount;
    private double heartbeatTotalRTT;
    private int heartbeatErrorCount;
    private PubNubService pubNubService;
    /**
     * Null when no session is running. A value equal to the local peer id makes this peer the
     * leader; any other value makes it a follower.
     */
    private String leaderId;
    /**
     * On the leader, incremented by every commit. On a follower, overwritten by the cfg value from
     * the leader.
     */
    private int configVersion;
    /**
     * IDs of recently processed messages in arrival order, oldest first, used to drop duplicates.
     */
    private List<String> recentMessageIDList = new ArrayList<>(RECENT_MESSAGE_ID_COUNT);
    private WeakReference<SessionDelegate> delegate = new WeakReference<>(null);

    public Session(String sessionId, String peerId, String peerDisplayName, Map<String, Object> peerDiscoveryInfo, String pubnubPubKey , String pubnubSubKey, String pubnubOrigin) {
        this.localPeer = new LocalPeer(peerId, peerDisplayName, peerDiscoveryInfo);

        this.looper = Looper.myLooper();
        // Only a thread that has a Looper is accepted, because runDeferred posts every deferred
        // callback to this looper.
        if (looper == null) {
            throw new RuntimeException("GroupKit Sessions must be initialized and accessed from the app's main thread.");
        }

        PNConfiguration config = new PNConfiguration().setPublishKey(pubnubPubKey).setSubscribeKey(pubnubSubKey).setReconnectionPolicy(PNReconnectionPolicy.LINEAR).setOrigin(pubnubOrigin).setSecure(false);
        this.pubNubService = new PubNubService(config, peerId, this.looper);
        this.pubNubService.setDelegate(this);
    }

    public void destroy() {
        leaveSession();
    }

    public void setDelegate(SessionDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public SessionDelegate getDelegate() {
        return delegate.get();
    }

    public void setLocalPeerDisplayName(String displayName) {
        this.localPeer.setDisplayName(displayName);
    }

    public double getEvictionTimeout() {
        return evictionTimeout;
    }

    public void setEvictionTimeout(double seconds) {
        this.evictionTimeout = seconds;
    }

    public void start() {
        this.pubNubService.connect();
    }

    public void stop() {
        this.pubNubService.disconnect();
    }

    public Set<String> getPeerIds() {
        // This is the map's live key set, so it changes as peers are added.
        return this.allPeers.keySet();
    }

    public List<String> getPeersWithState(PeerState state) {
        List<String> joinedPeers = new ArrayList<>();
        for (Map.Entry<String, Peer> peerEntry : this.allPeers.entrySet()) {
            Peer peer = peerEntry.getValue();
            if (peer.getState() == state) {
                joinedPeers.add(peerEntry.getKey());
            }
        }
        return joinedPeers;
    }

    public void addPeer(String peerId, String displayName, Map<String, Object> discoveryInfo) {
        // The local peer id is ignored, so the local peer never enters allPeers.
        if (this.getLocalPeerId().equals(peerId)) {
            return;
        }

        Peer peer = this.createOrUpdatePeer(peerId, displayName, discoveryInfo);
        // Only NotAvailable peers are promoted to Available, so an Invited or Joined peer keeps
        // its state when it is rediscovered.
        if (peer.getState() == PeerState.NotAvailable) {
            peer.setState(PeerState.Available);
        }
    }

    private Peer createOrUpdatePeer(String peerId, String displayName, Map<String, Object> discoveryInfo) {
        Peer peer = this.allPeers.get(peerId);
        if (peer != null) {
            // Null name or info leave the existing values in place instead of clearing them.
            if (displayName != null) {
                peer.setDisplayName(displayName);
            }
            if (discoveryInfo != null) {
                peer.setDiscoveryInfo(discoveryInfo);
            }
        } else {
            // New peers share this session's PubNubService and report state changes back to this
            // session through PeerDelegate.
            peer = new Peer(peerId, displayName, discoveryInfo, this.pubNubService);
            peer.setDelegate(this);
            this.allPeers.put(peerId, peer);
        }
        return peer;
    }

    public Peer getPeer(String peerId) {
        return this.allPeers.get(peerId);
    }

    public void leaveSession() {
        Message message = new Message(Message.Type.LeaveSession, null, this.getLocalPeerId());
        // The leader tells every joined follower and a follower tells only the leader. When no
        // session is running, neither branch applies and nothing is sent.
        if (this.isLeader()) {
            this.sendMessage(message, this.getPeersWithState(PeerState.Joined), 0.0, null);
            this.endSession();
        } else if (this.isFollower()) {
            this.sendMessage(message, this.leaderId, 0.0, null);
            this.endSession();
        }
    }

    public void sendMessage(Message message, List<String> peerIds, double timeout, final MessageCallback callback) {
        // Each peer gets its own request, so a non-null callback is invoked once per peer with
        // that peer's id.
        for (final String peerId : peerIds) {
            this.sendMessage(message, peerId, timeout, callback);
        }
    }

    public void sendMessage(final Message message, final String peerId, double timeout, final MessageCallback receiveCallback) {
        Peer peer = this.getPeer(peerId);
        // Unknown or NotAvailable peers are skipped without sending, and the callback is never
        // called for them.
        if (peer == null) {
            return;
        }

        if (peer.getState() == PeerState.NotAvailable) {
            return;
        }

        peer.sendMessage(message, timeout, new Request.Callback() {
            @Override
            public void onComplete(Request request) {
                if (receiveCallback != null) {
                    receiveCallback.onComplete(peerId, request.getError());
                }
            }
        });

        // The sent notification is posted once the message is handed to the peer, not when
        // delivery is confirmed, and only for Application messages.
        if (message.getType() == Message.Type.Application) {
            this.postNotification(new MessageSentNotification(message, peerId));
        }
    }

    @Override
    public void peerDidChangeState(final Peer peer, final PeerState state) {
        Log.d("GroupKit", String.format("Peer:%s DidChangeState: %s", peer.getDisplayName(), state.name()));

        // While a session exists, losing the last joined peer ends it.
        if (this.getLeaderId() != null && this.getPeersWithState(PeerState.Joined).size() == 0) {
            this.endSession();
        }

        this.runDeferred(new Runnable() {
            @Override
            public void run() {
                if (Session.this.getDelegate() != null) {
                    Session.this.getDelegate().sessionPeerDidChangeState(Session.this, peer.getPeerId(), state);
                }
            }
        });

        // The notification reads the peer's state when it is posted, which is not necessarily the
        // state argument.
        this.postNotification(new PeerDidChangeNotification(peer.getPeerId(), peer.getState()));
    }

    @Override
    public void peerInvitationExpired(Peer peer) {
        this.postNotification(new InvitationExpiredNotification(peer.getPeerId()));
    }

    @Override
    public void peerInvitationDelivered(Peer peer) {
        this.postNotification(new InvitationDeliveredNotification(peer.getPeerId()));
    }

    // Action Methods

    private SessionError removedFromSessionByPeer(String peerID) {
        // Only a removal sent by the current leader ends the session. Removals from any other peer
        // are ignored.
        if (peerID.equals(this.getLeaderId())) {
            this.endSession();
        }
        return SessionError.None;
    }

    private SessionError sessionLeftByPeer(String peerID) {
        Log.i("GroupKit", "Peer " + peerID + " left session.");
        // If the leader leaves, the whole session ends. If a joined follower leaves, it reverts to
        // Available and the commit sends the new membership to the remaining followers when this
        // peer is the leader.
        if (peerID.equals(this.getLeaderId())) {
            this.endSession();
        } else {
            Peer peer = this.getPeer(peerID);
            if ((peer != null) && (peer.getState() == PeerState.Joined)) {
                peer.setState(PeerState.Available);
                this.commitConfiguration();
            }
        }
        return SessionError.None;
    }

    private SessionError invitationDeclinedByPeer(String peerID) {
        this.cancelInvitation(peerID);
        return SessionError.None;
    }

    private SessionError invitationAcceptedByPeer(String peerID) {
        Peer peer = this.getPeer(peerID);
        // Only a peer currently in the Invited state may accept.
        if ((peer == null) || (peer.getState() != PeerState.Invited)) {
            return SessionError.PeerNotInvited;
        }

        // A follower cannot add members, so a late acceptance reverts the peer to Available and
        // returns NotAvailable to the sender.
        if (this.isFollower()) {
            peer.setState(PeerState.Available);
            return SessionError.NotAvailable;
        }

        // When the first invitee accepts and no session exists yet, this peer starts one with
        // itself as leader.
        if (this.leaderId == null) {
            this.beginSessionWithLeaderID(this.getLocalPeerId());
        }

        peer.invitationAccepted();
        this.commitConfiguration();
        return SessionError.None;
    }

    private SessionError invitationReceivedFromPeer(final Message message, final String peerId) {
        Log.d("GroupKit", "Invitation received from peer " + peerId);
        // While in a session, an invitation from anyone but the current leader is refused.
        if ((this.leaderId != null) && !this.leaderId.equals(peerId)) {
            return SessionError.NotAvailable;
        }

        final Map<String, Object> content = (Map<String, Object>) message.getContent();
        // The invitation content carries the sender's display name under dnm, its discovery info
        // under dsc, and the app-level info under nfo.
        this.createOrUpdatePeer(peerId, (String)content.get("dnm"), (Map<String, Object>)content.get("dsc"));

        // An invitation from the current leader is accepted at once. Any other invitation is
        // handed to the delegate to decide.
        if (peerId.equals(this.leaderId)) {
            this.acceptInvitationFromPeer(peerId);
        } else {
            this.runDeferred(new Runnable() {
                @Override
                public void run() {
                    if (Session.this.getDelegate() != null) {
                        Session.this.getDelegate().sessionDidReceiveInvitation(Session.this, peerId, (Map<String, Object>)content.get("nfo"));
                    }
                }
            });
        }

        return SessionError.None;
    }

    private SessionError heartbeatReceivedFromPeer(Message message, String peerId) {
        // Heartbeats are accepted only from the known leader and only by a non-leader. With no
        // session running, leaderId is null, the equals test fails and LeaderNotAccepted is
        // returned.
        if (!this.isLeader() && peerId.equals(this.leaderId)) {
            Peer peer = this.getPeer(peerId);
            peer.onHeartbeatReceived();

            Map<String, Object> configuration = (Map<String, Object>)message.getContent();
            // The leader sends null content when this follower's version is already current. A
            // follower's commit does not bump the version or send heartbeats; it only notifies the
            // delegate.
            if (configuration != null) {
                this.applyConfiguration(configuration);
                this.commitConfiguration();
            }

            return SessionError.None;
        }

        return SessionError.LeaderNotAccepted;
    }

    private SessionError requestReceivedFromPeer(final Message message, final String peerId) {
        Peer peer = this.getPeer(peerId);
        // Application messages are delivered to the delegate only from joined peers. The
        // MessageReceivedNotification is posted before this check, so it is posted even for
        // senders that have not joined.
        if ((peer == null) || (peer.getState() != PeerState.Joined)) {
            return SessionError.PeerNotJoined;
        }

        this.runDeferred(new Runnable() {
            @Override
            public void run() {
                if (Session.this.getDelegate() != null) {
                    Session.this.getDelegate().sessionDidReceiveMessage(Session.this, message);
                }
            }
        });

        return SessionError.None;
    }

    // Message Processing

    private SessionError processReceivedMessage(Message message) {
        String messageID = message.getMessageId();
        // Linear search over at most 499 IDs.
        if (this.recentMessageIDList.contains(messageID)) {
            return SessionError.DuplicateMessage;
        }

        this.recentMessageIDList.add(messageID);
        // Trimming runs while the size is at least 500, so the list keeps at most 499 IDs. For
        // example, adding a 500th ID drops the oldest one.
        while (this.recentMessageIDList.size() >= RECENT_MESSAGE_ID_COUNT) {
            this.recentMessageIDList.remove(0);
        }

        String peerID = message.getFromPeerId();
        switch (message.getType()) {
            case Application:
                this.postNotification(new MessageReceivedNotification(message));
                return this.requestReceivedFromPeer(message, peerID);
            case Heartbeat:
                return this.heartbeatReceivedFromPeer(message, peerID);
            case Invitation:
                return this.invitationReceivedFromPeer(message, peerID);
            case AcceptInvitation:
                return this.invitationAcceptedByPeer(peerID);
            case DeclineInvitation:
                return this.invitationDeclinedByPeer(peerID);
            case LeaveSession:
                return this.sessionLeftByPeer(peerID);
            case RemovedFromSession:
                return this.removedFromSessionByPeer(peerID);
            default:
                return SessionError.None;
        }
    }

    // PubNub Service Delegate

    @Override
    public SessionError pubNubServiceDidReceiveMessage(PubNubService service, Message message) {
        // The SessionError from processing is returned to the PubNubService that delivered the
        // message.
        return this.processReceivedMessage(message);
    }

    private void runDeferred(Runnable runnable) {
        // Posting puts the runnable on the queue, so it runs after the current call returns even
        // when already on the looper thread.
        Handler handler = new Handler(this.looper);
        handler.post(runnable);
    }

    // Invitation Methods

    public void invitePeer(String peerId, Map<String, Object> info, double timeout) {
        Peer peer = this.allPeers.get(peerId);

        // Followers cannot invite, so the call is ignored while this peer follows another leader.
        if (this.isFollower()) {
            return;
        }

        peer.invite(this.localPeer, info, timeout);
        this.postNotification(new InvitationSentNotification(peerId));
    }

    public void cancelInvitation(String peerId) {
        Peer peer = this.getPeer(peerId);
        if (peer != null) {
            peer.cancelInvitation();
        }
    }

    public void removePeer(String peerId) {
        Peer peer = this.getPeer(peerId);
        // Only joined peers are removed. The RemovedFromSession message is sent first, then the
        // commit bumps the version and pushes the new membership to the remaining followers.
        if (peer.getState() == PeerState.Joined) {
            Message message = new Message(Message.Type.RemovedFromSession, null, this.getLocalPeerId());
            this.sendMessage(message, peerId, 0.0, null);

            peer.setState(PeerState.Available);
            this.commitConfiguration();
        }
    }

    public void acceptInvitationFromPeer(final String peerID) {
        Peer peer = this.allPeers.get(peerID);
        if (peer == null) return;

        // Accepting is refused while in a session led by another peer.
        if ((this.leaderId != null) && !this.leaderId.equals(peerID)) {
            return;
        }

        // The session begins locally before the AcceptInvitation message is sent. This resets
        // configVersion to 0, so the leader's next configuration will apply.
        this.beginSessionWithLeaderID(peerID);
        peer.setState(PeerState.Joined);
        this.commitConfiguration();

        Message message = new Message(Message.Type.AcceptInvitation, null, this.getLocalPeerId());
        peer.sendMessage(message, 0.0, new Request.Callback() {
            public void onComplete(Request request) {
                SessionError error = request.getError();
                // If the acceptance cannot be delivered and that peer is still the leader, the
                // session is ended here.
                if (error != SessionError.None) {
                    if (peerID.equals(Session.this.leaderId)) {
                        Log.e("GroupKit", "Accept Invitation Error: " + error.toString());
                        Session.this.endSession();
                    }
                }
            }
        });
    }

    public void declineInvitationFromPeer(String peerId) {
        Peer peer = this.allPeers.get(peerId);
        if (peer == null) {
            return;
        }

        Message message = new Message(Message.Type.DeclineInvitation, null, this.getLocalPeerId());
        peer.sendMessage(message, 0.0, null);
    }

    // Session Methods

    private void beginSessionWithLeaderID(String leaderId) {
        Log.d("GroupKit", "Beginning session with leader ID " + leaderId);
        this.leaderId = leaderId;
        // Version 0 is the starting point; the first commit on a leader makes it 1.
        this.configVersion = 0;
        this.createHeartbeatTimer();

        this.postNotification(new SessionDidBeginNotification(leaderId));
    }

    private void endSession() {
        Log.d("GroupKit", "Ending session.");
        // leaderId is cleared first so that isLeader is false in the commit below, which then
        // neither bumps the version nor sends heartbeats.
        this.leaderId = null;

        for (String peerId : this.getPeersWithState(PeerState.Joined)) {
            this.getPeer(peerId).setState(PeerState.Available);
        }

        this.commitConfiguration();
        this.destroyHeartbeatTimer();

        this.postNotification(new SessionDidEndNotification());
    }

    public String getLeaderId() {
        return this.leaderId;
    }

    public boolean isFollower() {
        // True only while in a session whose leader is another peer.
        return ((this.leaderId != null) && !this.isLeader());
    }

    public boolean isLeader() {
        // equals(null) is false, so with no session this peer is neither leader nor follower.
        return this.getLocalPeerId().equals(this.leaderId);
    }

    public PeerState getPeerState(String peerId) {
        Peer peer = this.getPeer(peerId);
        if (peer != null) {
            return peer.getState();
        }
        return PeerState.NotAvailable;
    }

    public String getLocalPeerId() {
        return this.localPeer.getPeerId();
    }

    public String getLocalPeerDisplayName() {
        return this.localPeer.getDisplayName();
    }

    public Map<String, Object> getLocalPeerDiscoveryInfo() {
        return this.localPeer.getDiscoveryInfo();
    }

    public String getPeerDisplayName(String peerId) {
        Peer peer = this.getPeer(peerId);
        if (peer != null) {
            return peer.getDisplayName();
        }
        return null;
    }

    public Map<String, Object> getPeerDiscoveryInfo(String peerId) {
        Peer peer = this.getPeer(peerId);
        if (peer != null) {
            return peer.getDiscoveryInfo();
        }
        return null;
    }

    // Timers

    private void createHeartbeatTimer() {
        this.heartbeatTimer = new Timer(new Runnable() {
            @Override
            public void run() {
                Session.this.heartbeatTimerFired();
                // heartbeatTimerFired can end the session, which sets heartbeatTimer to null; the
                // null check stops a tick from re-arming after the session has ended.
                if (Session.this.heartbeatTimer != null) {
                    Session.this.heartbeatTimer.runDelayed((int) (HEARTBEAT_INTERVAL_SECONDS * 1000));
                }
            }
        });
        // The first tick fires one interval (15000 ms) after the session begins and then repeats
        // every interval.
        this.heartbeatTimer.runDelayed((int) (HEARTBEAT_INTERVAL_SECONDS * 1000));
    }

    private void destroyHeartbeatTimer() {
        this.heartbeatTimer.invalidate();
        this.heartbeatTimer = null;
    }

    private void heartbeatTimerFired() {
        if (this.isLeader()) {
            this.evictSilentFollowers();
            this.sendHeartbeatToFollowers();
        } else if (this.isFollower()) {
            this.checkForHeartbeatFromLeader();
        }
    }

    private void evictSilentFollowers() {
        // Iterates over a fresh list, so removing peers inside the loop is allowed. Detection can
        // lag by up to one interval; with the defaults, a follower last seen 301 s ago at a tick
        // is removed.
        for (String peerId : this.getPeersWithState(PeerState.Joined)) {
            Peer peer = this.getPeer(peerId);
            double timeSinceLastSeen = peer.getSecondsSinceLastHeartbeatReceived();
            if (timeSinceLastSeen > this.evictionTimeout) {
                this.removePeer(peerId);
            }
        }
    }

    private void sendHeartbeatToFollowers() {
        for (String peerId : this.getPeersWithState(PeerState.Joined)) {
            Peer peer = this.getPeer(peerId);
            Map<String, Object> configuration = null;
            // Configuration is sent only to followers whose version is behind; up-to-date
            // followers get a heartbeat with null content.
            if (peer.getConfigVersion() < this.configVersion) {
                configuration = this.getConfiguration();
            }
            peer.sendHeartbeat(this.getLocalPeerId(), configuration);
        }
    }

    private void checkForHeartbeatFromLeader() {
        Peer peer = this.getPeer(this.leaderId);
        double timeSinceLastSeen = peer.getSecondsSinceLastHeartbeatReceived();
        if (timeSinceLastSeen > this.evictionTimeout) {
            Log.w("GroupKit", "Heartbeat timout. Ending session with leader " + peer);
            this.endSession();

            // Posted after SessionDidEndNotification, so bus subscribers see the session end
            // before the eviction.
            this.postNotification(new SessionEvictionNotification());
        }
    }

    // Configuration

    private void commitConfiguration() {
        Log.d("GroupKit", "Updating configuration");

        if (this.isLeader()) {
            // Only the leader versions configurations; followers copy the leader's number in
            // applyConfiguration.
            this.configVersion++;
        }

        this.runDeferred(new Runnable() {
            @Override
            public void run() {
                if (Session.this.getDelegate() != null) {
                    // The configuration is built when the deferred runnable runs, not at commit
                    // time, so it reflects any later changes made before then.
                    Session.this.getDelegate().sessionDidUpdateConfiguration(Session.this.getConfiguration());
                }
            }
        });

        if (this.isLeader()) {
            this.sendHeartbeatToFollowers();
        }
    }

    private void applyConfiguration(Map<String, Object> configuration) {
        String ldr = (String)configuration.get("ldr");
        // The ldr value starts a session only if none is running; it never replaces an existing
        // leader.
        if ((ldr != null) && (this.leaderId == null)) {
            this.beginSessionWithLeaderID(ldr);
        }


        // Read through Number because the cfg value may arrive as any numeric type after
        // transport.
        int cfg = ((Number)configuration.get("cfg")).intValue();
        this.configVersion = cfg;

        List<String> joinedPeers = this.getPeersWithState(PeerState.Joined);
        List<String> updatedJoinedPeers = new ArrayList<>();
        List<Map<String,Object>> jpl = (List<Map<String,Object>>)configuration.get("jpl");
        // Each listed peer except the local one is created or updated and marked Joined.
        // Previously joined peers missing from the list revert to Available. For example, with A
        // and B joined and jpl listing A, C and the local peer, C becomes Joined and B becomes
        // Available.
        for (Map<String,Object> peerConfiguration : jpl) {
            String peerId = (String) peerConfiguration.get("pid");
            if (this.getLocalPeerId().equals(peerId)) {
                continue;
            }

            Peer peer = this.createOrUpdatePeer(peerId, (String)peerConfiguration.get("dnm"), (Map<String, Object>)peerConfiguration.get("dsc"));
            peer.setState(PeerState.Joined);
            updatedJoinedPeers.add(peerId);
        }

        joinedPeers.removeAll(updatedJoinedPeers);
        for (String peerId : joinedPeers) {
            this.getPeer(peerId).setState(PeerState.Available);
        }
    }

    Map<String, Object> getConfiguration() {
        Map<String, Object> config = new HashMap<>();
        
        // ldr is present only while a session is running; cfg and jpl are always present.
        if (this.leaderId != null) {
            config.put("ldr", this.leaderId);
        }
        config.put("cfg", this.configVersion);

        List<String> joinedPeers = this.getPeersWithState(PeerState.Joined);
        List<Map<String, Object>> jpl = new ArrayList<>();
        for (String peerId : joinedPeers) {
            jpl.add(this.createPeerConfig(this.getPeer(peerId)));
        }
        // The local peer is always appended last to jpl, so receivers learn this peer's own name
        // and discovery info.
        jpl.add(this.createPeerConfig(this.localPeer));
        config.put("jpl", jpl);

        return config;
    }

    private Map<String, Object> createPeerConfig(Peer peer) {
        Map<String, Object> config = new HashMap<>();
        // Null fields are left out rather than stored as null values.
        this.safePut(config, "pid", peer.getPeerId());
        this.safePut(config, "dnm", peer.getDisplayName());
        this.safePut(config, "dsc", peer.getDiscoveryInfo());
        return config;
    }

    private void safePut(Map<String, Object> config, String key, Object value) {
        if (value != null) {
            config.put(key, value);
        }
    }


    public Bus getNotificationBus() {
        return notificationBus;
    }

    private void postNotification(final Object notification) {
        this.runDeferred(new Runnable() {
            @Override
            public void run() {
                // Runs on the session's looper, so Otto subscribers are called on that thread and
                // after the current call returns.
                Session.this.notificationBus.post(notification);
            }
        });
    }
}
