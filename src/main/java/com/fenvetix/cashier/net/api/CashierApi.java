/*
 * Assembles form parameters for cashier operations and passes them to the BaseApi request helpers.
 * These cover merchant registration, card, installment and amount commits, trade-password checks,
 * receipt upload, and dictionary and trade-list queries. Each method builds a URL from
 * AppConfig.baseUrl plus an endpoint path and fills a list of BasicNameValuePair. The values come
 * from caller arguments and from AppConfig.userSession, AppConfig.merchantId and AppConfig.termId.
 * The method then returns the ApiResponse2 of sendRequest, submitRequest or uploadRequest. Most
 * transaction methods share partner/commitTransactionS.json and differ in their busid value and
 * field set. Session fields are read directly on every call, so they must be set beforehand.
 */
package com.fenvetix.cashier.net.api;

import android.text.TextUtils;

import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.bean.MerchantInfo;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.util.CashierUtils;
import com.fenvetix.cashier.net.MultipartBody;
import com.fenvetix.cashier.swiper.base.SwiperInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Mixes public and protected methods. The protected ones can be reached only from subclasses or
 * from classes in the same package.
 */
public class CashierApi extends BaseApi {

	/**
	 * 查询POS交易类型.
	 * 
	 * @return the api response perform
	 */
	protected ApiResponse2 queryPosDealTypes() {
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("getPOSDealType")
				.append(".json");

		// No parameters are added, so anything the request carries beyond the URL comes from
		// sendRequest itself.
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

		return sendRequest(url.toString(), postParams);
	}

