/*
 * Plays a scene built from segments linked by transitions. Transitions with no source are entry
 * points. A transition counts as valid when it evaluates true against the variable store, and
 * valid transitions are sorted by their natural order. Playback commands start, pause and stop the
 * active segments and the location monitor. Callbacks from segments move the current segment
 * forward, record the history and enable the location triggers of the next possible segments.
 * Changes reach a weakly held delegate and the engine bus through posts to the calling thread's
 * Handler. A leader publishes sync state snapshots, which a follower replays with applySyncState.
 */
package com.belvevan.engine;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.belvevan.engine.assetprovider.AssetProvider;
import com.belvevan.engine.audio.AudioMixer;
import com.belvevan.engine.components.EndOfScene;
import com.belvevan.engine.components.LocationTrigger;
import com.belvevan.engine.components.RouteSection;
import com.belvevan.engine.components.playable.ImageSource;
import com.belvevan.engine.components.playable.PlayableComponent;
import com.belvevan.engine.components.playable.question.Answer;
import com.belvevan.engine.components.playable.question.Question;
import com.belvevan.engine.geometry.Polyline;
import com.belvevan.engine.geometry.Position;
import com.belvevan.engine.geometry.PositionRect;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;
import com.belvevan.engine.routing.Route;
import com.belvevan.engine.routing.RouteStep;
import com.belvevan.engine.routing.Waypoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The constructors make the scene its location monitor's delegate; segments get the scene as their
 * delegate in addSegment and initializeSegments.
 */
public final class Scene implements LocationMonitorDelegate, SegmentDelegate, JSONCoding {

    /**
     * Starts as a random UUID, which the decoding constructor replaces. It may carry a locale
     * suffix after '_', which baseIdentifierAndLocale splits off.
     */
    public String identifier = UUID.randomUUID().toString();
    public String name;
    public Map<String, Object> attributes = new HashMap<>();
    public AssetProvider assetProvider;
    /**
     * Order matters: sync states refer to segments by index into this list, so leader and follower
     * must hold the same list in the same order.
     */
    public List<Segment> segments = new ArrayList<>();
    /**
     * Segments played before the current one, oldest first; addPreviousSegment keeps duplicates
     * out, and a backward seek pops the last entry.
     */
    public ArrayList<Segment> previousSegments = new ArrayList<>();
    public List<Transition> transitions = new ArrayList<>();
    /**
     * Tolerance used by applySyncState, in segment time units: with 0.5, a local time of 10.3
     * against a synced 10.6 differs by 0.3 and is not seeked.
     */
    public static double SyncTimeEpsilon = 0.5;

    /**
     * Supplies the variables every transition condition is evaluated with; answered questions
     * write into it, and applySyncState replaces its user variables.
     */
    VariableStore variableStore;
    private LocationMonitor locationMonitor = new LocationMonitor();
    private AudioMixer mixer = new AudioMixer();
    private PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Starts with an empty reference, so get() returns null until setDelegate; each callback
     * checks for null before use.
     */
    private WeakReference<SceneDelegate> delegate = new WeakReference<SceneDelegate>(null);
    private Drawable defaultImage;
    private Drawable currentImage;
    /**
     * In Follower mode, transitions, trigger changes and question prompts are skipped, so the
     * scene only mirrors applied sync states.
     */
    private SyncMode syncMode = SyncMode.Leader;
    /**
     * Assigned only through setCurrentSegment, which also updates the route and notifies
     * listeners.
     */
    private Segment currentSegment;
    private Position userPosition;
    /**
     * While true, postSyncStateUpdateNotification does nothing, so a batch of changes publishes
     * one state at the end instead of each step.
     */
    boolean isApplyingSyncState = false;
    /**
     * While true, the segment start, finish and completion callbacks return early, so segments
     * started or stopped by applySyncState do not rewrite the current segment or the history.
     */
    boolean isApplyingSegmentChanges = false;

    private Boolean isNavigation = false;
    private Boolean isNearbyAudio = false;
    private Boolean hasAudioDescription = false;


    public Scene(String name) {
        this.name = name;
        this.variableStore = new VariableStore();

        this.locationMonitor.setDelegate(this);
    }

    @Override
    public void encodeJSON(JSONCoder encoder) {
        encoder.encodeString(this.name, "name");
        encoder.encodeString(this.identifier, "identifier");
        encoder.encodeArray(this.segments, "segments");
        encoder.encodeArray(this.transitions, "transitions");
        encoder.encodeValue(this.attributes, "attributes");

        encoder.encodeObject(this.variableStore, "variableStore");
    }

    public Scene() {
        // The cast picks the String constructor over the JSONCoder one, which a bare null would
        // make ambiguous.
        this((String) null);
    }

    /**
     * Keys match those written by encodeJSON. Decoded segments have no delegate, provider or mixer
     * until initializeSegments runs, which play() does when starting from Stopped.
     */
    public Scene(JSONCoder decoder) {
        this.name = decoder.decodeStringForKey("name");
        this.identifier = decoder.decodeStringForKey("identifier");
        this.segments = decoder.decodeArrayOfType(Segment.class, "segments");
        this.transitions = decoder.decodeArrayOfType(Transition.class, "transitions");
        // An absent attributes key yields an empty map; the cast is unchecked.
        this.attributes = (Map<String, Object>) decoder.decodeValueForKeyWithDefault("attributes", new HashMap<>());
        this.variableStore = decoder.decodeObjectOfType(VariableStore.class, "variableStore");

        // An encoding without a variable store still gets an empty one, since transition
        // evaluation reads from it.
        if(this.variableStore == null) {
            this.variableStore = new VariableStore();
        }

        this.locationMonitor.setDelegate(this);
    }

