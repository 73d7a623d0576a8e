package com.briledex.ecentm.consumer.core.shop

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.briledex.ecentm.consumer.AppManager
import com.briledex.ecentm.consumer.R
import com.briledex.ecentm.consumer.conmmon.contract.BaseActivity
import com.briledex.ecentm.consumer.model.pojo.BannerBean
import com.umeng.socialize.UMShareAPI
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One shop page in a ShopFragment, whose own header has the title, back and close. The link
 * arrives as the BannerBean posted before this screen starts.
 */
@SuppressLint("MissingSuperCall")
class ShopH5Activity : BaseActivity() {
    private var fragment: ShopFragment? = null

    override fun getLayoutResource(): Int = R.layout.act_shop_h5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().register(this)
    }

    @Subscribe(priority = 5, threadMode = ThreadMode.MAIN, sticky = true)
    fun showBanner(bannerBean: BannerBean) {
        if (fragment != null) return
        fragment = supportFragmentManager.findFragmentById(R.id.fl_container) as? ShopFragment
        if (fragment != null) return
        fragment = ShopFragment().apply {
            arguments = Bundle().apply { putString("shopURL", bannerBean.url) }
        }
        supportFragmentManager.beginTransaction().add(R.id.fl_container, fragment!!).commit()
    }

    /**
     * Back goes back in the page first; ShopFragment closes the screen at its first page.
     */
    override fun onBackPressed() {
        fragment?.onBackPressed() ?: finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        AppManager.getInstance().unregister(this)
        super.onDestroy()
    }
}
