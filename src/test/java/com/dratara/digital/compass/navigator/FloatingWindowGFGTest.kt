/*
 * Drives the FloatingWindowGFG service under Robolectric. Each test adds shadow sensors before
 * starting the service, because the expected registrations already hold once start returns. It
 * then finds the overlay through the shadow window manager and works it with sensor events,
 * touches and clicks. Dial angles are read from the overlay ImageView's rotation, and side effects
 * from shadow queues, logs, toasts and alert dialogs.
 */
package com.dratara.digital.compass.navigator

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.GPS.Digital.Compass.Navigator.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class FloatingWindowGFGTest {

    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val windowManager = shadowOf(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl

    private fun addSensors(vararg types: Int) = types.map { ShadowSensor.newInstance(it).also(shadowOf(sensorManager)::addSensor) }

    /**
     * Runs onCreate, then onStartCommand with flags 0 and start id 1; the default null intent
     * carries no applied_compass extra.
     */
    private fun start(intent: Intent? = null) =
        Robolectric.buildService(FloatingWindowGFG::class.java, intent).create().startCommand(0, 1)

    /**
     * The first view added to the window manager; it throws when nothing was added, and the tests
     * treat it as the only overlay.
     */
    private val overlay get() = windowManager.views.first()

    private fun <T : View> overlayView(id: Int) = overlay.findViewById<T>(id)

    /** The dial's rotation for a device lying flat, its top 30° east of north: a turn of -30° about z. */
    private fun dialRotationAt(rotation: Int): Float {
        val vector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation)
        // With x and y at zero, z = sin(θ/2) for a turn θ about z, so -sin 15° gives θ = -30°.
        val event = SensorEventBuilder.newBuilder(vector, floatArrayOf(0f, 0f, -sin(Math.toRadians(15.0)).toFloat())).build()
        shadowOf(sensorManager).sendSensorEventToListeners(event, vector)
        // The dial turns by minus the screen top's azimuth, so a top at azimuth 30° gives a
        // rotation of -30.
        return overlayView<ImageView>(R.id.compass_view2).rotation
    }

    @Test
    fun startAddsOverlayAndRegistersBothSensors() {
        val sensors = addSensors(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD)
        val service = start().get()
        val params = overlay.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        assertEquals(Gravity.NO_GRAVITY, params.gravity)
        assertEquals(0 to 0, params.x to params.y)
        // Given a sensor, hasListener checks that exact registration, so each of the two types
        // must have its own registration.
        sensors.forEach { assertTrue(shadowOf(sensorManager).hasListener(service, it)) }
    }

    @Test
    fun oneSensorAloneRegistersNoneAndShowsNoAlert() {
        // Each pass leaves only one of the two sensor types present; removing it at the end keeps
        // the next pass from seeing both.
        for (type in listOf(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD)) {
            val sensor = addSensors(type).single()
            assertFalse(shadowOf(sensorManager).hasListener(start().get()))
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
            shadowOf(sensorManager).removeSensor(sensor)
        }
    }

    @Test
    fun noSensorsShowsToastAndAlertThatOkDismisses() {
        val service = start().get()
        assertEquals("Device has no magnetic & rotationalVecotor sensors ", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Sensor Alert!", shadowOf(dialog).title)
        // A dialog raised from a service has no activity window to attach to, so it needs an
        // overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.window!!.attributes.type)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button's dismissal is posted as a message, so the looper must run before
        // isShowing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun appliedCompassExtraPicksTheDial() {
        val service = start().get()
        // Codes 34 to 789 each pick their own dial, while 5 is expected to fall back to compass1.
        val dials = mapOf(34 to R.drawable.compass4, 56 to R.drawable.compass2, 78 to R.drawable.compass3,
            123 to R.drawable.compass5, 456 to R.drawable.compass6, 789 to R.drawable.compass7, 5 to R.drawable.compass1)
        val compass = overlayView<ImageView>(R.id.compass_view2)
        for ((code, dial) in dials) {
            service.onStartCommand(Intent().putExtra("applied_compass", code), 0, 1)
            assertEquals(dial, shadowOf(compass.drawable).createdFromResId)
        }
        // A null intent that follows another dial choice is expected to restore compass1, not keep
        // the previous dial.
        service.onStartCommand(null, 0, 1)
        assertEquals(R.drawable.compass1, shadowOf(compass.drawable).createdFromResId)
    }

    @Test
    fun rotationVectorTurnsDialAndMagneticFieldDoesNot() {
        val (_, magnetic) = addSensors(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD)
        start()
        assertEquals(-30f, dialRotationAt(Surface.ROTATION_0), 0.01f)
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, floatArrayOf(0f, 20f, -40f)).build(), magnetic)
        assertEquals(-30f, overlayView<ImageView>(R.id.compass_view2).rotation, 0.01f)
    }

    @Test
    fun displayRotationRemapsTheAzimuth() {
        addSensors(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD)
        start()
        // The screen's top is the device's +x at 90°, -y at 180° and -x at 270°.
        assertEquals(-120f, dialRotationAt(Surface.ROTATION_90), 0.01f)
        assertEquals(150f, dialRotationAt(Surface.ROTATION_180), 0.01f)
        assertEquals(60f, dialRotationAt(Surface.ROTATION_270), 0.01f)
    }

    @Test
    fun dragMovesWindowByDistanceMoved() {
        start()
        val params = overlay.layoutParams as WindowManager.LayoutParams
        // Set before ACTION_DOWN, so the result shows that the drag adds to the position held at
        // that moment.
        params.x = 100
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300f, 40f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 350f, 60f, 0))
        // The finger moves 50 right and 20 down, so x becomes 100 + 50 = 150 and y becomes 0 + 20
        // = 20.
        assertEquals(150, params.x)
        assertEquals(20, params.y)
    }

    @Test
    fun tapShowsButtonsThenHidesThem() {
        start()
        overlay.performClick()
        val buttons = overlayView<View>(R.id.buttons_layout)
        assertEquals(View.VISIBLE, buttons.visibility)
        // Ten seconds covers the three-second delay of the posted ButtonsHider.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(View.INVISIBLE, buttons.visibility)
    }

    @Test
    fun closeRemovesOverlayStopsServiceAndUnregistersSensors() {
        addSensors(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD)
        val controller = start()
        overlayView<View>(R.id.closeImageButton).performClick()
        assertTrue(windowManager.views.isEmpty())
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // Robolectric only records stopSelf, so destroy is driven by hand to run the teardown
        // before the listeners are checked.
        controller.destroy()
        assertFalse(shadowOf(sensorManager).hasListener(controller.get()))
    }

    @Test
    fun maximizeLogsStopsAndOpensCompassActivity() {
        val service = start().get()
        val overlay = overlay
        overlay.findViewById<View>(R.id.buttonMaximize).performClick()
        // The event is read back from the log because the FirebaseAnalytics stub writes each event
        // there.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("maximize_btn") && it.msg.contains("floating_window") })
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(overlay in windowManager.views)
        assertTrue(AppOpenManager.openedFromFloatingWindow)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CompassActivity::class.java.name, opened.component!!.className)
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, so the flag
        // must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
