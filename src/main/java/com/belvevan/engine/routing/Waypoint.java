/*
 * Pairs a position with an optional name, compares and hashes waypoints by both fields with
 * null-safe checks, and reads or writes them as JSON under the "position" and "name" keys.
 */
package com.belvevan.engine.routing;

import com.belvevan.engine.geometry.Position;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

public class Waypoint implements JSONCoding {
	public static final String POSITION_KEY = "position";
	public static final String NAME_KEY = "name";
	public final Position position;
	// Optional name of the location
	public String name;

	public Waypoint(Position position, String name) {
		this.position = position;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Waypoint waypoint = (Waypoint) o;

		if (position != null ? !position.equals(waypoint.position) : waypoint.position != null) return false;
		return name != null ? name.equals(waypoint.name) : waypoint.name == null;
	}

	@Override
	public int hashCode() {
		// A null field hashes as 0, which agrees with equals treating two null fields as matching.
		int result = position != null ? position.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Waypoint{" +
				"position=" + position +
				", name='" + name + '\'' +
				'}';
	}

	// JSONCoding
	public Waypoint(JSONCoder decoder) {
		Position decodedPosition = decoder.decodeObjectOfType(Position.class, POSITION_KEY);
		// A missing position decodes as Position.PositionNone, so a decoded waypoint always has a
		// non-null position, unlike one from the other constructor.
		position = decodedPosition == null ? Position.PositionNone : decodedPosition;
		name = decoder.decodeStringForKey(NAME_KEY);
    }

    @Override
    public void encodeJSON(JSONCoder encoder) {
		// Writes the same key constants the decoding constructor reads, so changing either key
		// changes both directions.
		encoder.encodeObject(position, POSITION_KEY);
		encoder.encodeString(name, NAME_KEY);
    }

	@Override
	public boolean isJSONIdentifiable() {
		return false;
	}
}
