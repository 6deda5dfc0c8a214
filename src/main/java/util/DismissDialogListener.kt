/*
 * Dialog button listener that dismisses the clicked dialog, whichever button it was.
 */
package util

import android.content.DialogInterface

/** The alert's OK button: closes the dialog. */
class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
