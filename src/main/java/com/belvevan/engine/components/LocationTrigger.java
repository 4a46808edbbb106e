package com.belvevan.engine.components;

import com.belvevan.engine.EngineBus;
import com.belvevan.engine.ObjectHolder;
import com.belvevan.engine.extensions.PositionPolyline;
import com.belvevan.engine.geometry.Circle;
import com.belvevan.engine.geometry.Polyline;
import com.belvevan.engine.geometry.Position;
import com.belvevan.engine.geometry.Shape;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;
import com.belvevan.engine.routing.Route;
import com.belvevan.engine.routing.Waypoint;

public class LocationTrigger extends Component implements JSONCoding {
  public static String JSONTypeName = "locationTrigger";
  public static final String SHAPE_KEY = "shape";

  public boolean playSegmentOnEnter = true;
  public boolean stopSegmentOnExit = false;
  public boolean inverse = false;

  private LocationTriggerState state = LocationTriggerState.Unknown;

  public Shape shape;

  public LocationTrigger(Shape shape) {
    this.shape = shape;
  }

  public LocationTrigger(JSONCoder decoder) {
    super(decoder);
    this.shape = decoder.decodeObjectOfType(Shape.class, SHAPE_KEY);

    this.playSegmentOnEnter = decoder.decodeBoolForKeyWithDefault("playSegmentOnEnter", true);
    this.stopSegmentOnExit = decoder.decodeBoolForKeyWithDefault("stopSegmentOnExit", false);
    this.inverse = decoder.decodeBoolForKeyWithDefault("inverse", false);
  }

  public LocationTrigger(Position center, double radius) {
    this(new Circle(center, radius));
  }

  public LocationTriggerState getState() {
    return this.state;
  }

  /**
   * The hooks run only on a real change, so repeated evaluations at the same state post no
   * duplicate events.
   */
  public void setState(LocationTriggerState state) {
    if (this.state != state) {
      LocationTriggerState oldState = this.state;
      this.state = state;
      this.didChangeState(state, oldState);
    }
  }

  // when true, it means we will fire the event
  public boolean matchesPosition(Position position) {
    boolean match = this.shape.containsPosition(position);

    // Inverse triggers return the opposite
    return this.inverse != match;
  }

  // Returns true if the trigger was evaluated as having been triggered.
  public boolean evaluateWithPosition(Position position, Route route) {
    LocationTriggerState oldState = this.getState();
    Position routePosition;

    if (route != null && route.getNearestIntersection() != null) {
      routePosition = route.getNearestIntersection();
    } else {
      routePosition = position;
    }

    if (this.matchesPosition(routePosition)) {
      this.setState(LocationTriggerState.Inside);
    } else if (this.isBeforePosition(position, route)) {
      this.setState(LocationTriggerState.Inside);
    } else {
      this.setState(LocationTriggerState.Outside);
    }

    return (this.state != oldState && this.state == LocationTriggerState.Inside);
  }

  // Returns true if the trigger is before the given position along the route
  boolean isBeforePosition(Position position, Route route) {
    if (route == null) return false;

    Position nearestIntersection = route.getNearestIntersection();
    if (nearestIntersection == null) return false;

    // Inverse triggers are never treated as already passed.
    if (this.inverse) return false;

    // Get the center of the shape as well as the polyline and use that to find a position and nearest index
    Position centerPosition = this.shape instanceof Circle
      ? ((Circle) this.shape).center
      : this.shape.getBoundingRect().getCenter();

    Polyline polyline = route.getPolyline();

    ObjectHolder<Position> positionHolder = new ObjectHolder<>(null);
    ObjectHolder<Integer> indexHolder = new ObjectHolder<>(null);

    // Out-parameters receive the nearest point on the polyline and the index of that polyline
    // segment; either may remain null.
    PositionPolyline.distanceFromPolyline(centerPosition, polyline, positionHolder, indexHolder);

    Integer polylineIndex = route.getLastReachedIndex();
    Integer triggerIndex = indexHolder.param;

    if (triggerIndex == null || polylineIndex == null) return false;

    // If the trigger is before the last reached index of the route, we know we've already passed the trigger
    if (triggerIndex < polylineIndex) return true;

    // If the trigger is after the last reached index of the route, we know the trigger is still in range.
    if (triggerIndex > polylineIndex) return false;

    // At this point, we know the trigger and the position are on the same polyline segment.
    // Compare distances from the last reached waypoint.
    Waypoint lastReachedWaypoint = route.getLastReachedWaypoint();
    Position positionOnPolyline = positionHolder.param;

    if (positionOnPolyline == null || lastReachedWaypoint == null) return false;

    // On the same segment, the trigger counts as passed if its projected point is closer to the
    // last reached waypoint than the user's nearest intersection.
    Position lastReachedPosition = lastReachedWaypoint.position;
    return positionOnPolyline.distanceFromPosition(lastReachedPosition) <
      nearestIntersection.distanceFromPosition(lastReachedPosition);
  }

  /**
   * There is no case for Unknown. Going to Outside from Unknown posts no exit event, because exit
   * needs a prior Inside.
   */
  void didChangeState(LocationTriggerState state, LocationTriggerState oldState) {
    switch (state) {
      case Inside:
        this.didEnterTriggerRegion();
        break;
      case Outside:
        if (oldState == LocationTriggerState.Inside) {
          this.didExitTriggerRegion();
        }
    }
  }

  void didEnterTriggerRegion() {
    if (this.playSegmentOnEnter) {
      // Without a segment, the enter event is still posted but nothing is played.
      if (this.getSegment() != null) {
        this.getSegment().play();
      }
    }

    EngineBus.get().post(new DidEnterEvent(this));
  }

  void didExitTriggerRegion() {
    if (this.stopSegmentOnExit) {
      if (this.getSegment() != null) {
        this.getSegment().stop();
      }
    }

    EngineBus.get().post(new DidExitEvent(this));
  }

  public void encodeJSON(JSONCoder encoder) {
    super.encodeJSON(encoder);

    encoder.encodeObject(this.shape, SHAPE_KEY);
    encoder.encodeBool(this.playSegmentOnEnter, "playSegmentOnEnter");
    encoder.encodeBool(this.stopSegmentOnExit, "stopSegmentOnExit");
    encoder.encodeBool(this.inverse, "inverse");
  }

  public enum LocationTriggerState {
    Unknown, Inside, Outside
  }

  public static class DidEnterEvent {
    public final LocationTrigger trigger;

    public DidEnterEvent(LocationTrigger trigger) {
      this.trigger = trigger;
    }
  }

  public static class DidExitEvent {
    public final LocationTrigger trigger;

    public DidExitEvent(LocationTrigger trigger) {
      this.trigger = trigger;
    }
  }
}
