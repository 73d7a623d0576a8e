/*
 * Runs as a chain of reader callbacks and background calls: onCreate picks a bonded device,
 * startReader starts the adapter, and onDecodeCompleted for a swipe or onRequestOnline for a chip
 * fills card and asks for the PIN. onPinInputCompleted then calls commit, which posts the card; a
 * swiped card ends in succeed, while a chip card goes through doSecondIssuance, onEmvFinished and
 * submitTc first. Failure callbacks and server errors leave through showErrorMsgAndExitSdk, and
 * the fields card and answer carry state between the steps.
 */
package com.fenvetix.cashier.ui.phone.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvetix.android.swiper.SwiperDecodeResult;
import com.fenvetix.android.swiper.adapter.ISwiperEmvAdapter;
import com.fenvetix.android.swiper.adapter.ISwiperKeyboardAdapterListener;
import com.fenvetix.android.swiper.adapter.QV30Emv_Adapter;
import com.fenvetix.cashier.bean.ApiResponse;
import com.fenvetix.cashier.bean.ApiResponse2;
import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.net.NetExecutor;
import com.fenvetix.cashier.net.api.CashierApi2;
import com.fenvetix.cashier.swiper.base.SwiperInfo;
import com.fenvetix.cashier.ui.BaseActivity;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;

/**
 * The collection business (P00001): shows the trade's amount, reads the card and its PIN on the
 * Bluetooth reader paired with the phone (QV30E), and commits the trade with the cashier server. A
 * swiped card goes with its tracks; a chip card goes online with its ICC data, takes the issuer's
 * answer and then sends its TC. The host app hears the answer, or why the trade failed.
 */