	/**
	 * 注册商户.
	 * 
	 * @return the api response perform
	 */
	protected ApiResponse2 registerMerchant(MerchantInfo mInfo) {
		// Reads userSession.userId for the URL, and userToken and imgOpenFlag for the form. Every
		// MerchantInfo getter value is copied as returned, including param.
		prepare();
		StringBuffer url = new StringBuffer();
		// userId becomes the last path segment: with userId "42" the request goes to baseUrl +
		// "business/thirdPartner/merchantRegist/42.json".
		url.append(AppConfig.baseUrl)
				.append("business/thirdPartner/merchantRegist/")
				.append(AppConfig.userSession.userId).append(".json");

		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams
				.add(new BasicNameValuePair("userToken",
						AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("realname", mInfo.getRealName()));
		postParams.add(new BasicNameValuePair("idCardType", mInfo.getIdCardType()));
		postParams.add(new BasicNameValuePair("idCardId", mInfo.getIdCardId()));
		postParams.add(new BasicNameValuePair("email", mInfo.getEmail()));
		postParams.add(new BasicNameValuePair("province", mInfo.getProvince()));
		postParams.add(new BasicNameValuePair("city", mInfo.getCity()));
		postParams.add(new BasicNameValuePair("district", mInfo.getDistrict()));
		postParams.add(new BasicNameValuePair("homeAddr", mInfo.getHomeAddr()));
		postParams.add(new BasicNameValuePair("provinceName", mInfo.getProvinceName()));
		postParams.add(new BasicNameValuePair("cityName", mInfo.getCityName()));
		postParams.add(new BasicNameValuePair("districtName", mInfo.getDistrictName()));
		postParams.add(new BasicNameValuePair("zipCode", mInfo.getZipCode()));
		// verifyType is fixed at "1" instead of being taken from MerchantInfo.
		postParams.add(new BasicNameValuePair("verifyType", "1"));
		postParams.add(new BasicNameValuePair("businessName", mInfo.getBusinessName()));
		postParams.add(new BasicNameValuePair("accountType", mInfo.getAccountType()));
		postParams.add(new BasicNameValuePair("bankNo", mInfo.getBankNo()));
		postParams.add(new BasicNameValuePair("bankName", mInfo.getBankName()));
		postParams.add(new BasicNameValuePair("accountNo", mInfo.getAccountNo()));
		postParams.add(new BasicNameValuePair("accountName", mInfo.getAccountName()));
		postParams.add(new BasicNameValuePair("param", mInfo.getParam()));
		// subBankCode and imgOpenFlag are optional. TextUtils.isEmpty treats null and "" alike, so
		// either value leaves the field out of the form instead of sending it empty.
		if(!TextUtils.isEmpty(mInfo.getSubBankCode())){
			postParams.add(new BasicNameValuePair("subBankCode", mInfo.getSubBankCode()));
		}
		if (!TextUtils.isEmpty(AppConfig.userSession.imgOpenFlag))
			postParams.add(new BasicNameValuePair("imgOpenFlag", AppConfig.userSession.imgOpenFlag));
		return submitRequest(url.toString(), postParams);
	}

	/**
	 * Posts a card swipe with busid "1CH" to the shared commit endpoint. The flag argument goes
	 * out under the field name fee, pwd under instbill, sid under srcsid and mercId under bmercid,
	 * while amount is sent as given. series and tdtm come from CashierUtils at call time, so they
	 * are computed anew for every request rather than supplied by the caller.
	 */
	public ApiResponse2 commitSwipeTransaction(SwiperInfo swipeInfo, String pwd, String flag, String sid, String amount, String mercId) {
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("partner/commitTransactionS")
				.append(".json");

		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("busid", "1CH"));
		postParams.add(new BasicNameValuePair("lpmercd", AppConfig.merchantId));
		postParams.add(new BasicNameValuePair("amount", amount));
		postParams.add(new BasicNameValuePair("fee", flag));
		postParams.add(new BasicNameValuePair("series", CashierUtils.generateSeries()));
		postParams.add(new BasicNameValuePair("tdtm", CashierUtils.getTransTime()));
		postParams.add(new BasicNameValuePair("mobile",
				AppConfig.userSession.mobile));
		postParams.add(new BasicNameValuePair("userToken",
				AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("otrack", swipeInfo.getEncTracks()));
		postParams.add(new BasicNameValuePair("pinkey", swipeInfo.getPin()));
		postParams.add(new BasicNameValuePair("rnd", swipeInfo.getRandomNumber()));
		// tips, secmercd, secmername, sectermid and openarea are always present in this form, but
		// only as empty strings.
		postParams.add(new BasicNameValuePair("tips", ""));
		// termid is read from AppConfig.termId here. The installment, amount and bill commits
		// instead read AppConfig.userSession.termId.
		postParams.add(new BasicNameValuePair("termid", AppConfig.termId));
		postParams.add(new BasicNameValuePair("chntype", "02101"));
		postParams.add(new BasicNameValuePair("chncode", "LAKALASH"));
		postParams.add(new BasicNameValuePair("secmercd", ""));
		postParams.add(new BasicNameValuePair("secmername", ""));
		postParams.add(new BasicNameValuePair("sectermid", ""));
		postParams.add(new BasicNameValuePair("instbill", pwd));
		postParams.add(new BasicNameValuePair("openarea", ""));
		postParams.add(new BasicNameValuePair("srcsid", sid));
		postParams.add(new BasicNameValuePair("track1", swipeInfo.getTrack1()));
		postParams.add(new BasicNameValuePair("posemc", swipeInfo.getPosemc()));
		// The IC-card fields are added only when getIcc55() is not exactly "". Because
		// "".equals(null) is false, a null icc55 also takes this branch. With an empty icc55, pan,
		// icc55, cardsn and track2 are all left out, while track1 and posemc above are sent in
		// both cases.
		if(!"".equals(swipeInfo.getIcc55())){
			postParams.add(new BasicNameValuePair("pan", swipeInfo.getMaskedPan()));
			postParams.add(new BasicNameValuePair("icc55", swipeInfo.getIcc55()));
			postParams.add(new BasicNameValuePair("cardsn", swipeInfo.getCardsn()));
			postParams.add(new BasicNameValuePair("track2", swipeInfo.getTrack2()));
		}
		postParams.add(new BasicNameValuePair("bmercid", mercId));
		return submitRequest(url.toString(), postParams);
	}
	
	/**
	 * 验证消费密码
	 * @param pwd 消费密码.
	 * @return the api response perform
	 */
	public ApiResponse2 verifyTradePassword(String pwd) {
		// Sends the password unchanged in passwd along with the session token. This goes through
		// sendRequest, whereas verifyTradePasswordWithParam posts to the same path through
		// submitRequest.
		prepare();
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("business/security/passwd/trade").append(".json");
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("passwd", pwd));
		postParams.add(new BasicNameValuePair("userToken", AppConfig.userSession.userToken));
		return sendRequest(url.toString(), postParams);
	}

