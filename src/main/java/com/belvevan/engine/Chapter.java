package com.belvevan.engine;

import com.belvevan.engine.geometry.Position;

/**
 * A chapter describes the position and segment associated with a chapter marker.
 */
public class Chapter {
    /** The name of the chapter */
    public final String name;
    /** The position of the chapter marker */
    public final Position position;
    /** The identifier of the segment that contains the chapter marker */
    public final String segmentIdentifier;

    public Chapter(String name, Position position, String segmentIdentifier) {
        this.name = name;
        this.position = position;
        this.segmentIdentifier = segmentIdentifier;
    }

    /**
     * Requires non-null name, position and segmentIdentifier, otherwise equals and hashCode throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Chapter chapter = (Chapter) o;

        if (!name.equals(chapter.name)) return false;
        if (!position.equals(chapter.position)) return false;
        return segmentIdentifier.equals(chapter.segmentIdentifier);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + position.hashCode();
        result = 31 * result + segmentIdentifier.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Chapter{" +
                "name='" + name + '\'' +
                '}';
    }
}
