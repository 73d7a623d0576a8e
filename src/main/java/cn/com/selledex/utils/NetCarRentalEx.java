/*
 * Holds car-rental request fields, filled through setters, and builds two strings per API name.
 * One is a query fragment of &amp;name=value pairs and the other is a signing string of the same
 * values in the same order without names. Both builders store their result in reqStr or
 * reqStrToSign and log it through LogUtil.printInfo. The fields must be set before calling a
 * builder, and clear resets everything so the object can be reused.
 */
package cn.com.selledex.utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetCarRentalEx implements Serializable {

	private String businessType;
	private String city;
	private String hours;
	private String useCarMode;//用车方式
	private String useCarTime;//使用时间
	private String startAddress;//启运地
	private String carName;
	private String passengerName;
	private String passengerPhone;
	private String feedBack;
	private String price;//预估费用
	private String company;
	private String reqStr;
	private String reqStrToSign;
	
	public NetCarRentalEx() {
	}
	
	/**
	 * This also empties the cached strings, so the fields must be set again before the next build.
	 * Encoding a null city, or calling replace on a null useCarTime, throws NullPointerException.
	 */
	public void clear() {
		businessType = null;
		city = null;
		hours = null;
		useCarMode=null;
		useCarTime=null;
		startAddress=null;
		carName = null;
		passengerName = null;
		passengerPhone = null;
		feedBack = null;
		price = null;
		company = null;
		reqStr = null;
		reqStrToSign = null;
	}

	/**
	 * The API name picks which fields go in, and an unmatched name returns an empty string. Values
	 * with Chinese or spaces are URL-encoded as UTF-8.
	 */
	public String getRequestStr(String api) {
		reqStr = "";
		String reqStrTemp = "";
		try {
			if("RentqueryCarCity".equals(api)) {
				reqStrTemp = "&amp;businessType=" + businessType;
				reqStr = reqStrTemp;
			}else if("RentgetDistanceByHours".equals(api)) {
				reqStrTemp = "&amp;hours=" + hours;
				reqStr = reqStrTemp;
			}else if ("RentgetCarInfo".equals(api)) {
				reqStrTemp = "&amp;city=" + URLEncoder.encode(city,"UTF-8");
				// Dashes, spaces and colons are removed, so a yyyy-MM-dd HH:mm time becomes
				// yyyyMMddHHmm.
				reqStrTemp += "&amp;useCarTime=" +  useCarTime.replace("-", "").replace(" ", "").replace(":", "");
				reqStr = reqStrTemp;
			} else if("RentjfpayCarReservation".equals(api)) {
                reqStrTemp = "&amp;city=" + URLEncoder.encode(city,"UTF-8");
                reqStrTemp += "&amp;useCarMode=" + URLEncoder.encode(useCarMode,"UTF-8");
                reqStrTemp += "&amp;useCarTime=" +  useCarTime.replace("-", "").replace(" ", "").replace(":", "");
                // The rental mode decides the length unit: 日租 appends 小时 to hours, and any other
                // mode appends 天. useCarMode must be non-null here.
                if(useCarMode.equals("日租")) {
                    reqStrTemp += "&amp;UseCarLength=" + URLEncoder.encode(hours+"小时","UTF-8");
                }else {
                    reqStrTemp += "&amp;UseCarLength=" + URLEncoder.encode(hours+"天","UTF-8");
                }
                reqStrTemp += "&amp;startAddress=" + URLEncoder.encode(startAddress,"UTF-8");
                reqStrTemp += "&amp;carName=" + URLEncoder.encode(carName,"UTF-8");
                reqStrTemp += "&amp;passengerName=" + URLEncoder.encode(passengerName,"UTF-8");
                // passengerPhone and price are sent unencoded, so they must already be URL-safe.
                reqStrTemp += "&amp;passengerPhone=" + passengerPhone;
                reqStrTemp += "&amp;feedBack=" + URLEncoder.encode(feedBack,"UTF-8");
                reqStrTemp += "&amp;price=" + price;
                reqStrTemp += "&amp;company=" + URLEncoder.encode(company,"UTF-8");
                reqStr = reqStrTemp;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reqStr = "";
		}
		LogUtil.printInfo(reqStr);
		return reqStr;
	}

	/**
	 * This mirrors getRequestStr branch for branch, with the same values, encoding and order. A
	 * change to one builder needs the same change in the other, or the signature will not match
	 * the query.
	 */
	public String getRequestStrToSign(String api) {
		reqStrToSign = "";
		String reqStrTemp = "";
		try {
			if("RentqueryCarCity".equals(api)) {
				reqStrTemp =businessType;
				reqStrToSign = reqStrTemp;
			}else if("RentgetDistanceByHours".equals(api)) {
				reqStrTemp = hours;
				reqStrToSign = reqStrTemp;
			}else if ("RentgetCarInfo".equals(api)) {
				reqStrTemp = URLEncoder.encode(city,"UTF-8");
				reqStrTemp +=  useCarTime.replace("-", "").replace(" ", "").replace(":", "");
				reqStrToSign = reqStrTemp;
			} else if("RentjfpayCarReservation".equals(api)) {
                reqStrTemp = URLEncoder.encode(city,"UTF-8");
                reqStrTemp += URLEncoder.encode(useCarMode,"UTF-8");
                reqStrTemp += useCarTime.replace("-", "").replace(" ", "").replace(":", "");
                if(useCarMode.equals("日租")) {
                    reqStrTemp += URLEncoder.encode(hours+"小时","UTF-8");
                }else {
                    reqStrTemp += URLEncoder.encode(hours+"天","UTF-8");
                }
                reqStrTemp += URLEncoder.encode(startAddress,"UTF-8");
                reqStrTemp += URLEncoder.encode(carName,"UTF-8");
                reqStrTemp += URLEncoder.encode(passengerName,"UTF-8");
                reqStrTemp += passengerPhone;
                reqStrTemp += URLEncoder.encode(feedBack,"UTF-8");
                reqStrTemp += price;
                reqStrTemp += URLEncoder.encode(company,"UTF-8");
                reqStrToSign =reqStrTemp;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reqStrToSign = "";
		}
		LogUtil.printInfo(reqStrToSign);
		return reqStrToSign;
	}
	
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public void setHours(String hours) {
		this.hours = hours;
	}
	public String getHours() {
		return hours;
	}
	public void setUseCarMode(String useCarMode) {
		this.useCarMode = useCarMode;
	}
	public String getUseCarMode() {
		return useCarMode;
	}
	public void setUseCarTime(String useCarTime) {
		this.useCarTime = useCarTime;
	}
	public String getUseCarTime() {
		return useCarTime;
	}
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}
	public void setPassengerPhone(String passengerPhone) {
		this.passengerPhone = passengerPhone;
	}
	public void setFeedBack(String feedBack) {
		this.feedBack = feedBack;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	
	

}
