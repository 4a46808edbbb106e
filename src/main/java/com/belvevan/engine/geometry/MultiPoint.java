/*
 * Base for shapes defined by an ordered list of positions, supplying a bounding rectangle over all
 * points, list-based equality and hashing, and JSON coding of the list under "positions" after
 * Shape's floor.
 */
package com.belvevan.engine.geometry;

import com.belvevan.engine.json.JSONCoder;

import java.util.List;

public abstract class MultiPoint
        extends Shape {

    public static final String POSITIONS_KEY = "positions";
    public List<Position> positions = null;


    public MultiPoint(List<Position> positions_) {
        // The given list is stored as is, so later changes the caller makes to it change this
        // shape.
        positions = positions_;
    }

    /* Public */

    @Override
    public PositionRect getBoundingRect() {
        return new PositionRect(positions);
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        // getClass requires identical classes, so under this method a Polygon never equals a
        // Polyline.
        if (o == null || getClass() != o.getClass()) return false;

        MultiPoint that = (MultiPoint) o;

        return positions.equals(that.positions);
    }

    @Override
    public int hashCode() {
        return positions.hashCode();
    }

    /* JSONCoding */
    public void encodeJSON(JSONCoder encoder) {
        super.encodeJSON(encoder);

        // Positions
        encoder.encodeArray(positions, POSITIONS_KEY);
    }

    public MultiPoint(JSONCoder decoder) {
        super(decoder);
        positions = decoder.decodeArrayOfType(Position.class, POSITIONS_KEY);
    }
}
