/*
 * Component holding an ordered list of route waypoints, coded to JSON as the waypoints array.
 */
package com.belvevan.engine.components;

import com.belvevan.engine.geometry.Polyline;
import com.belvevan.engine.geometry.PositionRect;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;
import com.belvevan.engine.routing.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSection extends Component implements JSONCoding {

  public static String JSONTypeName = "routeSection";

  public List<Waypoint> waypoints;

  public RouteSection(List<Waypoint> waypoints) {
    this.waypoints = waypoints;
  }

  /**
   * Rebuilt on every call from the waypoints' positions, so later edits to the list are reflected.
   */
  public PositionRect getBoundingRect() {
    return new PositionRect(Polyline.waypointsToPositions(this.waypoints));
  }

  @Override
  public String toString() {
    return "RouteSection{" +
      "waypoints=" + waypoints +
      '}';
  }

  public void encodeJSON(JSONCoder encoder) {
    super.encodeJSON(encoder);
    encoder.encodeArray(this.waypoints, "waypoints");
  }

  public RouteSection(JSONCoder decoder) {
    super(decoder);
    this.waypoints = decoder.decodeArrayOfType(Waypoint.class, "waypoints");

    // If decoding yields null, an empty list takes its place, so decoded sections always have a
    // list; the list constructor stores its argument as given.
    if (this.waypoints == null) {
      this.waypoints = new ArrayList<>();
    }
  }

}
