/*
 * Shows a draggable compass in an overlay window drawn over other apps, from a service rather than
 * an activity. onCreate builds the overlay, wires its buttons and drag handling, and registers for
 * rotation-vector and magnetic-field updates. onStart then picks the dial image from the starting
 * intent, and onSensorChanged turns each rotation-vector reading into a counter-rotation of that
 * image. The overlay's layout params are shared between the drag listener, which moves the window,
 * and the window manager, which redraws it. onDestroy unregisters the sensor listener.
 */
package com.dratara.digital.compass.navigator

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.GPS.Digital.Compass.Navigator.R
import com.google.firebase.analytics.FirebaseAnalytics

import app.ui.RotationCalculator

import util.CloseClickListener
import util.ViewClickListener
import util.DismissDialogListener
import util.Vector3

class FloatingWindowGFG : Service(), SensorEventListener {

    private var floatingView: View? = null
    /**
     * Overlay window type chosen in onCreate; it is reused for the sensor alert dialog so that
     * dialog can also appear over other apps.
     */
    private var windowType = 0
    private var layoutParams: LayoutParams? = null
    private var windowManager: WindowManager? = null
    private var maximizeButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Assigned in onCreate and used again by onDestroy to unregister, so onDestroy relies on
     * onCreate having run.
     */
    lateinit var sensorManager: SensorManager
    private lateinit var compass: ImageView
    /**
     * Holds the overlay's buttons; ButtonsHider makes it invisible.
     */
    private lateinit var buttons_layout: RelativeLayout

