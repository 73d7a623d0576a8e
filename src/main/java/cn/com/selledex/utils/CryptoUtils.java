package cn.com.selledex.utils;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.butt.RemoteRequest;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Transaction serial number, date and time of the requests, and the digest of uploaded images.
 */
public class CryptoUtils {
    private static CryptoUtils instance;

    private long transLogNo = 0;
    private boolean restored = false;
    private boolean transLogUpdate = true;

    public static synchronized CryptoUtils getInstance() {
        if (instance == null) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    /**
     * Six digits. Reads "000000" until setTransLogNo has given the number saved last time; after
     * that every read moves to the next number (999999 is followed by 000001) and saves it under
     * TRANS_LOG_NO, unless setTransLogUpdate(false) holds the current one.
     */
    public synchronized String getTransLogNo() {
        if (restored && transLogUpdate) {
            transLogNo = transLogNo % 999999 + 1;
            if (RemoteRequest.mSettings != null) {
                RemoteRequest.mSettings.edit().putLong(GlobalVariable.TRANS_LOG_NO, transLogNo).commit();
            }
        }
        return String.format("%06d", transLogNo);
    }

    public synchronized void setTransLogNo(long transLogNo) {
        this.transLogNo = transLogNo;
        restored = true;
    }

    /** false keeps the number for one transaction (the card read and its payment); true moves on again. */
    public synchronized void setTransLogUpdate(boolean transLogUpdate) {
        this.transLogUpdate = transLogUpdate;
    }

    /** yyyyMMdd, device time */
    public String getTransDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** HHmmss, device time */
    public String getTransTime() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    /** MD5 of data in upper-case hex; null gives null. */
    public String EncodeDigest(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.printError("EncodeDigest: " + e);
            return null;
        }
    }
}
