/*
 * Value holder for a span of an audio file, given by file name, start time and duration, that
 * round-trips through JSONCoder under the keys filename, startTime and duration.
 */
package com.belvevan.engine.audio;

import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

public final class AudioClip implements JSONCoding {
  public static String JSONTypeName = "audioClip";
  public String filename;
  public double startTime;
  public double duration;

  public AudioClip(String filename, double startTime, double duration) {
    this.filename = filename;
    this.startTime = startTime;
    this.duration = duration;
  }

  public AudioClip(JSONCoder decoder) {
    // Missing keys fall back to an empty file name and zeros, so a sparse JSON object still yields
    // a clip.
    this.filename = decoder.decodeStringForKeyWithDefault("filename", "");
    this.startTime = decoder.decodeDoubleForKeyWithDefault("startTime", 0);
    this.duration = decoder.decodeDoubleForKeyWithDefault("duration", 0);
  }

  public void encodeJSON(JSONCoder encoder) {
    encoder.encodeString(this.filename, "filename");
    encoder.encodeDouble(this.startTime, "startTime");
    encoder.encodeDouble(this.duration, "duration");
  }

  public boolean isJSONIdentifiable() {
    return false;
  }
}
