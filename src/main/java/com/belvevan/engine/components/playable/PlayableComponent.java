/*
 * Base class for anything placed on a segment timeline with a start time and an optional duration.
 * Play, pause and stop all go through setState, which runs a will-hook before the state changes
 * and a did-hook after it. When playback starts from Stopped or ends, it also notifies the segment
 * and posts an event on the engine bus. A play timer and a stop timer let
 * prepareToPlayWithSegmentTime line the component up with a segment time.
 */
package com.belvevan.engine.components.playable;

import com.belvevan.engine.EngineBus;
import com.belvevan.engine.PlaybackState;
import com.belvevan.engine.Segment;
import com.belvevan.engine.Timer;
import com.belvevan.engine.components.Component;
import com.belvevan.engine.json.JSONCoder;

public abstract class PlayableComponent extends Component {
    public double startTime = 0.0;
    /**
     * Zero means no fixed length: no stop timer is scheduled and the component is never treated as
     * already ended.
     */
    private double duration = 0.0;
    private double currentTime = 0.0;
    private PlaybackState state = PlaybackState.Stopped;

    public boolean required = false;

    /**
     * Each timer is reused, and scheduling invalidates the pending run first, so at most one play
     * and one stop are pending.
     */
    Timer playTimer = new Timer(new Runnable() {
        @Override
        public void run() {
            play();
        }
    });

    Timer stopTimer = new Timer(new Runnable() {
        @Override
        public void run() {
            stop();
        }
    });

    protected PlayableComponent() {
    }

    public PlaybackState getState() {
        return this.state;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public double getCurrentTime() {
        return this.currentTime;
    }

    public double getDuration() {
        return this.duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * Hooks see the old state from getState during the will-calls and the new state during the
     * did-calls. Setting the same state again reaches both dispatchers, but each checks the old
     * state, so no hook runs.
     */
    public void setState(PlaybackState state) {
        this.willEnterState(state, this.state);
        PlaybackState previousState = this.state;
        this.state = state;
        this.didEnterState(this.state, previousState);
    }

    public void play() {
        if (this.state != PlaybackState.Playing) {
            this.setState(PlaybackState.Playing);
        }
    }

    public void pause() {
        if (this.state == PlaybackState.Playing) {
            this.setState(PlaybackState.Paused);
        }
    }

    public void stop() {
        if (this.state != PlaybackState.Stopped) {
            this.setState(PlaybackState.Stopped);
        }
    }

    void willEnterState(PlaybackState newState, PlaybackState oldState) {
        switch (newState) {
            case Playing: {
                if (oldState != PlaybackState.Playing) {
                    willPlay();
                }
                break;
            }
            case Paused: {
                if (oldState == PlaybackState.Playing) {
                    willPause();
                }
                break;
            }
            case Stopped: {
                if (oldState != PlaybackState.Stopped) {
                    willStop();
                }
                break;
            }
        }
    }

    void didEnterState(PlaybackState newState, PlaybackState oldState) {
        switch (this.state) {
            case Playing: {
                // Only a start from Stopped counts as a new start for the segment and the bus; a
                // resume from Paused only runs didPlay.
                if (oldState == PlaybackState.Stopped) {
                    didPlay();

                    if (this.getSegment() != null) {
                        this.getSegment().componentDidStartPlaying(this);
                    }

                    EngineBus.get().post(new DidStartPlayingEvent());
                } else if (oldState != PlaybackState.Playing) {
                    didPlay();
                }
                break;
            }
            case Paused: {
                if (oldState == PlaybackState.Playing) {
                    didPause();
                }
                break;
            }
            case Stopped: {
                if (oldState != PlaybackState.Stopped) {
                    didStop();

                    if (this.getSegment() != null) {
                        this.getSegment().componentDidFinishPlaying(this);
                    }

                    // Posted after the segment is told, for an end from either Playing or Paused.
                    EngineBus.get().post(new DidFinishPlayingEvent());
                }
                break;
            }
        }
    }

    public class DidFinishPlayingEvent {
    }

    public class DidStartPlayingEvent {
    }

    public void schedulePlayTimerWithTimeInterval(double timeToExecute) {
        this.playTimer.invalidate();
        this.playTimer.runDelayed(timeToExecute);
    }

    public void scheduleStopTimerWithTimeInterval(double timeToExecute) {
        this.stopTimer.invalidate();
        this.stopTimer.runDelayed(timeToExecute);
    }

    /**
     * Example with start 5 and duration 10: at segment time 8 the current time becomes 3, the
     * component plays, and a stop timer is set for 7. At segment time 2 it waits 3 to play and 13
     * to stop. At segment time 15 or later it stops with no timers.
     */
    public void prepareToPlayWithSegmentTime(double segmentTime) {
        // Cancels earlier timers so that lining up again to a new segment time leaves none of the
        // old ones firing.
        this.invalidateTimers();

        double componentEndTime = this.startTime + this.getDuration();
        // Component has a duration and ends before the segment time
        if (this.getDuration() > 0 && componentEndTime <= segmentTime) {
            this.stop();
            return;
        }
        if (this.startTime <= segmentTime) {
            // The time is set before play, so a subclass that seeks on start, such as AudioSource,
            // starts there.
            this.setCurrentTime(segmentTime - this.startTime);
            this.play();
        } else {
            // pause only affects a playing component, so a stopped one stays Stopped until the
            // play timer fires.
            this.pause();
            this.setCurrentTime(0);
            this.schedulePlayTimerWithTimeInterval(this.startTime - segmentTime);
        }

        if (this.getDuration() > 0) {
            this.scheduleStopTimerWithTimeInterval(componentEndTime - segmentTime);
        }
    }

    public void invalidateTimers() {
        this.playTimer.invalidate();
        this.stopTimer.invalidate();
    }

    public boolean isPlayTimerValid() {
        return this.playTimer.isValid();
    }

    public boolean isStopTimerValid() {
        return this.stopTimer.isValid();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{startTime=" + this.startTime + ", duration=" + this.duration + "}";
    }

    /**
     * Compares start times relative to each segment's current time. Returns false on a tie or when
     * either segment is missing.
     */
    public boolean startsBeforeComponent(PlayableComponent other) {
        Segment thisSegment = this.getSegment();
        Segment otherSegment = other.getSegment();
        // Segment could have been cleared. If they are, this edge case can be ignored
        if (thisSegment != null && otherSegment != null) {
            double thisStart = this.startTime - thisSegment.getCurrentTime();
            double otherstart = other.startTime - otherSegment.getCurrentTime();

            return thisStart < otherstart;
        }

        return false;
    }

    public PlayableComponent(JSONCoder coder) {
        super(coder);

        this.startTime = coder.decodeDoubleForKeyWithDefault("startTime", 0.0);
        this.duration = coder.decodeDoubleForKeyWithDefault("duration", 0.0);
        this.required = coder.decodeBoolForKeyWithDefault("required", false);
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        super.encodeJSON(coder);

        coder.encodeDouble(this.startTime, "startTime");
        coder.encodeDouble(this.duration, "duration");
        coder.encodeBool(this.required, "required");
    }

    /**
     * No-op hooks called by willEnterState and didEnterState, each only on a real change of state.
     */
    void willPlay() {

    }

    void willPause() {

    }

    void willStop() {

    }

    void didPlay() {

    }

    void didPause() {

    }

    void didStop() {

    }
}
