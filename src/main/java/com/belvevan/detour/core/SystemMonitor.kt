/*
 * Caches battery state and answers Wi-Fi queries for the rest of the app. initialize must run
 * first: it gets the WifiManager and registers the battery receiver on the application context.
 * Until then, the Wi-Fi checks return false and the battery getters return -1.0 and "unknown".
 * Each battery broadcast replaces the cached BatteryInfo, which the getters read.
 */
package com.belvevan.detour.core

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.util.Log

object SystemMonitor {
    private const val TAG = "SystemMonitor"

    data class BatteryInfo(
        val level: Double = -1.0,
        val state: String = "unknown"
    )

    class BatteryMonitor : BroadcastReceiver() {
        var batteryInfo: BatteryInfo = BatteryInfo()

        override fun onReceive(context: Context?, intent: Intent?) {
            val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1

            // Fraction from 0 to 1, e.g. level 45 with scale 100 gives 0.45; -1.0 when an extra is
            // missing or scale is not positive.
            val levelFraction = if (level != -1 && scale > 0) level.toDouble() / scale.toDouble() else -1.0

            val stateStr = when (status) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "charging"
                // Not-charging is reported the same as discharging.
                BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "unplugged"
                BatteryManager.BATTERY_STATUS_FULL -> "full"
                else -> "unknown"
            }

            // Replaced whole, so one BatteryInfo never mixes level and state from different
            // broadcasts.
            batteryInfo = BatteryInfo(level = levelFraction, state = stateStr)
        }
    }

    private val batteryMonitor = BatteryMonitor()
    private var wifiManager: WifiManager? = null

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Battery-changed is a sticky broadcast, so the last one arrives right after registering
        // and fills batteryInfo at once.
        appContext.registerReceiver(batteryMonitor, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    /**
     * Call only after initialize; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    fun destroy(context: Context) {
        context.applicationContext.unregisterReceiver(batteryMonitor)
    }

    fun isWifiOn(): Boolean {
        @Suppress("DEPRECATION")
        val wifiState = wifiManager?.wifiState
        // Enabling counts as on; a null state before initialize gives false.
        if (wifiState != WifiManager.WIFI_STATE_ENABLED && wifiState != WifiManager.WIFI_STATE_ENABLING) {
            Log.d(TAG, "Wifi state is disabled")
            return false
        }
        return true
    }

    @SuppressLint("MissingPermission")
    fun isWifiConnected(): Boolean = (wifiManager?.connectionInfo?.networkId ?: -1) != -1

    fun batteryLevel(): Double = batteryMonitor.batteryInfo.level
    fun batteryState(): String = batteryMonitor.batteryInfo.state
}
