/*
 * Represents a circular area: a center position and a radius in meters, compared with great-circle
 * distance. Containment first applies Shape's floor check, and the bounding rectangle comes from
 * PositionRect's center-and-radius constructor.
 */
package com.belvevan.engine.geometry;

import com.belvevan.engine.json.JSONCoder;

public class Circle extends Shape {

    public static String JSONTypeName = "circle";
    public static final String CENTER_KEY = "center";
    public static final String RADIUS_KEY = "radius";

    public Position center;
    public double radius;

    public Circle(Position center_, double radius_) {
        center = center_;
        radius = radius_;
    }

    /* Shape */
    @Override
    public PositionRect getBoundingRect() {
        return new PositionRect(center, radius);
    }


    @Override
    public boolean containsPosition(Position position) {
        if (!floorContainsPosition(position)) return false;

        // Inclusive: a position exactly radius meters away is inside, and a radius of 0, the
        // decoded default, matches only positions at the center itself.
        return center.distanceFromPosition(position) <= radius;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        Circle circle = (Circle) o;

        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(circle.radius, radius) != 0)
            return false;

        // Centers are equal when both are null or when Position.equals matches them within its
        // tolerance.
        return !(center != null ? !center.equals(circle.center) : circle.center != null);
    }


    @Override
    public void encodeJSON(JSONCoder encoder) {
        super.encodeJSON(encoder);
        encoder.encodeObject(center, CENTER_KEY);
        encoder.encodeDouble(radius, RADIUS_KEY);
    }


    public Circle(JSONCoder decoder) {
        super(decoder);
        center = decoder.decodeObjectOfType(Position.class, CENTER_KEY);
        radius = decoder.decodeDoubleForKeyWithDefault(RADIUS_KEY, 0.0f);
    }


    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }
}
