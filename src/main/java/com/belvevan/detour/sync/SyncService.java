/*
 * Keeps a group of devices playing the same tour scene in step over a peer session: one device
 * leads and the others follow. The leader sends each change to its scene's sync state to every
 * joined peer and retries timed-out sends per peer. Followers apply what arrives, play a sound for
 * what changed, and send playback requests and their scene download progress back to the leader.
 * Invitations carry the group, tour and revision IDs so an invited device can open the same tour.
 * The single instance is built by create(), registers on both event buses, and reports changes by
 * posting notification objects on the app bus.
 */
package com.belvevan.detour.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belvevan.detour.R;
import com.belvevan.detour.activities.GroupSyncInvitationActivity;
import com.belvevan.detour.activities.tourplayer.TourPlayerActivity;
import com.belvevan.detour.apiclient.models.Ownership;
import com.belvevan.detour.apiclient.models.TourMetadata;
import com.belvevan.detour.apiclient.models.TourRevision;
import com.belvevan.detour.apiclient.models.User;
import com.belvevan.detour.core.AppBus;
import com.belvevan.detour.core.SoundEffectPlayer;
import com.belvevan.detour.core.UserClient;
import com.belvevan.detour.download.SceneDownloadJob;
import com.belvevan.detour.download.SceneDownloadState;
import com.belvevan.detour.service.EventService;
import com.belvevan.detour.service.TourController;
import com.belvevan.detour.store.OwnershipStore;
import com.belvevan.detour.store.TourStore;
import com.belvevan.engine.Chapter;
import com.belvevan.engine.EngineBus;
import com.belvevan.engine.Objects;
import com.belvevan.engine.PlaybackState;
import com.belvevan.engine.Scene;
import com.belvevan.engine.Segment;
import com.belvevan.engine.SyncMode;
import com.belvevan.engine.SyncState;
import com.belvevan.engine.Timer;
import com.belvevan.groupkit.Message;
import com.belvevan.groupkit.MessageCallback;
import com.belvevan.groupkit.PeerInfo;
import com.belvevan.groupkit.PeerState;
import com.belvevan.groupkit.Session;
import com.belvevan.groupkit.SessionDelegate;
import com.belvevan.groupkit.SessionError;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Session delegate and bus subscriber. Nearly every public method reads the session, so the
 * service must stay available (session non-null) while they are called. Whether the device acts as
 * leader or follower is taken from the session on each call, not stored here.
 */
public class SyncService implements SessionDelegate
{
    /**
     * Preference key under which the generated peer ID is kept, so the device has the same peer ID
     * on every launch.
     */
    private static final String PEER_ID_PREF_KEY = SyncService.class.getCanonicalName() + ".peer_id";

    private static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
    private static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";

    /**
     * Keys of the discovery info map sent with an invitation and read back in
     * sessionDidReceiveInvitation; both sides must use the same strings.
     */
    static String GroupIDKey = "gid";
    static String TourMetadataIDKey = "tid";
    static String TourRevisionIDKey = "rid";
    static String AutoAcceptKey = "acc";
    static String IsTourOwnedKey = "own";

    /**
     * Posted on the app bus whenever setJoinedPeerCount sees the joined count actually change.
     */
    public static class JoinedPeerCountDidChangeNotification
    {
    }

    public static class DidConnectToLeaderNotification
    {
    }

    public static class DidDisconnectFromLeaderNotification
    {
    }

    /**
     * Posted after a follower has applied a sync message from the leader, carrying the state it
     * applied.
     */
    public static class EngineStateDidChangeNotification
    {
        SyncState syncState;

        public EngineStateDidChangeNotification(SyncState syncState)
        {
            this.syncState = syncState;
        }
    }

    /**
     * Posted when the leader sends a segment download request and when a follower receives one.
     */
    public static class DownloadRequestDidChangeNotification
    {
        public final SegmentDownloadRequest request;

        public DownloadRequestDidChangeNotification(SegmentDownloadRequest request)
        {
            this.request = request;
        }
    }

    /**
     * Posted when the leader adds or drops a peer's scene download state.
     */
    public class DownloadStatesDidChangeNotification
    {
    }

    /**
     * Starts false so that the constructor's setAvailable(true) counts as a change and creates the
     * session.
     */
    private boolean available = false;
    private Context applicationContext;
    /**
     * Held weakly, so this service does not keep a scene alive once its owner lets it go.
     */
    private WeakReference<Scene> scene = new WeakReference<>(null);
    /**
     * Last joined-peer count seen; setJoinedPeerCount compares against it to pick the join or
     * leave sound.
     */
    private int joinedPeerCount = 0;
    private TourRevision tourRevision = null;

    private String groupID;
    private boolean browsingForPeers = false;
    /**
     * Leader whose invitation is waiting for an answer; a repeat invitation from the same leader
     * is ignored until it is accepted or declined.
     */
    private String invitedByPeerID = null;

    /**
     * Transport action this follower last asked the leader for; the next sync message clears it
     * and skips the sound for that action.
     */
    private TransportAction lastTransportActionSent = TransportAction.None;
    /**
     * Set one disabled duration in the past so that isPlayPauseDisabled() is false straight after
     * construction: with the clock at 50,000 ms this holds 49,000, and 50,000 - 49,000 is not
     * below 1,000.
     */
    private long lastPlayPauseActionTime = getTimeMillis() - (long) (PlayPauseDisabledDuration * 1000.0);
    /**
     * Holds the timestamp, in seconds, of the last sync message this follower accepted, not one it
     * sent; shouldAcceptSyncMessage reads and updates it.
     */
    private double lastSyncMessageSendTime = 0.0;
    /**
     * At most one pending sync retry timer per peer ID, so repeated failures for the same peer do
     * not stack retries.
     */
    private Map<String, Timer> syncMessageRetryTimers = new HashMap<>();
    /**
     * Leader side: the latest download state reported by each joined peer, keyed by peer ID.
     * Segment indices refer to the current scene, so the map is cleared when the scene changes.
     */
    private Map<String, SceneDownloadState> sceneDownloadStates = new HashMap<>();

    private Session session;
    private EventService eventService = EventService.INSTANCE;
    /**
     * Follower side: true once a message from the leader has arrived and false once the leader
     * disconnect timer fires.
     */
    private boolean connectedToLeader = false;
    /**
     * Started after each transport request; a message from the leader cancels it before it fires.
     */
    private Timer leaderDisconnectTimer;
    private Timer transportMessageRetryTimer;
    private Timer downloadStateMessageRetryTimer;
    /**
     * Follower side: the last download state sent to the leader, so an unchanged state is not sent
     * again.
     */
    private SceneDownloadState lastSceneDownloadStateSent;
    /**
     * Latest segment download request, built here on the leader or received on a follower.
     */
    private SegmentDownloadRequest segmentDownloadRequest;

    // tweakable Constants:
    private static double LeaderConnectionTimeout = 3;
    /**
     * Seconds after a play or pause during which isPlayPauseDisabled() returns true.
     */
    private static double PlayPauseDisabledDuration = 1.0;
    /**
     * Number of resends a failed sync message gets per peer: the first timeout schedules a retry
     * carrying 100, and each further retry carries one less until 0 stops it.
     */
    private static int MaxSyncRetryCount = 100;
    /**
     * Seconds: a sync timestamp this far below the last accepted one is taken as a new timeline
     * and accepted, not rejected as stale.
     */
    private static double SyncMessageResetInterval = 300;
    /**
     * Delay before a timed-out sync message is resent to a peer.
     */
    private static double SyncMessageRetryInterval = 10.0;
    /**
     * Timeout given to the session for sync and sync-retry messages.
     */
    private static double SyncMessageTimeout = 6.0;
    /**
     * Timeout given to the session for transport, download and invitation-request messages.
     */
    private static double DefaultMessageTimeout = 10.0;
    /**
     * Delay before a timed-out transport or download state message is resent.
     */
    private static double DefaultMessageRetryInterval = 3.0;
    /**
     * 15 * 60 = 900, passed to the session as its eviction timeout.
     */
    private static double SessionEvictionTimeout = 15 * 60;
    /**
     * Seconds of jump in segment time on a follower that count as a seek, so the seek sound is
     * played.
     */
    private static double SkipDetectionTimeInterval = 5;

