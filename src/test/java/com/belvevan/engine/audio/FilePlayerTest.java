/*
 * Plays silent WAV files through FilePlayer on the main looper's virtual clock. The gain is read
 * back as the shadow player's left volume, and the position from the player's own getCurrentTime.
 * Each FilePlayer constructor creates one MediaPlayer, which the create listener records in
 * creation order. The first test traces the gain through a fade-in, a pause, ducking and an
 * exponential fade-out. The second runs three players with different regions on one file at once
 * and counts their finish callbacks.
 */
package com.belvevan.engine.audio;

import android.app.Application;
import android.os.Looper;

import com.belvevan.audio.Mixer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mixer's gain, region and loop arithmetic, driven through FilePlayer as AudioSource drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilePlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shadows of the players in creation order; players.get(0) belongs to the first FilePlayer
     * built in a test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // FilePlayer works through the Mixer, which must exist first; tearDown destroys it between
        // tests.
        Mixer.create(RuntimeEnvironment.getApplication());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        Mixer.destroy();
    }

    /**
     * Seconds are rounded to milliseconds before idling the looper, so 0.1 s runs every task due
     * within 100 ms.
     */
    private static void advance(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Math.round(seconds * 1000), TimeUnit.MILLISECONDS);
    }

    @Test
    public void fadesAndDuckingShapeTheGainOnTheFadeFilterClock() throws Exception {
        // A 20 s file, so the file's end never intervenes during the roughly 14 s of play traced
        // below.
        File file = SilentWav.write(folder.getRoot(), "music.wav", 20);
        // The third argument sets the full gain to 0.5, and the fourth is the fraction ducking
        // brings it to: the asserts below expect 0.5 × 0.2 when ducked.
        FilePlayer player = new FilePlayer(file.getPath(), false, 0.5f, 0.2f, null);
        ShadowMediaPlayer shadow = players.get(0);
        // Fade times below are measured on this clock, starting at 0 with the file.
        player.setFadeFilterCurrentTime(0);
        // The fade-in runs from 0 to 2 s (linear) and the fade-out from 8 to 10 s (exponential).
        player.setFadeInAtStartTime(0, 2, DTEAudioFadeShape.Linear);
        player.setFadeOutAtStartTime(8, 2, DTEAudioFadeShape.Exponential);
        player.play();

        advance(1);
        // At 1 s the linear fade-in is halfway: 0.5 × 1/2 = 0.25.
        assertEquals("halfway through the linear fade-in", 0.25, shadow.getLeftVolume(), 0.005);

        // Paused, the fade filter clock stands still with the file.
        player.pause();
        // The 5 s spent paused must not advance the file or the fade clock, so both the gain and
        // the position are unchanged on resuming.
        advance(5);
        player.play();
        assertEquals(0.25, shadow.getLeftVolume(), 0.005);
        assertEquals(1, player.getCurrentTime(), 0.01);

        // At 3 s the fade-in is over, so the gain is back to 0.5.
        advance(2);
        assertEquals("volume after the fade-in", 0.5, shadow.getLeftVolume(), 0.005);

        // Ducking starts at 3 s and lasts 1 s; at 3.5 s the factor is 1 − ½ × (1 − 0.2) = 0.6.
        player.beginDucking(3, 1, DTEAudioFadeShape.Linear);
        advance(0.5);
        assertEquals("halfway down to the ducking volume", 0.5 * 0.6, shadow.getLeftVolume(), 0.005);
        advance(1.5);
        assertEquals("ducked", 0.5 * 0.2, shadow.getLeftVolume(), 0.005);

        // At 5 s the ducking is fully in place (0.1), and endDucking ramps back over 2 s; at 6 s
        // the factor is again halfway, 0.6.
        player.endDucking(5, 2, DTEAudioFadeShape.Linear);
        advance(1);
        assertEquals("halfway back up", 0.5 * 0.6, shadow.getLeftVolume(), 0.005);

        // At 9 s the ducking has ended. The exponential curve runs from 1 toward 0.001, rescaled
        // to reach 0: halfway is √0.001 ≈ 0.0316, giving (0.0316 − 0.001) / 0.999 ≈ 0.0307, times
        // 0.5 ≈ 0.0154.
        advance(3);
        // At 9 s, halfway through the exponential fade-out: -30 dB rather than half.
        double expected = 0.5 * (Math.sqrt(0.001) - 0.001) / 0.999;
        assertEquals(expected, shadow.getLeftVolume(), 0.002);
        // At 10.5 s the fade-out is over and the gain has reached 0.
        advance(1.5);
        assertEquals("silent after the fade-out", 0, shadow.getLeftVolume(), 0.0001);
    }

    @Test
    public void regionsEndOrLoopAndTheFileEndFinishes() throws Exception {
        // A 10 s file shared by all three players.
        File file = SilentWav.write(folder.getRoot(), "clip.wav", 10);
        AtomicInteger onceFinished = new AtomicInteger();
        AtomicInteger loopFinished = new AtomicInteger();
        AtomicInteger wholeFinished = new AtomicInteger();

        // The region covers 2 s to 5 s of the file, played once.
        FilePlayer once = new FilePlayer(file.getPath(), false, 1f, 0.2f, onceFinished::incrementAndGet);
        once.setRegionDuration(3);
        once.setRegionStartTime(2);
        // The same 2–5 s region, looping; its callback is never expected to fire.
        FilePlayer looped = new FilePlayer(file.getPath(), true, 1f, 0.2f, loopFinished::incrementAndGet);
        looped.setRegionDuration(3);
        looped.setRegionStartTime(2);
        // Region duration 0 plays the whole file, as the assertion at the file's end requires.
        FilePlayer whole = new FilePlayer(file.getPath(), false, 1f, 0.2f, wholeFinished::incrementAndGet);
        whole.setRegionDuration(0);
        whole.setRegionStartTime(0);

        once.play();
        looped.play();
        whole.play();
        // play() seeks to the region start, so the position is 2 before any time passes.
        assertEquals("play starts at the region start", 2, once.getCurrentTime(), 0.001);

        advance(2.9);
        assertEquals(4.9, once.getCurrentTime(), 0.01);
        assertEquals(0, onceFinished.get());

        // At 5.1 s of file time the callback has fired once, the position clamps to the region end
        // of 5, and the first shadow player has stopped.
        advance(0.2);
        assertEquals("finished at the region end", 1, onceFinished.get());
        assertEquals(5, once.getCurrentTime(), 0.001);
        assertFalse(players.get(0).isReallyPlaying());

        // After 7.5 s of play, the 3 s looping region has finished two passes, so it is on
        // iteration 2, at 2 + 1.5 = 3.5 s into the file.
        advance(4.4);
        assertEquals(1, onceFinished.get());
        assertEquals(2, looped.getCurrentLoopIteration());
        assertEquals("7.5 s into a looping 3 s region", 3.5, looped.getCurrentTime(), 0.01);
        assertEquals(0, loopFinished.get());
        assertEquals(0, wholeFinished.get());

        // After 10.1 s of play the whole 10 s file has ended, and the finished position is
        // reported as 10.
        advance(2.6);
        assertEquals("a region of 0 plays to the end of the file", 1, wholeFinished.get());
        assertEquals(10, whole.getCurrentTime(), 0.001);
        assertEquals(0, loopFinished.get());
    }
}
