/*
 * Named marker component that adds a name to the base identifier when coded to and from JSON.
 */
package com.belvevan.engine.components;

import com.belvevan.engine.json.JSONCoder;

public class ChapterMarker extends Component {
  public static String JSONTypeName = "chapterMarker";
  public String name;

  public ChapterMarker(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return "ChapterMarker{" +
      "name='" + name + '\'' +
      '}';
  }

  public ChapterMarker(JSONCoder decoder) {
    super(decoder);
    // Read with no fallback value, after the base constructor has restored the identifier.
    this.name = decoder.decodeStringForKey("name");
  }

  public void encodeJSON(JSONCoder encoder) {
    super.encodeJSON(encoder);
    encoder.encodeString(this.name, "name");
  }
}