    public LocationMonitor getLocationMonitor() {
        return locationMonitor;
    }

    public AudioMixer getMixer() {
        return mixer;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        // Repeated calls with the same state do nothing, so listeners hear about each change once.
        if (this.playbackState != playbackState) {
            PlaybackState oldState = this.playbackState;
            this.playbackState = playbackState;

            didEnterPlaybackState(oldState);
        }
    }

    public PlaybackState getPlaybackState() {
        return this.playbackState;
    }

    public SceneDelegate getDelegate() {
        return delegate.get();
    }

    public void setDelegate(SceneDelegate delegate) {
        // The scene does not keep the delegate alive, so the caller must hold its own strong
        // reference.
        this.delegate = new WeakReference<>(delegate);
    }

    /**
     * Gives each segment the current asset provider, this scene as delegate, and the shared mixer.
     * Because play() calls it only when leaving Stopped, assetProvider must be set before playing
     * from Stopped.
     */
    public void initializeSegments() {
        for (Segment s : segments) {
            s.assetProvider = this.assetProvider;
            s.setDelegate(this);
            s.initializeComponents();
            s.setMixer(this.mixer);
        }
    }

    public Position getUserPosition() {
        // Position and route live in the location monitor; these accessors keep no copy in the
        // scene.
        return this.locationMonitor.getUserPosition();
    }

    public void setUserPosition(Position userPosition) {
        this.locationMonitor.setUserPosition(userPosition);
    }

    public Route getRoute() {
        return this.locationMonitor.getRoute();
    }

    public void setRoute(Route route) {
        this.locationMonitor.setRoute(route);
    }

    public PositionRect getBoundingRect() {
        // Collects the corner positions of each segment's valid rect and builds one rect around
        // all of them; returns null if no segment has a valid rect.
        ArrayList<Position> positions = new ArrayList<>();
        for (Segment s : segments) {
            PositionRect boundingRect = s.getBoundingRect();
            if (boundingRect != null && boundingRect.isValid()) {
                Position[] segmentPositions = boundingRect.positions();
                positions.addAll(Arrays.asList(segmentPositions));
            }
        }

        return positions.size() > 0 ? new PositionRect(positions) : null;
    }

    public Polyline expectedPath() {
        ArrayList<Waypoint> waypoints = new ArrayList<>();
        // Walks the chain that playback would take from the start, and joins the waypoints of each
        // segment's RouteSection in that order; segments without one add nothing.
        for(Segment s : validSegmentsStartingAtSegment(null)) {
            RouteSection section = (RouteSection) s.componentOfType(RouteSection.class);
            if(section != null) {
                waypoints.addAll(section.waypoints);
            }
        }

        return Polyline.fromWaypoints(waypoints);
    }

    public boolean isPlayableStartingAtPosition(Position position) {
        // Uses every initial transition without evaluating its condition, and returns true as soon
        // as one destination can start at the position.
        for(Transition transition : initialTransitions()) {
            boolean destinationCanPlay = transition.getDestination().isPlayableStartingAtPosition(position);
            if(destinationCanPlay) {
                return true;
            }
        }

        return false;
    }

    public Segment initialRouteSegment() {
        // Valid initial transitions are sorted, so this returns the first entry destination in
        // that order that has any RouteSection, or null.
        for(Transition validTransition : validInitialTransitions()) {
            Segment destination = validTransition.getDestination();
            List<RouteSection> sections = destination.componentsOfType(RouteSection.class);
            if(!sections.isEmpty()) {
                return destination;
            }
        }

        return null;
    }

    public Drawable getDefaultImage() {
        // Cached lazily from the first segment in list order that has an ImageSource. A null image
        // leaves the cache empty, so the search repeats on the next call.
        if (this.defaultImage == null) {
            for (Segment s : segments) {
                ImageSource imageSource = (ImageSource) s.componentOfType(ImageSource.class);
                if (imageSource != null) {
                    if (this.assetProvider != null) {
                        imageSource.loadAssetsWithProvider(this.assetProvider);
                    }
                    this.defaultImage = imageSource.getImage();
                    break;
                }
            }
        }

        return this.defaultImage;
    }

    public Drawable getCurrentImage() {
        return this.currentImage;
    }

    public void setCurrentImage(Drawable currentImage) {
        // The delegate is told only when the image changes to a non-null value, but the bus event
        // is posted on every call, including null or unchanged images.
        Drawable oldImage = this.currentImage;
        this.currentImage = currentImage;

        if(currentImage != oldImage && currentImage != null) {
            Drawable finalCurrentImage = currentImage;
            dispatchAsync(new Runnable() {
                @Override
                public void run() {
                    if (delegate.get() != null) {
                        delegate.get().sceneDidChangeCurrentImage(Scene.this, finalCurrentImage);
                    }
                }
            });
        }

        postNotification(new DidChangeCurrentImageEvent(currentImage));
    }

    @NonNull
    private HashMap<Object, Object> createUserInfo(Object key, Object value) {
        HashMap<Object, Object> userInfo = new HashMap<>();
        userInfo.put(key, value);
        return userInfo;
    }