    /**
     * Message kinds sent in the message JSON as the integer value under the type key; these
     * numbers are the wire format shared by all peers.
     */
    public enum SyncMessageType
    {
        Unknown(0),
        Sync(1),
        SyncRetry(2),
        Transport(3),
        DownloadState(4),
        DownloadRequest(5),
        InvitationRequest(6);

        private final int value;

        SyncMessageType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Linear search over the constants; any integer with no matching constant, say 9, maps to
         * Unknown rather than throwing.
         */
        public static SyncMessageType fromInt(int value)
        {
            for (SyncMessageType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return Unknown;
        }
    }

    /**
     * Keys added to every application message's JSON alongside the payload's own keys.
     */
    private static String SyncMessageVersionKey = "ver";
    private static String SyncMessageTypeKey = "smt";
    private static String SyncMessageTimestampKey = "ts";
    private static String SegmentIDKey = "seg";
    private static String RetryCountKey = "retryCount";
    private static String PeerIDKey = "peerID";
    /**
     * Receivers drop any message whose version field is missing or differs from this value.
     */
    private static int SyncMessageVersion = 1;
    private static String SessionIdentifier = "detour_sync";

    private static SyncService instance;
    /**
     * Builds the single instance and throws if one exists already, so create() must be called once
     * before get() returns anything but null.
     */
    public static SyncService create(Context context)
    {
        if (instance != null)
            throw new RuntimeException("SyncService is a singleton");

        instance = new SyncService(context);
        return instance;
    }

    /**
     * Returns null until create() has run.
     */
    public static SyncService get()
    {
        return instance;
    }

    /**
     * Unregisters from both buses and tears down the session; the static instance is left set, so
     * create() still throws afterwards.
     */
    public void destroy()
    {
        AppBus.get().unregister(this);
        EngineBus.get().unregister(this);
        destroySession();
    }

    /**
     * Registers on both buses before setAvailable(true) creates the session and resets group
     * state.
     */
    private SyncService(Context context)
    {
        applicationContext = context;
        EngineBus.get().register(this);
        AppBus.get().register(this);
        setAvailable(true);
    }

    /**
     * Builds the session from the stored peer ID and current display name. The origin comes from
     * the pubnub_origin system property when set, else from the app resource.
     */
    private void createSession()
    {
        session = new Session("detour",
                              getPeerId(),
                              getLocalPeerDisplayName(),
                              null,
                              PUBNUB_PUBLISH_KEY,
                              PUBNUB_SUBSCRIBE_KEY,
                              System.getProperty("pubnub_origin", applicationContext.getString(R.string.pubnub_origin)));

        // Eviction timeout and delegate are set before start(), so callbacks from the running
        // session reach this object.
        session.setEvictionTimeout(SessionEvictionTimeout);
        session.setDelegate(this);
        // Session notifications such as sent and received messages arrive through the subscriber
        // methods below.
        session.getNotificationBus().register(this);
        session.start();
    }

    /**
     * Stops the session, unregisters from its bus, then destroys it. Nulling the field makes a
     * second call do nothing.
     */
    public void destroySession()
    {
        if (session != null) {
            session.stop();
            session.getNotificationBus().unregister(this);
            session.destroy();
            session = null;
        }
    }

    @Subscribe
    public void onUserChanged(UserClient.Event.UserRefreshed event) {
        if (session != null) {
            session.setLocalPeerDisplayName(getLocalPeerDisplayName());
        }
    }

    /**
     * The ID is generated on first use and stored, so later sessions on the same install reuse it.
     */
    private String getPeerId()
    {
        String peerId = Prefs.getString(PEER_ID_PREF_KEY, null);
        if (peerId == null) {
            peerId = UUID.randomUUID().toString();
            Prefs.putString(PEER_ID_PREF_KEY, peerId);
        }
        return peerId;
    }

    /**
     * Uses the signed-in user's full name, or the device model when nobody is signed in.
     */
    private String getLocalPeerDisplayName()
    {
        User user = UserClient.INSTANCE.getCurrentUser();
        if (user != null) {
            return user.getFullName();
        }
        else {
            return Build.MODEL;
        }
    }

    public boolean isAvailable()
    {
        return available;
    }

    /**
     * Only a real change does anything: true creates the session, false destroys it, and both
     * reset group state afterwards.
     */
    public void setAvailable(boolean available)
    {
        if (available != this.available) {
            this.available = available;
            if (this.available) {
                createSession();
            } else {
                destroySession();
            }
            resetState();
        }
    }

    public boolean isInGroup()
    {
        // A group exists whenever the session reports a leader, whether this device leads or
        // follows.
        return session.getLeaderId() != null;
    }

    public boolean isLeader()
    {
        return session.isLeader();
    }

    public boolean isFollower()
    {
        return session.isFollower();
    }

    public String getGroupID()
    {
        return this.groupID;
    }

    /**
     * Null makes a fresh random UUID, so after resetState the group ID always holds a new value.
     */
    public void setGroupID(String groupID)
    {
        this.groupID = groupID != null ? groupID : UUID.randomUUID().toString();
    }

    public int getJoinedPeerCount()
    {
        return this.joinedPeerCount;
    }

    /**
     * Plays the join sound when the count rises and the leave sound when it falls, e.g. 2 to 3
     * joins, 3 to 1 leaves. An unchanged count posts nothing and logs nothing.
     */
    public void setJoinedPeerCount(int joinedPeerCount)
    {
        if (this.joinedPeerCount != joinedPeerCount) {
            SoundEffectPlayer soundPlayer = SoundEffectPlayer.get();
            if (joinedPeerCount > this.joinedPeerCount) {
                soundPlayer.joinGroup();
            } else if (joinedPeerCount < this.joinedPeerCount) {
                soundPlayer.leaveGroup();
            }

            this.joinedPeerCount = joinedPeerCount;
            // With no peers left, the group is over, so its ID, timers and download bookkeeping
            // are reset.
            if (joinedPeerCount == 0) {
                resetState();
            }
            postNotification(new JoinedPeerCountDidChangeNotification());
            eventService.logEvent("sync_group_changed", null);
        }
    }

    /**
     * Null when there is no leader; otherwise the session's display name for the leader ID.
     */
    public String getLeaderDisplayName()
    {
        String leaderID = session.getLeaderId();
        if (leaderID == null) {
            return null;
        }

        return session.getPeerDisplayName(leaderID);
    }

    public Scene getScene()
    {
        return scene.get();
    }

    /**
     * Only a different scene object counts as a change. Download states are dropped because their
     * segment indices belonged to the old scene.
     */
    public void setScene(Scene newScene)
    {
        Scene currentScene = getScene();
        if (currentScene != newScene) {
            this.scene = new WeakReference<Scene>(newScene);
            sceneDownloadStates.clear();

            // A leader pushes the new scene's state right away, so followers switch scenes without
            // waiting for the next state change.
            if (newScene != null && session.isLeader()) {
                sendMessageToFollowersWithSyncState(newScene.syncState());
            }
        }
    }

    public TourRevision getTourRevision()
    {
        return tourRevision;
    }

    public void setTourRevision(TourRevision tourRevision)
    {
        this.tourRevision = tourRevision;
    }

    /**
     * Looks up the stored tour by the metadata ID of the current revision; null when no revision
     * or metadata is set.
     */
    private TourMetadata getTourMetadata()
    {
        if (tourRevision != null && tourRevision.getMetadata() != null) {
            String id = tourRevision.getMetadata().getId();
            return TourStore.INSTANCE.tourForIdentifier(id);
        }

        return null;
    }

