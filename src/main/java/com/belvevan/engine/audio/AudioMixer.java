/*
 * Keeps at most one active AudioSource per track type (music, voiceover, ambience) and decides
 * between them as components start, stop and fade. Starting a source on a track fades out or stops
 * whatever held that track, resumes the new source and posts a start event on EngineBus; stopping
 * clears the slot, pauses the source and posts a stop event. Music is ducked while a voiceover
 * fills its slot and unducked when that voiceover stops. Fades hand the source a callback that
 * calls stopPlayingAudioSource when the fade completes.
 */
package com.belvevan.engine.audio;

import com.belvevan.engine.EngineBus;
import com.belvevan.engine.PlaybackState;
import com.belvevan.engine.Segment;
import com.belvevan.engine.components.playable.AudioFadeOut;
import com.belvevan.engine.components.playable.AudioSource;
import com.belvevan.engine.components.playable.PlayableComponent;

public class AudioMixer {
  /**
   * A component whose segment is no more than this far past its startTime counts as started on
   * time, so no offset is applied.
   */
  public static final double StartTimeEpsilon = 0.1;
  public AudioSource musicSource;
  AudioSource ambienceSource;
  AudioSource voiceoverSource;
  /**
   * Used when neither the source nor the AudioFadeOut supplies a fade length; same units as
   * getCurrentTime.
   */
  double DefaultFadeOutDuration;
  DTEAudioFadeShape DefaultFadeOutShape;
  private boolean isRunning;

  /**
   * When true, license-restricted sources still take their track slot and post the start event but
   * are never resumed.
   */
  public boolean shouldMuteLicenseRestrictedAudio;


  public AudioMixer() {
    this.isRunning = false;
    this.DefaultFadeOutDuration = 0.8;
    this.DefaultFadeOutShape = DTEAudioFadeShape.Linear;
    this.shouldMuteLicenseRestrictedAudio = false;
  }


  public void start() {
    this.isRunning = true;
  }

  public void stop() {
    this.isRunning = false;
  }

  public boolean isRunning() {
    return this.isRunning;
  }

  public void addAudioSource(AudioSource audio) {
    if (!this.isRunning()) {
      this.start();
    }
  }

  public void removeAudioSource(AudioSource audio) {

  }

  public void startPlayingAudioSource(AudioSource audio) {
    // Offset is how late this source starts against its component start time, e.g. segment at 5.3
    // and startTime 5.0 gives 0.3.
    double offset = this.offsetForComponent(audio);

    if (audio.trackType == AudioSource.AudioTrackType.Music) {
      if (this.musicSource != null) {
        // The outgoing fade is back-dated by the offset: current time 10 and offset 0.3 start it
        // at 9.7, matching when the new source should have begun.
        double fadeStartTime = this.musicSource.getCurrentTime() - offset;
        this.fadeOutAudioSource(this.musicSource, fadeStartTime);
      }
      this.musicSource = audio;
      // New music starts ducked if a voiceover is already in its slot; otherwise ducking is ended
      // at the same offset.
      if (voiceoverSource != null) {
        audio.beginDucking(offset);
      } else {
        audio.endDucking(offset);
      }
    } else if (audio.trackType == AudioSource.AudioTrackType.Voiceover) {
      if (this.voiceoverSource != null) {
        double fadeStartTime = this.voiceoverSource.getCurrentTime() - offset;
        this.fadeOutAudioSource(this.voiceoverSource, fadeStartTime);
      }
      this.voiceoverSource = audio;
      if (this.musicSource != null) {
        this.musicSource.beginDucking(offset);
      }
    } else if (audio.trackType == AudioSource.AudioTrackType.Ambience) {
      if (this.ambienceSource != null) {
        double fadeStartTime = ambienceSource.getCurrentTime() - offset;
        this.fadeOutAudioSource(this.ambienceSource, fadeStartTime);
      }
      this.ambienceSource = audio;
    }

    if (!this.shouldMuteLicenseRestrictedAudio || !audio.isLicenseRestricted) {
      audio.audioResume();
    }

    EngineBus.get().post(new DidStartPlayingAudioSourceEvent(audio));
  }

