/*
 * Holds golf, tour and card-guaranteed reservation request fields. For each API name it builds a
 * query fragment of &amp;name=value pairs and a signing string that joins the same values without
 * names. For GolfqueryById and GolfjfpayReservation, the content depends on whether businessType
 * equals GlobalVariable.TYPE_GLOF; other types use the contact number and, for reservations, the
 * CreditCardInfo. clear resets every field except creditcard, which stays until setCreditCardInfo
 * replaces it.
 */
package cn.com.selledex.utils;

import cn.com.selledex.base.GlobalVariable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetCommonServiceEx implements Serializable {

	private static final long serialVersionUID = 7769648186164844448L;
	private String businessType;
	private String city;
	private String area;
	private String id;
	private String nowPrice;//GOLF必输
	private String gfDate;//GOLF必输
	private String gfTime;//GOLF必输
	private String gfNumber;//GOLF必输
	private String contactName;//GOLF必输
	private String contactNumber;//GOLF必输
	private String reservationRequest;//GOLF可选
	private CreditCardInfo creditcard;
	private String placeName;
	
	private String reqStr;
	private String reqStrToSign;

	
	public NetCommonServiceEx() {
	}
	
	public void clear() {
		businessType = null;
		city = null;
		area = null;
		id = null;
		
		reqStr = null;
		reqStrToSign = null;
		gfDate = null;
		nowPrice = null;
		gfTime = null;
		gfNumber = null;
		contactName = null;
		contactNumber = null;
		reservationRequest = null;
		placeName = null;
	}

	/**
	 * An unmatched API name returns an empty string. An encoding failure also resets the result to
	 * empty, so partial strings are never returned.
	 */
	public String getRequestStr(String api) {
		reqStr = "";
		String reqStrTemp = "";
		try {
			if("GolfqueryCityByType".equals(api) || "TourqueryHighByType".equals(api)) {
				reqStrTemp = "&amp;businessType=" + businessType;
				reqStr = reqStrTemp;
			}else if("GolfqueryAreaByCityType".equals(api)) {
				reqStrTemp = "&amp;city=" + URLEncoder.encode(city,"UTF-8");
				reqStrTemp += "&amp;businessType=" + businessType;
				reqStr = reqStrTemp;
			}else if("GolfqueryAllByCityTypeArea".equals(api)) {
				reqStrTemp = "&amp;city=" + URLEncoder.encode(city,"UTF-8");
				reqStrTemp += "&amp;businessType=" + businessType;
				reqStrTemp += "&amp;area=" + URLEncoder.encode(area,"UTF-8");
				reqStr = reqStrTemp;
			}else if("GolfqueryById".equals(api)) {//GOLF id串加上日期
				reqStrTemp = "&amp;id=" + id;
				// businessType must be set for this branch and the reservation branch, since
				// equals is called on it. For golf, gfDate must have at least ten characters; its
				// first ten, with dashes removed, turn yyyy-MM-dd into yyyyMMdd.
				if(businessType.equals(GlobalVariable.TYPE_GLOF)){
					reqStrTemp += "&amp;gfDate=" + gfDate.substring(0,10).replaceAll("-", "");
				}else{
					// Non-golf types still send an empty gfDate parameter, but the signing string
					// below adds nothing for it.
					reqStrTemp +="&amp;gfDate=";
				}
				reqStr = reqStrTemp;
			}else if("GolfjfpayReservation".equals(api)) {
				if(businessType.equals(GlobalVariable.TYPE_GLOF)){
					reqStrTemp="&amp;nowPrice="+nowPrice;
					reqStrTemp+="&amp;gfDate="+gfDate.substring(0, 10).replaceAll("-", "");
					reqStrTemp +="&amp;gfTime="+gfTime;
					reqStrTemp +="&amp;gfNumber="+gfNumber;
					reqStrTemp +="&amp;contactName="+URLEncoder.encode(contactName,"UTF-8");//联系人名称
					reqStrTemp +="&amp;contactNumber="+contactNumber;//联系电话
					reqStrTemp +="&amp;reservationRequest="+URLEncoder.encode(reservationRequest,"UTF-8");
					reqStrTemp += "&amp;placeName=" + URLEncoder.encode(placeName,"UTF-8");
					reqStrTemp += "&amp;businessType=" + businessType;
				}else{
					// The non-golf reservation needs creditcard to be set. Only the holder name is
					// URL-encoded; card number, validity and ID fields go in as returned.
					reqStrTemp ="&amp;cardownerName="+URLEncoder.encode(creditcard.getPersonName(),"UTF-8");//持卡人名称
					reqStrTemp +="&amp;cardNumber="+creditcard.getCardNum();//绑定卡卡号
					reqStrTemp +="&amp;cardValidity="+creditcard.getExpireDate();//绑定卡卡有效期
					reqStrTemp +="&amp;pidType="+creditcard.getIdType();//证件类型
					reqStrTemp +="&amp;pidNumber="+creditcard.getIdNum();//证件号
					reqStrTemp +="&amp;guarantorPhone="+contactNumber;//联系电话
					reqStrTemp += "&amp;businessType=" + businessType;
				}
				reqStr = reqStrTemp;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reqStr = "";
		}
		return reqStr;
	}

	/**
	 * Each branch joins the same values as getRequestStr in the same order, minus the names, so
	 * both methods must change together.
	 */
	public String getRequestStrToSign(String api) {
		reqStrToSign = "";
		String reqStrTemp = "";
		try {
			if("GolfqueryCityByType".equals(api) || "TourqueryHighByType".equals(api)) {
				reqStrTemp = businessType;
				reqStrToSign = reqStrTemp;
			}else if("GolfqueryAreaByCityType".equals(api)) {
				reqStrTemp = URLEncoder.encode(city,"UTF-8");
				reqStrTemp += businessType;
				reqStrToSign = reqStrTemp;
			}else if("GolfqueryAllByCityTypeArea".equals(api)) {
				reqStrTemp = URLEncoder.encode(city,"UTF-8");
				reqStrTemp +=  businessType;
				reqStrTemp += URLEncoder.encode(area,"UTF-8");
				reqStrToSign = reqStrTemp;
			}else if("GolfqueryById".equals(api)) {//GOLF id串加上日期
				reqStrTemp = id;
				if(businessType.equals(GlobalVariable.TYPE_GLOF)){
					// The date is appended only for golf, matching the empty gfDate that the query
					// carries for other types.
					reqStrTemp +=gfDate.substring(0,10).replaceAll("-", "");
				}
				
				reqStrToSign = reqStrTemp;
			}else if("GolfjfpayReservation".equals(api)) {
				if(businessType.equals(GlobalVariable.TYPE_GLOF)){
					reqStrTemp = nowPrice;
					reqStrTemp += gfDate.substring(0, 10).replaceAll("-", "");
					reqStrTemp +=gfTime;
					reqStrTemp +=gfNumber;
					reqStrTemp +=URLEncoder.encode(contactName,"UTF-8");//联系人名称
					reqStrTemp +=contactNumber;//联系电话
					reqStrTemp +=URLEncoder.encode(reservationRequest,"UTF-8");
					reqStrTemp +=URLEncoder.encode(placeName,"UTF-8");
					reqStrTemp +=businessType;
				}else{
					reqStrTemp =URLEncoder.encode(creditcard.getPersonName(),"UTF-8");//持卡人名称
					reqStrTemp +=creditcard.getCardNum();//绑定卡卡号
					reqStrTemp +=creditcard.getExpireDate();//绑定卡卡有效期
					reqStrTemp +=creditcard.getIdType();//证件类型
					reqStrTemp +=creditcard.getIdNum();//证件号
					reqStrTemp +=contactNumber;//联系电话
					reqStrTemp +=businessType;
			}
				reqStrToSign = reqStrTemp;
			} 
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reqStrToSign = "";
		}
		return reqStrToSign;
	}
	
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public void setArea(String area) {
		this.area = area;
	}
	
	public void setId(String id) {
		this.id=id;
	}
	
	public void setNowPrice(String nowPrice) {
		this.nowPrice=nowPrice;
	}
	
	/**
	 * setDate, setTime and setPersonNumber fill gfDate, gfTime and gfNumber, which the reservation
	 * builders read under those names.
	 */
	public void setDate(String gfDate) {
		this.gfDate=gfDate;
	}
	public String getDate(){
		return gfDate;
	}
	
	public void setTime(String gfTime) {
		this.gfTime=gfTime;
	}
	
	public void setPersonNumber(String gfNumber) {
		this.gfNumber=gfNumber;
	}
	
	public void setContactName(String contactName) {
		this.contactName=contactName;
	}
	
	public String getContactName(){
		return contactName;
	}
	
	public void setContactNumber(String contactNumber) {
		this.contactNumber=contactNumber;
	}
	
	public String getContactNumber(){
		return contactNumber;
	}
	
	public void setReservationRequest(String reservationRequest) {
		this.reservationRequest=reservationRequest;
	}
	
	public void setCreditCardInfo(CreditCardInfo creditcard) {
		this.creditcard=creditcard;
	}
	
	public void setPlaceName(String placeName) {
		this.placeName=placeName;
	}
	
	
}
