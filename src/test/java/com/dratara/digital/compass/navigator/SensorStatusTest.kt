/*
 * Exercises the SensorStatus activity under Robolectric: the locale and font set at creation, the
 * accuracy text each sensor's row shows, and sensor registration tied to resume and pause. Most
 * tests call onAccuracyChanged directly instead of sending events, so registration matters only
 * where a test checks it.
 */
package com.dratara.digital.compass.navigator

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.KeyEvent
import android.widget.TextView

import com.GPS.Digital.Compass.Navigator.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SensorStatusTest {

    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val types = listOf(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
        Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)
    /**
     * rows[i] is the row that types[i] fills, so both lists must keep the same order.
     */
    private val rows = listOf(R.id.status1, R.id.status2, R.id.status3, R.id.status4, R.id.status5)

    private fun addSensors(types: List<Int>) = types.map { ShadowSensor.newInstance(it).also(shadowOf(sensorManager)::addSensor) }

    /**
     * setup runs the lifecycle through resume, so the sensor registrations are already made when
     * it returns.
     */
    private fun open(intent: Intent = Intent(app, SensorStatus::class.java)) =
        Robolectric.buildActivity(SensorStatus::class.java, intent).setup()

    private fun SensorStatus.row(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun storedLanguageSetsLocaleAndTitleGetsAssetFont() {
        // commit writes synchronously, so the stored language is there before onCreate reads it;
        // the stub hands this call on to the framework's default preferences.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("app_language", "fr").commit()
        val activity = open().get()
        assertEquals("fr", activity.resources.configuration.locales[0].language)
        assertEquals(Typeface.createFromAsset(activity.assets, "font/font.ttf"), activity.findViewById<TextView>(R.id.b1).typeface)
    }

    @Test
    fun accuracyChangeSetsEachSensorsRow() {
        val activity = open().get()
        // The sensors are added after opening and only the direct callback is used, so their
        // registration plays no part.
        addSensors(types).forEachIndexed { i, sensor ->
            activity.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
            assertEquals("High", activity.row(rows[i]))
        }
    }

    @Test
    fun accuracyTextsOtherTypeAndUnknownAccuracy() {
        val activity = open().get()
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        val texts = mapOf(SensorManager.SENSOR_STATUS_ACCURACY_LOW to "Low", SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM to "Medium",
            SensorManager.SENSOR_STATUS_ACCURACY_HIGH to "High", SensorManager.SENSOR_STATUS_NO_CONTACT to "No contact",
            SensorManager.SENSOR_STATUS_UNRELIABLE to "Unreliable")
        for ((accuracy, text) in texts) {
            activity.onAccuracyChanged(sensor, accuracy)
            assertEquals(text, activity.row(R.id.status2))
        }
        // An unknown accuracy such as 42 is expected to read as Unreliable.
        activity.onAccuracyChanged(sensor, 42)
        assertEquals("Unreliable", activity.row(R.id.status2))
        activity.onAccuracyChanged(ShadowSensor.newInstance(Sensor.TYPE_LIGHT), SensorManager.SENSOR_STATUS_ACCURACY_LOW)
        // The light sensor has no row, so every row but status2, which keeps its last text, must
        // stay empty.
        assertTrue(rows.all { it == R.id.status2 || activity.row(it).isEmpty() })
    }

    @Test
    fun resumeRegistersEachSensorAndPauseUnregisters() {
        val sensors = addSensors(types)
        val controller = open()
        sensors.forEach { assertTrue(shadowOf(sensorManager).hasListener(controller.get(), it)) }
        controller.pause()
        assertFalse(shadowOf(sensorManager).hasListener(controller.get()))
        assertEquals("Compass stoped", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resumeSkipsMissingSensorsAndAllWhenInstrumented() {
        val (gyroscope) = addSensors(listOf(Sensor.TYPE_GYROSCOPE))
        val activity = open().get()
        // Only this activity is listening, so the four absent types registered nothing.
        assertEquals(listOf(activity), shadowOf(sensorManager).listeners)
        assertTrue(shadowOf(sensorManager).hasListener(activity, gyroscope))
        // A second activity opened in the same test; the first still holds its registration, so
        // only the new one is checked.
        val instrumented = open(Intent(app, SensorStatus::class.java).putExtra("INSTRUMENTED_TEST", true)).get()
        assertFalse(shadowOf(sensorManager).hasListener(instrumented))
        assertEquals("rigistration of sensor listner is skipped", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backButtonAndSystemBackFinish() {
        val activity = open().get()
        activity.findViewById<android.view.View>(R.id.back_press1).performClick()
        assertTrue(activity.isFinishing)
        val other = open().get()
        // Activity acts on back at key up after tracking the down event, so both events must be
        // sent.
        other.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        other.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(other.isFinishing)
    }
}