  public void stopPlayingAudioSource(AudioSource audio) {
    // Unloaded sources are left untouched and no stop event is posted.
    if (!audio.isLoaded()) return;

    // Slots are matched by identity, so a fade callback firing after its source was replaced
    // clears no slot but still pauses that source.
    if (audio == this.voiceoverSource) {
      if (this.musicSource != null) {
        this.musicSource.endDucking(0);
      }
      this.voiceoverSource = null;
    }

    if (audio == this.musicSource) {
      this.musicSource = null;
    }

    if (audio == ambienceSource) {
      ambienceSource = null;
    }

    audio.audioPause();

    EngineBus.get().post(new DidStopPlayingAudioSourceEvent(audio));
  }

  private AudioSource audioSourceForTrackType(AudioSource.AudioTrackType trackType) {
    switch (trackType) {
      case Ambience:
        return this.ambienceSource;
      case Music:
        return this.musicSource;
      case Voiceover:
        return this.voiceoverSource;
      default:
        return null;
    }
  }

  private double offsetForComponent(final PlayableComponent component) {
    Segment segment = component.getSegment();
    if (segment != null) {
      double currentTime = segment.getCurrentTime();
      // Lateness at or below StartTimeEpsilon, or a missing segment, yields 0.
      if (currentTime - component.startTime > AudioMixer.StartTimeEpsilon) {
        return currentTime - component.startTime;
      }
    }
    return 0;
  }

  private void fadeOutAudioSource(final AudioSource audio, double fadeStartTime) {
    final double fadeDuration = audio.fadeOutDuration != null ? audio.fadeOutDuration : this.DefaultFadeOutDuration;
    // Fades only if the source is playing and the back-dated fade still ends in the future; start
    // 8, duration 0.8 and current time 10 end at 8.8, so the source is stopped at once instead.
    if (audio.getState() == PlaybackState.Playing && fadeStartTime >= 0 && fadeStartTime + fadeDuration > audio.getCurrentTime()) {
      DTEAudioFadeShape shapeToUse = (audio.fadeOutShape != null) ? audio.fadeOutShape : this.DefaultFadeOutShape;
      audio.setFadeOutAtStartTime(fadeStartTime, fadeDuration, shapeToUse, new Runnable() {
        @Override
        public void run() {
          AudioMixer.this.stopPlayingAudioSource(audio);
        }
      });
    } else {
      this.stopPlayingAudioSource(audio);
    }
  }


  public void playAudioFadeOut(final AudioFadeOut audioFadeOut) {
    final AudioSource audioSource = this.audioSourceForTrackType(audioFadeOut.trackType);

    if (audioSource != null && audioFadeOut.startsBeforeComponent(audioSource)) return; // Don't do anything if the AudioFadeOut starts before the component

    double offset = this.offsetForComponent(audioFadeOut);

    if (audioSource != null) {
      double fadeStartTime = audioSource.getCurrentTime() - offset;
      // The AudioFadeOut's own duration is used only when positive; zero or negative falls back to
      // the default.
      double fadeDuration = (audioFadeOut.fadeDuration > 0.0) ? audioFadeOut.fadeDuration : this.DefaultFadeOutDuration;
      if (audioSource.getState() == PlaybackState.Playing && fadeStartTime >= 0 && fadeStartTime + fadeDuration > audioSource.getCurrentTime()) {
        DTEAudioFadeShape shapeToUse = (audioFadeOut.fadeShape != null) ? audioFadeOut.fadeShape : this.DefaultFadeOutShape;
        audioSource.setFadeOutAtStartTime(fadeStartTime, fadeDuration, shapeToUse, new Runnable() {
          @Override
          public void run() {
            AudioMixer.this.stopPlayingAudioSource(audioSource);
          }
        });
      } else {
        this.stopPlayingAudioSource(audioSource);
      }
    }
  }

  public static class DidStartPlayingAudioSourceEvent {
    public final AudioSource source;

    public DidStartPlayingAudioSourceEvent(AudioSource source) {
      this.source = source;
    }
  }

  public static class DidStopPlayingAudioSourceEvent {
    public final AudioSource source;

    public DidStopPlayingAudioSourceEvent(AudioSource source) {
      this.source = source;
    }
  }
}
