// Stand-in for AndroidX Preference, served only as an AAR: hands on to the framework's PreferenceManager.
package androidx.preference

import android.content.Context
import android.content.SharedPreferences

object PreferenceManager {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDefaultSharedPreferences(context: Context): SharedPreferences =
        android.preference.PreferenceManager.getDefaultSharedPreferences(context)
}
