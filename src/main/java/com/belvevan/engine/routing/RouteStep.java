package com.belvevan.engine.routing;

import com.belvevan.engine.components.LocationTrigger;
import com.belvevan.engine.geometry.Polyline;
import com.belvevan.engine.geometry.Position;

import java.util.List;

/**
 * A single step in a navigation route. A routing step typically includes a polyline that describes
 * the path of travel throughout that step.
 */
public class RouteStep {
	/**
	 * My list of waypoints for this routing step
	 */
	public List<Waypoint> waypoints;

	/**
	 * A user-readable name for this step of the navigation route
	 */
	public final String name;

	/**
	 * Description of how the user should turn to follow this step of the route
	 */
	public final Double turnDirection;

	/**
	 * The location triggers that tell the user when we have completed this step of the route
	 */
	public final List<LocationTrigger> triggers;

	// True if this is the final destination of the route
	public final boolean isDestination;

	/**
	 * Get the end point of the Polyline line
	 */
	public Position getPosition() {
		// The last waypoint marks where the step ends. An empty list yields Position.PositionNone
		// instead of throwing.
		return waypoints.size() > 0 ?  waypoints.get(waypoints.size() - 1).position : Position.PositionNone;
	}

	/**
	 * Get the polyline that describes the path of travel for this step of the route.
	 */
	public Polyline getPolyline() {
		return Polyline.fromWaypoints(waypoints);
	}

	public Integer getStartsOnFloor() { 
		// Gives null rather than a floor number when the step has no waypoints, so callers must
		// handle a missing floor.
		return waypoints.size() > 0 ? waypoints.get(0).position.floor : null;
	}
	public Integer getEndsOnFloor()   {
		// Gives null for an empty step, the same as getStartsOnFloor.
		return waypoints.size() > 0  ?  waypoints.get(waypoints.size() - 1).position.floor : null; 
	}

	public RouteStep(
		List<Waypoint> waypoints,
		String name,
		Double turnDirection,
		List<LocationTrigger> triggers,
		boolean isDestination
	) {
		this.waypoints = waypoints;
		this.name = name;
		this.turnDirection = turnDirection;
		this.triggers = triggers;
		this.isDestination = isDestination;
	}

	/**
	 * Returns false when triggers is null or empty. The first trigger that matches is enough.
	 */
	public boolean isArrivedAtPosition(Position position) {
		// Arrived if any of the triggers matches the position
		if (triggers != null) {
			for (LocationTrigger trigger : triggers) {
				if (trigger.matchesPosition(position))
					return true;
			}
		}

		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RouteStep step = (RouteStep) o;

		// Equality uses only waypoints and name. Steps that differ only in turnDirection, triggers
		// or isDestination compare equal. Both fields must be non-null here.
		if (!waypoints.equals(step.waypoints)) return false;
		return name.equals(step.name);
	}

	@Override
	public int hashCode() {
		// Must hash the same two fields that equals compares.
		int result = waypoints.hashCode();
		result = 31 * result + name.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "RouteStep{" +
				"waypoints=" + waypoints +
				", name='" + name + '\'' +
				'}';
	}
}
