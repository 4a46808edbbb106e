package com.belvevan.detour.service;

/**
 * How far a segment's wait reaches: nobody, local users, or local users plus every peer.
 */
public enum SegmentWaitState {
    /// No wait state.
    None,
    /// Waiting only for user input from local devices.
    Local,
    /// Waiting for local user input and all peers.
    Group
}
