/*
 * Plays one region of an audio file as a timed component. An asset provider turns the clip's file
 * name into a path, and on play a FilePlayer channel is built with the region, loop, volume and
 * fade settings and registered with the segment's mixer. Component time counts from the region
 * start and across loop iterations, and it is kept in savedCurrentTime while paused or without a
 * channel so it can be applied again. Stop resets the time, unregisters the source from the mixer
 * and closes the channel.
 */
package com.belvevan.engine.components.playable;

import android.support.annotation.NonNull;
import android.util.Log;

import com.belvevan.engine.PlaybackState;
import com.belvevan.engine.Segment;
import com.belvevan.engine.Timer;
import com.belvevan.engine.assetprovider.AssetConsumer;
import com.belvevan.engine.assetprovider.AssetProvider;
import com.belvevan.engine.audio.AudioClip;
import com.belvevan.engine.audio.AudioMixer;
import com.belvevan.engine.audio.DTEAudioFadeShape;
import com.belvevan.engine.audio.FilePlayer;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;

import java.net.URI;

public class AudioSource extends PlayableComponent implements AssetConsumer, JSONCoding {
    public static String JSONTypeName = "audioSource";
    /**
     * Fallbacks used wherever the matching nullable setting below is null; they are never written
     * to JSON.
     */
    final double DefaultFadeInDuration = 0.0;
    final DTEAudioFadeShape DefaultFadeInShape = DTEAudioFadeShape.Linear;
    final double DefaultFadeOutDuration = 0.0;
    final DTEAudioFadeShape DefaultFadeOutShape = DTEAudioFadeShape.Linear;
    final float DefaultDuckingVolume = 0.2f;
    final double DefaultDuckingAttackTime = 0.25;
    final double DefaultDuckingReleaseTime = 2.0;
    final DTEAudioFadeShape DefaultDuckingFadeShape = DTEAudioFadeShape.Linear;
    public int version;
    public AudioTrackType trackType;
    public boolean loop;
    public Float volume;
    public boolean isLicenseRestricted;
    /**
     * The boxed fade and ducking settings stay null when not given, which lets an unset value be
     * told apart from a stored zero until the getters apply the defaults.
     */
    public Double fadeInDuration;
    public DTEAudioFadeShape fadeInShape;
    public Double fadeOutDuration;
    public DTEAudioFadeShape fadeOutShape;
    public Float duckingVolume;
    public Double duckingAttackTime;
    public Double duckingReleaseTime;
    /**
     * The region of the file to play: file name, start time within the file, and length. The loop
     * arithmetic in getCurrentTime and applySavedCurrentTime divides component time by its
     * duration.
     */
    private AudioClip clip;
    /**
     * Set only by loadAssetsWithProvider and passed to FilePlayer as it stands, so it is still
     * null if the asset was never resolved.
     */
    private String filePath;
    /**
     * Exists only from willPlay until willStop, which is what isLoaded reports.
     */
    private FilePlayer channel;
    private AudioMixer mixer;
    /**
     * Component time in seconds, held while there is no channel or while paused, and pushed into
     * the channel by applySavedCurrentTime.
     */
    private double savedCurrentTime = 0.0;
    private Timer fadeOutTimer;

    public AudioSource(JSONCoder coder) {
        super(coder);

        this.version = coder.decodeIntForKeyWithDefault("version", 0);
        // Version 0 data holds only a file name, while later data holds a full clip object. Either
        // branch leaves a non-null clip.
        if (this.version > 0) {
            this.clip = coder.decodeObjectOfType(AudioClip.class, "clip");
            if (this.clip == null) {
                this.clip = new AudioClip("", 0.0, 0.0);
            }
        } else {
            String filename = coder.decodeStringForKeyWithDefault("filename", "");
            this.clip = new AudioClip(filename, 0.0, 0.0);
        }

        // Raised to the current version so the next encode writes the clip layout.
        this.version = AudioSource.CURRENT_VERSION;
        this.trackType = AudioTrackType.fromInt(coder.decodeIntForKeyWithDefault("trackType", 0));
        this.loop = coder.decodeBoolForKeyWithDefault("loop", false);
        this.volume = coder.decodeFloatForKeyWithDefault("volume", 1.0f);
        this.isLicenseRestricted = coder.decodeBoolForKeyWithDefault("isLicenseRestricted", false);
        // The decoders without a default leave these null when the key is absent, so the Default
        // constants apply when they are used.
        this.fadeInDuration = coder.decodeDoubleForKey("fadeInDuration");
        Integer shapeResult = coder.decodeIntForKey("fadeInShape");
        if (shapeResult != null) {
            this.fadeInShape = DTEAudioFadeShape.fromInt(shapeResult);
        }
        this.fadeOutDuration = coder.decodeDoubleForKey("fadeOutDuration");
        shapeResult = coder.decodeIntForKey("fadeOutShape");
        if (shapeResult != null) {
            this.fadeOutShape = DTEAudioFadeShape.fromInt(shapeResult);
        }
        this.duckingVolume = coder.decodeFloatForKey("duckingVolume");
        this.duckingAttackTime = coder.decodeDoubleForKey("duckingAttackTime");
        this.duckingReleaseTime = coder.decodeDoubleForKey("duckingReleaseTime");
    }

