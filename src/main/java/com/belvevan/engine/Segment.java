/*
 * Plays one segment as a timeline: a stopwatch tracks elapsed time and a timer fires when the
 * duration is reached. Whenever play starts, or a seek happens while playing, its playable
 * components are paused, sorted by start time and prepared again. Every state change goes through
 * setState, which runs the enter hook, stores the state and then notifies the weakly held delegate
 * and the EngineBus. The segment counts as completed once no required component is still active at
 * its duration, and it stops once no component is active at all.
 */
package com.belvevan.engine;

import android.os.Handler;

import com.belvevan.engine.assetprovider.AssetConsumer;
import com.belvevan.engine.assetprovider.AssetProvider;
import com.belvevan.engine.audio.AudioMixer;
import com.belvevan.engine.components.ChapterMarker;
import com.belvevan.engine.components.Component;
import com.belvevan.engine.components.LocationTrigger;
import com.belvevan.engine.components.RouteSection;
import com.belvevan.engine.components.playable.PlayableComponent;
import com.belvevan.engine.components.playable.PlayableComponentDelegate;
import com.belvevan.engine.geometry.Position;
import com.belvevan.engine.geometry.PositionRect;
import com.belvevan.engine.json.JSONCoder;
import com.belvevan.engine.json.JSONCoding;
import com.belvevan.engine.routing.Waypoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A playable representation of a trip segment.
 */
final public class Segment implements PlayableComponentDelegate, JSONCoding {

	public enum MotionType {
		None(0),
		Stationary(1),
		Walking(2);

		private final int value;
		MotionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Any unknown int decodes to None instead of failing.
		 */
		public static MotionType fromInt(int val) {
			for(MotionType type : MotionType.values()) {
				if(type.getValue() == val)
					return type;
			}
			return MotionType.None;
		}
	}

	/**
	 * Posted on EngineBus only when the completed flag actually changes value.
	 */
	public static class DidChangeCompletedEvent {
		public final Segment segment;

		public DidChangeCompletedEvent(Segment segment) {
			this.segment = segment;
		}
	}

	/**
	 * Posted only on a move into Playing from Stopped, not when resuming from Paused.
	 */
	public static class DidStartPlayingEvent {
		public final Segment segment;

		public DidStartPlayingEvent(Segment segment) {
			this.segment = segment;
		}
	}

	public static class DidFinishPlayingEvent {
		public final Segment segment;

		public DidFinishPlayingEvent(Segment segment) {
			this.segment = segment;
		}
	}

	// seek offsets smaller than this are ignored
	public static final Double SeekTimeEpsilon = 0.00001;

	public String name;
	/**
	 * The name constructor keeps this random value, while the JSON constructor overwrites it;
	 * equals and hashCode depend on it alone.
	 */
	public String identifier = UUID.randomUUID().toString();
	public List<Component> components;
	public double duration;
	public MotionType motionType = MotionType.None;
	public AssetProvider assetProvider;
	public boolean allowsMultipleDestinations;

	private AudioMixer mixer;

	private WeakReference<SegmentDelegate> delegate = new WeakReference<>(null);

	Stopwatch stopwatch;
	/**
	 * Calls didReachDuration once the remaining time has passed; prepareToPlay schedules it again,
	 * and pause and stop cancel it.
	 */
	Timer durationTimer;
	private PlaybackState state;
	private boolean completed;
	/**
	 * True while prepareToPlay prepares components again, so componentDidFinishPlaying does not
	 * call didReachDuration in the middle of that pass.
	 */
	boolean isPreparingComponents;

	public AudioMixer getMixer() {
		return mixer;
	}

	public void setMixer(AudioMixer mixer) {
		this.mixer = mixer;
	}

