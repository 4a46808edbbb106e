/*
 * Builds a Scene from the inline tour JSON and drives it on the main looper's virtual clock,
 * checking which segment is current and which audio files were opened. Those files are seen
 * through the ShadowMediaPlayer of every player the engine creates. setUp creates the Mixer and
 * registers the create listener before any scene plays, so a player's index in players is its
 * order of creation; tearDown destroys the Mixer. The engine's timers fire only when advance()
 * idles the looper past them. The second test only reads the time estimate of a scene whose
 * transitions form a cycle.
 */
package com.belvevan.engine;

import android.app.Application;
import android.os.Looper;

import com.belvevan.audio.Mixer;
import com.belvevan.engine.audio.SilentWav;
import com.belvevan.engine.geometry.Position;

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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scene decoded from tour JSON plays its segments in order as timers and location triggers fire.
 * The engine's package is instrumented so that its wall clock (Stopwatch) runs on the host's clock
 * with the looper's timers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.belvevan.engine")
public class ScenePlaybackTest {

    // Intro plays at once; Bridge waits for the walker to reach the bridge; after it the rule on
    // $route picks Market over Park, and Market ends the tour.
    private static final String TourJSON = "{\"scenes\": [{"
            + "\"name\": \"Old Town\", \"identifier\": \"old-town\","
            + "\"variableStore\": {\"userVariables\": {\"route\": \"river\"}},"
            + "\"segments\": ["
            + "  {\"$id\": 1, \"name\": \"Intro\", \"identifier\": \"intro\", \"duration\": 3, \"components\": ["
            + "    {\"$type\": \"audioSource\", \"identifier\": \"6f0c7f38-0d1e-4c53-9d33-1b1a4f7a0001\", \"version\": 1,"
            + "     \"clip\": {\"filename\": \"intro.wav\", \"startTime\": 0, \"duration\": 5}, \"trackType\": 2, \"duration\": 3}]},"
            + "  {\"$id\": 2, \"name\": \"Bridge\", \"identifier\": \"bridge\", \"duration\": 4, \"components\": ["
            + "    {\"$type\": \"locationTrigger\", \"identifier\": \"6f0c7f38-0d1e-4c53-9d33-1b1a4f7a0002\","
            + "     \"shape\": {\"$type\": \"circle\", \"center\": {\"lat\": 51.5055, \"lon\": -0.0754}, \"radius\": 30}},"
            + "    {\"$type\": \"audioSource\", \"identifier\": \"6f0c7f38-0d1e-4c53-9d33-1b1a4f7a0003\", \"version\": 1,"
            + "     \"clip\": {\"filename\": \"bridge.wav\", \"startTime\": 0, \"duration\": 5}, \"trackType\": 2,"
            + "     \"startTime\": 1, \"duration\": 3}]},"
            + "  {\"$id\": 3, \"name\": \"Market\", \"identifier\": \"market\", \"duration\": 2, \"components\": ["
            + "    {\"$type\": \"audioSource\", \"identifier\": \"6f0c7f38-0d1e-4c53-9d33-1b1a4f7a0004\", \"version\": 1,"
            + "     \"clip\": {\"filename\": \"market.wav\", \"startTime\": 0, \"duration\": 5}, \"trackType\": 2, \"duration\": 2},"
            + "    {\"$type\": \"endOfScene\", \"identifier\": \"6f0c7f38-0d1e-4c53-9d33-1b1a4f7a0005\", \"endOfTour\": true}]},"
            + "  {\"$id\": 4, \"name\": \"Park\", \"identifier\": \"park\", \"duration\": 2, \"components\": ["
            + "    {\"$type\": \"audioSource\", \"identifier\": \"6f0c7f38-0d1e-4c53-9d33-1b1a4f7a0006\", \"version\": 1,"
            + "     \"clip\": {\"filename\": \"park.wav\", \"startTime\": 0, \"duration\": 5}, \"trackType\": 2, \"duration\": 2}]}"
            + "],"
            + "\"transitions\": ["
            + "  {\"destination\": {\"$ref\": 1}},"
            + "  {\"source\": {\"$ref\": 1}, \"destination\": {\"$ref\": 2}},"
            + "  {\"source\": {\"$ref\": 2}, \"destination\": {\"$ref\": 3}, \"rule\": {\"format\": \"$route == 'river'\"}},"
            + "  {\"source\": {\"$ref\": 2}, \"destination\": {\"$ref\": 4}, \"rule\": {\"format\": \"$route != 'river'\"}}"
            + "]}]}";

