/*
 * Builds a rotation matrix from the rotation vector, remaps its axes so the screen's top is the
 * reference direction, and takes the azimuth from getOrientation.
 */
package app.ui

import android.hardware.SensorManager

import util.Vector3

/** An azimuth in degrees, clockwise from north. */
class Azimuth(val degrees: Float)

/**
 * Turns a rotation vector into the azimuth of the screen's top, for the rotation code that
 * FloatingWindowGFG passes: 1 natural, 2 = 90°, 3 = 180°, 4 = 270°.
 */
object RotationCalculator {

    fun calculateAzimuth(vector: Vector3, rotation: Int): Azimuth {
        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, floatArrayOf(vector.x, vector.y, vector.z))
        // Any code but 2, 3 or 4, including 1, keeps the device's own axes.
        val axes = when (rotation) {
            2 -> SensorManager.AXIS_Y to SensorManager.AXIS_MINUS_X
            3 -> SensorManager.AXIS_MINUS_X to SensorManager.AXIS_MINUS_Y
            4 -> SensorManager.AXIS_MINUS_Y to SensorManager.AXIS_X
            else -> SensorManager.AXIS_X to SensorManager.AXIS_Y
        }
        val remapped = FloatArray(9)
        SensorManager.remapCoordinateSystem(rotationMatrix, axes.first, axes.second, remapped)
        val orientation = SensorManager.getOrientation(remapped, FloatArray(3))
        // getOrientation gives radians in -π..π, so the result lies in -180..180; for example -π/6
        // becomes -30.
        return Azimuth(Math.toDegrees(orientation[0].toDouble()).toFloat())
    }
}
