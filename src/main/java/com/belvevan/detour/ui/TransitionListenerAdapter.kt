package com.belvevan.detour.ui

import android.support.transition.Transition

/**
 * A Transition.TransitionListener with empty bodies, so a listener overrides only what it needs.
 */
abstract class TransitionListenerAdapter : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}
    override fun onTransitionEnd(transition: Transition) {}
    override fun onTransitionCancel(transition: Transition) {}
    override fun onTransitionPause(transition: Transition) {}
    override fun onTransitionResume(transition: Transition) {}
}
