/*
 * Launcher screen with two buttons: one starts the SensorStatus activity, and the other starts the
 * FloatingWindowGFG service, which puts the compass overlay on screen.
 */
package com.dratara.digital.compass.navigator

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.GPS.Digital.Compass.Navigator.R

/** The launcher: opens the sensor status screen or starts the floating compass. */
class CompassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, or findViewById finds no buttons and setOnClickListener
        // throws.
        setContentView(R.layout.activity_compass)
        findViewById<Button>(R.id.sensor_status_button).setOnClickListener {
            startActivity(Intent(this, SensorStatus::class.java))
        }
        findViewById<Button>(R.id.floating_button).setOnClickListener {
            startService(Intent(this, FloatingWindowGFG::class.java))
        }
    }
}
