package com.fenvetix.cashier.ui.common;

/**
 * The branch picker, as the merchant screens open it.
 */
public class QuerySubBankCodeActivity extends FenvetixRegisterBankBranchActivity {
}
