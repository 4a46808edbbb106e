/*
 * Package-private callbacks a Segment sends to its weakly held owner about completion, playback of
 * the whole segment and of each component, and a veto checked before play.
 */
package com.belvevan.engine;

import com.belvevan.engine.components.playable.PlayableComponent;

interface SegmentDelegate {
	void segmentDidChangeCompleted(Segment segment);
	void segmentDidStartPlayingComponent(Segment segment, PlayableComponent playable);
	void segmentDidFinishPlayingComponent(Segment segment, PlayableComponent playable);
	void segmentDidStartPlaying(Segment segment);
	void segmentDidFinishPlaying(Segment segment);
	boolean segmentShouldStartPlaying(Segment segment);
}
