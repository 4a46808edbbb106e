package com.belvevan.groupkit;

import java.util.HashMap;

public enum SessionError {
    /// No error.
    None(0),

    /// Request timeout.
    RequestTimeout(1),

    /// Session not available.
    NotAvailable(100),

    /// Peer not invited.
    PeerNotInvited(101),

    /// Peer not in session.
    PeerNotJoined(102),

    /// Leader not accepted.
    LeaderNotAccepted(103),

    /// Duplicate message.
    DuplicateMessage(500);

    private static final HashMap<Integer, SessionError> map = new HashMap<>();

    static {
        for (SessionError error : SessionError.values()) {
            map.put(error.value, error);
        }
    }

    private final int value;
    SessionError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SessionError valueOf(int number) {
        return map.get(number);
    }
}