	/**
	 * Timing objects are built first and the fields are read from JSON afterwards; a missing
	 * duration, motionType or allowsMultipleDestinations defaults to 0, None or false.
	 */
	public Segment(JSONCoder coder) {
		this.components = new ArrayList<>();
		this.duration = 0;

		this.state = PlaybackState.Stopped;

		this.completed = false;
		this.isPreparingComponents = false;

		stopwatch = new Stopwatch();

		this.durationTimer = new Timer(new Runnable() {
			@Override
			public void run() {
				Segment.this.didReachDuration();
			}
		});

		this.name = coder.decodeStringForKey("name");
		this.identifier = coder.decodeStringForKey("identifier");
		this.components = coder.decodeArrayOfType(Component.class, "components");

		this.duration = coder.decodeDoubleForKeyWithDefault("duration", 0.0);
		this.motionType = MotionType.fromInt(coder.decodeIntForKeyWithDefault("motionType", 0));
		this.allowsMultipleDestinations = coder.decodeBoolForKeyWithDefault("allowsMultipleDestinations", false);
	}

	public Segment(String name) {
		components = new ArrayList<>();
		duration = 0;

		state = PlaybackState.Stopped;

		completed = false;
		isPreparingComponents = false;

		stopwatch = new Stopwatch();

		durationTimer = new Timer(new Runnable() {
			@Override
			public void run() {
				Segment.this.didReachDuration();
			}
		});

		this.name = name;
	}

	public PlaybackState getState() {
		return state;
	}
	/**
	 * The enter hook runs while state still holds the old value, and the notifications run after
	 * the new value is stored.
	 */
	public void setState(PlaybackState newState) {
		willEnterState(newState, this.state);
		PlaybackState oldState = this.state;
		this.state = newState;
		didEnterState(oldState);
	}

	public double getCurrentTime() {
		return stopwatch.getElapsedTime();
	}
	public void setCurrentTime(double currentTime) {
		stopwatch.setElapsedTime(currentTime);
	}

	public boolean isCompleted() {
		return completed;
	}
	/**
	 * Listeners are told only on a real change; e.g. false to true notifies once, and true to true
	 * notifies nothing.
	 */
	public void setCompleted(boolean completed) {
		boolean oldCompleted = this.completed;
		this.completed = completed;

		if (completed != oldCompleted) {
			if (delegate.get() != null)
				delegate.get().segmentDidChangeCompleted(this);
			EngineBus.get().post(new DidChangeCompletedEvent(this));
		}

		// enterStopped sets this to true while state still holds the previous value, so this check
		// does not clear it on that path.
		if (this.completed && state == PlaybackState.Stopped) {
			// cannot be completed when stopped
			this.completed = false;
		}
	}

	void setDelegate(SegmentDelegate delegate) {
		this.delegate = new WeakReference<>(delegate);
	}

	public Segment() {
		this((String) null);
	}

	public void initializeComponents() {
		for (Component component : components) {
			component.setSegment(this);
		}
	}

	/**
	 * The delegate is asked on every call, even when already Playing; with no delegate, play is
	 * allowed.
	 */
	public void play() {
		boolean allowed = true;
		if (delegate.get() != null)
			allowed = delegate.get().segmentShouldStartPlaying(this);
		if (state != PlaybackState.Playing && allowed) {
			setState(PlaybackState.Playing);
		}
	}
	void pause() {
		if (state == PlaybackState.Playing) {
			setState(PlaybackState.Paused);
		}
	}
	public void stop() {
		if (state != PlaybackState.Stopped)
			setState(PlaybackState.Stopped);
	}

	/**
	 * A fresh start from Stopped clears completion, while a resume from Paused keeps it;
	 * prepareToPlay then lines the components up with the stopwatch time before the stopwatch
	 * runs.
	 */
	void enterPlaying(PlaybackState prevState) {
		if (prevState == PlaybackState.Stopped)
			setCompleted(false);
		prepareToPlay();
		stopwatch.start();
	}
	/**
	 * Cancels the segment and component timers so nothing fires while paused; the stopwatch keeps
	 * its time for the resume.
	 */
	void enterPaused() {
		durationTimer.invalidate();
		for (PlayableComponent playable : componentsOfType(PlayableComponent.class)) {
			playable.invalidateTimers();
			playable.pause();
		}
		stopwatch.stop();
	}
	/**
	 * The stopwatch goes back to zero, so the next play starts from the beginning.
	 */
	void enterStopped() {
		setCompleted(true);
		durationTimer.invalidate();
		for (PlayableComponent playable : componentsOfType(PlayableComponent.class)) {
			playable.invalidateTimers();
			playable.stop();
		}
		stopwatch.reset();
	}

