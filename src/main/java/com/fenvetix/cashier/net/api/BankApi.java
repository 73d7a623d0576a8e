/*
 * Builds and sends bank-side queries through one lazily created instance that takes its request
 * handling from BaseApi. Each query method calls prepare() and appends an endpoint path to
 * AppConfig.baseUrl. It then starts a parameter list from createParams(true), adds the caller's
 * fields plus the fixed chncode, and returns the ApiResponse2 from sendRequest. Callers must go
 * through getInstance, because the constructor is private and init() runs only there.
 */
package com.fenvetix.cashier.net.api;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.util.CashierUtils;

import org.apache.http.message.BasicNameValuePair;

public class BankApi extends BaseApi {

	private static BankApi instance ;
	
	/**
	 * Synchronized, so concurrent first calls create and init() a single instance. Later calls
	 * return that same object without running init() again.
	 */
	public static synchronized BankApi getInstance() throws NoSuchAlgorithmException {
		if (instance == null) {
			instance = new BankApi();
			instance.init();
		}
		return instance;
	}
	/**
	 * Sent as the chncode field of every request built in this class.
	 */
	private final String channelCode = "LAKALASH";
	private BankApi() {
	}

	public ApiResponse2 queryBankCustomerList(String busid, String mobile, String channel, String bkcustid, String bkcustlev, String rownum) {
		prepare();
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("partner/commitTransactionS.json");
		List<BasicNameValuePair> params = createParams(true);
		params.add(new BasicNameValuePair("busid", busid));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("chncode", channelCode));
		params.add(new BasicNameValuePair("bkcustid", bkcustid));
		params.add(new BasicNameValuePair("bkcustlev", bkcustlev));
		params.add(new BasicNameValuePair("rownum", rownum));
		return sendRequest(url.toString(), params);
	}

	public ApiResponse2 queryTransByBank(String busid, String mobile, String channel, String bkcustid, String bkcustlev, String ebkname, String ebkcode, String blname, String pan, String curcode) {
		prepare();
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("queryTrans.json");
		List<BasicNameValuePair> params = createParams(true);
		params.add(new BasicNameValuePair("busid", busid));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("chncode", channelCode));
		params.add(new BasicNameValuePair("bkcustid", bkcustid));
		params.add(new BasicNameValuePair("bkcustlev", bkcustlev));
		params.add(new BasicNameValuePair("ebkname", ebkname));
		params.add(new BasicNameValuePair("ebkcode", ebkcode));
		params.add(new BasicNameValuePair("blname", blname));
		// Of all the fields, only pan passes through CashierUtils.formatPan; every other argument
		// is sent exactly as given.
		params.add(new BasicNameValuePair("pan", CashierUtils.formatPan(pan)));
		params.add(new BasicNameValuePair("curcode", curcode));
		return sendRequest(url.toString(), params);
	}

	/**
	 * Posts to the same queryTrans.json endpoint as queryTransByBank, but sends only the customer
	 * fields and the formatted pan. It leaves out ebkname, ebkcode, blname and curcode.
	 */
	public ApiResponse2 queryTransByPan(String busid, String mobile, String channel, String bkcustid, String bkcustlev, String pan) {
		prepare();
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("queryTrans.json");
		List<BasicNameValuePair> params = createParams(true);
		params.add(new BasicNameValuePair("busid", busid));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("chncode", channelCode));
		params.add(new BasicNameValuePair("bkcustid", bkcustid));
		params.add(new BasicNameValuePair("bkcustlev", bkcustlev));
		params.add(new BasicNameValuePair("pan", CashierUtils.formatPan(pan)));
		return sendRequest(url.toString(), params);
	}
}
