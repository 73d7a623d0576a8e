/*
 * Singleton layer over CashierApi that turns raw ApiResponse2 replies (code, message, data) into
 * app-level results: ApiResponse for card transactions, receipt uploads and merchant registration,
 * RecordsResult for paged transaction history, and lists of banks, areas and dictionary nodes.
 * Request builders put form fields into BasicNameValuePair lists on a URL under AppConfig.baseUrl
 * and pass them to the inherited sendRequest or sendQuery. Several of them call ensureSession
 * first and read the user id and token from AppConfig.user. Callers obtain the object through
 * getInstance, which runs initialize once before handing it out. Scan-code operations run on
 * NetExecutor as task objects that call back into this instance and report through a
 * ResponseCallback.
 */
package com.fenvetix.cashier.net.api;

import android.graphics.Bitmap;
import android.util.Log;

import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.bean.ApiResponse;
import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.model.BankItem;
import com.fenvetix.cashier.model.DictionaryInfo;
import com.fenvetix.cashier.bean.MerchantInfo;
import com.fenvetix.cashier.model.RecordsResult;
import com.fenvetix.cashier.net.NetExecutor;
import com.fenvetix.cashier.swiper.base.SwiperInfo;
import com.fenvetix.cashier.ui.common.FenvetixRegisterBankBranchActivity;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordDetail;
import com.fenvetix.cashier.ui.phone.recordsquery.SerializableRecords;
import com.fenvetix.cashier.util.CashierUtils;
import com.fenvetix.cashier.util.ImageUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierApi2 extends CashierApi {
    /**
     * JSON key names shared by queryRecordPage, which reads them both from the top-level totals
     * and from each per-type entry in dealCount.
     */
    private final String successCountKey = "successCount";
    private final String successAmountKey = "successAmount";
    private final String cancelCountKey = "cancelCount";
    private final String cancelAmountKey = "cancelAmount";
    private final String merchantNameKey = "merchantName";
    /**
     * Page size sent as text with every page query from queryRecordPage and
     * queryRecordsWithFilter.
     */
    private String pageSize = "20";

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static CashierApi2 instance;

    private CashierApi2() {
    }

    /**
     * Construction and initialize both happen inside this synchronized method, so concurrent first
     * callers cannot each build their own instance.
     */
    public static synchronized CashierApi2 getInstance() throws NoSuchAlgorithmException {
        if (instance == null) {
            instance = new CashierApi2();
            instance.initialize();
        }
        return instance;
    }

    // 被销
    public ApiResponse cancelRecordTransaction(RecordDetail recordDetail, SwiperInfo swiperInfo) {
        // Reuses the original record's merchant, sid, account, amount, series and sysSeq together
        // with the fresh card read, and submits them through commitPanTransaction; a null PIN is
        // sent as an empty string and checkValue is always empty. parseTransResult maps the reply,
        // including the retry codes.
        String merchantCode = recordDetail.getMerChantCode();
        String sid = recordDetail.getSid();
        String account = recordDetail.getPaymentAccount();
        String dealAmount = recordDetail.getDealAmount();
        String series = recordDetail.getSeries();
        String sysSeq = recordDetail.getSysSeq();
        String phone = recordDetail.getPaymentMobile();
        String cvn = swiperInfo.getPosemc();
        String scpic55 = swiperInfo.getIcc55();
        String seq = swiperInfo.getCardsn();
        String track2 = swiperInfo.getTrack2();
        String chntype = swiperInfo.getChntype();
        String track1 = swiperInfo.getTrack1();
        String encTracks = swiperInfo.getEncTracks();
        String pin = swiperInfo.getPin() == null ? "" : swiperInfo.getPin();
        String random = swiperInfo.getRandomNumber();
        String checkValue = "";
        ApiResponse2 apiResponse2 = commitPanTransaction(merchantCode, sid, account,
                dealAmount, encTracks, pin, random, series, sysSeq, checkValue, phone, cvn,
                scpic55, seq, track2, chntype, track1);

        ApiResponse apiResponse = parseTransResult(apiResponse2);
        return apiResponse;
    }

    /**
     * 刷IC卡交易
     *
     * @param merchantCode 商户号
     * @param phoneNumber  手机号
     * @param swiperInfo   刷卡信息
     * @param amount       金额
     * @param cardtype     卡类型
     * @return ApiResponse
     * @throws JSONException
     */
    public ApiResponse submitIcTransaction(String merchantCode, String phoneNumber, SwiperInfo swiperInfo,
                                           String amount, String cardtype, String busCode, String PosOgCode) throws JSONException {
        // The TC value and both forms of the IC data (raw icc55 and the one built by
        // createScpic55) are sent together. On a success code the data must be a JSONObject
        // holding "sid", or getString throws JSONException out to the caller. sysref is optional.
        ApiResponse2 apiResponse2 = commitTcTransaction(merchantCode,
                phoneNumber, swiperInfo.getIcc55(), swiperInfo.createScpic55(),
                swiperInfo.getTCValue(), amount, cardtype, busCode, PosOgCode);
        ApiResponse apiResponse = new ApiResponse();

        String code = apiResponse2.code;
        if (CashierUtils.isSuccessCode(code)) {
            JSONObject json = (JSONObject) apiResponse2.data;
            apiResponse.setSid(json.getString("sid"));
            if (json.has("sysref")) {
                apiResponse.setReference(json.optString("sysref", ""));
            }
            apiResponse.setSuccess(true);
        } else if ("1030".equals(code)) {
            apiResponse.setSuccess(false);
            apiResponse.setNeedRetry(true);
        } else {
            apiResponse.setSuccess(false);
            apiResponse.setErrorMessage(apiResponse2.message);
        }
        return apiResponse;
    }

    /**
     * 小票上传
     */
    public ApiResponse uploadPhoto(String merchantCode, String phoneNumber, String sysref,
                                   String series, Bitmap bitmap) throws IOException {
        ApiResponse apiResponse = new ApiResponse();
        // The bitmap is scaled and JPEG-encoded by toJpegBytes before upload. Here only "0000"
        // counts as success, whereas submitIcTransaction uses CashierUtils.isSuccessCode.
        ApiResponse2 apiResponse2 = uploadEReceipt(merchantCode, phoneNumber, sysref, series,
                toJpegBytes(bitmap));
        if ("0000".equals(apiResponse2.code)) {
            apiResponse.setSuccess(true);
        } else {
            apiResponse.setSuccess(false);
            apiResponse.setErrorMessage(apiResponse2.message);
        }
        return apiResponse;
    }

    /**
     * 收款明细/历史交易
     *
     * @param busCode     交易类型
     * @param aid         aid
     * @param PosOgCode   pos机构号
     * @param pageNumber  页码
     * @param startTime   交易开始时间
     * @param endTime     交易结束时间
     * @param merchantSid 商户号
     * @return 查询结果
     */
    public RecordsResult queryRecordPage(String busCode, String aid, String PosOgCode, String pageNumber,
                                         String startTime, String endTime, String merchantSid) throws JSONException {
        RecordsResult result = new RecordsResult();
        // Passes an empty dealTypeCode and a null type list, where queryRecordsWithFilter passes
        // "18X" and the caller's list.
        String dealTypeCode = "";
        ApiResponse2 response2 = queryAcquiringTradeList(PosOgCode, pageNumber, pageSize, startTime,
                endTime, busCode, aid, merchantSid, dealTypeCode, null);
        SerializableRecords records = new SerializableRecords();
        // A "0000" reply whose data is not a JSONObject is reported by throwing JSONException,
        // even though success was already set on the result.
        if (response2.code.equals("0000")) {
            result.setSuccess(true);
            if (!(response2.data instanceof JSONObject)) {
                throw new JSONException("**JSONException**");
            }
            JSONObject json = (JSONObject) response2.data;
            JSONObject pageResult = json.getJSONObject("pageResult");
            int mTotalPage = Integer.parseInt(pageResult.getString("totalPage"));
            records.setTotalPage(mTotalPage);
            int mPrePage = Integer.parseInt(pageResult.getString("pageNo"));
            records.setPrePage(mPrePage);

            // totalCount is read from the top-level object here, while queryRecordsWithFilter
            // reads it from pageResult.
            int totalCount = Integer.parseInt(json.getString("totalCount"));
            records.setTotalCount(totalCount);
            result.setSuccessCount(CashierUtils.normalize(json.optString(successCountKey)));
            result.setSuccessAmount(CashierUtils.normalize(json.optString(successAmountKey)));
            result.setCancelCount(CashierUtils.normalize(json.optString(cancelCountKey)));
            result.setCancelAmount(CashierUtils.normalize(json.optString(cancelAmountKey)));
            Object object = json.get("dealDetails");
            // setRecords is called only when dealDetails is an array; otherwise the result reports
            // success without records attached.
            if (object instanceof JSONArray) {
                JSONArray dealDetails = json.getJSONArray("dealDetails");
                JSONArray dealCount = json.getJSONArray("dealCount");
                List transTotalList = new ArrayList();
                int i;
                for (i = 0; i < dealCount.length(); i++) {
                    JSONObject recordDetail = dealCount.getJSONObject(i);
                    SerializableRecords.TransTotal transTotal = new SerializableRecords.TransTotal();
                    transTotal.setDealTypeName(recordDetail.getString("dealTypeName"));
                    transTotal.setSuccessCount(recordDetail.getString(successCountKey));
                    transTotal.setSuccessAmount(recordDetail.getString(successAmountKey));
                    transTotalList.add(transTotal);
                }
                // Checks whether any per-type total carries the escaped deal-type name that
                // parseRecordDetails also keys on.
                boolean isContainCredit = false;
                for (i = 0; i < transTotalList.size(); i++) {
                    SerializableRecords.TransTotal temp = (SerializableRecords.TransTotal) transTotalList
                            .get(i);
                    if (temp.getDealTypeName().equals("\u6536\u6b3e")) {
                        isContainCredit = true;
                    }
                }
                // If that type is absent and there are records, an entry is synthesized from the
                // overall success totals. Example: dealCount holds one entry of another type and
                // totalCount is 5, so a second entry with the top-level successCount and
                // successAmount is appended.
                if (isContainCredit == false && totalCount != 0) {
                    SerializableRecords.TransTotal tt = new SerializableRecords.TransTotal();
                    tt.setDealTypeName("\u6536\u6b3e");
                    tt.setSuccessCount(result.getSuccessCount());
                    tt.setSuccessAmount(result.getSuccessAmount());
                    transTotalList.add(tt);
                }
                records.setTransTotalList(transTotalList);
                List recordDetailList = new ArrayList();
                // parseRecordDetails filters rows, so the detail list can be shorter than
                // dealDetails.
                List list = parseRecordDetails(dealDetails);
                recordDetailList.addAll(list);
                records.setRecordDetailList(recordDetailList);
                result.setRecords(records);
            }
        } else {
            result.setErrorMessage(response2.message);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * 提现记录查询
     *
     * @param PosOgCode    pos机构号
     * @param pageNumber   页码
     * @param startTime    交易开始时间
     * @param endTime      交易结束时间
     * @param merchantSid  商户号
     * @param dealTypeList 交易类型列表
     * @return 查询结果
     * @throws JSONException
     */
    public RecordsResult queryRecordsWithFilter(String PosOgCode, String pageNumber, String startTime,
                                                String endTime, String merchantSid, List dealTypeList) throws JSONException {
        RecordsResult result = new RecordsResult();
        SerializableRecords record = new SerializableRecords();
        String busCode = "";
        String aid = "";
        String dealTypeCode = "18X";
        ApiResponse2 response2 = queryAcquiringTradeList(PosOgCode, pageNumber, pageSize, startTime,
                endTime, busCode, aid, merchantSid, dealTypeCode, dealTypeList);
        if (response2.code.equals("0000")) {
            result.setSuccess(true);
            if (!(response2.data instanceof JSONObject)) {
                throw new JSONException("**JSONException**");
            }
            JSONObject json = (JSONObject) response2.data;
            JSONObject pageResult = json.getJSONObject("pageResult");
            int mTotalPage = Integer.parseInt(pageResult.getString("totalPage"));
            record.setTotalPage(mTotalPage);
            int mPrePage = Integer.parseInt(pageResult.getString("pageNo"));
            record.setPrePage(mPrePage);
            int totalCount = Integer.parseInt(pageResult.getString("totalCount"));
            record.setTotalCount(totalCount);
            // An empty day returns a successful result with no records set, before dealDetails is
            // read.
            if (totalCount == 0) {
                return result;
            }
            JSONArray dealDetails = json.getJSONArray("dealDetails");
            List recordDetailList = new ArrayList();
            // Only rows whose withdraw field is exactly "true" survive parseWithdrawRecords.
            List list = parseWithdrawRecords(dealDetails);
            recordDetailList.addAll(list);
            record.setRecordDetailList(recordDetailList);
            result.setRecords(record);
        } else {
            result.setErrorMessage(response2.message);
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * 查询全部记录
     *
     * @param PosOgCode    pos机构号
     * @param merchantSid  商户号
     * @param dealTypeList 交易类型列表
     * @return 查询结果
     * @throws JSONException
     */
    public RecordsResult queryAllRecords(String PosOgCode, String merchantSid, List dealTypeList)
            throws JSONException {
        int mTotalPage = 0;
        int mPrePage = 0;
        // The literal times in the patterns bound the query to the whole current day by the device
        // clock, for example "2000-01-01 00:00:00" to "2000-01-01 23:59:59" for one such day.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        final String startTime = fmt.format(new Date());
        fmt = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        final String endTime = fmt.format(new Date());
        RecordsResult result = new RecordsResult();
        int curPage = 1;
        // Walks pages from 1 and stops at the first page holding any withdraw record, on a zero
        // total, on failure, or when the next page would pass totalPage. Example: totalPage 3,
        // page 1 has rows but none with withdraw "true", so page 2 is fetched; page 2 has one, so
        // the loop breaks and page 2's result is returned. Only the last fetched page is returned;
        // pages are not merged.
        do {
            result = queryRecordsWithFilter(PosOgCode, String.valueOf(curPage), startTime,
                    endTime, merchantSid, dealTypeList);
            List list = result.getRecords().getRecordDetailList();
            if (result.isSuccess()) {
                mTotalPage = result.getRecords().getTotalPage();
                mPrePage = result.getRecords().getPrePage();
                if (result.getRecords().getTotalCount() == 0)
                    break;
                if (result.getRecords().getRecordDetailList().size() > 0) {
                    break;
                }
                // The next page number is derived from the server's pageNo rather than from
                // curPage.
                curPage = mPrePage + 1;
            } else {
                break;
            }
        } while (curPage <= mTotalPage);
        return result;
    }

    /**
     * Maps a transaction reply in three ways: "0000" is success with optional fields copied, 1030
     * or 00PX asks for a retry with the server message, and anything else is a failure with the
     * message.
     */
    private ApiResponse parseTransResult(ApiResponse2 apiResponse2) {
        ApiResponse apiResponse = new ApiResponse();
        String code = apiResponse2.code;
        if ("0000".equals(code)) {
            apiResponse.setSuccess(true);
            // If data is not a JSONObject, the cast throws inside this try. The exception is
            // logged only in debug builds, and the response stays successful with no fields set.
            try {
                apiResponse.setSuccess(true);
                JSONObject jsonObject = (JSONObject) apiResponse2.data;
                apiResponse.setData(jsonObject);
                // A success reply without data still returns success, with only the null data set.
                if (jsonObject == null) {
                    return apiResponse;
                }
                // Each field is copied only when its key is present, so callers must allow for
                // unset sid, pan, sysref, authcode, posOgName, batchno and sysSeq.
                if (jsonObject.has("sid")) {
                    apiResponse.setSid(jsonObject.getString("sid"));
                }
                if (jsonObject.has("pan")) {
                    apiResponse.setPan(jsonObject.getString("pan"));
                }
                if (jsonObject.has("sysref")) {
                    apiResponse.setSysref(jsonObject.getString("sysref"));
                }
                if (jsonObject.has("authcode")) {
                    apiResponse.setAuthCode(jsonObject.getString("authcode"));
                }
                if (jsonObject.has("posOgName")) {
                    apiResponse.setPosOgName(jsonObject.getString("posOgName"));
                }
                if (jsonObject.has("batchno")) {
                    apiResponse.setBatchNo(jsonObject.getString("batchno"));
                }
                if (jsonObject.has("sysSeq")) {
                    apiResponse.setSysSeq(jsonObject.getString("sysSeq"));
                }
            } catch (Exception e) {
                if (AppConfig.debug) {
                    Log.e("err", "ShoudanService", e);
                }
            }
        } else if ("1030".equals(code) || "00PX".equals(code)) {
            apiResponse.setSuccess(false);
            apiResponse.setNeedRetry(true);
            apiResponse.setErrorMessage(apiResponse2.message);
        } else {
            apiResponse.setSuccess(false);
            apiResponse.setErrorMessage(apiResponse2.message);
        }
        return apiResponse;
    }

    /**
     * Keeps a row when its posStatus is RECEIVE_SUCCESS or when its deal-type name equals the
     * escaped name used in queryRecordPage; all other rows are dropped.
     */
    private List parseRecordDetails(JSONArray dealDetails) throws JSONException {
        List recordDetailList = new ArrayList();
        for (int i = 0; i < dealDetails.length(); i++) {
            JSONObject temp = dealDetails.getJSONObject(i);
            RecordDetail recordDetail = parseRecordDetail(temp);
            if (recordDetail.getPosStatus() == RecordDetail.EPosStatus.RECEIVE_SUCCESS
                    || "\u6536\u6b3e".equals(recordDetail.getDealTypeName())) {
                recordDetailList.add(recordDetail);
            }
        }
        return recordDetailList;
    }

    /**
     * 字段解析
     */
    private RecordDetail parseRecordDetail(JSONObject detail) throws JSONException {
        // Every key read with getString is required: a missing one throws JSONException and aborts
        // parsing of the whole page. Only notesdesc is optional.
        RecordDetail recordDetail = new RecordDetail();
        recordDetail.setDealDateTime(CashierUtils.normalize(detail.getString("dealStartDateTime")));
        recordDetail.setDealTypeName(CashierUtils.normalize(detail.getString("dealTypeName")));
        recordDetail.setDealTyepCode(CashierUtils.normalize(detail.getString("dealTypeCode2")));
        // Amounts arrive in hundredths and are divided by 100 and rendered with Double's text
        // form, so "1250" becomes "12.5".
        recordDetail.setDealAmount(Double.parseDouble(CashierUtils.normalize(detail.getString("dealAmount")))
                / 100 + "");
        String temp = CashierUtils.normalize(detail.getString("handlingCharge"));
        // Handling charge gets the same division and then CashierUtils.formatAmount; an empty or
        // null value is stored unchanged.
        if (temp != null && !temp.equals("")) {
            temp = Double.parseDouble(temp) / 100 + "";
            temp = CashierUtils.formatAmount(temp);
        }
        recordDetail.setHandlingCharge(temp);
        recordDetail.setPaymentAccount(CashierUtils.normalize(detail.getString("paymentAccount")));
        recordDetail.setCollectionAccount(CashierUtils.normalize(detail.getString("collectionAccount")));
        recordDetail.setStatus(CashierUtils.normalize(detail.getString("status")));
        recordDetail.setSysSeq(CashierUtils.normalize(detail.getString("sysSeq")));
        recordDetail.setSid(CashierUtils.normalize(detail.getString("sid")));
        recordDetail.setPasm(CashierUtils.normalize(detail.getString("pasm")));
        recordDetail.setPaymentMobile(CashierUtils.normalize(detail.getString("paymentMobile")));
        recordDetail.setSeries(CashierUtils.normalize(detail.getString("series")));
        recordDetail.setIsWithDraw(CashierUtils.normalize(detail.getString("withdraw")));
        recordDetail.setAuthCode(CashierUtils.normalize(detail.getString("authCode")));
        recordDetail.setPosStatus(CashierUtils.normalize(detail.getString("posStatus")));
        recordDetail.setMerChantCode(CashierUtils.normalize(detail.getString("merchantCode")));
        recordDetail.setMechantName(CashierUtils.normalize(detail.getString("merchantName")));
        recordDetail.setPosOGName(CashierUtils.normalize(detail.getString("posOgName")));
        recordDetail.setBatchNo(CashierUtils.normalize(detail.getString("batchNo")));
        recordDetail.setVoucherCode(CashierUtils.normalize(detail.getString("voucherCode")));
        recordDetail.setNeedCancelPwd(CashierUtils.normalize(detail.getString("needCancelPasswd")));
        recordDetail.setBusname(CashierUtils.normalize(detail.getString("busName")));
        // isNull is true both for a missing key and for JSON null, so tips stay unset in either
        // case.
        if (!detail.isNull("notesdesc")) {
            recordDetail.setTips(detail.getString("notesdesc"));
        }
        return recordDetail;
    }

    /**
     * Parses every row, so a malformed row still throws even if it would have been filtered out,
     * then keeps only rows whose withdraw text is exactly "true".
     */
    private List parseWithdrawRecords(JSONArray dealDetails) throws JSONException {
        List recordDetailList = new ArrayList();
        for (int i = 0; i < dealDetails.length(); i++) {
            JSONObject temp = dealDetails.getJSONObject(i);
            RecordDetail recordDetail = parseRecordDetail(temp);
            if (recordDetail.getIsWithDraw() != null && recordDetail.getIsWithDraw().equals("true")) {
                recordDetailList.add(recordDetail);
            }
        }
        return recordDetailList;
    }

    /**
     * Queues the revoke task on NetExecutor and returns at once; the result arrives through the
     * callback on the executor's thread.
     */
    public void revokeScanCode(String orderCode, int state, String merchantSid,
                               ResponseCallback callback) {
        NetExecutor.execute("scancode Revocation", new ScanCodeRevokeTask(this, merchantSid, orderCode,
                callback));
    }

    /**
     * Queues a status query for the order code; the reply is delivered through the callback.
     */
    public void queryScanCode(String orderCode, ResponseCallback callback) {
        NetExecutor.execute("scancodeQuery", new ScanCodeQueryTask(this, orderCode, callback));
    }

    public void collectScanCode(String amounts, String scanCode, String merchantSid,
                                int type, ResponseCallback callback) {
        // Queues the collection task; note the argument order differs from this method's
        // parameters, with the scan code passed before the amount.
        NetExecutor.execute("scancodeCollection", new ScanCodeCollectTask(this, scanCode, amounts,
                merchantSid, callback));
    }

    /**
     * Scales with ImageUtils2.scaleBitmap using 600, then encodes at JPEG quality 100. The bytes
     * are copied out through a ByteArrayInputStream, whose available() equals the full array
     * length.
     */
    public byte[] toJpegBytes(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap newBitmap = ImageUtils2.scaleBitmap(bitmap, 600);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        InputStream bufferedInput = new ByteArrayInputStream(out.toByteArray());
        byte[] buffer = new byte[bufferedInput.available()];
        bufferedInput.read(buffer);
        return buffer;
    }

    /**
     * 客户认证
     *
     * @param customerName 客户姓名
     * @param identityCode 身份证号
     * @param basePhoto 照片
     */
    public ApiResponse2 verifyIdentity(String customerName, String identityCode, String basePhoto) {
        // ensureSession runs first because the URL embeds AppConfig.user.userId and the body
        // carries the user token.
        ensureSession();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append(
                "business/biometric/").append(AppConfig.user.userId).append(".json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("idCardName", customerName));
        data.add(new BasicNameValuePair("idCardCode", identityCode));
        data.add(new BasicNameValuePair("userToken", AppConfig.user.userToken));
        data.add(new BasicNameValuePair("verifyType", "1"));
        data.add(new BasicNameValuePair("basePhoto", basePhoto));
        return sendRequest(url.toString(), data);
    }

    /**
     * 第三方绑定
     */
    public ApiResponse2 bindThirdPartner(String channelCode, String pv, String loginName, String param, String password) {
        // Unlike the user-scoped calls, this one neither calls ensureSession nor adds a user
        // token; the five fields are sent as given.
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/thirdPartner/bind.json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("p_v", pv));
        data.add(new BasicNameValuePair("loginName", loginName));
        data.add(new BasicNameValuePair("channelCode", channelCode));
        data.add(new BasicNameValuePair("param", param));
        data.add(new BasicNameValuePair("password", password));
        return sendRequest(url.toString(), data);
    }

    public ApiResponse parseUploadResult(MerchantInfo info) {
        ApiResponse apiResponse = new ApiResponse();
        // Registers the merchant synchronously. Success attaches data only when it is a
        // JSONObject, and otherwise returns success without data.
        ApiResponse2 apiResponse2 = registerMerchant(info);

        if ("0000".equals(apiResponse2.code)) {
            apiResponse.setSuccess(true);
            if ((apiResponse2.data == null) || !(apiResponse2.data instanceof JSONObject))
                return apiResponse;
            JSONObject dataWrapper = (JSONObject) apiResponse2.data;
            apiResponse.setData(dataWrapper);
        } else {
            apiResponse.setSuccess(false);
            apiResponse.setErrorMessage(apiResponse2.message);
        }

        return apiResponse;
    }

    /**
     * 人脸识别网络验证上传
     *
     * @param status 通过状态
     * @param code   返回码及人脸识别异常描述码
     * @param type   结果描述
     */
    public ApiResponse2 uploadFaceDetection(String status, String code, String type) {
        // Posts the face check outcome to a user-scoped URL; status goes in "result" and code in
        // "message".
        ensureSession();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append(
                "business/faceDetection/").append(AppConfig.user.userId).append(".json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("result", status));
        data.add(new BasicNameValuePair("message", code));
        data.add(new BasicNameValuePair("type", type));
        data.add(new BasicNameValuePair("userToken", AppConfig.user.userToken));
        data.add(new BasicNameValuePair("verifyType", "1"));
        return sendRequest(url.toString(), data);
    }

    public ApiResponse2 uploadTicket(String imageData) {
        // Same URL and fields as uploadTicketAsync; this one sends with sendRequest and that one
        // with sendQuery.
        ensureSession();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append(
                "business/info/upTicket/").append(AppConfig.user.userId).append(".json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("userToken", AppConfig.user.userToken));
        data.add(new BasicNameValuePair("verifyType", "1"));
        data.add(new BasicNameValuePair("code", imageData));
        return sendRequest(url.toString(), data);
    }

    public ApiResponse2 uploadTicketAsync(String imageData) {
        ensureSession();
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append(
                "business/info/upTicket/").append(AppConfig.user.userId).append(".json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("userToken", AppConfig.user.userToken));
        data.add(new BasicNameValuePair("verifyType", "1"));
        data.add(new BasicNameValuePair("code", imageData));
        return sendQuery(url.toString(), data);
    }

    /**
     * The area code is sent as given, even when null or empty, unlike queryAreas.
     */
    public ApiResponse2 queryBankConf(String bankCode, String arecCode) {
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/conf/bank.json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("verifyType", "1"));
        data.add(new BasicNameValuePair("code", bankCode));
        data.add(new BasicNameValuePair("areaCode", arecCode));
        return sendQuery(url.toString(), data);
    }

    public List queryBankList() throws JSONException {
        List bankList = new ArrayList();
        // Builds BankItem entries from the code and name of each array element in the
        // queryPosDealTypes reply. A non-"0000" code yields an empty list, and data is cast to
        // JSONArray without a check.
        ApiResponse2 apiResponse2 = queryPosDealTypes();
        if (apiResponse2.code.equals("0000")) {
            JSONArray array = (JSONArray) apiResponse2.data;
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                BankItem item = new BankItem();
                item.setCode(temp.getString("code"));
                item.setName(temp.getString("name"));
                bankList.add(item);
            }
        }
        return bankList;
    }

    public List queryAreaList(String tag) throws JSONException {
        List areaList = new ArrayList();
        ApiResponse2 apiResponse2 = queryAreas(tag);
        if (apiResponse2.code.equals("0000")) {
            // Non-array data on success gives an empty list rather than an exception.
            if (!(apiResponse2.data instanceof JSONArray)) {
                return areaList;
            }
            JSONArray array = (JSONArray) apiResponse2.data;
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                FenvetixRegisterBankBranchActivity.LocalInfo item = new FenvetixRegisterBankBranchActivity.LocalInfo();
                String cityname = temp.optString("name");
                // Keeps only the text before the first double quote, so a name such as Foo"bar
                // becomes Foo; a name that starts with a quote becomes empty.
                if (cityname.contains("\"")) {
                    cityname = cityname.split("\"")[0];
                }
                item.setName(cityname);
                item.setCode(temp.optString("code"));
                areaList.add(item);
            }
        }
        return areaList;
    }

    /**
     * 省市区
     *
     * @param code 上级区域编码，为空时查询全部
     */
    public ApiResponse2 queryAreas(String code) {
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.baseUrl).append("business/conf/area.json");
        List data = new ArrayList();
        data.add(new BasicNameValuePair("verifyType", "1"));
        // A null or empty code leaves the field out of the request entirely, which is what the doc
        // comment calls querying all areas.
        if (code != null && !"".equals(code)) {
            data.add(new BasicNameValuePair("code", code));
        }
        return sendQuery(url.toString(), data);
    }

    /**
     * 查询服务电话
     *
     * @throws JSONException
     */
    public String queryServiceTel() throws JSONException {
        // Reads data.G_CSH.tel without checking the reply code, and maps the text "null" to an
        // empty string.
        ApiResponse2 apiResponse2 = queryCommonDict("G_CSH");
        JSONObject json = (JSONObject) apiResponse2.data;
        JSONObject tel = json.getJSONObject("G_CSH");
        String temp = tel.getString("tel");
        if (temp == null || "null".equals(temp)) {
            return "";
        }
        return temp;
    }

    /**
     * Builds a tree of DictNode up to three levels deep: top-level entries, their children, and
     * the children of those; any deeper levels are ignored.
     */
    public List queryDictionary(String tag) {
        ApiResponse2 response = queryCommonDict(tag);
        DictionaryInfo dictionaryInfo = new DictionaryInfo();
        List dict = new ArrayList();
        // A non-"0000" code or a missing tag returns an empty list.
        if (response.code.equals("0000")) {
            JSONObject object = (JSONObject) response.data;
            try {
                if (!object.has(tag)) {
                    return dict;
                }
                JSONArray array = object.getJSONArray(tag);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.getJSONObject(i);
                    String name = temp.getString("name");
                    String code = temp.getString("code");
                    DictNode node = new DictNode();
                    if (temp.has("children")) {
                        JSONArray cArray = temp.getJSONArray("children");
                        for (int j = 0; j < cArray.length(); j++) {
                            JSONObject cTemp = cArray.getJSONObject(j);
                            String cName = cTemp.getString("name");
                            String cCode = cTemp.getString("code");
                            DictNode cNode = new DictNode();
                            if (cTemp.has("children")) {
                                JSONArray ccArray = cTemp.getJSONArray("children");
                                for (int k = 0; k < ccArray.length(); k++) {
                                    JSONObject ccTemp = ccArray.getJSONObject(k);
                                    String ccName = ccTemp.getString("name");
                                    String ccCode = ccTemp.getString("code");
                                    DictNode ccNode = new DictNode();
                                    ccNode.setCode(ccCode);
                                    ccNode.setName(ccName);
                                    cNode.getChildren().add(ccNode);
                                }
                            }
                            cNode.setCode(cCode);
                            cNode.setName(cName);
                            node.getChildren().add(cNode);
                        }
                    }
                    // Code and name are set after the children are attached; the order does not
                    // matter, because the node is added to dict only afterwards.
                    node.setCode(code);
                    node.setName(name);
                    dict.add(node);
                }
            } catch (Exception e) {
                if (AppConfig.debug) {
                    Log.e(this.getClass().getName(), "Get Dict Failed", e);
                }
            }
        }
        return dict;
    }
}
