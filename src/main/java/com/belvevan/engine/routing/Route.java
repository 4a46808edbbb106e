/*
 * Turns an ordered list of waypoints into navigation steps and tracks where a user is along them.
 * The constructor splits the path into RouteSteps, each ending at a waypoint where the path turns
 * by more than minimumTurnAngle or changes floor, and makes the first step current.
 * updateUserPosition then projects each user position onto the steps on the user's floor, updating
 * currentStep (which notifies the delegate), nearestIntersection and lastReachedIndex. The static
 * routeForScene methods pick a start or destination segment from a Scene and build the route from
 * the RouteSection waypoints and LocationTrigger components of its segments.
 */
package com.belvevan.engine.routing;

import com.belvevan.engine.ObjectHolder;
import com.belvevan.engine.Objects;
import com.belvevan.engine.Scene;
import com.belvevan.engine.Segment;
import com.belvevan.engine.SyncState;
import com.belvevan.engine.Transition;
import com.belvevan.engine.components.LocationTrigger;
import com.belvevan.engine.components.RouteSection;
import com.belvevan.engine.extensions.ArrayUtility;
import com.belvevan.engine.extensions.PositionMeasuring;
import com.belvevan.engine.extensions.PositionPolyline;
import com.belvevan.engine.geometry.Polyline;
import com.belvevan.engine.geometry.Position;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Route {
    public static final double RouteDefaultMinimumTurnAngle = 45;
    /**
     * Static and shared by every Route; it is read only while steps are built, so changing it
     * affects only routes constructed afterwards.
     */
    public static double minimumTurnAngle = RouteDefaultMinimumTurnAngle;
    public final List<Waypoint> waypoints;
    /**
     * Triggers per waypoint; step construction looks up each step's last waypoint here.
     */
    public final HashMap<Waypoint, List<LocationTrigger>> triggers;
    public Map<String, Object> attributes;
    /**
     * Held weakly so the route does not keep its delegate alive; once the delegate is collected,
     * step changes go unreported.
     */
    WeakReference<RouteDelegate> delegate = new WeakReference<>(null);
    private Position nearestIntersection;
    private Integer lastReachedIndex = null;
    private RouteStep currentStep = null;
    private List<RouteStep> steps;

    public void setDelegate(RouteDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public Route(List<Waypoint> path, HashMap<Waypoint, List<LocationTrigger>> triggers) {
        // Steps are built from path as given, while waypoints holds the ArrayUtility.unique
        // result; lastReachedIndex and getPolyline refer to the latter.
        waypoints = ArrayUtility.unique(path);
        this.triggers = triggers;
        steps = stepsFromWaypoints(path);
        // The delegate is still empty here, so selecting the first step during construction never
        // notifies anyone.
        setCurrentStep(steps.size() > 0 ? steps.get(0) : null);
    }

    public Integer getLastReachedIndex() {
        return lastReachedIndex;
    }

    public Route() {
        this(new ArrayList<Waypoint>(), new HashMap<Waypoint, List<LocationTrigger>>());
    }

    public Position getNearestIntersection() {
        return nearestIntersection;
    }

    public Polyline getPolyline() {
        return Polyline.fromWaypoints(waypoints);
    }

    public Waypoint getLastReachedWaypoint() {
        if (lastReachedIndex != null) return waypoints.get(lastReachedIndex);
        else return null;
    }

    /**
     * Only steps whose starting floor is unknown or equals the user's floor are considered. For
     * each, distanceFromPolyline fills the nearest point and segment index, and the step that sets
     * a new minimum, or ties it later in the list, becomes the candidate. Example with maximum 5:
     * distances 12 then 3 pick the second step. If the best distance exceeds the maximum, only
     * nearestIntersection is cleared; the current step and lastReachedIndex keep their old values.
     */
    public void updateUserPosition(Position userPosition, double maximumDistanceFromRoute) {
        if (waypoints.size() == 0) return;
        double minimumDistance = Double.MAX_VALUE;
        Position nearestPosition = null;
        RouteStep nearestStep = null;
        Waypoint nearestWaypoint = null;

        for (RouteStep step : steps) {
            if(step.getStartsOnFloor() == null || step.getStartsOnFloor().equals(userPosition.floor)) {
                ObjectHolder<Position> iPoint = new ObjectHolder<>(null);
                ObjectHolder<Integer> iSegment = new ObjectHolder<>(null);
                double distance = PositionPolyline.distanceFromPolyline(userPosition, step.getPolyline(), iPoint, iSegment);
                // negative distances count as unreachable
                minimumDistance = Math.min(minimumDistance, distance >= 0 ? distance : Double.MAX_VALUE);
                // Negative distances were turned into MAX_VALUE above, so they never equal the
                // minimum and cannot be selected.
                if (minimumDistance == distance) {
                    nearestPosition = iPoint.param;
                    int segmentIndex = iSegment.param == null ? 0 : iSegment.param;
                    // The start waypoint of the nearest segment counts as reached; with no segment
                    // index the step's first waypoint is used.
                    nearestWaypoint = step.waypoints.get(segmentIndex);
                    nearestStep = step;
                }
            }
        }

        if (minimumDistance <= maximumDistanceFromRoute) {
            nearestIntersection = nearestPosition;
            setCurrentStep(nearestStep);
            if (nearestWaypoint != null)
                lastReachedIndex = waypoints.indexOf(nearestWaypoint);

        } else {
            nearestIntersection = null;
        }
    }

    public RouteStep getCurrentStep() {
        return currentStep;
    }

    /**
     * Fires routeDidChangeCurrentStep only when the step changes, as judged by the engine's
     * Objects.equals, and the new step is non-null; setting null clears it silently.
     */
    public void setCurrentStep(RouteStep currentStep) {
        if (!Objects.equals(this.currentStep, currentStep)) {
            this.currentStep = currentStep;
            if (currentStep != null && delegate.get() != null)
                delegate.get().routeDidChangeCurrentStep(this, currentStep);
        }
    }

    /**
     * Steps before the current one, as a view over the internal list. Example: current at index 2
     * gives steps 0 and 1; a current step that is first, or none at all, gives an empty list.
     */
    public List<RouteStep> reachedSteps() {
        List<RouteStep> steps = new ArrayList<>();
        if (currentStep != null) {
            int index = this.steps.indexOf(currentStep);
            if ((index - 1) >= 0) {
                steps = this.steps.subList(0, index);
            }
        }
        return steps;
    }

    /**
     * From the current step inclusive to the end, as a view; with no current step the internal
     * list itself is returned.
     */
    public List<RouteStep> unreachedSteps() {
        List<RouteStep> steps = new ArrayList<>();
        if (currentStep != null) {
            int index = this.steps.indexOf(currentStep);
            int count = this.steps.size();
            if (index < count) {
                steps = this.steps.subList(index, count);
            }
        } else {
            steps = this.steps;
        }
        return steps;
    }

    /**
     * Repeatedly asks stepWaypointsStartingAtIndex for the next step and starts the following one
     * at that step's last waypoint, so neighbouring steps share their boundary waypoint. Every
     * step gets the destination's name (or Continue) as directions, the turn angle at its last
     * waypoint, and the triggers stored for that waypoint.
     */
    public List<RouteStep> stepsFromWaypoints(List<Waypoint> allWaypoints) {
        List<RouteStep> steps = new ArrayList<>();
        if (allWaypoints.size() == 0) return steps;
        Waypoint destination = allWaypoints.get(allWaypoints.size() - 1);
        if (destination == null) return steps;
        int currentIndex = 0;
        List<Waypoint> waypoints = stepWaypointsStartingAtIndex(currentIndex, allWaypoints);
        while (waypoints != null) {
            Waypoint lastWaypoint = null;
            if (waypoints.size() > 0) lastWaypoint = waypoints.get(waypoints.size() - 1);
            if (lastWaypoint == null) break;
            String directions = destination.name == null ? "Continue" : destination.name;
            double turnDirection = turnDirectionAtWaypoint(lastWaypoint);
            List<LocationTrigger> triggers = this.triggers.get(lastWaypoint);
            boolean isLastStep = lastWaypoint.equals(destination);
            steps.add(new RouteStep(waypoints, directions, turnDirection, triggers, isLastStep));
            // Advancing by size minus one keeps the shared boundary, and the floor of 1 stops a
            // single-waypoint step from looping. Example with five waypoints turning at index 2:
            // the first step is 0..2, the next 2..4, and since index 4 is then the last the loop
            // ends.
            currentIndex += Math.max(waypoints.size() - 1,1);
            waypoints = stepWaypointsStartingAtIndex(currentIndex, allWaypoints);
        }

        return steps;
    }

    public List<Waypoint> stepWaypointsStartingAtIndex(int startIndex, List<Waypoint> allWaypoints) {
        // null means no further step, because the previous step already ended at the last
        // waypoint; index 0 is exempt so a one-waypoint path still yields one step.
        if (startIndex > 0 && startIndex == (allWaypoints.size() - 1)) {
            return null;
        }

        List<Waypoint> steps = null;
        int index = startIndex;
        // Slides a three-waypoint window from startIndex. A step ends at the window's middle
        // waypoint when all three share a floor and the turn there exceeds minimumTurnAngle, or
        // when the floor changes between the first two and stays for the third. Once fewer than
        // three waypoints remain, the step runs through the last waypoint.
        while ((steps == null) && (index < allWaypoints.size())) {
            Waypoint waypoint = allWaypoints.get(index);
            Waypoint waypointAfter = null;
            int afterIndex = index + 1;
            if (afterIndex < allWaypoints.size()) {
                waypointAfter = allWaypoints.get(afterIndex);
            }
            Waypoint twoWaypointsAfter = null;
            int twoAfterIndex = afterIndex + 1;
            if (twoAfterIndex < allWaypoints.size()) {
                twoWaypointsAfter = allWaypoints.get(twoAfterIndex);
            }
            if ((waypointAfter != null) && (twoWaypointsAfter != null)) {
                Integer floor1 = waypoint.position.floor;
                Integer floor2 = waypointAfter.position.floor;
                Integer floor3 = twoWaypointsAfter.position.floor;

                if (Objects.equals(floor1, floor2) && Objects.equals(floor2, floor3)) {
                    Position position1 = waypoint.position;
                    Position position2 = waypointAfter.position;
                    Position position3 = twoWaypointsAfter.position;
                    double angle = PositionMeasuring.angleToPosition(position1, position2, position3);
                    boolean convex = angle < 180;
                    if (!convex) {
                        // Folds reflex angles, e.g. 270 becomes 90, so turns in either direction
                        // are measured alike.
                        angle = 360 - angle;
                    }
                    // With the default 45, a folded angle of 90 ends the step and 30 does not; the
                    // reference check skips windows whose first two waypoints share one Position
                    // object.
                    if ((angle > minimumTurnAngle) && (position1 != position2)) {
                        // subList's end is exclusive, so the step ends at the middle waypoint at
                        // afterIndex.
                        steps = allWaypoints.subList(startIndex, twoAfterIndex);
                    }
                } else if (!Objects.equals(floor1, floor2) && Objects.equals(floor2, floor3)) {
                    steps = allWaypoints.subList(startIndex, twoAfterIndex);
                }
            } else {
                if (waypointAfter != null) {
                    index = afterIndex;
                }
                // The step runs through the last waypoint, which index was moved onto when one
                // follows.
                steps = allWaypoints.subList(startIndex, index + 1);
            }
            index = afterIndex;
        }
        return steps;
    }

    /**
     * Finds the waypoint's position in the route polyline with indexOf and returns the
     * PositionMeasuring angle at it between its neighbours; -1 when the position is first, last or
     * absent.
     */
    public double turnDirectionAtWaypoint(Waypoint waypoint) { //requires minimum of 3 waypoints in route!
        Position point = waypoint.position;
        List<Position> positions = getPolyline().positions;
        int position_index = positions.indexOf(point);
        if (position_index >= 0) {
            int first_index = position_index - 1;
            Position before_pos = null;
            if (first_index >= 0) {
                before_pos = positions.get(first_index);
            }
            int second_index = position_index + 1;
            Position after_pos = null;
            if (second_index < positions.size()) {
                after_pos = positions.get(second_index);
            }
            if ((before_pos != null) && (after_pos != null)) {
                return PositionMeasuring.angleToPosition(before_pos, point, after_pos);
            }
        }
        return -1; //no turn
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Route route = (Route) o;

        return waypoints.equals(route.waypoints);

    }

    @Override
    public int hashCode() {
        return waypoints.hashCode();
    }

    /**
     * With a current segment that is stationary, or with no previous segments, a completed one
     * starts a route onward and an uncompleted one becomes a single-waypoint destination. With no
     * current segment, the scene's initial route segment is the destination. Otherwise the latest
     * stationary previous segment, or failing that the earliest previous one, starts the route.
     * Never returns null: an empty Route is returned when nothing applies.
     */
    public static Route routeForScene(Scene scene) {
        Route route = null;
        if (scene.getCurrentSegment() != null) {
            //current segment
            Segment currentSegment = scene.getCurrentSegment();
            if ((currentSegment.motionType == Segment.MotionType.Stationary) || scene.previousSegments.isEmpty()) {
                if (currentSegment.isCompleted()) {
                    route = routeStartingAtSegment(currentSegment, scene);
                } else {
                    route = routeToDestinationSegment(currentSegment);
                }
            }
        } else {
            Segment initialSegment = scene.initialRouteSegment();
            if (initialSegment != null) {
                route = routeToDestinationSegment(initialSegment);
            }
        }

        if (route == null) {
            //go back in previous segments, find routes
            Segment destinationSegment = null;
            ListIterator<Segment> iterator = scene.previousSegments.listIterator(scene.previousSegments.size());
            // Iterate in Reverse.
            while (iterator.hasPrevious()) {
                Segment segment = iterator.previous();
                if (segment.motionType == Segment.MotionType.Stationary) {
                    destinationSegment = segment;
                    break;
                }
            }
            if (destinationSegment == null) {
                if (!scene.previousSegments.isEmpty())
                    destinationSegment = scene.previousSegments.get(0);
            }
            if (destinationSegment != null) {
                route = routeStartingAtSegment(destinationSegment, scene);
            }
        }

        return route != null ? route : new Route();
    }

    /**
     * Walks the synced segment indices newest first, so the current one, added last, is checked
     * first; indices outside scene.segments are skipped, and the route leads to the first segment
     * with both a RouteSection and a LocationTrigger.
     */
    public static Route routeForScene(Scene scene, SyncState syncState) {
        ArrayList<Integer> segmentIndices = new ArrayList<>(syncState.previousSegments);
        if (syncState.currentSegment != null)
            segmentIndices.add(syncState.currentSegment);
        ListIterator<Integer> iterator = segmentIndices.listIterator(segmentIndices.size());
        Route route = null;
        while (iterator.hasPrevious()) {
            Integer index = iterator.previous();
            if ((index >= 0) && (index < scene.segments.size())) {
                Segment segment = scene.segments.get(index);
                RouteSection routeSection = segment.componentOfType(RouteSection.class);
                LocationTrigger locationTrigger = segment.componentOfType(LocationTrigger.class);
                if ((routeSection != null) && (locationTrigger != null)) {
                    route = routeToDestinationSegment(segment);
                    break;
                }
            }
        }

        return route != null ? route : new Route();
    }



    /**
     * Follows transitions from startSegment while exactly one valid transition exists, appending
     * each RouteSection's waypoints and storing that segment's triggers under its first waypoint.
     * It stops on zero or several transitions, on revisiting a segment, or after including the
     * first stationary segment past the start.
     */
    static Route routeStartingAtSegment(Segment startSegment, Scene scene) {
        List<Waypoint> waypoints = new ArrayList<>();
        HashMap<Waypoint, List<LocationTrigger>> locationTriggers = new HashMap<>();

        Segment segment = startSegment;
        List<Segment> visited = new ArrayList<>();
        // visited stops the walk from cycling through the transition graph forever.
        while (segment != null && !visited.contains(segment)) {
            visited.add(segment);
            RouteSection routeSection = segment.componentOfType(RouteSection.class);
            if (routeSection != null) {
                waypoints.addAll(routeSection.waypoints);
                if (routeSection.waypoints.size() > 0)
                    locationTriggers.put(routeSection.waypoints.get(0), segment.componentsOfType(LocationTrigger.class));
            }
            List<Transition> transitions = scene.validTransitionsFromSegment(segment);
            Segment nextSegment = null;
            if (transitions.size() == 1) {
                Transition transition = transitions.get(0);
                nextSegment = transition.getDestination();
            }
            // stop at the first stationary segment after the start
            if ((segment.motionType != Segment.MotionType.Stationary) || (segment == startSegment)) {
                segment = nextSegment;
            } else {
                segment = null;
            }
        }

        return new Route(waypoints, locationTriggers);
    }

    /**
     * Builds a one-waypoint route at the first waypoint of the segment's RouteSection, which
     * stepsFromWaypoints turns into a single step marked as the last; a missing or empty section
     * gives an empty route.
     */
    public static Route routeToDestinationSegment(Segment destinationSegment) {
        List<Waypoint> waypoints = new ArrayList<>();
        HashMap<Waypoint, List<LocationTrigger>> locationTriggers = new HashMap<>();
        RouteSection routeSection = destinationSegment.componentOfType(RouteSection.class);
        if ((routeSection != null) && (routeSection.waypoints.size() > 0)) {
            Waypoint waypoint = routeSection.waypoints.get(0);
            waypoints.add(waypoint);
            locationTriggers.put(waypoint, destinationSegment.componentsOfType(LocationTrigger.class));
        }
        return new Route(waypoints, locationTriggers);
    }

    public Integer currentFloorLevel() {
        return null;
    }
}
