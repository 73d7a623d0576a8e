/*
 * Each edit of the search box sends a city search for the trimmed keyword, in the city stored in
 * preferences under "city". Each result replaces both results and the adapter's rows, which stay
 * index-aligned so a tapped row maps to its PoiInfo. The pick is posted sticky through AppManager,
 * so the form gets it even if it registers later, and then the screen finishes.
 */
package com.briledex.ecentm.consumer.core.deliver

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.conmmon.contract.TextWatcherAdapter
import com.briledex.ecentm.consumer.utils.PreUtils

/**
 * Finds places by keyword in the user's city (Baidu POI search) while typing. The chosen place is
 * posted as a PoiInfo to the delivery form and this screen closes. Extra "action": 0 sender,
 * otherwise receiver.
 */
@SuppressLint("MissingSuperCall")
class PoiSearchActivity : BaseActivity(), OnGetPoiSearchResultListener {
    /**
     * One search object serves the whole screen and is destroyed in onDestroy. Its listener is set
     * in onCreate, before any search can start.
     */
    private val poiSearch = PoiSearch.newInstance()
    private val results = mutableListOf<PoiInfo>()
    private var adapter: ArrayAdapter<String>? = null

    override fun getLayoutResource(): Int = R.layout.act_poi_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the "action" extra, the default 0 picks the sender title.
        findViewById<TextView>(R.id.tab_tv).text = if (intent.getIntExtra("action", 0) == 0) "发件地址" else "收件地址"
        findViewById<ImageView>(R.id.tab_back).setOnClickListener { onBackPressed() }
        poiSearch.setOnGetPoiSearchResultListener(this)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mutableListOf())
        findViewById<ListView>(R.id.lv_poi).apply {
            adapter = this@PoiSearchActivity.adapter
            setOnItemClickListener { _, _, position, _ ->
                AppManager.getInstance().post(results[position])
                finish()
            }
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString()?.trim() ?: ""
                if (keyword.isEmpty()) {
                    // Clearing the box empties the list locally, without a request.
                    showResults(emptyList())
                } else {
                    // Only page 0 is requested, so the list shows at most the first page of hits.
                    poiSearch.searchInCity(PoiCitySearchOption().city(PreUtils.getString("city")).keyword(keyword).pageNum(0))
                }
            }
        })
    }

    private fun showResults(list: List<PoiInfo>) {
        results.clear()
        results.addAll(list)
        adapter?.clear()
        // Each row shows the name and the address on two lines; a null address leaves the second
        // line empty.
        adapter?.addAll(list.map { "${it.name}\n${it.address ?: ""}" })
    }

    override fun onGetPoiResult(result: PoiResult?) {
        // A null result, or one whose allPoi is null, clears the list.
        showResults(result?.allPoi ?: emptyList())
    }

    override fun onGetPoiDetailResult(result: PoiDetailResult?) {
    }

    override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {
    }

    override fun onDestroy() {
        poiSearch.destroy()
        super.onDestroy()
    }
}