    private static final int CURRENT_VERSION = 1;

    @Override
    public String toString() {
        return super.toString() + " AudioSource{" +
                "filename='" + this.clip.filename + '\'' +
                ", trackType=" + this.trackType +
                ", loop=" + this.loop +
                ", volume=" + this.volume +
                ", region start =" + this.clip.startTime +
                ", region duration =" + this.clip.duration +
                '}';
    }

    public enum AudioTrackType {
        Unknown(0),
        Music(1),
        Voiceover(2),
        SoundEffect(3),
        Ambience(4);

        private final int value;

        // Constructor
        AudioTrackType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants. An unmatched number such as 7 yields Unknown instead
         * of failing.
         */
        public static AudioTrackType fromInt(int value) {
            for (AudioTrackType r : AudioTrackType.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return Unknown;
        }

        //Getter
        public int getValue() {
            return this.value;
        }
    }

    /**
     * A source built in code has no fade or ducking settings, so all of them use the defaults.
     */
    public AudioSource(String filename, AudioTrackType trackType) {
        this.clip = new AudioClip(filename, 0.0, 0.0);
        this.trackType = trackType;
        this.loop = false;
        this.volume = 1f;
        this.version = CURRENT_VERSION;
        this.isLicenseRestricted = false;
    }

    public AudioClip getClip() {
        return this.clip;
    }

    @Override
    public double getCurrentTime() {
        // Converts the channel's file position to component time: position minus region start,
        // clamped at zero, plus one region length for each finished loop. For example, region
        // start 10, length 30 and channel at 15 on loop 2 gives 5 + 60 = 65.
        if (this.channel != null) {
            double currentTime = this.channel.getCurrentTime();
            this.savedCurrentTime = Math.max(0, currentTime - this.clip.startTime)
                    + (this.channel.getCurrentLoopIteration() * this.clip.duration);
        }
        // With no channel the saved time is kept, so a time set earlier is still reported and
        // applied when a channel is created.
        return this.savedCurrentTime;
    }

    @Override
    public void setCurrentTime(double time)
    {
        Log.d("DetourEngine", "Setting current time on AudioSource: " + this.getClip().filename + " to " + time);

        this.savedCurrentTime = time;
        this.applySavedCurrentTime();
    }

    private AudioMixer getMixer() {
        if (this.mixer == null) {
            Segment segment = this.getSegment();
            if (segment != null) {
                this.mixer = segment.getMixer();
            }
        }
        return this.mixer;
    }

    public void setMixer(AudioMixer mixer) {
        this.mixer = mixer;
    }

    private void applySavedCurrentTime() {
        // Inverse of getCurrentTime. With saved time 65 and a 30-second region starting at 10,
        // loop is 2, the offset is 5, and the channel seeks to 15. A zero region length keeps loop
        // at 0 so the division is skipped.
        double loop = this.clip.duration > 0 ? Math.floor(this.savedCurrentTime / this.clip.duration) : 0;
        double offsetRegionTime = this.savedCurrentTime - (loop * this.clip.duration);
        double channelTime = offsetRegionTime + this.clip.startTime;

        if (this.channel != null) {
            this.channel.setCurrentTime(channelTime);
            this.channel.setCurrentLoopIteration((int)loop);
            // The fade filter takes component time, not file time, matching configureFades, which
            // places the fades from component time 0.
            this.channel.setFadeFilterCurrentTime(this.savedCurrentTime);
        }
    }

