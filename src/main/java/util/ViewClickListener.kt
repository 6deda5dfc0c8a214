/*
 * Tap listener for the overlay: it shows the button row and posts a ButtonsHider on the tapped
 * view to run three seconds later.
 */
package util

import android.view.View

import com.GPS.Digital.Compass.Navigator.R
import com.dratara.digital.compass.navigator.FloatingWindowGFG

/** A tap on the overlay shows its button row; FloatingWindowGFG.ButtonsHider hides it again. */
class ViewClickListener(private val window: FloatingWindowGFG, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        v.findViewById<View>(R.id.buttons_layout).visibility = View.VISIBLE
        v.postDelayed(FloatingWindowGFG.ButtonsHider(window), 3000)
    }
}
