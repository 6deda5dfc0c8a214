/*
 * Holds one process-wide flag, which the floating compass's maximize button sets.
 */
package com.dratara.digital.compass.navigator

/** Tells whether the app was opened from the floating compass's maximize button. */
object AppOpenManager {
    var openedFromFloatingWindow = false
}
