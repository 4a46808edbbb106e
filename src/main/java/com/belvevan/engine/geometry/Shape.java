/*
 * Abstract base for geometric areas that may be limited to one floor; subclasses supply the
 * bounding rectangle and the containment test, while this class codes the floor field and lists
 * the concrete shape classes.
 */
package com.belvevan.engine.geometry;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.util.Arrays;
import java.util.List;

public abstract class Shape implements JSONCoding {

    public static String JSONTypeName = "shape";
    public static final List<Class <? extends JSONCoding>> JSONSubTypes = Arrays.asList(
            Circle.class,
            Polygon.class,
            Polyline.class
    );

    public Integer floor;


    /* Protected */
    protected Shape() {
        super();
    }


    public abstract PositionRect getBoundingRect();
    public abstract boolean containsPosition(Position q);


    /**
     * A shape without a floor matches every position; otherwise the floors must be equal, so a
     * position with no floor is outside.
     */
    public boolean floorContainsPosition(Position position) {
        return floor != null
                ? floor.equals(position.floor)
                : true;
    }

    /* JSONCoding */
    public boolean isJSONIdentifiable() { return true; }

    public void encodeJSON(JSONCoder encoder) {
        encoder.encodeInt(floor, "floor");
    }

    public Shape(JSONCoder decoder) {
        floor = decoder.decodeIntForKey("floor");
    }
}
