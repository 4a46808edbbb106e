/*
 * Callbacks a Session makes to the app, each posted to the session's looper thread and run after
 * message processing returns.
 */
package com.belvevan.groupkit;

import java.util.Map;

public interface SessionDelegate {
    void sessionPeerDidChangeState(Session session, String peerId, PeerState state);
    void sessionDidReceiveInvitation (Session session, String peerId, Map<String, Object> info);
    void sessionDidReceiveMessage (Session session, Message message);
    void sessionDidUpdateConfiguration (Map<String, Object> configuration);
}
