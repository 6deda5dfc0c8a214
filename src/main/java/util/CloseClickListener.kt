/*
 * Close listener for an overlay owned by a service: it takes the clicked view's root off the
 * window manager, then stops the service.
 */
package util

import android.app.Service
import android.content.Context
import android.view.View
import android.view.WindowManager

/** Removes the overlay from the service's window manager and stops the service. */
class CloseClickListener(private val service: Service, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        (service.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(v.rootView)
        service.stopSelf()
    }
}