    public void play() {
        // Already playing returns at once. From Stopped, segments are wired up first; from Paused,
        // the active segments resume below.
        if (this.playbackState == PlaybackState.Playing) {
            return;
        } else if (this.playbackState == PlaybackState.Stopped) {
            initializeSegments();
        }

        // The state must be Playing before transitions run, because
        // executeValidTransitionsFromSegment auto-plays the next segment only while Playing.
        setPlaybackState(PlaybackState.Playing);

        for (Segment s : getActiveSegments()) {
            s.play();
        }

        // With no current segment, playback begins at the valid initial transitions. A current
        // segment that completed while paused moves on here.
        if (currentSegment == null) {
            executeValidTransitionsFromSegment(null);
        }
        else if (currentSegment.isCompleted()) {
            executeValidTransitionsFromSegment(currentSegment);
        }

        locationMonitor.start();
    }

    public void pause() {
        // Only a playing scene can pause; a stopped or paused scene is left unchanged.
        if (playbackState != PlaybackState.Playing) {
            return;
        }

        setPlaybackState(PlaybackState.Paused);

        for (Segment s : getActiveSegments()) {
            s.pause();
        }

        locationMonitor.stop();
    }

    public void stop() {
        if (playbackState == PlaybackState.Stopped) {
            return;
        }

        // Mixer, segments, history and route are all cleared, so the next play() starts from the
        // initial transitions with freshly initialized segments.
        setPlaybackState(PlaybackState.Stopped);
        this.mixer.stop();
        resetSegments();
        locationMonitor.stop();
        locationMonitor.setRoute(null);
    }

    void didEnterPlaybackState(PlaybackState oldState) {
        // Copied into a final local so the queued delegate call reports the state entered here,
        // even if it changes again before the Handler runs it.
        final PlaybackState theState = this.playbackState;

        dispatchAsync(new Runnable() {
            @Override
            public void run() {
                if (delegate.get() != null) {
                    delegate.get().sceneDidChangePlaybackState(Scene.this, theState);
                }
            }
        });

        postNotification(new DidChangePlaybackStateEvent(this, playbackState));
        // Posts nothing while applying a sync state or when there is no current segment.
        postSyncStateUpdateNotification();
    }

    void resetSegments() {
        // Clears the current segment without any notification, since setCurrentSegment only
        // notifies for non-null values, then stops the segments that are still active.
        setCurrentSegment(null);

        for (Segment s : getActiveSegments()) {
            s.stop();
        }

        previousSegments.clear();
    }

    public void seekByAddingTimeInterval(double timeInterval) {
        // Seeking only works while playing. A negative interval takes the backward path, and zero
        // or positive takes the forward path.
        if (playbackState != PlaybackState.Playing) {
            return;
        }

        if (timeInterval < 0) {
            seekBackwardByAddingTimeInterval(timeInterval);
        } else {
            seekForwardByAddingTimeInterval(timeInterval);
        }

        postSyncStateUpdateNotification();
    }

    /**
     * Crossing before the current segment's start steps back one history entry. Example: current
     * at 3, interval -5, previous duration 10: previousSegmentCurrentTime is 13, and the previous
     * segment is seeked to 8. With previous duration 1, 4 - 5 is negative, so the interval becomes
     * -4 and it seeks to 0.
     */
    void seekBackwardByAddingTimeInterval(double timeInterval) {
        double currentTime = currentSegment == null ? 0 : currentSegment.getCurrentTime();
        Segment newSegment = null;

        if (currentTime + timeInterval < 0 && previousSegments.size() > 0) {
            Segment previousSegment = previousSegments.get(previousSegments.size() - 1);
            if (previousSegment != null) {
                if (currentSegment != null) {
                    // The current reference is cleared before stopping, so the finished segment is
                    // not pushed back into the history by segmentDidFinishPlaying.
                    Segment oldSegment = currentSegment;
                    setCurrentSegment(null);
                    oldSegment.stop();
                }

                double previousSegmentCurrentTime = currentTime + previousSegment.duration;

                if (previousSegmentCurrentTime + timeInterval < 0) {
                    timeInterval = -previousSegmentCurrentTime;
                }

                previousSegment.stop();
                previousSegment.seekToTimeInterval(previousSegmentCurrentTime + timeInterval);

                removePreviousSegment(previousSegment);

                newSegment = previousSegment;
            }
            else {
                // A null last history entry clamps the seek so segments go back only to the
                // current start.
                timeInterval = -currentTime;
            }
        }

        // The previous segment was stopped above, so it is not active here and is not seeked
        // twice; only the remaining active segments move by the interval.
        for (Segment s : getActiveSegments()) {
            s.seekByAddingTimeInterval(timeInterval);
        }

        if (newSegment != null) {
            // Playing it triggers segmentDidStartPlaying, which makes it current; nothing is added
            // to the history because the current segment was cleared.
            newSegment.play();
        }
    }

    void seekForwardByAddingTimeInterval(double timeInterval) {
        // Clamps so the current segment does not pass its end. Example: duration 60, time 55, +10
        // becomes 5; at time 62 the result -2 becomes 0. A stopped current segment allows no
        // movement.
        double currentTime = currentSegment == null ? 0 : currentSegment.getCurrentTime();

        if (currentSegment != null) {
            double segmentDuration = currentSegment.duration;

            if (currentSegment.getState() == PlaybackState.Stopped) {
                timeInterval = 0;
            } else if (currentTime + timeInterval > segmentDuration) {
                timeInterval = segmentDuration - currentTime;

                if (timeInterval < 0) {
                    timeInterval = 0;
                }
            }
        }

        // Every active segment moves by the same clamped amount, so parallel segments stay aligned
        // with the current one.
        for (Segment s : getActiveSegments()) {
            s.seekByAddingTimeInterval(timeInterval);
        }
    }

