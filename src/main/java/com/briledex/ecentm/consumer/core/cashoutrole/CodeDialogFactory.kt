/*
 * Function object that returns a new EditCodeDialog from newInstance on each call.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import com.briledex.ecentm.consumer.dialog.EditCodeDialog

internal object CodeDialogFactory : () -> EditCodeDialog {
    override fun invoke() = EditCodeDialog.newInstance()
}