	void willEnterState(PlaybackState newState, PlaybackState oldState) {
		switch (newState) {
			case Playing:
				if (oldState != PlaybackState.Playing)
					enterPlaying(oldState);
				break;
			case Paused:
				if (oldState != PlaybackState.Paused)
					enterPaused();
				break;
			case Stopped:
				if (oldState != PlaybackState.Stopped)
					enterStopped();
				break;
		}
	}

	/**
	 * Start notifications fire only when coming from Stopped, and finish notifications when coming
	 * from Playing or Paused; entering Paused notifies nobody.
	 */
	void didEnterState(PlaybackState oldState) {
		switch (state) {
			case Playing:
				if (oldState == PlaybackState.Stopped) {
					if (delegate.get() != null)
						delegate.get().segmentDidStartPlaying(this);
					EngineBus.get().post(new DidStartPlayingEvent(this));

				}
				break;
			case Stopped:
				if (oldState != PlaybackState.Stopped) {
					if (delegate.get() != null)
						delegate.get().segmentDidFinishPlaying(this);
					EngineBus.get().post(new DidFinishPlayingEvent(this));
				}
				break;
		}
	}

	public void seekByAddingTimeInterval(double time) {
		if (Math.abs(time) < SeekTimeEpsilon)
			return;    // ignore seek if the offset is basically zero

		// e.g. at time 12, an offset of -20 asks for -8, which seekToTimeInterval clamps to 0.
		seekToTimeInterval(getCurrentTime() + time);
	}

	public void seekToTimeInterval(double time) {
		// The negated comparison also turns NaN into 0, since NaN > 0 is false.
		if (!(time > 0))
			time = 0;

		setCurrentTime(time);
		// Only a playing segment prepares its components now; when paused or stopped, the new time
		// takes effect on the next play.
		if (state == PlaybackState.Playing)
			prepareToPlay();
	}

	public void addComponent(Component component) {
		component.setSegment(this);
		components.add(component);
	}

	/**
	 * Removes only the first equal entry and unlinks it; a component that is not present is
	 * ignored.
	 */
	public void removeComponent(Component component) {
		int idx = components.indexOf(component);
		if (idx >= 0) {
			component.setSegment(null);
			components.remove(idx);
		}
	}

	/**
	 * Returns a new list in component order, so callers can sort or change it without touching
	 * components.
	 */
	public <T extends Component> ArrayList<T> componentsOfType(Class<T> clazz) {
		ArrayList<T> out = new ArrayList<>();
		for (Component component : components) {
			if (clazz.isInstance(component))
				out.add(clazz.cast(component));
		}
		return out;
	}
	public <T extends Component> T componentOfType(Class<T> clazz) {
		ArrayList<T> array = componentsOfType(clazz);
		return array.size() > 0 ? array.get(0) : null;
	}

	/**
	 * A component counts as active when it is not Stopped; didReachDuration stops the segment only
	 * when this list is empty.
	 */
	ArrayList<PlayableComponent> activePlayableComponents() {
		ArrayList<PlayableComponent> array = new ArrayList<>();
		for (PlayableComponent playable : componentsOfType(PlayableComponent.class)) {
			if (playable.getState() != PlaybackState.Stopped)
				array.add(playable);
		}
		return array;
	}

	ArrayList<PlayableComponent> requiredPlayableComponents() {
		ArrayList<PlayableComponent> array = new ArrayList<>();
		for (PlayableComponent playable : componentsOfType(PlayableComponent.class)) {
			if (playable.required && playable.getState() != PlaybackState.Stopped)
				array.add(playable);
		}
		return array;
	}

	public PositionRect getBoundingRect() {
		RouteSection routeSection = componentOfType(RouteSection.class);
		return routeSection != null ? routeSection.getBoundingRect() : null;
	}

	/**
	 * A segment with no location triggers can start anywhere; otherwise one matching trigger is
	 * enough.
	 */
	public boolean isPlayableStartingAtPosition(Position pos) {
		List<LocationTrigger> triggers = componentsOfType(LocationTrigger.class);
        if (triggers.isEmpty()) return true;

        for (LocationTrigger trigger : triggers) {
            if (trigger.matchesPosition(pos))
                return true;
        }

		return false;
	}