    public double estimatedTimeRemaining() {
        // Sums durations along the predicted chain, including the current segment, minus the time
        // already spent in it, capped at its duration. Example: current 60 at time 20, then one
        // segment of 30: 90 - 20 = 70.
        double segmentsDuration = 0;
        ArrayList<Segment> validSegments = validSegmentsStartingAtSegment(currentSegment);

        for(Segment s : validSegments) {
            segmentsDuration += s.duration;
        }

        double currentTime = currentSegment == null ? 0 : Math.min(currentSegment.getCurrentTime(), currentSegment.duration);

        return segmentsDuration - currentTime;
    }

    public double estimatedDuration() {
        // History durations plus elapsed time plus the remaining estimate. Example: history 40,
        // current at 20, remaining 70 gives 130.
        double previousSegmentsDuration = 0;
        for (Segment s : previousSegments) {
            previousSegmentsDuration += s.duration;
        }

        double duration = previousSegmentsDuration;
        if (currentSegment != null) {
            duration += currentSegment.getCurrentTime();
        }

        return duration + estimatedTimeRemaining();
    }


    public ArrayList<Chapter> getChapters() {
        // Chapters come in segment list order, not in the order they were played.
        ArrayList<Chapter> chapters = new ArrayList<Chapter>();
        for(Segment s : segments) {
            if(s.getChapter() != null) {
                chapters.add(s.getChapter());
            }
        }
        return chapters;
    }

    public Chapter getCurrentChapter() {
        // Falls back to the most recently played segment in the history that has a chapter, so the
        // chapter stays the same across segments that have none.
        if (currentSegment != null && currentSegment.getChapter() != null) {
            return currentSegment.getChapter();
        }

        ListIterator<Segment> segmentIterator = previousSegments.listIterator(previousSegments.size());
        while(segmentIterator.hasPrevious()) {
            Segment s = segmentIterator.previous();
            if(s.getChapter() != null) {
                return s.getChapter();
            }
        }

        return null;
    }

    public Drawable getImageForChapter(Chapter chapter) {
        // Loads the image's assets on each call when a provider is set; unlike getDefaultImage,
        // nothing is cached.
        Segment s = segmentForIdentifier(chapter.segmentIdentifier);
        if(s != null) {
            ImageSource imageSource = (ImageSource)s.componentOfType(ImageSource.class);
            if(imageSource != null) {
                if(assetProvider != null) {
                    imageSource.loadAssetsWithProvider(assetProvider);
                }
                return imageSource.getImage();
            }
        }

        return null;
    }

    public void skipToChapter(Chapter chapter) {
        // Sets the chapter's segment as current without playing it. The flag holds back the sync
        // updates from reset and setCurrentSegment, so a single update is posted at the end. An
        // unknown segment identifier changes nothing.
        Segment s = segmentForIdentifier(chapter.segmentIdentifier);
        if(s != null) {
            this.isApplyingSyncState = true;
            this.resetSegments();
            setCurrentSegment(s);
            enableTriggersForSegment(s);
            // Runs after setCurrentSegment so this route to the target replaces the scene route
            // that setCurrentSegment installed.
            this.locationMonitor.setRoute(Route.routeToDestinationSegment(s));
            this.isApplyingSyncState = false;

            postSyncStateUpdateNotification();
        }
    }

    public void setCurrentSegment(Segment newSegment)
    {
        // Compares references. Setting null clears silently, with no route change or callback; a
        // non-null segment recomputes the scene route and notifies the delegate and the bus.
        if (this.currentSegment != newSegment) {
            this.currentSegment = newSegment;

            if(newSegment != null) {
                this.locationMonitor.setRoute(Route.routeForScene(this));

                dispatchAsync(new Runnable() {
                    public void run() {
                        if (getDelegate() != null) {
                            getDelegate().sceneDidChangeCurrentSegment(Scene.this, newSegment);
                        }
                    }
                });

                postNotification(new SceneDidChangeCurrentSegmentNotification(newSegment));
            }
        }
    }

    public Segment getCurrentSegment() {
        return currentSegment;
    }

    /**
     * Returns a new list each call, so callers can change segment states while they iterate.
     */
    public List<Segment> getActiveSegments() {
        ArrayList<Segment> activeSegments = new ArrayList<>();

        for (Segment s : segments) {
            if (s.getState() == PlaybackState.Playing || s.getState() == PlaybackState.Paused) {
                activeSegments.add(s);
            }
        }

        return activeSegments;
    }

    /**
     * Only the delegate is set here; the asset provider, components and mixer come from
     * initializeSegments.
     */
    public void addSegment(Segment segment) {
        segment.setDelegate(this);
        this.segments.add(segment);
    }

    public void removeSegment(Segment segment) {
        // Transitions from or to the segment are removed even if it was not in the list. The
        // lookups return new lists, so removing while looping is allowed.
        int index = this.segments.indexOf(segment);
        if (index >= 0) {
            segment.setDelegate(null);
            this.segments.remove(index);
        }

        for (Transition t : transitionsFromSegment(segment)) {
            removeTransition(t);
        }

        for (Transition t : transitionsToSegment(segment)) {
            removeTransition(t);
        }
    }

    public Segment segmentForIdentifier(String identifier) {
        // Returns the first match; a null argument matches no segment.
        for(Segment s : this.segments) {
            if(s.identifier.equals(identifier)) {
                return s;
            }
        }

        return null;
    }

