package com.fenvetix.cashier.ui.common;

/**
 * The branch chosen for one account type in CorrectMerchantInfoActivity.
 */
class BankInfo {
    final CorrectMerchantInfoActivity activity;
    String bankbranch;
    String bankBranchCode;

    BankInfo(CorrectMerchantInfoActivity activity) {
        this.activity = activity;
    }
}