	/**
	 * 分期付款提交.
	 * 
	 * @param pwd
	 *            加密后的消费密码
	 * @param mercId
	 *            商户号
	 * @return the api response perform
	 */
	public ApiResponse2 commitInstallmentTrade(String pwd, String mercId) {
		// Commit with busid "1CE" that carries no amount and no card or track data. The encrypted
		// password travels in instbill and mercId in bmercid.
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("partner/commitTransactionS")
				.append(".json");

		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("busid", "1CE"));
		postParams.add(new BasicNameValuePair("lpmercd", AppConfig.merchantId));
		postParams.add(new BasicNameValuePair("series", CashierUtils.generateSeries()));
		postParams.add(new BasicNameValuePair("tdtm", CashierUtils.getTransTime()));
		postParams.add(new BasicNameValuePair("mobile",
				AppConfig.userSession.mobile));
		postParams.add(new BasicNameValuePair("userToken",
				AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("termid",
				AppConfig.userSession.termId));
		postParams.add(new BasicNameValuePair("userToken",
				AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("chntype", "02101"));
		postParams.add(new BasicNameValuePair("chncode", "LAKALASH"));
		postParams.add(new BasicNameValuePair("secmercd", ""));
		postParams.add(new BasicNameValuePair("secmername", ""));
		postParams.add(new BasicNameValuePair("sectermid", ""));

		postParams.add(new BasicNameValuePair("instbill", pwd));
		postParams.add(new BasicNameValuePair("openarea", ""));
		postParams.add(new BasicNameValuePair("bmercid", mercId));
		return submitRequest(url.toString(), postParams);
	}

	/**
	 * 金额输入提交.
	 * 
	 * @return the api response perform
	 */
	public ApiResponse2 commitTradeWithAmount(String pwd, String instbill,
			String amount, String orderId, String mercId) {
		// Same field set as commitBillTrade plus amount, with busid "1CG". pwd goes into instbill
		// and mercId into bmercid.
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("partner/commitTransactionS")
				.append(".json");

		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("busid", "1CG"));
		postParams.add(new BasicNameValuePair("lpmercd", AppConfig.merchantId));
		postParams.add(new BasicNameValuePair("series", CashierUtils.generateSeries()));
		postParams.add(new BasicNameValuePair("tdtm", CashierUtils.getTransTime()));
		postParams.add(new BasicNameValuePair("mobile",
				AppConfig.userSession.mobile));
		postParams.add(new BasicNameValuePair("userToken",
				AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("termid",
				AppConfig.userSession.termId));
		postParams.add(new BasicNameValuePair("chntype", "02101"));
		postParams.add(new BasicNameValuePair("chncode", "LAKALASH"));
		postParams.add(new BasicNameValuePair("secmercd", ""));
		postParams.add(new BasicNameValuePair("secmername", ""));
		postParams.add(new BasicNameValuePair("sectermid", ""));
		postParams.add(new BasicNameValuePair("instbill", pwd));
		postParams.add(new BasicNameValuePair("openarea", ""));
		postParams.add(new BasicNameValuePair("amount", amount));
		postParams.add(new BasicNameValuePair("bmercid", mercId));
		return submitRequest(url.toString(), postParams);
	}

	/**
	 * 提交二次交易请求.
	 * 
	 * @param busid
	 *            the busid
	 * @param termid
	 *            the termid
	 * @param tcicc55
	 *            the tcicc55
	 * @param scpic55
	 *            the scpic55
	 * @param tcvalue
	 *            the tcvalue
	 * @param srcsid
	 *            the srcsid
	 * @param sytm
	 *            the sytm
	 * @param sysref
	 *            the sysref
	 * @param acinstcode
	 *            the acinstcode
	 * @return the api response perform
	 */
	public ApiResponse2 commitTcTransaction(String busid, String termid,
			String tcicc55, String scpic55, String tcvalue, String srcsid,
			String sytm, String sysref, String acinstcode) {
		// Unlike the other commits, busid and termid come from the caller, and neither lpmercd nor
		// chncode is sent. Several values are fixed: otrack empty, cardtype "2", tc_asyflag "0",
		// hsmtrade "02" and posemc "1". srcsid, sytm, sysref and acinstcode, together with the
		// tcicc55, scpic55 and tcvalue data, are passed through unchanged.
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("partner/commitTransactionS")
				.append(".json");

		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("busid", busid));
		postParams.add(new BasicNameValuePair("termid", termid));
		postParams.add(new BasicNameValuePair("mobile",
				AppConfig.userSession.mobile));
		postParams.add(new BasicNameValuePair("userToken",
				AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("otrack", ""));
		postParams.add(new BasicNameValuePair("cardtype", "2"));
		postParams.add(new BasicNameValuePair("series", CashierUtils.generateSeries()));
		postParams.add(new BasicNameValuePair("tdtm", CashierUtils.getTransTime()));
		postParams.add(new BasicNameValuePair("tcicc55", tcicc55));
		postParams.add(new BasicNameValuePair("scpic55", scpic55));
		postParams.add(new BasicNameValuePair("tcvalue", tcvalue));
		postParams.add(new BasicNameValuePair("srcsid", srcsid));
		postParams.add(new BasicNameValuePair("tc_asyflag", "0"));
		postParams.add(new BasicNameValuePair("acinstcode", acinstcode));

		postParams.add(new BasicNameValuePair("hsmtrade", "02"));
		postParams.add(new BasicNameValuePair("posemc", "1"));
		postParams.add(new BasicNameValuePair("sytm", sytm));
		postParams.add(new BasicNameValuePair("sysref", sysref));
		return submitRequest(url.toString(), postParams);
	}

    /**
     * 提交刷卡交易.
     *
     * @return the api response perform
     */
    protected ApiResponse2 commitPanTransaction(String lpmercd,
                                           String srcsid,
                                           String pan,
                                           String amount,
                                           String otrack,
                                           String pinkey,
                                           String rnd,
                                           String srcseries,
                                           String srcreferno,
                                           String srcauth,
                                           String mobileno,
                                           String posemc,
                                           String icc55,
                                           String cardsn,
                                           String track2,
                                           String secinfo, String track1) {
        // The only commit method that calls prepare() and starts from createParams(true) instead
        // of an empty list. It therefore carries whatever base fields that helper supplies before
        // busid "18Y" and the rest are appended.
        prepare();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append(
                "partner/commitTransactionS.json");
        List<BasicNameValuePair> params = createParams(true);
        params.add(new BasicNameValuePair("busid", "18Y"));
        params.add(new BasicNameValuePair("lpmercd", lpmercd));
        params.add(new BasicNameValuePair("srcsid", srcsid));
        params.add(new BasicNameValuePair("mobile", AppConfig.userSession.mobile));
        // pan is sent as passed in, without the CashierUtils.formatPan step that BankApi applies.
        params.add(new BasicNameValuePair("pan", pan));
        params.add(new BasicNameValuePair("amount", amount));
        params.add(new BasicNameValuePair("series", CashierUtils.generateSeries()));
        params.add(new BasicNameValuePair("tdtm", CashierUtils.getTransTime()));
        params.add(new BasicNameValuePair("otrack", otrack));
        params.add(new BasicNameValuePair("pinkey", pinkey));
        params.add(new BasicNameValuePair("rnd", rnd));
        // mobile comes from the session, while mobileno is a separate caller argument; both fields
        // are sent side by side.
        params.add(new BasicNameValuePair("mobileno", mobileno));
        params.add(new BasicNameValuePair("srcseries", srcseries));
        params.add(new BasicNameValuePair("srcauth", srcauth));
        params.add(new BasicNameValuePair("posemc", posemc));
        params.add(new BasicNameValuePair("icc55", icc55));
        params.add(new BasicNameValuePair("cardsn", cardsn));
        params.add(new BasicNameValuePair("track2", track2));
        params.add(new BasicNameValuePair("chntype", "02101"));
        params.add(new BasicNameValuePair("chncode", "LAKALASH"));
        params.add(new BasicNameValuePair("track1", track1));

        return submitRequest(url.toString(), params);
    }

    /**
     * 上传电子小票.
     *
     * @param sid                 the sid
     * @param characteristicCode  the characteristic code
     * @param pan                 the pan
     * @param custContact         the cust contact
     * @param eReceiptData        the e receipt data
     * @return the api response perform
     */
    protected ApiResponse2 uploadEReceipt(String sid, String characteristicCode,
                                          String pan, String custContact, byte[] eReceiptData) {
        StringBuffer url = new StringBuffer();
        // sid is used twice, as the last URL segment and as a form field. For example, sid "A1"
        // posts to baseUrl + "eReceiptUpload/A1.json".
        url.append(AppConfig.baseUrl).append("eReceiptUpload/").append(sid)
                .append(".json");

        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("sid", sid));
		postParams.add(new BasicNameValuePair("characteristicCode", characteristicCode));
		postParams.add(new BasicNameValuePair("userToken",AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("custContact", custContact));
		// custContactType is fixed to "mobile", so custContact is always labelled as a mobile
		// contact.
		postParams.add(new BasicNameValuePair("custContactType", "mobile"));
		postParams.add(new BasicNameValuePair("termid", AppConfig.termId));
		postParams.add(new BasicNameValuePair("chntype", "02101"));
        postParams.add(new BasicNameValuePair("series", CashierUtils.generateSeries()));
        postParams.add(new BasicNameValuePair("tdtm", CashierUtils.getTransTime()));
        postParams.add(new BasicNameValuePair("lpmercd", AppConfig.merchantId));
        postParams.add(new BasicNameValuePair("pan", pan));
		postParams.add(new BasicNameValuePair("chncode", "LAKALASH"));
		postParams.add(new BasicNameValuePair("busid", "1CK"));

        // The receipt bytes go into a multipart part named eReceiptData under the file name
        // signature.jpg. uploadRequest receives both this body and the text fields built above.
        MultipartBody postBody = new MultipartBody();
        postBody.addFile("eReceiptData", "signature.jpg", eReceiptData);

        return uploadRequest(url.toString(), postBody, postParams);
	}

    public ApiResponse2 queryCommonDict(String parent) {
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("getCommonDict").append(".json");

		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("userToken", AppConfig.userSession.userToken));
		// The parent argument is sent under the field name param.
		postParams.add(new BasicNameValuePair("param", parent));
		return sendRequest(url.toString(), postParams);
	}

