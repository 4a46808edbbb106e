/*
 * Holds app-wide constant strings and the default colour, with get-prefixed functions that return
 * the same values as function calls.
 */
package com.belvevan.detour.utils

object Constants {
    const val TAG = "Detour"
    const val LOCATION_PROVIDER = "Detour"
    const val PUSH_NOTIFICATION_INSTANCE_TOKEN_KEY = "com.belvevan.detour.gcm.pushNotificationToken"

    public fun getPUSH_NOTIFICATION_INSTANCE_TOKEN_KEY() : String {
        return PUSH_NOTIFICATION_INSTANCE_TOKEN_KEY
    }

    /**
     * toInt keeps the low 32 bits of the Long, giving an opaque colour as a negative Int; only
     * this object can reassign it.
     */
    var DETOUR_DEFAULT_COLOR = 0xFF00BA9E.toInt()
        private set
    const val DETOUR_DEFAULT_COLOR_STRING = "#00BA9E"

    fun getDETOUR_DEFAULT_COLOR_STRING()  = DETOUR_DEFAULT_COLOR_STRING

    const val MEDIA_CHANNEL = "com.belvevan.notification.media_channel"
    private val ADMIN_CHANNEL = "com.belvevan.notification.admin_channel"

    fun getMEDIA_CHANNEL() : String {
        return MEDIA_CHANNEL
    }

    fun getADMIN_CHANNEL() : String {
        return ADMIN_CHANNEL
    }

}
