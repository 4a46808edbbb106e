package com.belvevan.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio mixer of the tour engine: one MediaPlayer a handle. Times are in seconds.
 *
 * <p>Each handle plays a region of its file (from the region start for the region duration, or to
 * the end of the file when the duration is 0), once or looping, and counts the loops it has done.
 * Positions given to {@link #seek} and returned by {@link #getPosition} are positions in the file.
 *
 * <p>Fades and ducking live on a second clock, the fade filter's: its position is set with
 * {@link #setFadeFilterPosition} and runs on while the handle plays, through loops. The start times
 * of fades and ducking are positions on that clock. A handle's gain is its volume times its fade-in,
 * fade-out and ducking gains; a main-thread tick recomputes it while the handle plays.
 */
public class Mixer {

    public enum FadeShape {
        Linear,
        Exponential
    }

    /** Milliseconds between two gain updates of a playing handle. */
    static final long TickInterval = 25;

    /** The quietest step of an exponential fade, as a fraction of full gain (-60 dB). */
    static final double ExponentialFloor = 0.001;

    private static Mixer instance;

    public static void create(Context context) {
        if (instance == null) {
            instance = new Mixer(context.getApplicationContext());
        }
    }

    /**
     * Releases every handle's player.
     */
    public static void destroy() {
        if (instance != null) {
            instance.closeAll();
            instance = null;
        }
    }

    public static Mixer get() {
        return instance;
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Channel> channels = new SparseArray<>();
    private int nextId = 1;
    private boolean ticking = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            Mixer.this.tick();
        }
    };

    private Mixer(Context context) {
        this.context = context;
    }

    //----------------------------------------------------------------------------------------------
    // Handles

    /**
     * Opens the file at a volume, with the gain that ducking lowers it to, and the runnable to run
     * when the handle reaches the end of its region without looping. A file that cannot be opened
     * still gives a handle, which stays silent.
     */
    public int prepare(String filename, float volume, float duckingVolume, final Runnable onFinished) {
        final int id = nextId++;
        final Channel channel = new Channel();
        channel.volume = volume;
        channel.duckingVolume = duckingVolume;
        channel.onFinished = onFinished;
        channels.put(id, channel);

        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            player.setDataSource(filename);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    didReachEnd(channel);
                }
            });
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    channel.pendingSeek = null;
                }
            });
            channel.player = player;
            channel.fileDuration = player.getDuration() / 1000.0;
            applyGain(channel);
        } catch (Exception e) {
            Log.e("DetourEngine", "Could not open audio file " + filename, e);
            if (player != null) {
                player.release();
                channel.player = null;
            }
        }
        return id;
    }

    public void close(int id) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channels.remove(id);
            channel.playing = false;
            if (channel.player != null) {
                channel.player.release();
                channel.player = null;
            }
        }
    }

    private void closeAll() {
        handler.removeCallbacks(tick);
        ticking = false;
        while (channels.size() > 0) {
            close(channels.keyAt(0));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Transport

    /**
     * Starts at the region start when the position lies outside the region.
     */
    public void play(int id) {
        Channel channel = channels.get(id);
        if (channel == null || channel.playing) {
            return;
        }
        double position = getPosition(id);
        if (position < channel.regionStart || position >= regionEnd(channel)) {
            seek(id, channel.regionStart);
        }
        channel.fadeFilterAnchor = channel.fadeFilterPosition(SystemClock.uptimeMillis());
        channel.fadeFilterStarted = SystemClock.uptimeMillis();
        channel.playing = true;
        applyGain(channel);
        if (channel.player != null) {
            channel.player.start();
        }
        scheduleTick(0);
    }

    public void pause(int id) {
        Channel channel = channels.get(id);
        if (channel == null || !channel.playing) {
            return;
        }
        channel.fadeFilterAnchor = channel.fadeFilterPosition(SystemClock.uptimeMillis());
        channel.playing = false;
        if (channel.player != null) {
            channel.player.pause();
        }
    }

    /**
     * The position in the file, never past the end of the region.
     */
    public double getPosition(int id) {
        Channel channel = channels.get(id);
        if (channel == null) {
            return 0;
        }
        if (channel.pendingSeek != null) {
            return channel.pendingSeek;
        }
        double position = channel.player != null ? channel.player.getCurrentPosition() / 1000.0 : channel.silentPosition;
        return Math.min(position, regionEnd(channel));
    }

    public void seek(int id, double position) {
        Channel channel = channels.get(id);
        if (channel == null) {
            return;
        }
        position = Math.max(0, Math.min(position, regionEnd(channel)));
        if (channel.player != null) {
            channel.pendingSeek = position;
            channel.player.seekTo((int) Math.round(position * 1000));
        } else {
            channel.silentPosition = position;
        }
    }

    public void setLooping(int id, boolean looping) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.looping = looping;
        }
    }

    public int getCurrentLoopIteration(int id) {
        Channel channel = channels.get(id);
        return channel != null ? channel.loopIteration : 0;
    }

    public void setCurrentLoopIteration(int id, int iteration) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.loopIteration = iteration;
        }
    }

    public void setRegionStartTime(int id, double startTime) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.regionStart = startTime;
        }
    }

    /**
     * A duration of 0 plays to the end of the file.
     */
    public void setRegionDuration(int id, double duration) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.regionDuration = duration;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Gain

    public void setVolume(int id, float volume) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.volume = volume;
            applyGain(channel);
        }
    }

    public void setFadeFilterPosition(int id, double position) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.fadeFilterAnchor = position;
            channel.fadeFilterStarted = SystemClock.uptimeMillis();
            applyGain(channel);
        }
    }

    public void fadeIn(int id, double startTime, double duration, FadeShape shape) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.fadeIn = new Fade(startTime, duration, shape);
            applyGain(channel);
        }
    }

    public void fadeOut(int id, double startTime, double duration, FadeShape shape, Runnable callback) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.fadeOut = new Fade(startTime, duration, shape);
            applyGain(channel);
        }
    }

    public void clearFadeOut(int id) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.fadeOut = null;
            applyGain(channel);
        }
    }

    /**
     * From the start time on, the gain moves from what it was then to the ducking volume.
     */
    public void beginDuckingAtStartTime(int id, double startTime, double duration, FadeShape shape) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.duck = new Ramp(duckGain(channel.duck, startTime), channel.duckingVolume, startTime, duration, shape);
            applyGain(channel);
        }
    }

    /**
     * From the start time on, the gain moves from what it was then back to full.
     */
    public void endDuckingAtStartTime(int id, double startTime, double duration, FadeShape shape) {
        Channel channel = channels.get(id);
        if (channel != null) {
            channel.duck = new Ramp(duckGain(channel.duck, startTime), 1, startTime, duration, shape);
            applyGain(channel);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Clock

    private void scheduleTick(long delay) {
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, delay);
        }
    }

    /**
     * Applies each playing handle's gain, ends regions that end inside their file, and comes back
     * while anything plays: after the tick interval, or sooner when a region ends sooner.
     */
    private void tick() {
        List<Channel> playing = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.valueAt(i).playing) {
                playing.add(channels.valueAt(i));
            }
        }

        long delay = TickInterval;
        for (Channel channel : playing) {
            if (!channel.playing) {
                continue;
            }
            double end = regionEnd(channel);
            if (end < channel.fileDuration && channel.pendingSeek == null) {
                double position = channel.player.getCurrentPosition() / 1000.0;
                if (position >= end) {
                    didReachEnd(channel);
                    if (!channel.playing) {
                        continue;
                    }
                } else {
                    delay = Math.min(delay, (long) Math.ceil((end - position) * 1000));
                }
            }
            applyGain(channel);
        }

        for (int i = 0; i < channels.size(); i++) {
            if (channels.valueAt(i).playing) {
                scheduleTick(Math.max(1, delay));
                break;
            }
        }
    }

    /**
     * At the end of its region a looping handle goes back to the region start and counts a loop;
     * any other handle stops there and runs its finished callback.
     */
    private void didReachEnd(Channel channel) {
        if (!channel.playing) {
            return;
        }
        if (channel.looping) {
            channel.loopIteration++;
            channel.pendingSeek = channel.regionStart;
            channel.player.seekTo((int) Math.round(channel.regionStart * 1000));
            if (!channel.player.isPlaying()) {
                channel.player.start();
            }
        } else {
            channel.fadeFilterAnchor = channel.fadeFilterPosition(SystemClock.uptimeMillis());
            channel.playing = false;
            if (channel.player.isPlaying()) {
                channel.player.pause();
            }
            if (channel.onFinished != null) {
                channel.onFinished.run();
            }
        }
    }

    private void applyGain(Channel channel) {
        if (channel.player == null) {
            return;
        }
        float gain = (float) Math.max(0, Math.min(1, gain(channel, channel.fadeFilterPosition(SystemClock.uptimeMillis()))));
        if (gain != channel.appliedGain) {
            channel.appliedGain = gain;
            channel.player.setVolume(gain, gain);
        }
    }

    private static double regionEnd(Channel channel) {
        return regionEnd(channel.regionStart, channel.regionDuration, channel.fileDuration);
    }

    //----------------------------------------------------------------------------------------------
    // Arithmetic

    /**
     * A handle's gain at a fade filter position: volume × fade-in × fade-out × ducking.
     */
    static double gain(Channel channel, double time) {
        double gain = channel.volume;
        if (channel.fadeIn != null) {
            gain *= fadeInGain(time, channel.fadeIn.startTime, channel.fadeIn.duration, channel.fadeIn.shape);
        }
        if (channel.fadeOut != null) {
            gain *= fadeOutGain(time, channel.fadeOut.startTime, channel.fadeOut.duration, channel.fadeOut.shape);
        }
        return gain * duckGain(channel.duck, time);
    }

    /**
     * Silent before the start, full after start + duration, and rising along the shape between.
     */
    static double fadeInGain(double time, double startTime, double duration, FadeShape shape) {
        if (time < startTime) {
            return 0;
        }
        if (time >= startTime + duration) {
            return 1;
        }
        return curve(shape, (time - startTime) / duration);
    }

    /**
     * Full before the start, silent after start + duration, and falling along the shape between.
     */
    static double fadeOutGain(double time, double startTime, double duration, FadeShape shape) {
        if (time < startTime) {
            return 1;
        }
        if (time >= startTime + duration) {
            return 0;
        }
        return curve(shape, 1 - (time - startTime) / duration);
    }

    /**
     * The ducking gain at a time: full with no ramp, else the ramp's value.
     */
    static double duckGain(Ramp ramp, double time) {
        if (ramp == null) {
            return 1;
        }
        if (time < ramp.startTime) {
            return ramp.from;
        }
        if (time >= ramp.startTime + ramp.duration) {
            return ramp.to;
        }
        double progress = (time - ramp.startTime) / ramp.duration;
        if (ramp.to >= ramp.from) {
            return ramp.from + (ramp.to - ramp.from) * curve(ramp.shape, progress);
        }
        return ramp.to + (ramp.from - ramp.to) * curve(ramp.shape, 1 - progress);
    }

    /**
     * Maps progress 0…1 to gain 0…1: linearly, or exponentially (evenly in decibels, over a range
     * of 60 dB, from 0 at 0 to 1 at 1).
     */
    static double curve(FadeShape shape, double progress) {
        if (shape == FadeShape.Exponential) {
            return (Math.pow(ExponentialFloor, 1 - progress) - ExponentialFloor) / (1 - ExponentialFloor);
        }
        return progress;
    }

    /**
     * The region ends after its duration, or at the end of the file when the duration is 0.
     */
    static double regionEnd(double regionStart, double regionDuration, double fileDuration) {
        return regionDuration > 0 ? Math.min(regionStart + regionDuration, fileDuration) : fileDuration;
    }

    //----------------------------------------------------------------------------------------------
    // State

    static final class Fade {
        final double startTime;
        final double duration;
        final FadeShape shape;

        Fade(double startTime, double duration, FadeShape shape) {
            this.startTime = startTime;
            this.duration = duration;
            this.shape = shape;
        }
    }

    static final class Ramp {
        final double from;
        final double to;
        final double startTime;
        final double duration;
        final FadeShape shape;

        Ramp(double from, double to, double startTime, double duration, FadeShape shape) {
            this.from = from;
            this.to = to;
            this.startTime = startTime;
            this.duration = duration;
            this.shape = shape;
        }
    }

    static final class Channel {
        MediaPlayer player;
        double fileDuration;
        float volume = 1;
        float duckingVolume;
        Runnable onFinished;
        boolean playing;
        boolean looping;
        int loopIteration;
        double regionStart;
        double regionDuration;
        /** A seek the player has not completed yet. */
        Double pendingSeek;
        /** The position of a handle whose file could not be opened. */
        double silentPosition;
        float appliedGain = -1;

        Fade fadeIn;
        Fade fadeOut;
        Ramp duck;

        /** The fade filter position at fadeFilterStarted; it runs on from there while playing. */
        double fadeFilterAnchor;
        long fadeFilterStarted;

        double fadeFilterPosition(long now) {
            return playing ? fadeFilterAnchor + (now - fadeFilterStarted) / 1000.0 : fadeFilterAnchor;
        }
    }
}
