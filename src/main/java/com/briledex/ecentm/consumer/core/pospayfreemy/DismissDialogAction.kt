/*
 * Adapts an ErrorTipFragmentDialog into a () -> Unit function that dismisses the dialog, allowing
 * state loss.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import com.briledex.ecentm.consumer.dialog.ErrorTipFragmentDialog

internal class DismissDialogAction(private val dialog: ErrorTipFragmentDialog) : () -> Unit {
    override fun invoke() = dialog.dismissAllowingStateLoss()
}