	/**
	 * 提交交易(busid 1CF).
	 * 
	 * @param pwd
	 *            加密后的消费密码
	 * @param mercId
	 *            商户号
	 * @return the api response perform
	 */
	public ApiResponse2 commitBillTrade(String pwd, String mercId) {
		// Sends the same field names as commitInstallmentTrade, each once, with busid "1CF" in
		// place of "1CE".
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("partner/commitTransactionS")
				.append(".json");

		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("busid", "1CF"));
		postParams.add(new BasicNameValuePair("lpmercd", AppConfig.merchantId));
		postParams.add(new BasicNameValuePair("series", CashierUtils.generateSeries()));
		postParams.add(new BasicNameValuePair("tdtm", CashierUtils.getTransTime()));
		postParams.add(new BasicNameValuePair("mobile",
				AppConfig.userSession.mobile));
		postParams.add(new BasicNameValuePair("userToken",
				AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("termid",
				AppConfig.userSession.termId));
		postParams.add(new BasicNameValuePair("chntype", "02101"));
		postParams.add(new BasicNameValuePair("chncode", "LAKALASH"));
		postParams.add(new BasicNameValuePair("secmercd", ""));
		postParams.add(new BasicNameValuePair("secmername", ""));
		postParams.add(new BasicNameValuePair("sectermid", ""));
		postParams.add(new BasicNameValuePair("instbill", pwd));
		postParams.add(new BasicNameValuePair("openarea", ""));
		postParams.add(new BasicNameValuePair("bmercid", mercId));
		return submitRequest(url.toString(), postParams);
	}

