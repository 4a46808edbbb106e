package com.belvevan.engine;

/** Possible states for a playable element */
public enum PlaybackState {
	Stopped(0), Playing(1), Paused(2);

	private final int value;
	PlaybackState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** Returns the enum state for a given int */
	public static PlaybackState fromInt(int val) {
		for (PlaybackState state : PlaybackState.values()) {
			if (state.getValue() == val)
				return state;
		}
		return Stopped;
	}
}