    private void configureFades() {
        double fadeInDuration = getFadeInDuration();
        DTEAudioFadeShape fadeShape = getFadeInShape();
        // The fade-in always starts at component time 0, and with the default duration of 0 it has
        // no length.
        this.channel.setFadeInAtStartTime(0, fadeInDuration, fadeShape);

        // Configure the fade out at the end of region
        double fadeOutDuration = getFadeOutDuration();
        DTEAudioFadeShape fadeOutShape = getFadeOutShape();
        // check if we may have a fade-out applied
        if (getDuration() > 0) {
            // start fade out at end of region minus fade out duration
            double fadeOutStart = getDuration() - fadeOutDuration;
            this.channel.setFadeOutAtStartTime(fadeOutStart, fadeOutDuration, fadeOutShape);
        } else {
            this.channel.clearFadeOut();
        }
    }

    @NonNull
    private DTEAudioFadeShape getFadeInShape() {
        return this.fadeInShape != null ? this.fadeInShape : this.DefaultFadeInShape;
    }

    @NonNull
    private DTEAudioFadeShape getFadeOutShape() {
        return this.fadeOutShape != null ? this.fadeOutShape : this.DefaultFadeOutShape;
    }

    private double getFadeInDuration() {
        return this.fadeInDuration != null ? this.fadeInDuration : this.DefaultFadeInDuration;
    }

    private double getFadeOutDuration() {
        return this.fadeOutDuration != null ? this.fadeOutDuration : this.DefaultFadeOutDuration;
    }

    @Override
    void willPlay() {
        super.willPlay();

        // A channel is built on a start from Stopped; resuming from Paused reuses the existing
        // one.
        if (this.channel == null) {
            this.createChannel();
        }

        this.configureFades();

        AudioMixer mixer = this.getMixer();
        // getState still returns the old state here, because setState runs willPlay before
        // changing it. Only a source coming from Stopped is added; a paused one is still
        // registered, since willPause only stops playback.
        if (this.getState() == PlaybackState.Stopped) {
            if (mixer != null) {
                mixer.addAudioSource(this);
            }
        }

        // Seeks before the mixer starts the source, so a time set by prepareToPlayWithSegmentTime
        // before play takes effect.
        this.applySavedCurrentTime();

        if (mixer != null) {
            mixer.startPlayingAudioSource(this);
        }
    }

    @Override
    void didPlay() {
        // Schedules the stop for the remaining time before the base class runs. For example,
        // duration 20 at current time 5 stops in 15 seconds.
        this.updateStopTimer();
        super.didPlay();
    }

    void updateStopTimer() {
        double audioDuration = this.getDuration();
        if (audioDuration > 0) {
            this.scheduleStopTimerWithTimeInterval(audioDuration - this.getCurrentTime());
        }
    }

    @Override
    void willPause() {
        super.willPause();
        // Captures the channel position before the mixer stops it, so a resume continues from that
        // point.
        this.savedCurrentTime = this.getCurrentTime();
        AudioMixer mixer = this.getMixer();
        if(mixer != null) {
            mixer.stopPlayingAudioSource(this);
        }
    }

    @Override
    void willStop() {
        super.willStop();

        // With the time reset to zero, the next play starts from the beginning unless
        // setCurrentTime is called first.
        this.savedCurrentTime = 0.0;
        AudioMixer mixer = this.getMixer();
        if (mixer != null) {
            mixer.stopPlayingAudioSource(this);
            mixer.removeAudioSource(this);
        }
        // The channel is closed whether or not a mixer was found, then the reference is dropped.
        if(this.channel != null) {
            this.channel.close();
        }
        this.channel = null;
    }

    private void createChannel() {
        // The ducking volume default is applied only here, when the channel is built.
        float duckingVolume = this.duckingVolume != null ? this.duckingVolume : this.DefaultDuckingVolume;

        // The channel calls this back. The stop timer is rescheduled from the channel position
        // only while playing, so a paused or stopped source gets no new stop.
        this.channel = new FilePlayer(this.filePath, this.loop, this.volume, duckingVolume, new Runnable() {
            @Override
            public void run() {
                if (getState() == PlaybackState.Playing) {
                    updateStopTimer();
                }
            }
        });

        this.channel.setRegionDuration(this.clip.duration);
        this.channel.setRegionStartTime(this.clip.startTime);
        this.channel.setLoop(this.loop);
        this.channel.setVolume(this.volume);
    }

