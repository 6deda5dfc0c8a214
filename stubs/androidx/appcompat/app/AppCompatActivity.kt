// Stand-in for AndroidX AppCompat, served only as an AAR that Maven puts on no class path: a plain Activity.
package androidx.appcompat.app

import android.app.Activity

/**
 * Plain Activity: unlike AppCompat's, it requires no Theme.AppCompat theme and adds no support
 * action bar.
 */
open class AppCompatActivity : Activity()