    public Integer indexOfSegment(Segment segment) {
        int index = this.segments.indexOf(segment);
        // Boxes the index, so a missing segment gives null instead of -1.
        return index >= 0 ? index : null;
    }

    void addPreviousSegment(Segment segment) {
        // A segment played more than once keeps only its first place in the history.
        if (!this.previousSegments.contains(segment)) {
            this.previousSegments.add(segment);
        }
    }

    void removePreviousSegment(Segment segment) {
        int index = this.previousSegments.indexOf(segment);

        if (index >= 0) {
            this.previousSegments.remove(index);
        }
    }

    /**
     * A null start begins at the first valid initial transition. From each segment, the walk
     * follows the last of its valid transitions and ends at a segment that has none, or before a
     * segment already in the list.
     */
    ArrayList<Segment> validSegmentsStartingAtSegment(Segment startSegment) {
        ArrayList<Segment> validSegments = new ArrayList<Segment>();
        Segment nextSegment = startSegment;

        if (nextSegment == null) {
            List<Transition> transitions = validInitialTransitions();
            if (transitions.size() > 0) {
                nextSegment = transitions.get(0).getDestination();
            }
        }

        // With a null start and no valid initial transitions, the body adds nothing and the list
        // is empty. Example: A to B to A yields [A, B], because the contains check stops the
        // repeat.
        do {
            if(nextSegment != null) {
                validSegments.add(nextSegment);
                List<Transition> transitions = validTransitionsFromSegment(nextSegment);
                if(transitions.size() > 0) {
                    // Takes the last outgoing transition. For a segment that does not allow
                    // several destinations, validTransitionsFromSegment returns at most one, so
                    // first and last are the same.
                    nextSegment = transitions.get(transitions.size() - 1).getDestination();
                } else {
                    nextSegment = null;
                }
            }
        } while(nextSegment != null && !validSegments.contains(nextSegment));

        return validSegments;
    }

    void executeValidTransitionsFromSegment(Segment fromSegment) {
        // Followers never advance on their own; their segment moves come only from applied sync
        // states.
        if(syncMode == SyncMode.Follower) {
            return;
        }

        ArrayList<Transition> nextTransitions = new ArrayList<>();
        if (fromSegment != null) {
            nextTransitions.addAll(validTransitionsFromSegment(fromSegment));
        }

        // A segment with no valid exits, or a null start, falls back to the initial transitions,
        // so playback loops back to the scene's entry points.
        if (nextTransitions.isEmpty()) {
            nextTransitions.addAll(validInitialTransitions());
        }

        ArrayList<Segment> nextSegments = new ArrayList<>();
        for (Transition t : nextTransitions) {
            nextSegments.add(t.getDestination());
        }

        // Enables the triggers of every possible next segment, so whichever trigger fires decides
        // the branch.
        enableTriggersForSegments(nextSegments);

        // Only the first destination in sorted order starts by itself, and only if it has no
        // LocationTrigger; other destinations wait for their triggers.
        if (playbackState == PlaybackState.Playing && nextSegments.size() > 0) {
            Segment nextSegment = nextSegments.get(0);
            if (nextSegment.componentsOfType(LocationTrigger.class).isEmpty()) {
                nextSegment.play();
            }
        }
    }

    void enableTriggersForSegments(ArrayList<Segment> segments) {
        if(syncMode == SyncMode.Follower) {
            return;
        }

        // Replaces the monitor's whole trigger set with the union of these segments' triggers, and
        // the HashSet drops duplicates. An empty list therefore gives the monitor an empty set.
        ArrayList<LocationTrigger> triggers = new ArrayList<>();

        for (Segment nextSegment : segments) {
            triggers.addAll(nextSegment.componentsOfType(LocationTrigger.class));
        }

        this.locationMonitor.setTriggers(new HashSet<>(triggers));
    }

    private void enableTriggersForSegment(Segment segment) {
        ArrayList<Segment> segments = new ArrayList<>();
        segments.add(segment);
        enableTriggersForSegments(segments);
    }

    public void addTransition(Transition transition) {
        this.transitions.add(transition);
    }

    public void removeTransition(Transition transition) {
        int index = this.transitions.indexOf(transition);
        if (index >= 0) {
            this.transitions.remove(index);
        }
    }

    public List<Transition> initialTransitions() {
        // A null source marks a transition as a scene entry point.
        ArrayList<Transition> transitions = new ArrayList<>();
        for (Transition t : this.transitions) {
            if (t.getSource() == null) {
                transitions.add(t);
            }
        }

        return transitions;
    }

    public List<Transition> transitionsFromSegment(Segment segment) {
        ArrayList<Transition> transitions = new ArrayList<Transition>();
        for (Transition t : this.transitions) {
            // Matches by reference, not equals, so only the exact segment instance counts.
            if (t.getSource() == segment) {
                transitions.add(t);
            }
        }

        return transitions;
    }

    public List<Transition> transitionsToSegment(Segment segment) {
        ArrayList<Transition> transitions = new ArrayList<>();
        for (Transition t : this.transitions) {
            if (t.getDestination() == segment) {
                transitions.add(t);
            }
        }

        return transitions;
    }

    public List<Transition> validInitialTransitions() {
        // Filters by condition and then sorts by Transition's natural ordering, which gives the
        // order used to pick first and last destinations.
        List<Transition> transitions = initialTransitions();
        Map<String, Object> variables = variableStore.allVariables();

        List<Transition> validTransitions = new ArrayList<Transition>();
        for (Transition t : transitions) {
            if (t.evaluateWithVariables(variables)) {
                validTransitions.add(t);
            }
        }

        Collections.sort(validTransitions);
        return validTransitions;
    }

