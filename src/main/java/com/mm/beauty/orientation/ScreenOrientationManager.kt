/*
 * A process-wide singleton maps each accelerometer reading to the nearest of four orientations. It
 * writes the result into the callback's volatile field for readers on other threads. unregister
 * detaches the listener and resets the flag. clear drops the callback and the singleton, so the
 * next getInstance builds a new one.
 */
package com.mm.beauty.orientation

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * Turns accelerometer readings into the screen orientation and hands it to the callback.
 */
class ScreenOrientationManager private constructor(context: Context) {
    /**
     * Null when the service is absent; then sensor is null and unregister does nothing.
     */
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    @Volatile
    var callback: OrientationCallback? = null

    @Volatile
    var isRegistered = false

    val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // The axis with the larger magnitude decides, e.g. x=6, y=7 gives 0, and on a tie the
            // y branch is taken.
            val x = event.values[0]
            val y = event.values[1]
            // Gravity pulls along the axis that points down: +y upright, +x turned left.
            callback?.orientation = if (abs(x) > abs(y)) {
                if (x > 0) 90 else 270
            } else {
                if (y > 0) 0 else 180
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    fun unregister() {
        sensorManager?.unregisterListener(listener)
        isRegistered = false
    }

    fun clear() {
        callback = null
        instance = null
    }

    companion object {
        @Volatile
        var instance: ScreenOrientationManager? = null

        @Synchronized
        fun getInstance(context: Context): ScreenOrientationManager {
            // Keeps the application context rather than the caller's, so the singleton holds no
            // activity.
            return instance ?: ScreenOrientationManager(context.applicationContext).also { instance = it }
        }
    }
}
