/*
 * A single shared click listener that ignores every click.
 */
package com.briledex.ecentm.consumer.core.pospayfreemy

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(p0: View?) { }
}
