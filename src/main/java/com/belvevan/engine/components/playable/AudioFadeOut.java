/*
 * A zero-length component that passes itself to the segment's audio mixer through playAudioFadeOut
 * when it starts playing, then stops itself at once. The mixer gets the whole component, so it can
 * read the track type, fade length and curve shape kept here. These three values are read from and
 * written to JSON alongside the base timing fields.
 */
package com.belvevan.engine.components.playable;

import com.belvevan.engine.Segment;
import com.belvevan.engine.audio.AudioMixer;
import com.belvevan.engine.audio.DTEAudioFadeShape;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

public class AudioFadeOut extends PlayableComponent implements JSONCoding {
    public static String JSONTypeName = "audioFadeOut";

    public final AudioSource.AudioTrackType trackType;
    public double fadeDuration;
    public DTEAudioFadeShape fadeShape;

    /**
     * Looks the mixer up through the owning segment on every call and returns null without a
     * segment, in which case didPlay skips the mixer.
     */
    public AudioMixer getMixer() {
        Segment segment = this.getSegment();
        if (segment != null) {
            return segment.getMixer();
        }
        return null;
    }

    public AudioFadeOut(AudioSource.AudioTrackType trackType, double duration, DTEAudioFadeShape shape) {
        this.trackType = trackType;
        this.fadeDuration = duration;
        this.fadeShape = shape;
    }

    @Override
    void didPlay()
    {
        super.didPlay();

        AudioMixer mixer = this.getMixer();
        if (mixer != null) {
            mixer.playAudioFadeOut(this);
        }

        // Stopping right after the hand-off makes this a one-shot trigger, and the normal Stopped
        // transition still tells the segment it finished.
        this.stop();
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        super.encodeJSON(coder);

        coder.encodeInt(this.trackType.getValue(), "trackType");
        coder.encodeDouble(this.fadeDuration, "fadeDuration");
        coder.encodeInt(this.fadeShape.getValue(), "fadeShape");
    }

    @Override
    public double getDuration() {
        // Reports zero and ignores setDuration, so prepareToPlayWithSegmentTime never schedules a
        // stop timer for it and never treats it as already ended.
        return 0.0;
    }

    @Override
    public void setDuration(double duration) {
    }


    public AudioFadeOut(JSONCoder coder) {
        super(coder);

        // Missing keys fall back to 0, which fromInt maps to Unknown for the track type.
        this.trackType = AudioSource.AudioTrackType.fromInt(coder.decodeIntForKeyWithDefault("trackType", 0));
        this.fadeDuration = coder.decodeDoubleForKeyWithDefault("fadeDuration", 0.0);
        this.fadeShape = DTEAudioFadeShape.fromInt(coder.decodeIntForKeyWithDefault("fadeShape", 0));
    }
}