    @SuppressLint("InflateParams")
    override fun onCreate() {
        super.onCreate()
        // Initialize window manager
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // Inflate floating view layout
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent because the view becomes the root of its own window through
        // addView below.
        floatingView = inflater.inflate(R.layout.floating_layout, null)
        maximizeButton = floatingView?.findViewById(R.id.buttonMaximize)
        closeButton = floatingView?.findViewById(R.id.closeImageButton)
        compass = floatingView?.findViewById<ImageView>(R.id.compass_view2)!!
        buttons_layout = floatingView?.findViewById<RelativeLayout>(R.id.buttons_layout)!!
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // Choose the overlay window type
        windowType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            LayoutParams.TYPE_TOAST
        }
        // Define layout parameters
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            windowType,
            LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // Set gravity and initial position
        layoutParams!!.gravity = Gravity.NO_GRAVITY
        // The window is sized to its content and is not focusable, so key input stays with the app
        // underneath; x and y start at 0 and are the offsets the drag listener below rewrites.
        layoutParams!!.x = 0
        layoutParams!!.y = 0
        // Add floating view to window manager
        windowManager?.addView(floatingView, layoutParams)
        // Maximize logs an analytics event, stops this service, removes the overlay, sets
        // AppOpenManager.openedFromFloatingWindow and then opens CompassActivity.
        maximizeButton?.setOnClickListener {
            val additionalData = Bundle()
            additionalData.putString("floating_window", "floating_window")
            firebaseAnalytics!!.logEvent("maximize_btn", additionalData)
            stopSelf()
            windowManager?.removeView(floatingView)
            AppOpenManager.openedFromFloatingWindow = true
            val intent = Intent(
                this@FloatingWindowGFG,
                CompassActivity::class.java
            )
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        closeButton?.setOnClickListener(CloseClickListener(this, 1))
        floatingView!!.setOnClickListener(ViewClickListener(this, 1))
        // ACTION_DOWN records the window position and the raw touch point; each ACTION_MOVE sets
        // the position to that start plus how far the finger has moved. For example, starting at x
        // = 100 with rawX = 500, a move to rawX = 560 puts the window at x = 160.
        floatingView!!.setOnTouchListener(object : OnTouchListener {
            // Same LayoutParams object the window was added with, so edits here are what
            // updateViewLayout applies.
            private val params = layoutParams!!
            private var startX = 0.0
            private var startY = 0.0
            private var touchX = 0.0
            private var touchY = 0.0
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = params.x.toDouble()
                        startY = params.y.toDouble()
                        touchX = event.rawX.toDouble()
                        touchY = event.rawY.toDouble()
                    }

                    MotionEvent.ACTION_MOVE -> {
                        params.x = (startX + event.rawX - touchX).toInt()
                        params.y = (startY + event.rawY - touchY).toInt()
                        windowManager!!.updateViewLayout(floatingView, params)
                    }
                }
                // Returning false leaves the event to the view's own handling, so the click
                // listener set above can still fire.
                return false
            }
        })



        val rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        val magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)



        // The toast and the dialog are shown only when both sensors are missing.
        if (rotationVectorSensor == null && magneticFieldSensor == null) {

            Toast.makeText(this, "Device has no magnetic & rotationalVecotor sensors ", Toast.LENGTH_SHORT).show()
            // Create an instance of AlertDialog.Builder
            val builder = AlertDialog.Builder(this)

            // Set the title and the message of the alert dialog
            builder.setTitle("Sensor Alert!")
            builder.setMessage("Device has no Magnetic and Rotational vector type sensors")

            // Set the positive button of the alert dialog
            builder.setPositiveButton("OK", DismissDialogListener())

            // Show the alert dialog as an overlay window, as the floating view is: a service has no
            // activity window of its own
            val dialog = builder.create()
            dialog.window?.setType(windowType)
            dialog.show()
        }



        // Listening starts only when both sensors exist, so with just one of them there is neither
        // an alert nor any compass movement. The 1 passed for the magnetic field is the maximum
        // report latency in microseconds.
        if (rotationVectorSensor!=null && magneticFieldSensor!=null) {
            sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_GAME, 1)
            sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_FASTEST)

        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}


    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // Only rotation-vector events move the compass; magnetic-field events reach this method
        // but are ignored. The first three values are the vector's x, y and z components.
        if (sensorEvent.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            val angles = sensorEvent.values

            val rotationVector = Vector3(angles[0], angles[1], angles[2])

            // The view's display is used from Android R; older releases read the deprecated
            // default display. Either can be null, which falls to the natural-orientation case
            // below.
            val deviceRotation: Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                floatingView?.display?.rotation
            } else {
                @Suppress("DEPRECATION")
                windowManager?.defaultDisplay?.rotation
            }

            // Map the display rotation to the calculator's rotation code (1 = natural orientation)
            val axes = when (deviceRotation) {
                Surface.ROTATION_90 -> SensorManager.AXIS_X to SensorManager.AXIS_Z
                Surface.ROTATION_180 -> SensorManager.AXIS_Z to SensorManager.AXIS_X
                Surface.ROTATION_270 -> SensorManager.AXIS_MINUS_X to SensorManager.AXIS_Z
                else -> SensorManager.AXIS_X to SensorManager.AXIS_MINUS_Z
            }

            // ROTATION_90 gives the pair (AXIS_X, AXIS_Z) and so code 2, while ROTATION_0 or a
            // null rotation gives (AXIS_X, AXIS_MINUS_Z), which matches no branch and yields code
            // 1.
            val rotationCode = when(axes){
                SensorManager.AXIS_X to SensorManager.AXIS_Z -> 2
                SensorManager.AXIS_Z to SensorManager.AXIS_X -> 3
                SensorManager.AXIS_MINUS_X to SensorManager.AXIS_Z -> 4
                else -> 1
            }

            // The dial is turned opposite to the azimuth: an azimuth of 30 degrees sets rotation
            // to -30.
            compass.rotation = -RotationCalculator.calculateAzimuth(rotationVector, rotationCode).degrees
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Hides the buttons with INVISIBLE, which keeps their space in the layout; it reads
     * buttons_layout, so it must run only after onCreate.
     */
    class ButtonsHider(
        private val floatingWindow: FloatingWindowGFG,
    ) : Runnable {
        override fun run() {
            floatingWindow.buttons_layout.visibility = View.INVISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopSelf()
        // Unregisters this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this)
    }

    /**
     * onStart runs for each start request, so a new intent can swap the dial image while the
     * overlay stays up.
     */
    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        // A missing intent or extra gives DEFAULT_VALUE, which matches no case and shows compass1,
        // as does any unlisted value.
        val floatingcompassReceivedValue: Int = intent?.getIntExtra("applied_compass", DEFAULT_VALUE) ?: DEFAULT_VALUE
        when (floatingcompassReceivedValue) {
            34 -> compass.setImageResource(R.drawable.compass4)
            56 -> compass.setImageResource(R.drawable.compass2)
            78 -> compass.setImageResource(R.drawable.compass3)
            123 -> compass.setImageResource(R.drawable.compass5)
            456 -> compass.setImageResource(R.drawable.compass6)
            789 -> compass.setImageResource(R.drawable.compass7)
            else -> compass.setImageResource(R.drawable.compass1)
        }
    }
    companion object {
        const val DEFAULT_VALUE = 0
    }
}