	/**
	 * Needs both a ChapterMarker and a RouteSection with at least one waypoint; the chapter's
	 * position comes from the first waypoint.
	 */
	public Chapter getChapter() {
		ChapterMarker marker = componentOfType(ChapterMarker.class);
		if (marker != null) {
			RouteSection routeSection = componentOfType(RouteSection.class);
			if (routeSection != null && routeSection.waypoints != null && routeSection.waypoints.size() > 0) {
				Waypoint waypoint = routeSection.waypoints.get(0);
				return new Chapter(marker.name, waypoint.position, this.identifier);
			}
		}
		return null;
	}

	void prepareToPlay() {
		if (assetProvider != null) {
			for (Component component : components) {
				if (component instanceof AssetConsumer) {
					((AssetConsumer) component).loadAssetsWithProvider(assetProvider);
				}
			}
		}

		// Read once, so every component is prepared against the same segment time.
		double segmentCurrentTime = getCurrentTime();
		isPreparingComponents = true;
		List<PlayableComponent> playableComponents = componentsOfType(PlayableComponent.class);
		for (PlayableComponent playable : playableComponents) {
			playable.invalidateTimers();
			playable.pause();
		}

		// Sort the components by start time
		Collections.sort(playableComponents, new Comparator<PlayableComponent>() {
			@Override
			public int compare(PlayableComponent c1, PlayableComponent c2) {
				return Double.compare(c1.startTime, c2.startTime);
			}
		});

		// Components are prepared in start-time order; Collections.sort is stable, so equal start
		// times keep their component order.
		for (PlayableComponent playable : playableComponents) {
			playable.prepareToPlayWithSegmentTime(segmentCurrentTime);
		}
		isPreparingComponents = false;

		durationTimer.invalidate();
		// e.g. with duration 30, time 30 posts didReachDuration to this thread's Handler instead
		// of calling it inline, while time 12 schedules the timer for 18.
		if (segmentCurrentTime >= duration) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Segment.this.didReachDuration();
				}
			});
		} else {
			double timeRemaining = duration - segmentCurrentTime;
			durationTimer.runDelayed(timeRemaining);
			setCompleted(false);
		}
	}

	/**
	 * Optional components that are still running keep the segment playing past its duration, but
	 * they do not block completion.
	 */
	void didReachDuration() {
		if (requiredPlayableComponents().isEmpty()) {
			setCompleted(true);
		}
		if (activePlayableComponents().isEmpty())
			stop();
	}

	/// MARK - PlayableComponentDelegate

	@Override
	public void componentDidStartPlaying(PlayableComponent component) {
		SegmentDelegate delegate = this.delegate.get();
		if (delegate != null)
			delegate.segmentDidStartPlayingComponent(this, component);
	}

	@Override
	public void componentDidFinishPlaying(PlayableComponent component) {
		SegmentDelegate delegate = this.delegate.get();
		if (delegate != null)
			delegate.segmentDidFinishPlayingComponent(this, component);

		// A component that finishes after the duration may be the last one keeping the segment
		// open.
		if (getCurrentTime() >= duration && !isPreparingComponents) {
			didReachDuration();
		}
	}

	/// MARK - Object

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Segment segment = (Segment) o;

		// Two segments with equal identifiers are equal whatever their name or components.
		return identifier.equals(segment.identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	/// MARK - JSONCoding

	@Override
	public void encodeJSON(JSONCoder coder) {
		coder.encodeString(this.name, "name");
		coder.encodeString(this.identifier, "identifier");
		coder.encodeArray(this.components, "components");
		coder.encodeDouble(this.duration, "duration");
		coder.encodeInt(motionType.getValue(), "motionType");
		coder.encodeBool(allowsMultipleDestinations, "allowsMultipleDestinations");
	}

	@Override
	public boolean isJSONIdentifiable() {
		return true;
	}

	@Override
	public String toString() {
		return "Segment{" +
				"name='" + name + '\'' +
				", duration=" + duration +
				", currentTime=" + getCurrentTime() +
				", motionType=" + motionType +
				'}';
	}
}