	/**
	 * 验证消费密码(带附加参数).
	 * 
	 * @param pwd 消费密码
	 * @param param 附加参数
	 * @return the api response perform
	 */
	public ApiResponse2 verifyTradePasswordWithParam(String pwd, String param) {
		// Adds an always-empty token field and the extra param alongside passwd. Unlike
		// verifyTradePassword, the form is sent through submitRequest.
		prepare();
		StringBuffer url = new StringBuffer();
		url.append(AppConfig.baseUrl).append("business/security/passwd/trade.json");
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("userToken", AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("token", ""));
		postParams.add(new BasicNameValuePair("passwd", pwd));
		postParams.add(new BasicNameValuePair("param", param));
		return submitRequest(url.toString(), postParams);
	}

	/**
	 * Some arguments are renamed on the way out: laklaId becomes psamNo, merchantId becomes cardNo
	 * and functionCode becomes busId.
	 */
	protected ApiResponse2 queryAcquiringTradeList(String laklaId, String startPage, String pageSize, String startTime, String endTime, String tradeType, String dealTypeCodes, String merchantId, String functionCode, List<String> sids) {
		prepare();
		StringBuffer url = new StringBuffer();
		// The path ends with the session userId, so a userId of "42" queries baseUrl +
		// "getAcquiringTradeList/42.json".
		url.append(AppConfig.baseUrl).append("getAcquiringTradeList/").append(AppConfig.userSession.userId).append(".json");
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("userToken", AppConfig.userSession.userToken));
		postParams.add(new BasicNameValuePair("psamNo", laklaId));
		postParams.add(new BasicNameValuePair("startPage", startPage));
		postParams.add(new BasicNameValuePair("pageSize", pageSize));
		postParams.add(new BasicNameValuePair("startTime", startTime));
		postParams.add(new BasicNameValuePair("endTime", endTime));
		postParams.add(new BasicNameValuePair("tradeType", tradeType));

		// dealTypeCodes and functionCode are dropped when null or empty. The other string
		// arguments are added unconditionally, even when null.
		if (null != dealTypeCodes && !"".equals(dealTypeCodes))
			postParams.add(new BasicNameValuePair("dealTypeCodes", dealTypeCodes));

		postParams.add(new BasicNameValuePair("cardNo", merchantId));

		if (null != functionCode && functionCode.length() != 0)
			postParams.add(new BasicNameValuePair("busId", functionCode));

		// Each sid becomes its own repeated sid field, in list order: sids ["s1","s2"] yields two
		// sid pairs. A null or empty list adds none.
		if(null != sids) {
			for(String sid : sids) {
				postParams.add(new BasicNameValuePair("sid", sid));
			}
		}
		return submitRequest(url.toString(), postParams);
	}

}