    /**
     * Monotonic milliseconds from System.nanoTime(); the origin is arbitrary, so values only make
     * sense as differences or when compared with this device's own clock.
     */
    private long getTimeMillis()
    {
        return System.nanoTime() / 1000000;
    }

    /**
     * Ends the current group: new group ID, no pending invitation, no accepted timestamp or last
     * sent action, and every retry and disconnect timer cancelled.
     */
    private void resetState()
    {
        setGroupID(null);
        invitedByPeerID = null;
        lastSyncMessageSendTime = 0.0;
        lastTransportActionSent = TransportAction.None;
        sceneDownloadStates.clear();
        clearSyncMessageRetryTimers();

        if (leaderDisconnectTimer != null) {
            leaderDisconnectTimer.invalidate();
        }

        if (transportMessageRetryTimer != null) {
            transportMessageRetryTimer.invalidate();
        }

        if (downloadStateMessageRetryTimer != null) {
            downloadStateMessageRetryTimer.invalidate();
        }

        lastSceneDownloadStateSent = null;
        segmentDownloadRequest = null;
    }

    ////////////////////////////////////////
    // Session Management
    ////////////////////////////////////////

    public Session getSession()
    {
        return session;
    }

    /**
     * Example with the 1.0 s duration: a play at 10,000 ms disables play and pause until 11,000
     * ms, so a check at 10,400 gives 400 < 1,000 and returns true.
     */
    boolean isPlayPauseDisabled()
    {
        return getTimeMillis() - lastPlayPauseActionTime < PlayPauseDisabledDuration * 1000.0;
    }

    /**
     * Snapshot of this device's ID, display name and discovery info, in the form a follower passes
     * to requestInvitationForPeerInfo.
     */
    public PeerInfo localPeerInfo()
    {
        return new PeerInfo(session.getLocalPeerId(), session.getLocalPeerDisplayName(), session.getLocalPeerDiscoveryInfo());
    }

    /**
     * Leaves through the session; the joined count and state reset follow from the session's peer
     * state callbacks.
     */
    public void leaveGroup()
    {
        session.leaveSession();
    }

    /**
     * Only flips the flag; nothing shown here reads it.
     */
    void startBrowsingForPeers()
    {
        browsingForPeers = true;
    }

    void stopBrowsingForPeers()
    {
        browsingForPeers = false;
    }

    ////////////////////////////////////////
    // Actions
    ////////////////////////////////////////