    public List<Transition> validTransitionsFromSegment(Segment segment) {
        List<Transition> transitions = transitionsFromSegment(segment);
        // Sorted before filtering, so when only one destination is allowed, the one kept is the
        // first valid one in sorted order.
        Collections.sort(transitions);

        List<Transition> validTransitions = new ArrayList<>();
        Map<String, Object> variables = variableStore.allVariables();

        for (Transition t : transitions) {
            if (t.evaluateWithVariables(variables)) {
                validTransitions.add(t);
            }
        }

        if (!segment.allowsMultipleDestinations) {
            if (validTransitions.size() > 0) {
                // Returns a one-element view of the local list instead of a copy.
                return validTransitions.subList(0, 1);
            }
        }

        return validTransitions;
    }

    void questionDidStartPlaying(Question question) {
        // Only the leader asks questions, so a follower does not show the same prompt twice.
        if(syncMode == SyncMode.Follower) {
            return;
        }

        if (delegate.get() != null) {
            delegate.get().sceneDidAskQuestionWithTitle(this, question.title, question.message, question.answers);
        }
    }

    void onQuestionAnswered(Question question, Answer answer) {
        // The answer goes into the variable store under the question's variable name before the
        // question stops, so transition checks that run after it see the value.
        variableStore.updateInputValue(answer.value, question.variableName);
        question.stop();
    }

    public void fireNextLocationTrigger() {
        // Does nothing unless the monitor is running. Otherwise it marks only the first trigger
        // the set's iterator yields as Inside, as if the user had entered it.
        if(!locationMonitor.running) return;

        for (LocationTrigger t : locationMonitor.getTriggers()) {
            t.setState(LocationTrigger.LocationTriggerState.Inside);
            break;
        }
    }

    public SyncMode getSyncMode() {
        return this.syncMode;
    }

    public void setSyncMode(SyncMode newSyncMode) {
        // The field is updated before the transition handler runs, so didEnterSyncMode already
        // sees the new mode.
        SyncMode oldSyncMode = this.syncMode;
        this.syncMode = newSyncMode;
        if(newSyncMode != oldSyncMode) {
            didEnterSyncMode(newSyncMode, oldSyncMode);
        }
    }

    private void didEnterSyncMode(SyncMode newSyncMode, SyncMode prevSyncMode) {
        // A stopped scene has no triggers or segments to reconcile, so mode changes take effect on
        // the next play.
        if(playbackState == PlaybackState.Stopped) {
            return;
        }

        switch(newSyncMode) {
            case Leader:
                // Becoming leader again reapplies the scene's own snapshot, which enables the
                // triggers and runs the transitions that follower mode skipped.
                if(prevSyncMode == SyncMode.Follower) {
                    SyncState state = syncState();
                    applySyncState(state);
                }
                break;
            case Follower:
                if(prevSyncMode == SyncMode.Leader) {
                    // Becoming follower drops the location triggers, so the user's position no
                    // longer advances the scene locally.
                    locationMonitor.clearTriggers();
                }
                break;
        }
    }

    public SyncState syncState() {
        return new SyncState(this);
    }

    public boolean applySyncState(SyncState syncState) {
        return applySyncState(syncState, SyncTimeEpsilon);
    }

    public boolean applySyncState(SyncState syncState, double epsilon) {
        // The delegate checks every active segment first; any refusal returns false before the
        // scene changes.
        for(SegmentSyncInfo activeSegmentSyncInfo : syncState.activeSegments) {
            Segment segment = this.segments.get(activeSegmentSyncInfo.index);
            if(delegate.get() != null && !delegate.get().sceneShouldPlaySegment(this, segment)) {
                return false;
            }
        }

        // Indices in the state point into this scene's segments list and must be in range.
        isApplyingSyncState = true;

        switch(syncState.playbackState) {
            case Stopped:
                stop();
                break;
            case Paused:
                pause();
                break;
            case Playing:
                play();
                break;
        }

        // Variables are replaced as a whole, and the current segment is cleared so the later
        // setCurrentSegment counts as a change and notifies.
        variableStore.userVariables = syncState.variables;
        setCurrentSegment(null);

        if(playbackState == PlaybackState.Playing) {
            // Segment callbacks are muted while segments are stopped, seeked and played here, so
            // they do not rewrite the current segment or the history.
            isApplyingSegmentChanges = true;

            List<Segment> activeSegments = new ArrayList<>();
            for (SegmentSyncInfo activeSegmentSyncInfo : syncState.activeSegments) {
                activeSegments.add(this.segments.get(activeSegmentSyncInfo.index));
            }

            for (Segment segment : this.segments) {
                if(activeSegments.contains(segment)) {
                    continue;
                }

                segment.stop();
            }

            for (SegmentSyncInfo activeSegmentSyncInfo : syncState.activeSegments) {
                Segment segment = this.segments.get(activeSegmentSyncInfo.index);
                // Seeks only when the drift is above epsilon, so small timing differences do not
                // cause audible jumps; each listed segment is then played.
                double timeDiff = Math.abs(segment.getCurrentTime() - activeSegmentSyncInfo.time);
                if (timeDiff > epsilon) {
                    segment.seekToTimeInterval(activeSegmentSyncInfo.time);
                }

                segment.play();
            }

            isApplyingSegmentChanges = false;
        }

        // The history is rebuilt in the order given by the state, replacing the local list.
        previousSegments = new ArrayList<>();
        for(Integer previousSegmentIndex : syncState.previousSegments) {
            previousSegments.add(this.segments.get(previousSegmentIndex));
        }

        // A completed or stopped current segment moves on at once; otherwise only its own triggers
        // are enabled while it plays.
        if(syncState.currentSegment != null) {
            Segment currentSegment = this.segments.get(syncState.currentSegment);
            currentSegment.setCompleted(syncState.currentCompleted);
            setCurrentSegment(currentSegment);

            if(currentSegment.isCompleted() || currentSegment.getState() == PlaybackState.Stopped) {
                executeValidTransitionsFromSegment(currentSegment);
            }
            else {
                enableTriggersForSegment(currentSegment);
            }
        }

        isApplyingSyncState = false;

        // Publishes one snapshot after the flag is cleared; posting is skipped if no current
        // segment was set.
        postSyncStateUpdateNotification();
        return true;
    }

