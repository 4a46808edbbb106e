/*
 * Callbacks for a component that starts or finishes playing.
 */
package com.belvevan.engine.components.playable;

public interface PlayableComponentDelegate {
    void componentDidStartPlaying(PlayableComponent component);
    void componentDidFinishPlaying(PlayableComponent component);
}
