/*
 * Tracks the user's position, a current route and a set of location triggers, and reports changes
 * to a weakly held delegate. Each new position first updates the route, using a snap distance
 * chosen by indoor or outdoor and by route shape, and then evaluates the triggers. Triggers are
 * evaluated only while running, which start turns on and stop turns off. The monitor registers
 * itself as the route's delegate so it can relay step changes.
 */
package com.belvevan.engine;

import com.belvevan.engine.components.LocationTrigger;
import com.belvevan.engine.geometry.Position;
import com.belvevan.engine.routing.Route;
import com.belvevan.engine.routing.RouteDelegate;
import com.belvevan.engine.routing.RouteStep;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LocationMonitor implements RouteDelegate {
	/**
	 * Outdoor snapping uses 50 for routes with several waypoints and 10 for a single point; indoor
	 * uses 10 and 3.
	 */
	public PositionSnapDistance outdoorSnapDistance = new PositionSnapDistance(50,10);
	public PositionSnapDistance indoorSnapDistance = new PositionSnapDistance(10,3);

	WeakReference<LocationMonitorDelegate> delegate;
	private Route route;
	private Position userPosition;
	private Set<LocationTrigger> triggers;
	boolean running;

	public LocationMonitor() {
		triggers = new HashSet<>();
		delegate = new WeakReference<>(null);
		running = false;
	}

	public void setTriggers(Set<LocationTrigger> triggers) {
		// An equal set is ignored, so no reset, evaluation or delegate callback happens; otherwise
		// the given set is stored by reference.
		if (!this.triggers.equals(triggers)) {
			Set<LocationTrigger> oldTriggerSet = this.triggers;
			this.triggers = triggers;
			didUpdateTriggers(oldTriggerSet);

			if (delegate.get() != null)
				delegate.get().locationMonitorDidChangeTriggers(this, triggers);
		}
	}
	public Set<LocationTrigger> getTriggers() {
		return triggers;
	}
	public void clearTriggers() {
		setTriggers(new HashSet<LocationTrigger>());
	}

	public Route getRoute() {
		return route;
	}
	void setRoute(Route route) {
		Route oldRoute = this.route;
		this.route = route;
		if (route != null) route.setDelegate(this);

		LocationMonitorDelegate delegate = this.delegate.get();
		if (route != null) {
			// The delegate hears about the route only when it differs from the previous one and
			// has a current step.
			if (delegate != null && !route.equals(oldRoute)) {
				RouteStep step = route.getCurrentStep();
				if (step != null) {
					delegate.locationMonitorDidUpdateRoute(this, route, step);
				}
			}
			// A position that is already known is fed to the new route at once instead of waiting
			// for the next update.
			if (userPosition != null) {
				double snapDistance = snapDistanceForRoute(route, userPosition);
				route.updateUserPosition(userPosition, snapDistance);
			}
		}
	}

	public Position getUserPosition() {
		return userPosition;
	}
	public void setUserPosition(Position userPosition) {
		this.userPosition = userPosition;
		if (userPosition != null) {
			// update our route with the new position
			if (route != null) {
				double snapDistance = snapDistanceForRoute(route, userPosition);
				route.updateUserPosition(userPosition, snapDistance);
			}
			evaluateTriggersWithPosition(userPosition);
		}
	}

	void setDelegate(LocationMonitorDelegate delegate) {
		this.delegate = new WeakReference<>(delegate);
	}

	void start() {
		running = true;
		if (userPosition != null)
			evaluateTriggersWithPosition(userPosition);
	}
	void stop() {
		running = false;
		// Every current trigger is reset to Unknown, so none keeps a state from before the stop.
		for (LocationTrigger trigger : triggers) {
			trigger.setState(LocationTrigger.LocationTriggerState.Unknown);
		}
	}

	void evaluateTriggersWithPosition(Position position) {
		// Skipped while stopped; start evaluates the stored position again.
		if (!running) return;
		Iterator<LocationTrigger> iterator = triggers.iterator();
		// stop at the first trigger that reports a match
		while (iterator.hasNext() && !iterator.next().evaluateWithPosition(position, this.route)) {}
	}

	double snapDistanceForRoute(Route route, Position position) {
		if (route != null) {
			// A non-null floor marks the position as indoor; e.g. indoor on a three-waypoint route
			// gives 10, and outdoor on a one-waypoint route also gives 10.
			boolean indoor = position.floor != null;
			if (route.waypoints.size() > 1)
				return (indoor ? indoorSnapDistance : outdoorSnapDistance).polyline;
			else
				return (indoor ? indoorSnapDistance : outdoorSnapDistance).singlePoint;
		}
		// With no route the snap distance is 0.
		return 0;
	}

	/// MARK - Private

	private void didUpdateTriggers(Set<LocationTrigger> oldTriggers) {
		// Triggers dropped from the set go back to Unknown.
		for (LocationTrigger trigger : oldTriggers) {
			if (!triggers.contains(trigger))
				trigger.setState(LocationTrigger.LocationTriggerState.Unknown);
		}
		// Only triggers that are new to the set are evaluated, stopping at the first match;
		// triggers that were kept keep their state.
		if (running && userPosition != null) {
			for (LocationTrigger trigger : triggers) {
				if (!oldTriggers.contains(trigger)) {
					if (trigger.evaluateWithPosition(userPosition, route))
						break;
				}
			}
		}
	}

	/// MARK - RouteDelegate

	@Override
	public void routeDidChangeCurrentStep(Route route, RouteStep step) {
		if (delegate.get() != null)
			delegate.get().locationMonitorDidUpdateRoute(this, route, step);
	}

	/**
	 * Holds one snap distance for routes with more than one waypoint and one for a single
	 * waypoint.
	 */
	public class PositionSnapDistance {
		double polyline;
		double singlePoint;

		public PositionSnapDistance(double polyline, double singlePoint) {
			this.polyline = polyline;
			this.singlePoint = singlePoint;
		}
	}

}
