/*
 * Fade curve choices, each tied to a stable integer code.
 */
package com.belvevan.engine.audio;

public enum DTEAudioFadeShape {
  Linear(0),
  Exponential(1);

  private final int value;

  DTEAudioFadeShape(final int newValue) {
    value = newValue;
  }

  /**
   * Linear search over the codes; an unknown code such as 2 returns null.
   */
  public static DTEAudioFadeShape fromInt(int value) {
    for (DTEAudioFadeShape shape : DTEAudioFadeShape.values()) {
      if (shape.getValue() == value) return shape;
    }

    return null;
  }

  public int getValue() {
    return value;
  }
}
