/*
 * Base class for components: each has a UUID identity that defines equality and hashing, is
 * written to JSON under identifier, and holds a weak link back to the Segment it belongs to.
 */
package com.belvevan.engine.components;

import com.belvevan.engine.Segment;
import com.belvevan.engine.components.playable.AudioFadeOut;
import com.belvevan.engine.components.playable.AudioSource;
import com.belvevan.engine.components.playable.ImageSource;
import com.belvevan.engine.components.playable.question.Question;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Component implements JSONCoding {
  public static String JSONTypeName = "component";

  /**
   * Fixed-size list from Arrays.asList naming the component types grouped under this base; add and
   * remove throw UnsupportedOperationException.
   */
  public static final List<Class<? extends JSONCoding>> JSONSubTypes = Arrays.asList(
    AudioSource.class,
    AudioFadeOut.class,
    ChapterMarker.class,
    EndOfScene.class,
    ImageSource.class,
    LocationTrigger.class,
    Question.class,
    RouteSection.class
  );

  public UUID identifier;

  /**
   * Weak, so a component never keeps its segment alive; getSegment returns null before setSegment
   * or once the segment is collected.
   */
  private WeakReference<Segment> segment;

  public Component() {
    this.identifier = UUID.randomUUID();
    this.segment = new WeakReference<>(null);
  }

  public Component(JSONCoder decoder) {
    // The stored string must parse as a UUID; UUID.fromString throws IllegalArgumentException
    // otherwise.
    this.identifier = UUID.fromString(decoder.decodeStringForKey("identifier"));
    this.segment = new WeakReference<>(null);
  }

  public Segment getSegment() {
    return this.segment.get();
  }

  public void setSegment(Segment segment) {
    this.segment = new WeakReference<>(segment);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class, so components of different subclasses never compare equal
    // even with matching identifiers.
    if (o == null || getClass() != o.getClass()) return false;
    Component component = (Component) o;
    return this.identifier.equals(component.identifier);
  }

  @Override
  public int hashCode() {
    return identifier.hashCode();
  }

  @Override
  public String toString() {
    return "Component{" +
      "identifier=" + identifier +
      '}';
  }

  public void encodeJSON(JSONCoder encoder) {
    encoder.encodeString(this.identifier.toString(), "identifier");
  }

  public boolean isJSONIdentifiable() {
    return false;
  }
}
