/*
 * Launches the app from its package launch intent under Robolectric and checks that
 * CompassActivity is the launcher, then clicks both buttons and reads what the shadow recorded as
 * started.
 */
package com.dratara.digital.compass.navigator

import android.widget.Button

import com.GPS.Digital.Compass.Navigator.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompassActivityTest {

    @Test
    fun launcherOpensSensorStatusAndStartsFloatingWindow() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(CompassActivity::class.java, launch).setup().get()
        assertEquals(CompassActivity::class.java.name, launch.component!!.className)

        activity.findViewById<Button>(R.id.sensor_status_button).performClick()
        // nextStartedActivity and nextStartedService pop their queues, so each click is checked
        // against the intent it produced.
        assertEquals(SensorStatus::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<Button>(R.id.floating_button).performClick()
        assertEquals(FloatingWindowGFG::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }
}