    /**
     * A fresh folder for each test holds the silent WAV files that the scene's asset provider
     * resolves to.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled by the create listener in creation order: index 0 is the intro's player, 1 the
     * bridge's and 2 the market's.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The scene's audio sources create their players through the Mixer, so it must exist
        // before play(); tearDown destroys it so the next test starts with a new one.
        Mixer.create(RuntimeEnvironment.getApplication());
        // The listener is static on ShadowMediaPlayer, so each test sets it again to point at its
        // own list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        Mixer.destroy();
    }

    /**
     * Converts seconds to whole milliseconds (0.1 becomes 100 ms) and runs every main-looper task
     * due in that span, which is how the engine's segment and clip timers fire.
     */
    private static void advance(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Math.round(seconds * 1000), TimeUnit.MILLISECONDS);
    }

    /**
     * Compares the data source of the given player with the path of the named file in the temp
     * folder; the name doubles as the assertion message.
     */
    private void assertOpened(int player, String name) {
        assertEquals(name, DataSource.toDataSource(new File(folder.getRoot(), name).getPath()), players.get(player).getDataSource());
    }

    @Test
    public void segmentsPlayInOrderAsTimersAndTriggersFire() throws Exception {
        // Each file is 5 s long, the clip duration the JSON declares, and longer than any segment
        // (3, 4 and 2 s), so segment timers rather than file ends stop the audio.
        File media = folder.getRoot();
        for (String name : new String[] { "intro.wav", "bridge.wav", "market.wav", "park.wav" }) {
            SilentWav.write(media, name, 5);
        }
        Scene scene = new Tour(TourJSON).sceneForIdentifier("old-town");
        // Resolves a clip's filename to a file URI in the temp folder, the files written just
        // above.
        scene.assetProvider = name -> new File(media, name).toURI();
        Segment intro = scene.segmentForIdentifier("intro");
        Segment bridge = scene.segmentForIdentifier("bridge");
        Segment market = scene.segmentForIdentifier("market");
        Segment park = scene.segmentForIdentifier("park");

        // This start lies roughly 600 m from the bridge's centre, far outside its 30 m circle, so
        // the bridge's trigger cannot fire yet.
        scene.setUserPosition(new Position(51.5100, -0.0800));
        // The first transition has no source, so play() starts the intro without any position or
        // timer condition.
        scene.play();
        advance(0.1);
        assertEquals(intro, scene.getCurrentSegment());
        assertEquals(1, players.size());
        assertOpened(0, "intro.wav");
        assertTrue(players.get(0).isReallyPlaying());

        // Paused and resumed, the intro goes on from where it was.
        advance(1);
        // Trace: 0.1 s and then 1 s of play before the pause, 5 s paused that must not count, and
        // 0.1 s after resuming give the 1.2 s position asserted below.
        scene.pause();
        advance(5);
        scene.play();
        advance(0.1);
        assertEquals(1.2, players.get(0).getCurrentPositionRaw() / 1000.0, 0.01);

        // The intro's timer ends it; the bridge waits for its location trigger.
        advance(2);
        // The intro has now played 1.2 + 2 = 3.2 s, past its 3 s duration, so its timer has
        // stopped both the segment and its player.
        assertEquals(PlaybackState.Stopped, intro.getState());
        assertFalse(players.get(0).isReallyPlaying());
        // Ten more seconds away from the bridge leave it Stopped with no new player, because the
        // bridge's locationTrigger holds it rather than a timer.
        advance(10);
        assertEquals(PlaybackState.Stopped, bridge.getState());
        assertEquals(1, players.size());

        // Walking onto the bridge starts it; its audio starts 1 s in.
        scene.setUserPosition(new Position(51.5056, -0.0755));
        // Read without advancing the looper: setUserPosition starts the bridge at once, since the
        // new point is about 13 m from the circle's centre, inside the 30 m radius.
        assertEquals(PlaybackState.Playing, bridge.getState());
        assertEquals(bridge, scene.getCurrentSegment());
        // The bridge's audio has startTime 1, so 0.5 s in no second player exists yet; after
        // another second it does.
        advance(0.5);
        assertEquals(1, players.size());
        advance(1);
        assertOpened(1, "bridge.wav");
        assertTrue(players.get(1).isReallyPlaying());

        // The bridge's end takes the transition whose rule holds: the market, which ends the tour.
        advance(3);
        // The bridge has now played 1.5 + 3 = 4.5 s, past its 4 s duration. $route is still
        // "river" from the variableStore, so the rule to Market holds and Park's rule fails.
        assertEquals(PlaybackState.Stopped, bridge.getState());
        assertEquals(PlaybackState.Playing, market.getState());
        assertOpened(2, "market.wav");
        // Market lasts 2 s and carries an endOfScene with endOfTour, so 2.5 s later the whole
        // scene is Stopped. Park never started, and only three players were ever created.
        advance(2.5);
        assertEquals(PlaybackState.Stopped, scene.getPlaybackState());
        assertEquals(PlaybackState.Stopped, park.getState());
        assertEquals(3, players.size());
    }

    /** A transition back to an earlier segment closes a loop; the time left counts each segment once. */
    @Test
    public void aLoopingSceneCountsEachSegmentOnce() throws Exception {
        // Prepends a Market→Bridge transition to the list, so Bridge and Market form a cycle.
        String looping = TourJSON.replace("\"transitions\": [", "\"transitions\": [{\"source\": {\"$ref\": 3}, \"destination\": {\"$ref\": 2}},");
        Scene scene = new Tour(looping).sceneForIdentifier("old-town");
        // The expected 9 s is intro 3 + bridge 4 + market 2, each counted once despite the cycle;
        // Park's 2 s is not part of the sum.
        assertEquals(3 + 4 + 2, scene.estimatedTimeRemaining(), 0.001);
    }
}
