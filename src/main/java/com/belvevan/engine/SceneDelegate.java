/*
 * Callbacks a scene uses to report playback, segment, route, waypoint, image, trigger, question,
 * sync and end events to its owner. It also has one query that lets the owner veto playing a
 * segment.
 */
package com.belvevan.engine;

import android.graphics.drawable.Drawable;

import com.belvevan.engine.components.LocationTrigger;
import com.belvevan.engine.components.playable.question.Answer;
import com.belvevan.engine.routing.Route;
import com.belvevan.engine.routing.RouteStep;
import com.belvevan.engine.routing.Waypoint;

import java.util.ArrayList;
import java.util.List;

public interface SceneDelegate {
	void sceneDidChangePlaybackState(Scene scene, PlaybackState state);
	void sceneDidChangeCurrentSegment(Scene scene, Segment segment);
	void sceneDidReachWaypoint(Scene scene, Waypoint waypoint);
	void sceneDidUpdateRoute(Scene scene, Route route, RouteStep step);

    void sceneDidChangeCurrentImage(Scene scene, Drawable drawable);
	/**
	 * Triggers arrive here as an ArrayList, while LocationMonitor reports them as a Set.
	 */
	void sceneDidChangeLocationTriggers(Scene scene, ArrayList<LocationTrigger> triggers);
    void sceneDidAskQuestionWithTitle(Scene scene, String title, String message, List<Answer> answers);
	void sceneDidEnd(Scene scene, boolean wasCompleted, String reason);

	/** Notifies of the sync state. */
	void sceneDidUpdateSyncState(Scene scene, SyncState state);
	/**
	 * Asks for permission to play a segment.
	 * @return true to allow, false to disallow
	 */
	boolean sceneShouldPlaySegment(Scene scene, Segment segment);
}
