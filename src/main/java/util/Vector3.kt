package util

/** Three components of a sensor reading, such as a rotation vector's x, y and z. */
data class Vector3(val x: Float, val y: Float, val z: Float)
