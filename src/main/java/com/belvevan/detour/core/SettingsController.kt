/*
 * Stores the app's settings as booleans in SharedPreferences through the Prefs library, so
 * initialize must run before any property here is read or written. Most flags read true only when
 * isDebugAvailable holds. Because isDebugBuild always returns false, that depends only on the
 * testing-info flag. Their setters store the raw value anyway, so a stored true stays hidden until
 * testing info is turned on. The permission-asked flag and the testing-info flag itself are read
 * without that gate.
 */
package com.belvevan.detour.core

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat

import com.belvevan.detour.R
import com.pixplicity.easyprefs.library.Prefs

object SettingsController {
    /**
     * These strings are the stored preference keys; renaming one loses values already saved under
     * it.
     */
    private const val IS_TESTING_INFO_ENABLED = "settings_is_testing_info_enabled"
    private const val PAN_TO_MOVE_KEY = "settings_pan_to_move"
    private const val MOVE_TO_SCENE_KEY = "settings_move_to_scene"
    private const val SHOW_TRIGGERS_KEY = "settings_show_trigger"
    private const val SHOW_DETECTED_LOCATION = "settings_show_detected_location"
    private const val PLAY_SOUND_AT_PINS_KEY = "settings_play_sound_at_pins"
    private const val HAS_ASKED_FOR_LOCATION_PERMISSIONS = "settings_has_asked_for_location_permissions"
    private const val ENABLE_TOUR_WITH_VENUES_KEY = "settings_enable_tour_with_venues"

    fun initialize(context: Context) {
        Prefs.Builder()
            .setContext(context)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(context.packageName)
            .setUseDefaultSharedPreference(true)
            .build()
    }

    fun isDebugBuild(): Boolean {
        return false
    }

    fun isDebugAvailable(): Boolean {
        // With isDebugBuild false, this equals isTestingInfoEnabled: testing info off makes every
        // gated getter return false whatever is stored.
        return isDebugBuild() || isTestingInfoEnabled()
    }

    val isRentalMode: Boolean
        get() = false

    /**
     * SensorManager reads this to drop fixes from the location provider, so enabling it also stops
     * currentLocation from being updated by GPS.
     */
    val isPanToMoveEnabled: Boolean
        get() = isDebugAvailable() && Prefs.getBoolean(PAN_TO_MOVE_KEY, false)

    val showDetectedLocation: Boolean
        get() = isDebugAvailable() && Prefs.getBoolean(SHOW_DETECTED_LOCATION, false)

    /**
     * Read-only property; writes go through setMoveToSceneEnabled, and the gate applies only on
     * reading.
     */
    val isMoveToSceneEnabled: Boolean
        get() = isDebugAvailable() && Prefs.getBoolean(MOVE_TO_SCENE_KEY, false)

    fun setMoveToSceneEnabled(moveToScene: Boolean) {
        Prefs.putBoolean(MOVE_TO_SCENE_KEY, moveToScene)
    }

    var showTriggers: Boolean
        get() = isDebugAvailable() && Prefs.getBoolean(SHOW_TRIGGERS_KEY, false)
        set(showTriggers) {
            Prefs.putBoolean(SHOW_TRIGGERS_KEY, showTriggers)
        }

    var playSoundAtPins: Boolean
        get() = isDebugAvailable() && Prefs.getBoolean(PLAY_SOUND_AT_PINS_KEY, false)
        set(playSoundAtPins) {
            Prefs.putBoolean(PLAY_SOUND_AT_PINS_KEY, playSoundAtPins)
        }

    var hasAskedForLocationPermissions: Boolean
        get() = Prefs.getBoolean(HAS_ASKED_FOR_LOCATION_PERMISSIONS, false)
        set(hasAskedForLocationPermissions) {
            Prefs.putBoolean(HAS_ASKED_FOR_LOCATION_PERMISSIONS, hasAskedForLocationPermissions)
        }

    fun isTestingInfoEnabled(): Boolean {
        return Prefs.getBoolean(IS_TESTING_INFO_ENABLED, false)
    }

    fun setTestingInfoEnabled(showTestingInfo: Boolean) {
        Prefs.putBoolean(IS_TESTING_INFO_ENABLED, showTestingInfo)
    }

    var areToursWithVenuesEnabled: Boolean
        get() = isDebugAvailable() && Prefs.getBoolean(ENABLE_TOUR_WITH_VENUES_KEY, false)
        set(value) {
            Prefs.putBoolean(ENABLE_TOUR_WITH_VENUES_KEY, value)
        }

    fun defaultHUDBackgroundImage(resources: Resources): Drawable? {
        // A null theme is passed, so theme attributes in the drawable are not resolved.
        return ResourcesCompat.getDrawable(resources, R.drawable.hud_background_default, null)
    }
}
