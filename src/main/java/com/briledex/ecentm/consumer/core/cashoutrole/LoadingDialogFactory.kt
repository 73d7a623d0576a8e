/*
 * Function object that creates a new LoadingFragmentDialog each time it is invoked.
 */
package com.briledex.ecentm.consumer.core.cashoutrole

import com.briledex.ecentm.consumer.dialog.LoadingFragmentDialog

internal object LoadingDialogFactory : () -> LoadingFragmentDialog {
    override fun invoke() = LoadingFragmentDialog()
}
