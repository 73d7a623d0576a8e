package com.briledex.ecentm.consumer.core.seller

import android.view.View

/**
 * ## btn_finish of the merchant screens
 * The account screen submits through AccountSubmitClickListener, the ID-card screen through
 * MerchantUploadIDCardClickListener.
 */
internal fun FinishClickListener(activity: MerchantAccountInfoActivity): View.OnClickListener =
        AccountSubmitClickListener(activity)

internal fun FinishClickListener(activity: MerchantUploadIDCardActivity): View.OnClickListener =
        MerchantUploadIDCardClickListener(activity)
