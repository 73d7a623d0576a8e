/*
 * Reads string settings from the classpath resources conf.properties and msg.properties, returning
 * an empty string for a missing name. getPropertiesByName stores each value it finds in cacheMap
 * so later lookups skip the file, while getPropertiesMsgByName rereads msg.properties on every
 * call.
 */
package com.briledex.ecentm.consumer.utils

import java.io.InputStream
import java.io.InputStreamReader
import java.util.LinkedHashMap
import java.util.Properties

import kotlin.jvm.JvmStatic

/**
 * 配置文件读取工具
 */
object PropertyUtils {

    /**
     * Filled only by getPropertiesByName with values found in conf.properties; entries are never
     * removed.
     */
    private var cacheMap: MutableMap<String, String> = LinkedHashMap()


    /**
     * 后台地址
     */
    const val apiuser = "apiuser"

    /**
     * 配送地址
     */
    const val apideliver = "apideliver"

    /**
     * 本周云
     */
    const val apiZA = "api.za"

    /**
     * 43服务器
     */
    const val api43 = "api43"

    /**
     * 银行关键字配置文件
     */
    const val BANK_RULE = "bank.rule"

    /**
     * 保险服务地址
     */
    const val INSURANCE_CERT = "insurance.cert"

    const val OSS_BUCKET = "oss.bucket"

    const val OSS_ENDPOINT = "oss.endpoint"

    /**
     * oss保存地址
     */
    const val oss = "oss.url"


    /**
     * OSS地址
     */
    const val OSS_RES = "oss.res"

    /**
     * 微信APPID
     */
    const val WX_APPID = "wx.appid"

    /**
     * 微信秘钥
     */
    const val WX_APPSECRET = "wx.appsecret"

    /**
     * 推广APP的页面地址
     */
    const val SHARE_URL = "share.url"
    const val SHARE_URL2 = "share.url2"

    /**
     * 推广页面的地址(新)
     */
    const val OSS_SHAREURL = "oss.shareurl"

    /**
     * 分享的app版本
     */
    const val SHARE_VERSION = "share.version"

    /**
     * app版本
     */
    const val UI_VERSION = "ui.version"

    const val MOD = "mod"


    /**
     * 配置信息
     */
    @JvmStatic
    fun getPropertiesByName(name: String): String {
        val r = cacheMap[name]
        // A cached value that is blank counts as a miss, so the file is loaded again for that
        // name.
        if (!r.isNullOrBlank()) return r ?: ""

        val properties = Properties()
        val inputStream: InputStream = PropertyUtils.javaClass.classLoader.getResourceAsStream("conf.properties")
        // use closes the stream after loading; the return inside the lambda leaves the whole
        // function because use is inline.
        return inputStream.use {
            properties.load(it)
            val p = properties.getProperty(name)
            if (p != null) cacheMap[name] = p
            return p ?: ""
        }
    }

    /**
     * 配置信息
     */
    fun getPropertiesMsgByName(name: String?): String {
        if (name == null) return ""
        val properties = Properties()
        val `is`: InputStream =
            PropertyUtils.javaClass.classLoader.getResourceAsStream("msg.properties")
        // Bytes are decoded as GBK before parsing, instead of the ISO 8859-1 that Properties.load
        // uses for a raw InputStream.
        val reader = InputStreamReader(`is`, "GBK")
        reader.use {
            properties.load(it)
            return properties.getProperty(name) ?: ""
        }
    }

}