    @NonNull
    public Boolean getIsNavigation() {
        return isNavigation;
    }

    @NonNull
    public Boolean getIsNearbyAudio() {
        return isNearbyAudio;
    }

    public Boolean getHasAudioDescription() {
        return hasAudioDescription;
    }

    /**
     * Separates the base identifier from the locale suffix.
     */
    static private char IdentifierLocaleSeparator = '_';

    /**
     * Appends the locale's toString after the separator, for example "tour" and Locale("fr") give
     * "tour_fr"; a null locale returns the base unchanged.
     */
    public static String identifierFromBase(String baseIdentifier, @Nullable Locale locale) {
        Arrays.binarySearch(baseIdentifier.toCharArray(), Scene.IdentifierLocaleSeparator);
        if (locale != null) {
            String localeIdentifier = locale.toString();
            return baseIdentifier + Scene.IdentifierLocaleSeparator + localeIdentifier;
        }

        return baseIdentifier;
    }

    private Pair<String, Locale> baseIdentifierAndLocale() {
        // Splits on '_' as a regex, and a locale is recognized only when there are exactly two
        // parts: "tour_fr" gives ("tour", fr), while "my_tour_fr" keeps the whole string as base
        // and a null locale.
        String[] parts = this.identifier.split(String.format("%s", Scene.IdentifierLocaleSeparator));
        String baseIdentifier = this.identifier;
        Locale locale = null;

        if (parts.length == 2) {
            baseIdentifier = parts[0];
            locale = new Locale(parts[1]);
        }

        return new Pair<String, Locale>(baseIdentifier, locale);
    }

    public String getBaseIdentifier() {
        Pair<String, Locale> baseIdentifierAndLocale = baseIdentifierAndLocale();
        return baseIdentifierAndLocale.first;
    }

    public void setBaseIdentifier(String baseIdentifier) {
        // Keeps the current locale suffix and replaces only the part before it.
        Pair<String, Locale> baseIdentifierAndLocale = baseIdentifierAndLocale();
        this.identifier = identifierFromBase(baseIdentifier, baseIdentifierAndLocale.second);
    }

    void postSyncStateUpdateNotification() {
        // Held back during batched changes and when nothing is current, so partial or empty states
        // are not published.
        if(this.isApplyingSyncState || currentSegment == null) {
            return;
        }

        final SyncState syncState = this.syncState();

        // The delegate hears about the sync state synchronously, while the bus event is queued on
        // the Handler, so the delegate can see it before earlier queued callbacks run.
        if (delegate.get() != null) {
            delegate.get().sceneDidUpdateSyncState(this, syncState);
        }

        postNotification(new DidUpdateSyncStateEvent(this, syncState));
    }

    @Override
    public boolean isJSONIdentifiable() {
        return false;
    }

    // SegmentDelegate
    public boolean segmentShouldStartPlaying(Segment segment) {
        // With no delegate, segments may always start.
        return (delegate.get() == null || delegate.get().sceneShouldPlaySegment(this, segment));
    }

    public void segmentDidStartPlaying(Segment segment)
    {
        Log.i("DetourEngine", "SegmentDidStartPlaying: " + segment);

        // Otherwise a new segment moves the old current into the history, takes over the location
        // triggers and becomes current.
        if (isApplyingSegmentChanges) {
            return;
        }

        if (segment != currentSegment) {
            if (currentSegment != null) {
                addPreviousSegment(currentSegment);
            }

            enableTriggersForSegment(segment);
            setCurrentSegment(segment);
        }

        // Posted even when the same segment restarts, so followers pick up its new time.
        postSyncStateUpdateNotification();
    }

    public void segmentDidFinishPlaying(Segment segment) {
        Log.i("DetourEngine", "SegmentDidFinishPlaying: " + segment);

        if (isApplyingSegmentChanges) {
            return;
        }

        // A finished current segment goes into the history but stays current until another segment
        // starts. The duplicate check in addPreviousSegment stops it being added twice.
        if (segment == currentSegment) {
            addPreviousSegment(segment);
        }
    }