    public void play()
    {
        // These transport methods send a request to the leader and do nothing unless this device
        // is a follower; the leader applies the action and the outcome returns in its next sync
        // message.
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.Play, null, null));
    }

    public void pause()
    {
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.Pause, null, null));
    }

    public void stop()
    {
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.Stop, null, null));
    }

    public void seekForward()
    {
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.SeekForward, null, null));
    }

    public void seekBackward()
    {
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.SeekBackward, null, null));
    }

    public void forcePlay()
    {
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.ForcePlay, null, null));
    }

    public void skipToChapter(Chapter chapter)
    {
        // The chapter is sent by its segment identifier; the leader resolves it against its own
        // scene.
        String segmentID = chapter.segmentIdentifier;
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.SkipToChapter, segmentID, null));
    }

    public void loadScene(Scene scene)
    {
        // Only the scene identifier is sent; the leader loads the scene by that ID and starts
        // playing.
        String sceneID = scene.identifier;
        sendMessageToLeaderWithTransportActionRequest(new TransportActionRequest(TransportAction.LoadScene, null, sceneID));
    }

    ////////////////////////////////////////
    // Invitations
    ////////////////////////////////////////

    public void sendInvitationToPeer(String peerID, boolean autoAccept)
    {
        // Followers cannot invite. The invitation needs a group ID, stored tour metadata and a
        // current revision, and is sent with no timeout value (0.0).
        if (session.isFollower()) {
            return;
        }

        String groupID = getGroupID();
        if (groupID == null) {
            return;
        }

        TourMetadata tourMetadata = getTourMetadata();
        if (tourMetadata == null) {
            return;
        }

        TourRevision tourRevision = getTourRevision();
        if (tourRevision == null) {
            return;
        }

        String tourMetadataID = tourMetadata.getId();
        String tourRevisionID = tourRevision.getId();
        // The tour counts as owned when the ownership type's priority is at least that of
        // PERMANENT; with no ownership record it stays false.
        Ownership ownership = OwnershipStore.INSTANCE.ownershipForSKU(tourMetadataID);
        Boolean isTourOwned = false;
        if (ownership != null) {
            isTourOwned = ownership.getOwnershipType().getPriority() >= Ownership.OwnershipType.PERMANENT.getPriority();
        }

        // The discovery info carries everything an invited device needs to open the same tour
        // revision and join this group.
        Map<String, Object> discoveryInfo = new HashMap<>();
        discoveryInfo.put(GroupIDKey, groupID);
        discoveryInfo.put(TourMetadataIDKey, tourMetadataID);
        discoveryInfo.put(TourRevisionIDKey, tourRevisionID);
        discoveryInfo.put(AutoAcceptKey, autoAccept);
        discoveryInfo.put(IsTourOwnedKey, isTourOwned);

        session.invitePeer(peerID, discoveryInfo, 0.0);
    }

    public void sendInvitationWithPeerInfo(PeerInfo peerInfo, boolean autoAccept)
    {
        String peerID = peerInfo.getPeerId();
        // A peer the session does not know yet is added from the given info first, so invitePeer
        // has an entry to address.
        if (session.getPeerState(peerID) == PeerState.NotAvailable) {
            session.addPeer(peerID, peerInfo.getDisplayName(), peerInfo.getDiscoveryInfo());
        }

        sendInvitationToPeer(peerID, autoAccept);
    }

    public void requestInvitationForPeerInfo(PeerInfo localPeerInfo, boolean autoAccept)
    {
        // Only a follower with a known leader may ask; the leader receives the request and invites
        // the named peer itself.
        String leaderID = session.getLeaderId();
        if (leaderID == null || !session.isFollower()) {
            return;
        }

        InvitationRequestMessage request = new InvitationRequestMessage(localPeerInfo, autoAccept);
        Map<String, Object> json = request.getJSONDictionary();
        json.put(SyncMessageVersionKey, SyncMessageVersion);
        json.put(SyncMessageTypeKey, SyncMessageType.InvitationRequest.getValue());
        Message message = createApplicationMessage(json);

        double timeout = DefaultMessageTimeout;
        session.sendMessage(message, leaderID, timeout, null);
    }

    /**
     * Wraps a JSON map as an application message from the local peer; every message in this class
     * is built this way.
     */
    @NonNull
    private Message createApplicationMessage(Map<String, Object> json) {
        return new Message(Message.Type.Application, json, session.getLocalPeerId());
    }

    /**
     * Runs on the leader: it decodes the requesting follower's peer info and invites that peer as
     * if it had been chosen locally.
     */
    private void didReceiveInvitationRequest(Message message)
    {
        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            return;
        }

        InvitationRequestMessage request = InvitationRequestMessage.fromJSONDictionary(json);
        sendInvitationWithPeerInfo(request.peerInfo(), request.autoAccept());
    }

    ////////////////////////////////////////
    // State Updates
    ////////////////////////////////////////

    public void setConnectedToLeader(boolean connectedToLeader)
    {
        // Any pending disconnect timer is cancelled first, even when the value is unchanged, so
        // each message from the leader keeps the connection marked as up.
        if (leaderDisconnectTimer != null) {
            leaderDisconnectTimer.invalidate();
        }

        // Notifications are posted only on a real transition, so repeated messages from the leader
        // do not post again and again.
        if (this.connectedToLeader != connectedToLeader)  {
            this.connectedToLeader = connectedToLeader;
            if (this.connectedToLeader) {
                postNotification(new DidConnectToLeaderNotification());
            } else {
                postNotification(new DidDisconnectFromLeaderNotification());
            }
        }
    }

    void leaderDisconnectTimerDidFire()
    {
        setConnectedToLeader(false);
    }

    @Subscribe
    public void onSceneDidUpdateSyncState(Scene.DidUpdateSyncStateEvent event)
    {
        if (session != null && session.isLeader()) {
            sendMessageToFollowersWithSyncState(event.state);
        }
    }

    /**
     * Sends a state to every joined peer in one call. Each peer that fails enters the retry path
     * on its own with the full retry budget.
     */
    private void sendMessageToFollowersWithSyncState(SyncState state)
    {
        // A newer state replaces whatever pending retries would have resent, so their timers are
        // cancelled first.
        clearSyncMessageRetryTimers();
        Message message = syncMessageWithState(state, SyncMessageType.Sync);
        List<String> peers = session.getPeersWithState(PeerState.Joined);
        double timeout = SyncMessageTimeout;
        final int retryCount = MaxSyncRetryCount;

        session.sendMessage(message, peers, timeout, new MessageCallback()
        {
            @Override
            public void onComplete(String peerID, SessionError error)
            {
                if (error != SessionError.None) {
                    syncMessageDidFailWithError(error, peerID, retryCount);
                }
            }
        });
    }

    /**
     * Adds version, type and a timestamp in seconds to the state's own JSON; a follower uses the
     * timestamp to drop stale or duplicate states.
     */
    private Message syncMessageWithState(SyncState state, SyncMessageType messageType)
    {
        Map<String, Object> json = state.getJSONDictionary();
        json.put(SyncMessageVersionKey, SyncMessageVersion);
        json.put(SyncMessageTypeKey, messageType.getValue());
        json.put(SyncMessageTimestampKey, (double) getTimeMillis() / 1000.0);

        return createApplicationMessage(json);
    }

    /**
     * Follower side. If the leader is on a different scene, that scene is started in follower
     * mode; the state is then applied to the scene read before the switch, and sounds are chosen
     * from how playback changed.
     */
    private void didReceiveSyncMessageFromLeader(Message message)
    {
        if (!shouldAcceptSyncMessage(message)) {
            return;
        }

        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            return;
        }

        SyncState syncState = new SyncState(json);
        Scene scene = getScene();

        // Example: the local scene is A and the message names B; if the tour controller knows B, B
        // is started as a follower, and a later message applies to it.
        if (scene != null && !syncState.sceneID.equals(scene.identifier)) {
            TourController tourController = TourController.INSTANCE;
            Scene proposedScene = tourController.sceneForIdentifier(syncState.sceneID);
            if (proposedScene != null) {
                proposedScene.setSyncMode(SyncMode.Follower);
                tourController.beginScene(proposedScene);
            }
        }

        // With no scene to apply to, nothing is played and no notification is posted.
        if (scene == null) {
            return;
        }

        // Segment, time and playback state are read before applying, so the effect of the state
        // can be measured afterwards.
        Segment currentSegment = scene.getCurrentSegment();
        double oldSegmentTime = currentSegment != null ? currentSegment.getCurrentTime() : 0.0;
        PlaybackState oldPlaybackState = scene.getPlaybackState();

        scene.applySyncState(syncState);

        PlaybackState newPlaybackState = syncState.playbackState;

        TransportAction transportAction = TransportAction.None;
        // Only moves into Playing or Paused map to a sound; moves into any other playback state
        // leave the action at None.
        if (newPlaybackState != oldPlaybackState) {
            switch (newPlaybackState) {
                case Playing:
                    transportAction = TransportAction.Play;
                    break;
                case Paused:
                    transportAction = TransportAction.Pause;
                    break;
                default:
                    break;
            }
        }

        Segment newSegment = scene.getCurrentSegment();
        // The check needs the same segment object before and after: a segment change, or a play or
        // pause already found, skips seek detection.
        if (newSegment != null && newSegment == currentSegment && transportAction == TransportAction.None) {
            // seeks leave the playback state unchanged, so detect them from a jump in segment time
            double timeDiff = newSegment.getCurrentTime() - oldSegmentTime;
            // Example: time moves from 20 s to 35 s in one update, a diff of 15 > 5, so
            // SeekForward; from 40 s to 25 s gives -15 < -5, so SeekBackward.
            if (timeDiff > SkipDetectionTimeInterval) {
                transportAction = TransportAction.SeekForward;
            } else if (timeDiff < -SkipDetectionTimeInterval) {
                transportAction = TransportAction.SeekBackward;
            }
        }

        // no sound effect if this device initiated the transport action
        if (transportAction == lastTransportActionSent) {
            // Example: this follower sent Pause and the leader's state now shows Paused; both are
            // Pause, so no sound plays here.
            transportAction = TransportAction.None;
        }
        playSoundEffectForTransportAction(transportAction);

        // the last sent action has been echoed back, so clear it:
        lastTransportActionSent = TransportAction.None;
        // Play and pause changes start the window that isPlayPauseDisabled() reports on.
        if (transportAction == TransportAction.Play || transportAction == TransportAction.Pause) {
            lastPlayPauseActionTime = getTimeMillis();
        }

        // Posted even when no sound played, so views refresh after every accepted state.
        postNotification(new EngineStateDidChangeNotification(syncState));
    }

    /**
     * Accepts a message only from the current leader and only when its timestamp is newer than the
     * last accepted one or more than 300 s below it.
     */
    private boolean shouldAcceptSyncMessage(Message message)
    {
        if (!message.getFromPeerId().equals(session.getLeaderId())) {
            return false;
        }

        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            return false;
        }

        // The timestamp key is read without a check; every sync and sync-retry message is built by
        // syncMessageWithState, which sets it.
        double timestamp = ((Number) json.get(SyncMessageTimestampKey)).doubleValue();
        double oldTimestampCutoff = lastSyncMessageSendTime - SyncMessageResetInterval;

        // Example with last accepted 1000.0: 1000.5 is accepted; 999.0 is rejected as stale; 650.0
        // lies below the 700.0 cutoff, so it is taken as a new timeline and becomes the new
        // baseline.
        if ((timestamp > lastSyncMessageSendTime) || (timestamp < oldTimestampCutoff)) {
            lastSyncMessageSendTime = timestamp;
            return true;
        }

        // rejected sync message logging
        String typeName = typeNameForMessage(message);
        Map<String, String> dict = new HashMap<String, String>();
        dict.put("message_type", typeName);
        dict.put("message_id", message.getMessageId());
        dict.put("from_peer_id", message.getFromPeerId());
        dict.put("to_peer_id", session.getLocalPeerId());
        eventService.logEvent("sync_message_rejected", new JSONObject(dict));

        return false;
    }

    /**
     * Only timeouts are retried; other errors are logged and dropped. The per-peer timer map stops
     * a second retry being scheduled while one is pending.
     */
    private void syncMessageDidFailWithError(SessionError error, String peerID, final int retryCount)
    {
        Log.e("Detour", "Sync request failed: " + error);

        if (error != SessionError.RequestTimeout) {
            return;
        }

        if (syncMessageRetryTimers.get(peerID) != null) {
            return;
        }

        // A count of 0 ends the chain; each retry passes one less than it received, so a peer gets
        // at most 100 resends after the first failure.
        if (retryCount > 0) {
            final String retryPeerID = peerID;
            Timer retryTimer = new Timer(new Runnable()
            {
                @Override
                public void run()
                {
                    syncMessageRetryTimerDidFire(retryPeerID, retryCount - 1);
                }
            });

            retryTimer.runDelayed(SyncMessageRetryInterval);
            syncMessageRetryTimers.put(retryPeerID, retryTimer);
        }
    }

    /**
     * Removes its own timer entry first so a failure of this resend can schedule the next one. It
     * sends the scene's current state, not the one that failed, marked SyncRetry.
     */
    void syncMessageRetryTimerDidFire(final String peerID, final int retryCount)
    {
        syncMessageRetryTimers.remove(peerID);

        Log.d("Detour", "Retrying sync message for peer: " + peerID);

        Scene scene = getScene();
        // Nothing is resent when the scene is gone or this device no longer leads.
        if (scene != null && session.isLeader()) {
            Message message = syncMessageWithState(scene.syncState(), SyncMessageType.SyncRetry);
            double timeout = SyncMessageTimeout;

            session.sendMessage(message, peerID, timeout, new MessageCallback()
            {
                @Override
                public void onComplete(String peerID, SessionError error)
                {
                    if (error != SessionError.None) {
                        syncMessageDidFailWithError(error, peerID, retryCount);
                    }
                }
            });
        }
    }

    /**
     * Cancels every pending per-peer retry and empties the map.
     */
    private void clearSyncMessageRetryTimers()
    {
        for (Map.Entry<String, Timer> entry : syncMessageRetryTimers.entrySet()) {
            Timer timer = entry.getValue();
            timer.invalidate();
        }
        syncMessageRetryTimers.clear();
    }

    ////////////////////////////////////////
    // Transport Actions
    ////////////////////////////////////////

    private void sendMessageToLeaderWithTransportActionRequest(TransportActionRequest transportActionRequest)
    {
        // Only a follower sends transport requests; for a leader or a device outside a group this
        // returns at once.
        if (!session.isFollower()) {
            return;
        }

        String leaderID = session.getLeaderId();

        // A new request replaces any pending retry of an older one.
        if (transportMessageRetryTimer != null) {
            transportMessageRetryTimer.invalidate();
        }

        Map<String, Object> json = transportActionRequest.getJSONDictionary();
        json.put(SyncMessageVersionKey, SyncMessageVersion);
        json.put(SyncMessageTypeKey, SyncMessageType.Transport.getValue());
        Message message = createApplicationMessage(json);

        double timeout = DefaultMessageTimeout;
        session.sendMessage(message,
                            leaderID,
                            timeout,
                            new MessageCallback()
                            {
                                @Override
                                public void onComplete(String toPeerID, SessionError error)
                                {
                                    if (error != SessionError.None) {
                                        transportMessageDidFailWithError(error, transportActionRequest);
                                    }
                                }
                            });

        // Recorded so the sync message echoing this action plays no sound here.
        lastTransportActionSent = transportActionRequest.action;

        if (leaderDisconnectTimer != null) {
            leaderDisconnectTimer.invalidate();
        }

        // If no message from the leader cancels this timer within LeaderConnectionTimeout, this
        // device is marked as disconnected from the leader.
        leaderDisconnectTimer = new Timer(new Runnable()
        {
            @Override
            public void run()
            {
                leaderDisconnectTimerDidFire();
            }
        });

        leaderDisconnectTimer.runDelayed(LeaderConnectionTimeout);
    }

    /**
     * On timeout, the same request is resent after DefaultMessageRetryInterval; each resend has
     * its own callback, so timeouts keep retrying with no count limit.
     */
    private void transportMessageDidFailWithError(SessionError error, final TransportActionRequest request)
    {
        if (error != SessionError.RequestTimeout) {
            return;
        }

        if (transportMessageRetryTimer != null) {
            transportMessageRetryTimer.invalidate();
        }

        transportMessageRetryTimer = new Timer(new Runnable()
        {
            @Override
            public void run()
            {
                transportMessageRetryTimerDidFire(request);
            }
        });

        transportMessageRetryTimer.runDelayed(DefaultMessageRetryInterval);
    }

    /**
     * Goes through the full send path again, so the disconnect timer and last sent action are
     * reset as for a fresh request.
     */
    void transportMessageRetryTimerDidFire(final TransportActionRequest request)
    {
        sendMessageToLeaderWithTransportActionRequest(request);
    }

    /**
     * Leader side: applies a follower's request to the local scene. The resulting state reaches
     * followers through the scene's sync state event, not from here.
     */
    private void didReceiveTransportMessageFromFollower(Message message)
    {
        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            return;
        }

        Scene scene = getScene();
        if (scene == null) {
            return;
        }

        TransportActionRequest request = TransportActionRequest.fromJSONDictionary(json);
        TransportAction action = request.action;

        boolean playAudioEffect = true;

        switch (action) {
            case Play:
                // Play or pause plays a sound only when it changes the state; a Play while already
                // Playing is silent.
                playAudioEffect = scene.getPlaybackState() != PlaybackState.Playing;
                scene.play();
                break;
            case Pause:
                playAudioEffect = scene.getPlaybackState() != PlaybackState.Paused;
                scene.pause();
                break;
            case Stop:
                break;
            case SeekForward:
                // Seeks move playback by 15 s in either direction.
                scene.seekByAddingTimeInterval(15.0);
                break;
            case SeekBackward:
                scene.seekByAddingTimeInterval(-15.0);
                break;
            case ForcePlay:
                scene.fireNextLocationTrigger();
                break;
            case LoadScene: {
                TourController tourController = TourController.INSTANCE;
                // A scene load with no scene ID is ignored.
                if (tourController != null && request.sceneID != null) {
                    tourController.loadSceneWithIdentifier(request.sceneID);
                    tourController.play();
                }
                break;
            }
            case SkipToChapter: {
                // A missing segment ID becomes an empty string for the lookup; a segment not found
                // or without a chapter leaves the scene unchanged.
                String segmentID = request.segmentID != null ? request.segmentID : "";
                Segment segment = scene.segmentForIdentifier(segmentID);
                if (segment != null && segment.getChapter() != null) {
                    scene.skipToChapter(segment.getChapter());
                }
                break;
            }
            default:
                break;
        }

        // Stop and other actions without a mapped sound play nothing even though the flag stays
        // true.
        if (playAudioEffect) {
            playSoundEffectForTransportAction(action);
        }

        // Applies the same play-pause window on the leader as followers do on receipt.
        if (action == TransportAction.Play || action == TransportAction.Pause) {
            lastPlayPauseActionTime = getTimeMillis();
        }
    }

    /**
     * Maps each action to a sound effect. ForcePlay reuses the fast-forward sound; Stop,
     * SkipToChapter, LoadScene and None are silent.
     */
    private void playSoundEffectForTransportAction(TransportAction action)
    {
        SoundEffectPlayer soundPlayer = SoundEffectPlayer.get();
        switch (action) {
            case Play:
                soundPlayer.play();
                break;
            case Pause:
                soundPlayer.pause();
                break;
            case Stop:
                break;
            case SeekForward:
                soundPlayer.fastForward();
                break;
            case SeekBackward:
                soundPlayer.rewind();
                break;
            case SkipToChapter:
                break;
            case ForcePlay:
                soundPlayer.fastForward();
                break;
            case None:
                break;
            case LoadScene:
                break;
        }
    }

    ////////////////////////////////////////
    // Download Management
    ////////////////////////////////////////
    public boolean isWaitingForSegment(Segment segment)
    {
        // Leader: true while any follower lacks the segment. Follower: true while the last
        // download request lists a peer other than this device. Otherwise false.
        if (session.isLeader()) {
            return isWaitingForFollowersToDownloadSegment(segment);
        } else if (session.isFollower()) {
            return isWaitingForRequestedSegment(segment);
        }

        return false;
    }

    /**
     * Peers named in the latest download request, or an empty list when there is none.
     */
    List<String> peersWaitingForDownload()
    {
        return (segmentDownloadRequest != null ? segmentDownloadRequest.peers : Collections.<String>emptyList());
    }

    /**
     * Follower side: sends this job's download state to the leader unless it equals the last one
     * sent, so unchanged progress does not flood the leader.
     */
    public void sendStateForSceneDownloadJob(SceneDownloadJob job)
    {
        if (!session.isFollower()) {
            return;
        }

        final SceneDownloadState downloadState = job.downloadState();

        if (downloadState.equals(lastSceneDownloadStateSent)) {
            return;
        }

        sendMessageToLeaderWithDownloadState(downloadState);

        // Recorded after the send is started, not after it succeeds; a timed-out send is retried
        // through its own timer.
        lastSceneDownloadStateSent = downloadState;
    }

    /**
     * Replaces any earlier state for the peer and notifies views.
     */
    private void addSceneDownloadState(SceneDownloadState state, String peerID)
    {
        sceneDownloadStates.put(peerID, state);
        postNotification(new DownloadStatesDidChangeNotification());
    }

    /**
     * Notifies only when a state was actually there to remove.
     */
    private void removeSceneDownloadStateForPeer(String peerID)
    {
        if (sceneDownloadStates.get(peerID) != null) {
            sceneDownloadStates.remove(peerID);
            postNotification(new DownloadStatesDidChangeNotification());
        }
    }

    /**
     * Example: the segment is at index 2, peer P has indices 0 and 1 only, so this returns true. A
     * segment not in the scene, or no scene, gives false.
     */
    private boolean isWaitingForFollowersToDownloadSegment(Segment segment)
    {
        Scene scene = getScene();
        if (scene != null) {
            int segmentIndex = scene.segments.indexOf(segment);
            if (segmentIndex >= 0) {
                for (Map.Entry<String, SceneDownloadState> entry : sceneDownloadStates.entrySet()) {
                    SceneDownloadState state = entry.getValue();
                    if (!state.isSegmentDownloadedAtIndex(segmentIndex)) {
                        Log.d("Detour", "isWaitingForFollowersToDownloadSegment true - peer " + entry.getKey());
                        return true;
                    }
                }
                return false;
            }
        }

        Log.i("Detour", "isWaitingForFollowersToDownloadSegment false - invalid scene");

        return false;
    }

    ////////////////////////////////////////
    // Scene Downloads
    ////////////////////////////////////////

    private void sendMessageToLeaderWithDownloadState(final SceneDownloadState downloadState)
    {
        // Follower only. A newer state cancels a pending retry of an older one, so only the latest
        // state is retried.
        if (!session.isFollower()) {
            return;
        }

        String leaderID = session.getLeaderId();

        if (downloadStateMessageRetryTimer != null) {
            downloadStateMessageRetryTimer.invalidate();
        }

        // The download state's JSON gets the same version and type fields as every other message.
        Map<String, Object> json = downloadState.JSONDictionary();
        json.put(SyncMessageVersionKey, SyncMessageVersion);
        json.put(SyncMessageTypeKey, SyncMessageType.DownloadState.getValue());
        Message message = createApplicationMessage(json);

        double timeout = DefaultMessageTimeout;
        session.sendMessage(message,
                            leaderID,
                            timeout,
                            new MessageCallback()
                            {
                                @Override
                                public void onComplete(String peerID, SessionError error)
                                {
                                    if (error != SessionError.None) {
                                        downloadStateMessageDidFailWithError(error, downloadState);
                                    }
                                }
                            });
    }

    /**
     * Only timeouts are retried, with the state captured at failure time, after
     * DefaultMessageRetryInterval.
     */
    private void downloadStateMessageDidFailWithError(SessionError error, final SceneDownloadState downloadState)
    {
        if (error != SessionError.RequestTimeout) {
            return;
        }

        if (downloadStateMessageRetryTimer != null) {
            downloadStateMessageRetryTimer.invalidate();
        }

        downloadStateMessageRetryTimer = new Timer(new Runnable()
        {
            @Override
            public void run()
            {
                sceneDownloadMessageRetryTimerDidFire(downloadState);
            }
        });

        downloadStateMessageRetryTimer.runDelayed(DefaultMessageRetryInterval);
    }

    /**
     * Resends the captured state through the normal path, so it is subject to the follower check
     * again.
     */
    void sceneDownloadMessageRetryTimerDidFire(final SceneDownloadState downloadState)
    {
        sendMessageToLeaderWithDownloadState(downloadState);
    }

    /**
     * Leader side: stores the sender's decoded download state under its peer ID; messages without
     * content or sender are ignored.
     */
    private void didReceiveDownloadStateMessageFromFollower(Message message)
    {
        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            return;
        }

        String peerID = message.getFromPeerId();
        if (peerID == null) {
            return;
        }

        SceneDownloadState downloadState = SceneDownloadState.Companion.fromJSONDictionary(json);
        Log.d("Detour", "Updating group download state for peer " + peerID + "(" + session.getPeerDisplayName(peerID) + ")");
        addSceneDownloadState(downloadState, peerID);
    }

    /**
     * Leader only. Builds the list of peers still missing the segment, sends it to every joined
     * peer and keeps it as the current request.
     */
    public void sendDownloadRequestForSegment(Segment segment,
                                              boolean shouldDownloadSegment)
    {
        if (!session.isLeader()) {
            return;
        }

        Scene scene = getScene();
        if (scene != null) {
            int segmentIndex = scene.segments.indexOf(segment);
            if (segmentIndex >= 0) {
                // collect the peers that haven't downloaded the segment yet
                List<String> peers = new ArrayList<>();
                for (Map.Entry<String, SceneDownloadState> entry : sceneDownloadStates.entrySet()) {
                    SceneDownloadState state = entry.getValue();
                    if (!state.isSegmentDownloadedAtIndex(segmentIndex)) {
                        peers.add(entry.getKey());
                    }
                }

                // When the leader itself should not download the segment, the local peer is added
                // to the list of peers the request names.
                if (!shouldDownloadSegment) {
                    peers.add(session.getLocalPeerId());
                }

                SegmentDownloadRequest request = new SegmentDownloadRequest(scene, segment, peers);
                Map<String, Object> json = request.getJSONDictionary();
                json.put(SyncMessageVersionKey, SyncMessageVersion);
                json.put(SyncMessageTypeKey, SyncMessageType.DownloadRequest.getValue());
                Message message = createApplicationMessage(json);

                List<String> joinedPeers = session.getPeersWithState(PeerState.Joined);
                double timeout = DefaultMessageTimeout;
                // Sent once with no callback, so a lost download request is not retried.
                session.sendMessage(message, joinedPeers, timeout, null);

                this.segmentDownloadRequest = request;
                postNotification(new DownloadRequestDidChangeNotification(request));
                return;
            }
        }
        // Reached when there is no scene or the segment is not one of its segments; callers must
        // pass a segment of the current scene.
        throw new AssertionError("Expected current scene to contain segment: " + segment);
    }

    /**
     * Follower side: the leader's request replaces any earlier one and is posted for views.
     */
    private void didReceiveDownloadRequestMessageFromLeader(Message message)
    {
        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            return;
        }

        segmentDownloadRequest = SegmentDownloadRequest.fromJSONDictionary(json);
        postNotification(new DownloadRequestDidChangeNotification(segmentDownloadRequest));
    }

    /**
     * Counts listed peers other than this device; a request naming only this device, or no
     * request, means nothing to wait for.
     */
    private boolean isWaitingForRequestedSegment(Segment segment)
    {
        if (segmentDownloadRequest != null) {
            String localPeerId = session.getLocalPeerId();
            int remotePeerCount = 0;
            for (String peerID : segmentDownloadRequest.peers) {
                if (!peerID.equals(localPeerId)) {
                    ++remotePeerCount;
                }
            }
            return remotePeerCount > 0;
        }
        return false;
    }

    ////////////////////////////////////////
    // Tour Loading
    ////////////////////////////////////////
    private void openTourWithTourIDRevisionID(String tourID, String revisionID)
    {
        // use the stored revision if there is one, otherwise load the tour first:
        TourRevision revision = TourStore.INSTANCE.tourRevisionForIdentifier(revisionID);

        // The revision is set before the player is shown, because showTourPlayerForTourRevision
        // reads the tour metadata from it.
        if (revision != null) {
            setTourRevision(revision);
            showTourPlayerForTourRevision(revision);
        } else {
            loadAndOpenTourWithTourIDRevisionID(tourID, revisionID);
        }
    }

    /**
     * Asks the store to load the tour, then looks the revision up again once loading finishes. A
     * load error or a still missing revision is only logged.
     */
    private void loadAndOpenTourWithTourIDRevisionID(final String tourID, final String revisionID)
    {
        Function1<Throwable, Unit> tourCallback = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                if (throwable != null) {
                    Log.e("SYNC_SERVICE", "Error loading tour", throwable);
                } else {
                    // The store is queried again because the callback reports only success or
                    // failure, not the revision.
                    TourRevision revision = TourStore.INSTANCE.tourRevisionForIdentifier(revisionID);

                    if (revision != null) {
                        setTourRevision(revision);
                        showTourPlayerForTourRevision(revision);
                    } else {
                        Log.e("SYNC_SERVICE", "No revision loaded");
                    }
                }

                return Unit.INSTANCE;
            }
        };

        TourStore.INSTANCE.loadTour(tourID, tourCallback);
    }

    /**
     * Opens the player only when no tour revision is active; a different active revision makes
     * this device leave the group instead.
     */
    protected void showTourPlayerForTourRevision(@NonNull TourRevision tourRevision) {
        // if a tour is already playing, don't open the player again
        TourController tourController = TourController.INSTANCE;
        if (tourController != null) {
            TourRevision currentRevision = tourController.getTourRevision();
            if (currentRevision != null) {
                if (!currentRevision.getId().equals(tourRevision.getId())) {
                    // we're playing another tour, so leave the group
                    leaveGroup();
                }
                return;
            }
        }

        // Without stored metadata for the current revision no activity is started.
        TourMetadata tourMetadata = getTourMetadata();
        if (tourMetadata != null) {
            String tourId = tourMetadata.getId();
            String revisionId = tourRevision.getId();
            Intent intent = TourPlayerActivity.Companion.getIntent(applicationContext, tourId, revisionId);
            // The activity is started from the application context, which Android requires to
            // carry FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

    /**
     * Notifications
     */
    @Subscribe
    public void sessionDidBegin(Session.SessionDidBeginNotification n)
    {
        // Logs the session start only when the notification names a leader.
        if (n.leaderID != null) {
            Log.i("Detour", "sessionDidBegin with leader ID " + n.leaderID);
            Map<String,String> dict = new HashMap<String, String>();
            dict.put("leader_peer_id", n.leaderID);
            eventService.logEvent("sync_session_started", new JSONObject(dict));
        }
    }

    /**
     * Session lifecycle and invitation notifications below are only logged; they change no state
     * here.
     */
    @Subscribe
    public void sessionDidEnd(Session.SessionDidEndNotification n)
    {
        Log.i("Detour", "SessionDidEnd");
        eventService.logEvent("sync_session_ended", null);
    }

    @Subscribe
    public void sessionEviction(Session.SessionEvictionNotification n)
    {
        eventService.logEvent("sync_session_evicted", null);
        Log.i("Detour", "SessionEviction");
    }

    @Subscribe
    public void invitationSent(Session.InvitationSentNotification n)
    {
        if (n.peerId != null) {
            Map<String,String> dict = new HashMap<String, String>();
            dict.put("invited_peer_id", n.peerId);
            eventService.logEvent("sync_invite_sent", new JSONObject(dict));
        }
        Log.i("Detour", "Session.InvitationSent to peer: " + n.peerId);
    }

    @Subscribe
    public void invitationDelivered(Session.InvitationDeliveredNotification n)
    {
        if (n.peerId != null) {
            Map<String,String> dict = new HashMap<String, String>();
            dict.put("invited_peer_id", n.peerId);
            eventService.logEvent("sync_invite_delivered", new JSONObject(dict));
        }
        Log.i("Detour", "Session.InvitationDelivered to peer: " + n.peerId);
    }

    @Subscribe
    public void invitationExpired(Session.InvitationExpiredNotification n)
    {
        if (n.peerId != null) {
            Map<String,String> dict = new HashMap<String, String>();
            dict.put("invited_peer_id", n.peerId);
            eventService.logEvent("sync_invite_expired", new JSONObject(dict));
        }
        Log.i("Detour", "Session.InvitationExpired for peer: " + n.peerId);
    }

    /**
     * Logs every sent message, and records an analytics event only when the recipient peer ID is
     * known.
     */
    @Subscribe
    public void messageSent(Session.MessageSentNotification n)
    {
        Message message = n.message;
        if (message == null) {
            return;
        }

        String typeName = typeNameForMessage(message);
        String contentDesc = message.getContent() != null ? message.getContent().toString() : "null";
        Log.i("Detour", "Session.MessageSent. Type=" + typeName + ". ID=" + message.getMessageId() + ". From peer ID: " + message.getFromPeerId() + ". " + contentDesc);

        if (n.peerId != null) {
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("message_type", typeName);
            dict.put("message_id", message.getMessageId());
            dict.put("from_peer_id", message.getFromPeerId());
            dict.put("to_peer_id", n.peerId);
            eventService.logEvent("sync_message_sent", new JSONObject(dict));
        }
    }

    /**
     * Logging only; received messages are handled in sessionDidReceiveMessage.
     */
    @Subscribe
    public void messageReceived(Session.MessageReceivedNotification n)
    {
        Message message = n.message;
        if (message == null) {
            return;
        }

        String typeName = typeNameForMessage(message);
        String contentDesc = message.getContent() != null ? message.getContent().toString() : "null";
        Log.d("Detour", "Session.MessageReceived. Type=" + typeName + ". ID=" + message.getMessageId() + ". From peer ID: " + message.getFromPeerId() + ". " + contentDesc);

        Map<String, String> dict = new HashMap<String, String>();
        dict.put("message_type", typeName);
        dict.put("message_id", message.getMessageId());
        dict.put("from_peer_id", message.getFromPeerId());
        dict.put("to_peer_id", session.getLocalPeerId());
        dict.put("transport", "pubnub");
        eventService.logEvent("sync_message_received", new JSONObject(dict));
    }

    /**
     * Turns the type field into the short name used in logs and events: "none" when there is no
     * map content or type, "unknown" for numbers with no named type.
     */
    private String typeNameForMessage(Message message)
    {
        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            return "none";
        }

        Number nsType = ((Number) json.get(SyncMessageTypeKey));
        if (nsType == null) {
            return "none";
        }

        SyncMessageType messageType = SyncMessageType.fromInt(nsType.intValue());
        if (messageType == SyncMessageType.Sync) {
            return "sync";
        } else if (messageType == SyncMessageType.SyncRetry) {
            return "sync_retry";
        } else if (messageType == SyncMessageType.Transport) {
            return "transport";
        } else if (messageType == SyncMessageType.DownloadState) {
            return "download_state";
        } else if (messageType == SyncMessageType.DownloadRequest) {
            return "download_request";
        } else if (messageType == SyncMessageType.InvitationRequest) {
            return "invitation_request";
        } else {
            return "unknown";
        }
    }

    // Convenience Methods
    private Map<String, Object> getMessageContent(Message message)
    {
        // Application content is expected to be a JSON map; any other content is treated as no
        // content.
        Object content = message.getContent();
        if (content == null || !(content instanceof Map)) {
            return null;
        }

        return (Map<String, Object>) message.getContent();
    }

    /**
     * Every notification of this class goes out on the app bus.
     */
    private void postNotification(Object object)
    {
        AppBus.get().post(object);
    }

    /**
     * Runs on every peer state change. It drops that peer's pending sync retry, resets or clears
     * its download state, resyncs a newly joined peer, fixes the scene's sync mode and recounts
     * joined peers.
     */
    @Override
    public void sessionPeerDidChangeState(Session session, final String peerID, PeerState state)
    {
        // The old retry would resend for a connection that no longer applies, so it is cancelled
        // whatever the new state is.
        Timer retryTimer = syncMessageRetryTimers.get(peerID);
        if (retryTimer != null) {
            retryTimer.invalidate();
            syncMessageRetryTimers.remove(peerID);
        }

        Scene scene = getScene();
        if (scene != null) {
            // A newly joined peer starts from an empty download state for the current scene; any
            // other change removes that peer's state.
            if (session.isLeader() && state == PeerState.Joined) {
                Log.d("Detour", "Clearing group download state for peer " + peerID + "(" + session.getPeerDisplayName(peerID) + ")");
                SceneDownloadState clearedDownloadState = new SceneDownloadState(scene);
                addSceneDownloadState(clearedDownloadState, peerID);
            } else {
                removeSceneDownloadStateForPeer(peerID);
            }

            if (session.isLeader() && state == PeerState.Joined) {
                // A newly joined follower gets the full current state at once, with the full retry
                // budget if it times out.
                session.sendMessage(syncMessageWithState(scene.syncState(), SyncMessageType.Sync),
                                            peerID,
                                            SyncMessageTimeout,
                            new MessageCallback()
                            {
                                @Override
                                public void onComplete(String toPeerID, SessionError error)
                                {
                                    if (error != SessionError.None) {
                                        syncMessageDidFailWithError(error, peerID, MaxSyncRetryCount);
                                    }
                                }
                            });
            }

            // The scene's sync mode follows this device's role after the change: follower when
            // following, leader in all other cases.
            if (session.isFollower()) {
                scene.setSyncMode(SyncMode.Follower);
            } else {
                scene.setSyncMode(SyncMode.Leader);
            }
        }

        if (state == PeerState.Joined) {
            String peerDisplayName = session.getPeerDisplayName(peerID);
            peerDisplayName = peerDisplayName != null ? peerDisplayName : "";
            Map<String, Object> discoveryInfo = session.getPeerDiscoveryInfo(peerID);
            PeerInfo info = new PeerInfo(peerID, peerDisplayName, discoveryInfo);
        }

        // The count comes from the session's own list of joined peers after the change.
        List<String> joinedPeers = session.getPeersWithState(PeerState.Joined);
        setJoinedPeerCount(joinedPeers.size());
    }

    @Override
    public void sessionDidUpdateConfiguration(Map<String, Object> config)
    {
    }

    /**
     * Ignores invitations while unavailable or while one from the same leader is pending. Tour,
     * revision and group IDs must be strings or the invitation is dropped.
     */
    @Override
    public void sessionDidReceiveInvitation(Session session, final String leaderPeerID, Map<String, Object> discoveryInfo)
    {
        if (!isAvailable() || Objects.equals(invitedByPeerID, leaderPeerID)) {
            return;
        }

        Log.i("Detour", "Received invitation from peer " + leaderPeerID);
        Map<String,String> dict = new HashMap<String, String>();
        dict.put("leader_peer_id", leaderPeerID);
        eventService.logEvent("sync_invite_received", new JSONObject(dict));

        if (discoveryInfo == null) {
            return;
        }

        Object tourMetadataIDObj = discoveryInfo.get(TourMetadataIDKey);
        if (!(tourMetadataIDObj instanceof String)) {
            return;
        }

        final String tourMetadataID = (String) tourMetadataIDObj;

        Object tourRevisionIDObj = discoveryInfo.get(TourRevisionIDKey);
        if (!(tourRevisionIDObj instanceof String)) {
            return;
        }

        final String tourRevisionID = (String) tourRevisionIDObj;

        Object groupIDObj = discoveryInfo.get(GroupIDKey);
        if (!(groupIDObj instanceof String)) {
            return;
        }

        final String groupID = (String) groupIDObj;

        Object isTourOwnedObj = discoveryInfo.get(IsTourOwnedKey);
        // A missing or non-Boolean ownership or auto-accept flag counts as false.
        final Boolean isTourOwned = !(isTourOwnedObj instanceof Boolean) ? false : (Boolean)isTourOwnedObj;

        Object autoAcceptObj = discoveryInfo.get(AutoAcceptKey);
        boolean autoAccept = !(autoAcceptObj instanceof Boolean) ? false : (Boolean)autoAcceptObj;

        // Marks the invitation as pending before accepting or prompting, so a repeat from this
        // leader is ignored until it is answered.
        invitedByPeerID = leaderPeerID;
        if (autoAccept) {
            acceptInvitationFromPeer(leaderPeerID, groupID, tourMetadataID, tourRevisionID, isTourOwned);
        } else {
            GroupSyncInvitationActivity.Companion.launch(applicationContext,
                                                         leaderPeerID,
                                                         groupID,
                                                         tourMetadataID,
                                                         tourRevisionID,
                                                         isTourOwned);

        }
    }

    /**
     * Entry point for every incoming message: it logs, checks availability, content and version,
     * then dispatches by type according to this device's role.
     */
    @Override
    public void sessionDidReceiveMessage(Session session, Message message)
    {
        String typeName = typeNameForMessage(message);
        String contentDesc = message.getContent() != null ? message.getContent().toString() : "null";
        Log.i("Detour", "sessionDidReceiveMessage. Type=" + typeName + ". ID=" + message.getMessageId() + ". From peer ID: " + message.getFromPeerId() + ". " + contentDesc);

        if (!isAvailable()) {
            return;
        }

        Map<String, Object> json = getMessageContent(message);
        if (json == null) {
            Log.e("Detour", "Received malformed message: " + message);
            return;
        }

        // Example: a message with version 2, or with no version, is dropped here without a log
        // entry.
        Number version = (Number) json.get(SyncMessageVersionKey);
        if (version == null || version.intValue() != SyncMessageVersion) {
            return;
        }

        SyncMessageType messageType = SyncMessageType.Unknown;
        Number nsType = ((Number) json.get(SyncMessageTypeKey));
        if (nsType != null) {
            messageType = SyncMessageType.fromInt(nsType.intValue());
        }

        // The leader handles only what followers send; sync and download request types reach it as
        // unrecognized.
        if (session.isLeader()) {
            if (messageType == SyncMessageType.Transport) {
                didReceiveTransportMessageFromFollower(message);
            } else if (messageType == SyncMessageType.DownloadState) {
                didReceiveDownloadStateMessageFromFollower(message);
            } else if (messageType == SyncMessageType.InvitationRequest) {
                didReceiveInvitationRequest(message);
            } else {
                Log.e("Detour", "Received unrecognized message: " + message);
            }
        } else {
            // Any valid message received while not leading counts as contact with the leader and
            // cancels the disconnect timer.
            setConnectedToLeader(true);

            if (messageType == SyncMessageType.Sync || messageType == SyncMessageType.SyncRetry) {
                didReceiveSyncMessageFromLeader(message);
            } else if (messageType == SyncMessageType.DownloadRequest) {
                didReceiveDownloadRequestMessageFromLeader(message);
            } else {
                Log.e("Detour", "Received unrecognized message: " + message);
            }
        }
    }

    //////////////////////////////// Prompt Callbacks ////////////////////////////////

    public void acceptInvitationFromPeer(String leaderPeerID, String groupID, String tourMetadataID, String tourRevisionID, Boolean isTourOwned)
    {
        // Joins the leader's session and takes on its group ID, then clears the pending invitation
        // so later invitations are handled again.
        session.acceptInvitationFromPeer(leaderPeerID);
        setGroupID(groupID);
        invitedByPeerID = null;

        // When the leader owns the tour, a sync ownership is created for it on this device before
        // the tour is opened.
        if (isTourOwned) {
            OwnershipStore.INSTANCE.createSyncOwnership(tourMetadataID, null);
        }

        openTourWithTourIDRevisionID(tourMetadataID, tourRevisionID);

        Map<String,String> dict = new HashMap<String, String>();
        dict.put("leader_peer_id", leaderPeerID);
        eventService.logEvent("sync_invite_accepted", new JSONObject(dict));
    }

    /**
     * Declines through the session and clears the pending invitation, so the same leader can
     * invite again.
     */
    public void declineInvitationFromPeer(String leaderPeerID)
    {
        session.declineInvitationFromPeer(leaderPeerID);
        invitedByPeerID = null;
        Map<String,String> dict = new HashMap<String, String>();
        dict.put("leader_peer_id", leaderPeerID);
        eventService.logEvent("sync_invite_declined", new JSONObject(dict));
    }
}
