/*
 * Immutable holder for the four animation resource ids (enter, exit, pop enter, pop exit) handed
 * to setCustomAnimations.
 */
package com.belvevan.detour.activities

import android.support.annotation.AnimRes

internal data class Animations(@AnimRes val inAnimation: Int,
                               @AnimRes val outAnimation: Int,
                               @AnimRes val popInAnimation: Int,
                               @AnimRes val popOutAnimation: Int)
