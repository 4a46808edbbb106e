/*
 * Component ending a scene, either flagging the end of the whole tour or naming the next scene's
 * identifier, coded to JSON on top of the base identifier.
 */
package com.belvevan.engine.components;

import com.belvevan.engine.json.JSONCoder;

public class EndOfScene extends Component {

  public static String JSONTypeName = "endOfScene";

  public boolean endOfTour;
  public String nextSceneIdentifier;


  public EndOfScene(boolean endOfTour, String nextSceneIdentifier) {
    this.endOfTour = endOfTour;
    this.nextSceneIdentifier = nextSceneIdentifier;
  }

  public EndOfScene(JSONCoder decoder) {
    super(decoder);
    // A missing endOfTour key reads as false; nextSceneIdentifier is read with no default.
    this.endOfTour = decoder.decodeBoolForKeyWithDefault("endOfTour", false);
    this.nextSceneIdentifier = decoder.decodeStringForKey("nextSceneIdentifier");
  }

  public void encodeJSON(JSONCoder encoder) {
    super.encodeJSON(encoder);
    encoder.encodeBool(this.endOfTour, "endOfTour");
    encoder.encodeString(this.nextSceneIdentifier, "nextSceneIdentifier");
  }

}