    public void segmentDidChangeCompleted(Segment segment) {
        Log.i("DetourEngine", "SegmentDidChangeCompleted: " + segment);

        if (isApplyingSegmentChanges) {
            return;
        }

        if (segment == currentSegment) {
            // An EndOfScene component ends the scene once its segment completes. Stopping clears
            // currentSegment via resetSegments, so the check below then fails and no transition
            // runs.
            EndOfScene endOfScene = (EndOfScene)segment.componentOfType(EndOfScene.class);
            if (endOfScene != null) {
                stop();
                final Scene thisScene = this;
                final boolean isEndOfTour = endOfScene.endOfTour;
                final String nextSceneIdentifier = endOfScene.nextSceneIdentifier;

                dispatchAsync(new Runnable() {
                    public void run() {
                        if (getDelegate() != null) {
                            getDelegate().sceneDidEnd(thisScene, isEndOfTour, nextSceneIdentifier);
                        }
                    }
                });

                postNotification(new DidEndEvent(thisScene, isEndOfTour, nextSceneIdentifier));
            }
        }

        if (segment == currentSegment && segment.isCompleted()) {
            // The route is rebuilt before transitions run, so triggers and the auto-played segment
            // are set up against the updated route.
            this.locationMonitor.setRoute(Route.routeForScene(this));
            executeValidTransitionsFromSegment(segment);
        }
    }

    public void segmentDidStartPlayingComponent(Segment segment, PlayableComponent component) {
        // Questions are passed on as prompts, and images become the scene's current image.
        if (component instanceof Question) {
            questionDidStartPlaying((Question)component);
        }
        else if (component instanceof ImageSource) {
            setCurrentImage(((ImageSource)component).getImage());
        }
    }

    public void segmentDidFinishPlayingComponent(Segment segment, PlayableComponent component) {
    }

    public void locationMonitorDidUpdateRoute(LocationMonitor locationMonitor, Route route, RouteStep currentStep) {
        // The route and step are captured by the runnable, so the delegate gets the values from
        // this update even if the monitor changes again before it runs.
        dispatchAsync(new Runnable() {
            public void run() {
                if (delegate.get() != null) {
                    delegate.get().sceneDidUpdateRoute(Scene.this, route, currentStep);
                }
            }
        });

        postNotification(new DidUpdateRouteEvent(route, currentStep));
    }

    public void locationMonitorDidChangeTriggers(LocationMonitor locationMonitor, Set<LocationTrigger> triggers) {
        // Copies the set once, so the delegate and the bus event share one snapshot that later
        // changes to the monitor's set do not affect.
        final ArrayList<LocationTrigger> triggersArray = new ArrayList(triggers);
        dispatchAsync(new Runnable() {
            public void run() {
                if (delegate.get() != null) {
                    delegate.get().sceneDidChangeLocationTriggers(Scene.this, triggersArray);
                }
            }
        });

        postNotification(new DidChangeLocationTriggersEvent(triggersArray));
    }

    private void dispatchAsync(Runnable delegateMethodRunnable) {
        // A no-argument Handler binds to the calling thread's Looper, so the caller needs a
        // Looper. The runnable runs after the current call stack returns, in the order it was
        // posted.
        Handler handler = new Handler();
        handler.post(delegateMethodRunnable);
    }

    private void postNotification(final Object notification) {
        // Each bus post is deferred through the Handler, so events arrive in posting order after
        // the scene has finished its current change.
        dispatchAsync(new Runnable() {
            public void run() {
                EngineBus.get().post(notification);
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Notification Objects

    public static class DidEndEvent {
        public final Scene scene;
        public final boolean isEndOfTour;
        /**
         * Copied from the EndOfScene component of the segment that ended the scene.
         */
        public final String nextSceneIdentifier;

        public DidEndEvent(Scene scene, boolean isEndOfTour, String nextSceneIdentifier) {
            this.scene = scene;
            this.isEndOfTour = isEndOfTour;
            this.nextSceneIdentifier = nextSceneIdentifier;
        }
    }

    public static class DidUpdateRouteEvent {
        public final Route route;
        /**
         * The monitor's current step on the route at the time of the update.
         */
        public final RouteStep step;

        public DidUpdateRouteEvent(Route route, RouteStep step) {
            this.route = route;
            this.step = step;
        }
    }

    public static class DidChangePlaybackStateEvent {
        public final Scene scene;
        /**
         * The state as of posting, read before any later change.
         */
        public final PlaybackState playbackState;

        public DidChangePlaybackStateEvent(Scene scene, PlaybackState playbackState) {
            this.scene = scene;
            this.playbackState = playbackState;
        }
    }

    public static class DidUpdateSyncStateEvent {
        public final Scene scene;
        /**
         * Snapshot built by syncState() when the update was posted.
         */
        public final SyncState state;

        public DidUpdateSyncStateEvent(Scene scene, SyncState state) {
            this.scene = scene;
            this.state = state;
        }
    }

    public static class DidChangeLocationTriggersEvent {
        /**
         * The copied list, so it does not follow later changes to the monitor's trigger set.
         */
        public final ArrayList<LocationTrigger> triggers;

        public DidChangeLocationTriggersEvent(ArrayList<LocationTrigger> triggers) {
            this.triggers = triggers;
        }
    }

    public static class DidChangeCurrentImageEvent {
        /**
         * May be null, because setCurrentImage posts this even when the image is cleared.
         */
        public final Drawable currentImage;

        public DidChangeCurrentImageEvent(Drawable currentImage) {
            this.currentImage = currentImage;
        }
    }

    public static class SceneDidChangeCurrentSegmentNotification {
        /**
         * Never null here, since setCurrentSegment posts this only for non-null segments.
         */
        public final Segment currentSegment;

        public SceneDidChangeCurrentSegmentNotification(Segment currentSegment) {
            this.currentSegment = currentSegment;
        }
    }
}