public class CollectionActivity extends BaseActivity implements ISwiperKeyboardAdapterListener {
    /** The UnionPay debit and credit applications the reader accepts on a chip card. */
    private static final byte[][] AIDS = {{(byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 1}, {(byte) 0xA0, 0, 0, 3, 0x33, 1, 1, 2}};

    /**
     * Stays null when no device is bonded or the choice dialog is cancelled, since startReader
     * never runs then.
     */
    private ISwiperEmvAdapter reader;
    /**
     * Replaced by each read callback; the PIN, ICC data and TC are set on it as later callbacks
     * arrive, and commit and submitTc send it.
     */
    private SwiperInfo card;
    /** in fen */
    private String amount;
    /** the cashier's answer to the trade, handed to the host app */
    private String answer;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_collection"));
        initUI();
        navigationBar.setTitle("收款");
        // A missing extra reads as 0 fen.
        amount = String.valueOf(getIntent().getLongExtra("amount", 0));
        // Fen become yuan by moving the decimal point two places left: 12345 gives "123.45", 5
        // gives "0.05" and 0 gives "0.00"; this string is also the amount the reader gets.
        final String yuan = new BigDecimal(amount).movePointLeft(2).toPlainString();
        ((TextView) findViewById(getId("fenvetix_collection_amount"))).setText("¥" + yuan);
        status = (TextView) findViewById(getId("fenvetix_collection_status"));

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Only paired devices are offered; with none the SDK ends, asking the user to pair the
        // reader first.
        if (bluetooth == null || bluetooth.getBondedDevices().isEmpty()) {
            showErrorMsgAndExitSdk("请先在蓝牙设置中配对刷卡器");
            return;
        }
        final BluetoothDevice[] devices = bluetooth.getBondedDevices().toArray(new BluetoothDevice[0]);
        // With exactly one paired device there is nothing to choose, so the reader starts at once.
        if (devices.length == 1) {
            startReader(devices[0].getAddress(), yuan);
            return;
        }
        String[] names = new String[devices.length];
        for (int i = 0; i < devices.length; i++) {
            names[i] = devices[i].getName() != null ? devices[i].getName() : devices[i].getAddress();
        }
        new AlertDialog.Builder(this).setTitle("请选择刷卡器").setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startReader(devices[which].getAddress(), yuan);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Closing the list without a pick ends the SDK, since no reader can be started.
            public void onCancel(DialogInterface dialog) {
                showErrorMsgAndExitSdk("请选择刷卡器");
            }
        }).show();
    }

    /** Opens the reader at the given Bluetooth address and waits for a card. */
    private void startReader(String address, String yuan) {
        reader = new QV30Emv_Adapter(this, new String[]{"btaddr:" + address});
        reader.setListener(this);
        for (byte[] aid : AIDS) {
            reader.addAID(new AIDConfig(aid));
        }
        // shown as 收款 on the reader; a chip card's trade is a purchase (type 0) that goes online
        reader.setStartParameter(1, "1");
        reader.setStartParameter(4, 0);
        reader.setStartParameter(5, 0);
        reader.setStartParameter(6, true);
        // Both swiped and chip cards are accepted in the one read.
        reader.startSwiper(yuan, new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD});
        status.setText("请刷卡或插卡");
    }

    @Override
    protected void onDestroy() {
        // reader is null if the SDK left before a device was chosen.
        if (reader != null) {
            reader.deleteSwiper();
        }
        super.onDestroy();
    }

    /**
     * Commits the card with its PIN; a chip card then hears the issuer's approval and gives its TC.
     */
    private void commit() {
        status.setText("正在提交交易…");
        NetExecutor.execute("collect", new Runnable() {
            public void run() {
                final ApiResponse2 response;
                try {
                    // Runs on a background thread and sends the card with its PIN and the amount
                    // in fen under the merchant id ValidateActivity stored.
                    response = CashierApi2.getInstance().commitSwipeTransaction(card, "", "0", "", amount,
                            AppConfig.merchantId);
                } catch (Exception e) {
                    showErrorMsgAndExitSdk("网络连接异常");
                    return;
                }
                if (!"0000".equals(response.code)) {
                    showErrorMsgAndExitSdk(response.msg);
                    return;
                }
                // Kept in a field because for a chip card it is handed on only later, from
                // submitTc.
                answer = response.data.toString();
                // Only onRequestOnline sets ICC data before this point, so null means a swiped
                // card, which is finished here.
                if (card.getIcc55() == null) {
                    succeed(answer);
                } else {
                    // The reader is driven on the UI thread; its result comes back through
                    // onEmvFinished.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SecondIssuanceRequest issuer = new SecondIssuanceRequest();
                            issuer.setAuthorisationResponseCode("00");
                            reader.doSecondIssuance(issuer);
                        }
                    });
                }
            }
        });
    }

    private void submitTc() {
        NetExecutor.execute("tc", new Runnable() {
            public void run() {
                try {
                    // Sends the chip card's TC once the EMV flow ended; on success the answer
                    // saved in commit goes to the host.
                    ApiResponse tc = CashierApi2.getInstance().submitIcTransaction(AppConfig.merchantId,
                            AppConfig.userSession.mobile, card, amount, "2", "1CH", "");
                    if (tc.isSuccess()) {
                        succeed(answer);
                    } else {
                        showErrorMsgAndExitSdk(tc.getMessage());
                    }
                } catch (Exception e) {
                    showErrorMsgAndExitSdk("网络连接异常");
                }
            }
        });
    }

    /**
     * Tells the host app the trade went through and leaves the SDK, ValidateActivity included.
     */
    private void succeed(final String param) {
        runOnUiThread(new Runnable() {
            public void run() {
                showToast("收款成功");
                fenvetixPayment.onPaymentSuccess(param);
                // The context is ValidateActivity once it registered itself, so it closes too; a
                // host context that is not an Activity is left alone.
                if (fenvetixPayment.getContext() instanceof Activity) {
                    ((Activity) fenvetixPayment.getContext()).finish();
                }
                finish();
            }
        });
    }

    public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length,
            int track2Length, int track3Length, String randomNumber, String track1, String track2,
            String track3) {
        // A swiped card is kept with its first track, the encrypted tracks and the reader's random
        // number, and the PIN is asked for next.
        card = new SwiperInfo(track1, encTracks, randomNumber);
        reader.startInputPIN();
    }

    public void onRequestOnline(EmvTransInfo info) {
        // The ICC data set here is what marks the card as a chip card in commit.
        card = new SwiperInfo(info.getCardNo(), info.getTrack2(), null);
        card.setTrack2(info.getTrack2());
        card.setCardsn(info.getCardSequenceNumber());
        card.setIcc55(info.getIccData());
        reader.startInputPIN();
    }

    public void onWaitingForPinEnter() {
        status.setText("请在刷卡器上输入密码");
    }

    public void onPinInputCompleted(String ksn, String encryptedPin, int inputLength) {
        // Both read paths ask for the PIN, so commit runs only once card holds it.
        card.setPin(encryptedPin);
        commit();
    }

    public void onEmvFinished(boolean success, EmvTransInfo info) {
        if (!success) {
            showErrorMsgAndExitSdk("交易被拒绝");
            return;
        }
        // The final ICC data and the cryptogram replace those sent online, and submitTc sends
        // them.
        card.setIcc55(info.getIccData());
        card.setTCValue(info.getCryptogram());
        submitTc();
    }

    public void onDecodeError(SwiperDecodeResult decodeResult) {
        showErrorMsgAndExitSdk("读卡失败，请重新刷卡");
    }

    public void onError(String message) {
        showErrorMsgAndExitSdk(message);
    }

    public void onError(int errorState, String message) {
        showErrorMsgAndExitSdk(message);
    }

    public void onTimeout() {
        showErrorMsgAndExitSdk("刷卡超时");
    }

    public void onInterrupted() {
        showErrorMsgAndExitSdk("交易已取消");
    }

    public void onFallback(EmvTransInfo info) {
        showErrorMsgAndExitSdk("芯片读取失败，请刷磁条");
    }

    public void onWaitingForDevice() {
    }

    public void onDevicePlugged() {
    }

    public void onDeviceUnplugged() {
    }

    public void onNoDeviceDetected() {
    }

    public void onWaitingForCardSwipe() {
    }

    public void onCardSwipeDetected() {
    }

    public void onDecodingStart() {
    }

    public void onRequestSelectApplication(EmvTransInfo info) {
    }

    public void onRequestTransferConfirm(EmvTransInfo info) {
    }

    public void onRequestPinEntry(EmvTransInfo info) {
    }
}
