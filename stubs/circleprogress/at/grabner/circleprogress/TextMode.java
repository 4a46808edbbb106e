// Stand-in for CircleProgressView: what the ring shows in its middle.
package at.grabner.circleprogress;

public enum TextMode {
    /** The text given with setText. */
    TEXT,
    /** The value as a percentage of the maximum (the default). */
    PERCENT
}
