package com.fenvetix.cashier.ui.common;

/**
 * The bank picker for a personal account.
 */
public class OpenBankActivity extends CommonBankListActivity {
}
