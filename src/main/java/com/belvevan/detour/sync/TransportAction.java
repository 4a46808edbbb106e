/*
 * Playback commands with fixed integer codes, so an action can be sent as a number and mapped
 * back.
 */
package com.belvevan.detour.sync;

import java.util.HashMap;
import java.util.Map;

public enum TransportAction {
    None(0),
    Play(1),
    Pause(2),
    SeekForward(3),
    SeekBackward(4),
    ForcePlay(5),
    SkipToChapter(6),
    LoadScene(7),
    Stop(8);

    private final int value;
    private static final Map<Integer, TransportAction> lookup = new HashMap<>();

    TransportAction(int value) { this.value = value; }
    public int getValue() { return value; }

    static {
        // Runs after the constants and the lookup map are initialized, since both come first in
        // declaration order.
        for (TransportAction action : TransportAction.values()) {
            lookup.put(action.getValue(), action);
        }
    }

    public static TransportAction fromInt(int value) {
        TransportAction a = lookup.get(value);
        // Unknown codes fall back to None. For example, fromInt(42) gives None, while fromInt(5)
        // gives ForcePlay.
        if (a == null) return None;
        return a;
    }
}
