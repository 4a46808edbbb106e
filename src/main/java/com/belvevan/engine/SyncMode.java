package com.belvevan.engine;

/**
 * Use leader mode to have this device lead and sync all others.
 * Use follower mode to have this device follow the lead device.
 */
public enum SyncMode {
    /**
     * getValue reports 1 for Leader and 2 for Follower.
     */
    Leader(1), Follower(2);

    private final int value;

    SyncMode(int v) {
        value = v;
    };

    public int getValue() { return value; }
}
