/*
 * Companion start registers the one shared Listener with the rotation-vector sensor and keeps the
 * manager, so stop can unregister it. Each sensor event becomes a new Compass value posted on
 * AppBus.
 */
package com.belvevan.detour.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * The device's heading in degrees clockwise from north, posted on AppBus from the rotation-vector
 * sensor between start and stop (AppLifecycleHandler runs it while the app is visible).
 */
class Compass(val azimuth: Double) {

    companion object {
        private var sensorManager: SensorManager? = null

        fun start(context: Context) {
            val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // Without a rotation-vector sensor this returns, sensorManager stays null and stop
            // does nothing.
            val sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
            manager.registerListener(Listener, sensor, SensorManager.SENSOR_DELAY_UI)
            sensorManager = manager
        }

        fun stop() {
            sensorManager?.unregisterListener(Listener)
            sensorManager = null
        }
    }

    private object Listener : SensorEventListener {
        /**
         * Reused for every event; nine floats hold the 3x3 rotation matrix.
         */
        private val rotation = FloatArray(9)
        private val orientation = FloatArray(3)

        override fun onSensorChanged(event: SensorEvent) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values)
            SensorManager.getOrientation(rotation, orientation)
            // orientation[0] is the azimuth in radians, from -π to π.
            val degrees = Math.toDegrees(orientation[0].toDouble())
            // Adding 360 before the remainder maps -90 degrees to 270, so values stay within 0
            // until 360.
            AppBus.get().post(Compass((degrees + 360) % 360))
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }
}
