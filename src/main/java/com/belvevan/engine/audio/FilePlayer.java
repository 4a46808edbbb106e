/*
 * Thin handle around one sound prepared in the shared Mixer: the constructor obtains an integer id
 * from Mixer.get().prepare, and every other method forwards that id with its arguments. Playback,
 * seeking, looping, region bounds, volume, fades and ducking all live in the Mixer, so this class
 * holds no playback state beyond the id and file name.
 */
package com.belvevan.engine.audio;

import com.belvevan.audio.Mixer;

public class FilePlayer {
  /**
   * Stays 0 only until the constructor stores the id returned by prepare.
   */
  int id = 0;
  private String filename;

  public FilePlayer(String filename, boolean loop, float volume, float speed, Runnable onFinished) {
    this.filename = filename;
    id = Mixer.get().prepare(filename, volume, speed, onFinished);
    // Looping is set by a separate call after prepare, since prepare takes no loop flag.
    Mixer.get().setLooping(id, loop);
  }

  public void play() {
    Mixer.get().play(id);
  }

  public void pause() {
    Mixer.get().pause(id);
  }

  public double getCurrentTime() {
    return Mixer.get().getPosition(id);
  }

  public void setCurrentTime(double pos) {
    Mixer.get().seek(id, pos);
  }

  public int getCurrentLoopIteration() {
    return Mixer.get().getCurrentLoopIteration(id);
  }

  public void setCurrentLoopIteration(int iteration) {
    Mixer.get().setCurrentLoopIteration(id, iteration);
  }

  public void setFadeFilterCurrentTime(double pos) {
    Mixer.get().setFadeFilterPosition(id, pos);
  }

  public void close() {
    Mixer.get().close(id);
  }

  public void setFadeInAtStartTime(double startTime, double duration, DTEAudioFadeShape fadeShape) {
    Mixer.get().fadeIn(id, startTime, duration, getFadeShape(fadeShape));
  }

  public void setFadeOutAtStartTime(double startTime, double duration, DTEAudioFadeShape fadeShape) {
    // Passes no completion callback to the Mixer.
    Mixer.get().fadeOut(id, startTime, duration, getFadeShape(fadeShape), null);
  }

  public void clearFadeOut() {
    Mixer.get().clearFadeOut(id);
  }

  public void beginDucking(double startTime, double duration, DTEAudioFadeShape fadeShape) {
    Mixer.get().beginDuckingAtStartTime(id, startTime, duration, getFadeShape(fadeShape));
  }

  public void endDucking(double startTime, double duration, DTEAudioFadeShape fadeShape) {
    Mixer.get().endDuckingAtStartTime(id, startTime, duration, getFadeShape(fadeShape));
  }

  public void setLoop(boolean loop) {
    Mixer.get().setLooping(id, loop);
  }

  public void setVolume(float volume) {
    Mixer.get().setVolume(id, volume);
  }

  public void setRegionDuration(double duration) {
    Mixer.get().setRegionDuration(id, duration);
  }

  public void setRegionStartTime(double startTime) {
    Mixer.get().setRegionStartTime(id, startTime);
  }

  /**
   * Maps the engine fade shape to the Mixer's own enum; any unmatched constant falls back to
   * Linear.
   */
  private Mixer.FadeShape getFadeShape(DTEAudioFadeShape shape) {
    switch (shape) {
      case Linear:
        return Mixer.FadeShape.Linear;
      case Exponential:
        return Mixer.FadeShape.Exponential;
      default:
        return Mixer.FadeShape.Linear;
    }
  }
}