    /**
     * Starts ducking at the current component time minus timeOffset, so current 12 with offset 2
     * starts the attack at 10. The curve is always the linear default. This needs a channel, so it
     * is only usable between play and stop.
     */
    public void beginDucking(double timeOffset) {
        double duckingAttackTime = this.duckingAttackTime != null ? this.duckingAttackTime : this.DefaultDuckingAttackTime;
        DTEAudioFadeShape duckingFadeShape = this.DefaultDuckingFadeShape;
        this.channel.beginDucking(this.getCurrentTime() - timeOffset, duckingAttackTime, duckingFadeShape);
    }

    public void endDucking(double timeOffset) {
        double duckingReleaseTime = this.duckingReleaseTime != null ? this.duckingReleaseTime : this.DefaultDuckingReleaseTime;
        DTEAudioFadeShape duckingFadeShape = this.DefaultDuckingFadeShape;
        this.channel.endDucking(this.getCurrentTime() - timeOffset, duckingReleaseTime, duckingFadeShape);
    }

    /**
     * Sets the channel fade, then requires the Playing state and fires onFadeOutDone when the fade
     * ends: start 8 and duration 2 at current time 6 give a 4-second delay. Any earlier fade-out
     * timer is invalidated, so only the latest callback fires.
     */
    public void setFadeOutAtStartTime(double startTime, double duration, DTEAudioFadeShape curveShape, Runnable onFadeOutDone) {
        this.channel.setFadeOutAtStartTime(startTime, duration, curveShape);

        if (getState() != PlaybackState.Playing) {
            throw new AssertionError("AudioSource is not playing");
        }

        double delay = (startTime + duration) - getCurrentTime();
        this.invalidateFadeOutTimer();

        // hold on to the timer so we can invalidate it when we stop playing
        this.fadeOutTimer = new Timer(onFadeOutDone);
        this.fadeOutTimer.runDelayed(delay);
    }

    private void invalidateFadeOutTimer() {
        if (this.fadeOutTimer != null) {
            this.fadeOutTimer.invalidate();
        }
    }

    @Override
    public void invalidateTimers() {
        super.invalidateTimers();
        this.invalidateFadeOutTimer();
    }

    /**
     * Drives the channel directly without changing the playback state; needs a channel.
     */
    public void audioResume() {
        Log.d("DetourEngine", "Resuming AudioSource: " + this.getClip().filename + " at time " + this.getCurrentTime());
        this.channel.play();
    }

    public void audioPause() {
        Log.d("DetourEngine", "Pausing AudioSource: " + this.getClip().filename + " at time " + this.getCurrentTime());
        this.channel.pause();
    }

    // AssetConsumer

    @Override
    public void loadAssetsWithProvider(AssetProvider provider) {
        // A null URI leaves the previous filePath unchanged.
        URI fileURI = provider.URIForAsset(this.clip.filename);
        if (fileURI != null) {
            this.filePath = fileURI.getPath();
        }
    }

    /**
     * True only while a channel exists, that is, from play until stop, not once the assets are
     * resolved.
     */
    public boolean isLoaded() {
        return this.channel != null;
    }

    @Override
    public String[] getAssetNames() {
        return new String[] { this.clip.filename };
    }

    @Override
    public void encodeJSON(JSONCoder coder) {
        super.encodeJSON(coder);
        // Always writes the current version with a clip object, so decoding takes the clip branch.
        // Shapes are written only when set, so an absent shape decodes back to null and falls back
        // to the default again.
        coder.encodeInt(CURRENT_VERSION, "version");
        coder.encodeObject(this.clip, "clip");
        coder.encodeInt(this.trackType.getValue(), "trackType");
        coder.encodeBool(this.loop, "loop");
        coder.encodeFloat(this.volume, "volume");
        coder.encodeBool(this.isLicenseRestricted, "isLicenseRestricted");
        coder.encodeDouble(this.fadeInDuration, "fadeInDuration");
        if (this.fadeInShape != null) {
            coder.encodeInt(this.fadeInShape.getValue(), "fadeInShape");
        }
        coder.encodeDouble(this.fadeOutDuration, "fadeOutDuration");
        if (this.fadeOutShape != null) {
            coder.encodeInt(this.fadeOutShape.getValue(), "fadeOutShape");
        }
        coder.encodeFloat(this.duckingVolume, "duckingVolume");
        coder.encodeDouble(this.duckingAttackTime, "duckingAttackTime");
        coder.encodeDouble(this.duckingReleaseTime, "duckingReleaseTime");
    }
}
