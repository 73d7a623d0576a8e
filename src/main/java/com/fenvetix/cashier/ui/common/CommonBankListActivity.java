/*
 * Loads a bank dictionary on a worker thread, shows it in a list and narrows the list by the
 * search text; tapping a bank returns its name and code. The adapter is created only after the
 * load finishes, so the search watcher ignores typing until then. The keyword extra is written
 * into the search box after the adapter is set, which triggers the first filtering. Filtering
 * matches against each entry's toString, which is the bank name.
 */
package com.fenvetix.cashier.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvetix.cashier.bean.OpenBankInfo;
import com.fenvetix.cashier.net.NetExecutor;
import com.fenvetix.cashier.net.api.CashierApi2;
import com.fenvetix.cashier.net.api.DictNode;
import com.fenvetix.cashier.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the bank of an account from the server's bank dictionary "tag" ("18X" personal, "18X_2"
 * company accounts), searched by name. The result (code 2457) holds "openBankInfo".
 */
public class CommonBankListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<Object> adapter;

    public static Intent getIntent(Context context, String keyword, String tag) {
        return new Intent(context, CommonBankListActivity.class).putExtra("keyword", keyword).putExtra("tag", tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_bank_list"));
        initUI();
        navigationBar.setTitle("选择开户行");
        final EditText search = (EditText) findViewById(getId("fenvetix_search"));
        ListView list = (ListView) findViewById(getId("fenvetix_list"));
        list.setOnItemClickListener(this);
        // Without a "tag" extra, the personal-account dictionary "18X" is used.
        final String tag = getIntent().hasExtra("tag") ? getIntent().getStringExtra("tag") : "18X";
        NetExecutor.execute("bank list", new Runnable() {
            public void run() {
                List banks = new ArrayList();
                try {
                    // On failure a toast is shown and the list falls back to empty, which is still
                    // set on the UI thread.
                    banks = CashierApi2.getInstance().queryDictionary(tag);
                } catch (Exception e) {
                    showErrorMessage("网络连接异常");
                }
                final List shown = banks;
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter = new ArrayAdapter<Object>(CommonBankListActivity.this,
                                android.R.layout.simple_list_item_1, shown);
                        ((ListView) findViewById(getId("fenvetix_list"))).setAdapter(adapter);
                        // Set only after the adapter exists, so the watcher applies the passed
                        // keyword as a filter.
                        search.setText(getIntent().getStringExtra("keyword"));
                    }
                });
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The items come from queryDictionary and are treated as DictNode entries here.
        DictNode bank = (DictNode) parent.getItemAtPosition(position);
        OpenBankInfo info = new OpenBankInfo();
        info.bankName = bank.getName();
        info.bankCode = bank.getCode();
        // 2457 is the result code the caller checks for. The chosen bank travels as the
        // "openBankInfo" extra.
        setResult(2457, new Intent().putExtra("openBankInfo", info));
        finish();
    }
}
