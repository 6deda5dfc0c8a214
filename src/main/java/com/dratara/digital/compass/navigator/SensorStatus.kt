/*
 * Shows the reported accuracy of five motion and orientation sensors, one text view each. onCreate
 * applies the stored app language before inflating the layout, onResume registers this activity
 * for each of those sensors the device has, and onPause unregisters it. Sensor readings themselves
 * are ignored: only onAccuracyChanged updates the screen, mapping the sensor type to a status view
 * and the accuracy level to a string.
 */
package com.dratara.digital.compass.navigator

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.res.Resources
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.GPS.Digital.Compass.Navigator.R

import util.BackPressListener

import java.util.Locale

class SensorStatus : AppCompatActivity(), SensorEventListener {
    lateinit var sensorManager: SensorManager

    @SuppressLint("SetTextI18n")
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Sensor type picks the status view; any other type, or a null sensor, is logged and the
        // call ends there.
        val statusId = when (sensor?.type) {
            Sensor.TYPE_ROTATION_VECTOR -> R.id.status1
            Sensor.TYPE_MAGNETIC_FIELD -> R.id.status2
            Sensor.TYPE_GYROSCOPE -> R.id.status3
            Sensor.TYPE_ACCELEROMETER -> R.id.status4
            Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR -> R.id.status5
            else -> {
                Log.w(
                    ContentValues.TAG,
                    "Unexpected accuracy changed event of type ${sensor?.type}"
                )
                return
            }
        }

        // Example: the magnetic field reporting SENSOR_STATUS_ACCURACY_HIGH sets status2 to
        // high_text. An accuracy value outside these five leaves the view unchanged.
        val textId = when (accuracy) {
            SensorManager.SENSOR_STATUS_ACCURACY_LOW -> R.string.low_text
            SensorManager.SENSOR_STATUS_ACCURACY_HIGH -> R.string.high_text
            SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM -> R.string.medium_text
            SensorManager.SENSOR_STATUS_NO_CONTACT -> R.string.no_contact_text
            SensorManager.SENSOR_STATUS_UNRELIABLE -> R.string.unreliable_text
            else -> return
        }
        findViewById<TextView>(statusId).setText(textId)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Language comes from the app_language preference, defaulting to the device's current
        // language.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val selectedLanguage = sharedPreferences?.getString("app_language", Locale.getDefault().language)
        // A non-empty code replaces this activity's resource locale before setContentView, so the
        // layout is inflated with strings in that language.
        if (!selectedLanguage!!.equals("", false)) {
            val locale = Locale(selectedLanguage)
            val config = resources.configuration
            val displayMetrics = resources.displayMetrics
            config.locale = locale
            resources.updateConfiguration(config, displayMetrics)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                Resources.getSystem().configuration.locale
            }
        }
        setContentView(R.layout.activity_sensorstatus)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // Loads the bundled font from assets; only the b1 text view uses it.
        val typeface = Typeface.createFromAsset(assets, "font/font.ttf")

        findViewById<TextView>(R.id.b1).typeface = typeface
        findViewById<ImageButton>(R.id.back_press1).setOnClickListener(BackPressListener(this, 1))
    }

    public override fun onResume() {
        super.onResume()
        val bundle = intent.extras
        // With the INSTRUMENTED_TEST extra set to true, no sensor is registered, so no status view
        // changes.
        if (bundle?.getBoolean("INSTRUMENTED_TEST") == true) {
            Toast.makeText(this, "rigistration of sensor listner is skipped", Toast.LENGTH_SHORT).show()
        } else {
            val rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            val magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

            val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            val geomagneticRotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)
            // Each sensor is registered only if present; a missing one leaves its status view with
            // its layout text. The 1 for the magnetic field is the maximum report latency in
            // microseconds.
            if (magneticFieldSensor != null) {
                sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME, 1)
            }
            if (rotationVectorSensor != null) {
                sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST)
            }
            if (gyroscope != null) {
                sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL)
            }
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
            }
            if (geomagneticRotationVectorSensor != null) {
                sensorManager.registerListener(this, geomagneticRotationVectorSensor, SensorManager.SENSOR_DELAY_NORMAL)
            }

        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Left empty because this screen shows only accuracy, not readings.
     */
    override fun onSensorChanged(event: SensorEvent?) {}

    public override fun onPause() {
        super.onPause()
        // Pairs with onResume, so listening stops whenever the screen leaves the foreground.
        sensorManager.unregisterListener(this)
        Toast.makeText(this,"Compass stoped",Toast.LENGTH_SHORT).show()
    }
}
