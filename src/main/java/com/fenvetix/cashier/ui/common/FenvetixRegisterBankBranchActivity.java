/*
 * Runs a three-step choice in one list: onItemClick records a province, then a city, then returns
 * the branch. Each of the first two taps calls load to refill the list. load chooses its source
 * from that state. While no city is chosen, it asks queryAreaList for the children of parent, and
 * "" gives the provinces. Once a city is set, it asks queryBankConf for the branches of the
 * intent's "bankCode" bank in that city. Fetches run on a worker thread, and the adapter is
 * replaced on the UI thread.
 */
package com.fenvetix.cashier.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.net.NetExecutor;
import com.fenvetix.cashier.net.api.CashierApi2;
import com.fenvetix.cashier.ui.BaseActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the branch of the bank given as "bankCode": the province, then the city, then the branch
 * there. The result (code QUERY_BANK_BRANCH_RESULT) holds the names and codes of all three.
 */
public class FenvetixRegisterBankBranchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView list;
    private LocalInfo province;
    private LocalInfo area;

    /**
     * Name and code of one province, city or branch. toString gives the name, so the list shows
     * it.
     */
    public static class LocalInfo {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_bank_list"));
        initUI();
        navigationBar.setTitle("选择支行");
        findViewById(getId("fenvetix_search")).setVisibility(View.GONE);
        list = (ListView) findViewById(getId("fenvetix_list"));
        list.setOnItemClickListener(this);
        // The empty parent code asks for the top level, the provinces.
        load("");
    }

    private void load(final String parent) {
        NetExecutor.execute("bank branch", new Runnable() {
            public void run() {
                List items = new ArrayList();
                try {
                    // parent is used only for areas; branches() ignores it. On failure a toast is
                    // shown and the list is reset to empty.
                    items = area == null ? CashierApi2.getInstance().queryAreaList(parent) : branches();
                } catch (Exception e) {
                    showErrorMessage("网络连接异常");
                }
                final List shown = items;
                runOnUiThread(new Runnable() {
                    public void run() {
                        list.setAdapter(new ArrayAdapter<Object>(FenvetixRegisterBankBranchActivity.this,
                                android.R.layout.simple_list_item_1, shown));
                    }
                });
            }
        });
    }

    private List branches() throws Exception {
        List<LocalInfo> branches = new ArrayList<LocalInfo>();
        ApiResponse2 response = CashierApi2.getInstance().queryBankConf(getIntent().getStringExtra("bankCode"),
                area.getCode());
        // Anything other than code "0000" with array data gives no branches. A missing name or
        // code reads as an empty string through optString.
        if ("0000".equals(response.code) && response.data instanceof JSONArray) {
            JSONArray array = (JSONArray) response.data;
            for (int i = 0; i < array.length(); i++) {
                LocalInfo branch = new LocalInfo();
                branch.setName(array.getJSONObject(i).optString("name"));
                branch.setCode(array.getJSONObject(i).optString("code"));
                branches.add(branch);
            }
        }
        return branches;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalInfo item = (LocalInfo) parent.getItemAtPosition(position);
        // The state fields decide the step. The first tap sets province and loads its cities by
        // the province code. The second sets area and loads the branches. The third returns the
        // result.
        if (province == null) {
            province = item;
            load(item.getCode());
        } else if (area == null) {
            area = item;
            // Once area is set, load ignores its argument and fetches branches, so null is passed.
            load(null);
        } else {
            Intent result = new Intent();
            // The receiving screen must read these exact keys, spelled as written here.
            result.putExtra("provice_name", province.getName());
            result.putExtra("provice_code", province.getCode());
            result.putExtra("area_name", area.getName());
            result.putExtra("area_code", area.getCode());
            result.putExtra("bank_branch_name", item.getName());
            result.putExtra("bank_branch_code", item.getCode());
            setResult(CorrectMerchantInfoActivity.QUERY_BANK_BRANCH_RESULT, result);
            finish();
        }
    }
}
