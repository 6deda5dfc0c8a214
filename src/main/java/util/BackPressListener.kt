/*
 * Click listener that routes a tap to the activity's back handling, so the screen finishes as with
 * system back.
 */
package util

import android.app.Activity
import android.view.View

/** The screen's back button: does what the system back does. */
class BackPressListener(private val activity: Activity, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        @Suppress("DEPRECATION")
        activity.onBackPressed()
    }
}
