/*
 * Builds the exchange-rate request for MallgetExchangeRate: a &amp;bankName= query fragment and a
 * signing string of the encoded bank name alone. Any other API name gives an empty string. Both
 * results are logged and kept in reqStr and reqStrToSign.
 */
package cn.com.selledex.utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetRateEx implements Serializable {

	private String bankName;
	private String reqStr;
	private String reqStrToSign;

	public NetRateEx() {
	}

	public String getRequestStr(String api) {
		reqStr = "";
		String reqStrTemp = "";
		try {
			// bankName must be set first, since URL-encoding a null value throws
			// NullPointerException.
			if("MallgetExchangeRate".equals(api)) {
				reqStrTemp = "&amp;bankName=" + URLEncoder.encode(bankName,"UTF-8");
				reqStr = reqStrTemp;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reqStr = "";
		}
		LogUtil.printInfo(reqStr);
		return reqStr;
	}

	public String getRequestStrToSign(String api) {
		reqStrToSign = "";
		String reqStrTemp = "";
		try {
			if("MallgetExchangeRate".equals(api)) {
				reqStrTemp = URLEncoder.encode(bankName,"UTF-8");
				reqStrToSign = reqStrTemp;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reqStrToSign = "";
		}
		LogUtil.printInfo(reqStrToSign);
		return reqStrToSign;
	}
	
	public void setBankName(String ba) {
		bankName = ba;
	}
}
