package com.braterix.multicollage

import android.view.View
import androidx.appcompat.app.AlertDialog

// Dismisses the dialog if it is still showing
internal class CancelDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    /**
     * The isShowing check makes repeated clicks harmless once the dialog is gone.
     */
    override fun onClick(v: View) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
