/*
 * Describes and decodes card transaction log records. setLogFmt parses a tag/length format list
 * into an ordered list of LogFmt entries (title, byte length, display type) and sums their
 * lengths. setLogData then walks one record buffer in that same order, turning each field into a
 * display string. The getters index both lists in parallel, so setLogData must run after
 * setLogFmt. Parcelable support writes the fields in the order the Parcel constructor reads them.
 */
package android.witsi.arqII;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PbocLog implements Parcelable
{
    /**
     * One field of the log layout: its title, its length in bytes, and the type constant that
     * picks how setLogData renders it.
     */
    static private  class LogFmt implements Parcelable{
        public String title;
        public int len;
        public int type;
        public LogFmt(){}

        public LogFmt(Parcel parcel){
             title = parcel.readString();
             len = parcel.readInt();
             type = parcel.readInt();
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match the Parcel constructor above.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeInt(len);
            dest.writeInt(type);
        }

        public static final Parcelable.Creator<LogFmt> CREATOR
            = new Parcelable.Creator<LogFmt>() {
            public LogFmt createFromParcel(Parcel in) {
                return new LogFmt(in);
            }

            public LogFmt[] newArray(int size) {
                return new LogFmt[size];
            }
        };
    }

    /**
     * Display types chosen by setLogFmt per tag and switched on in setLogData.
     */
    static public final int AMOUT_TYPE = 0;
    static public final int HZ_TYPE = 1;
    static public final int HEX_TYPE = 2;
    static public final int TRANS_TYPE = 3;
    static public final int DATE_TYPE = 4;
    static public final int TIME_TYPE = 5;
    static public final int COUNT_TYPE = 6;

    private String TAG = "Pboclog";
    private boolean debugEnabled = true;

    private ArqEmvCommon.LogType mType = ArqEmvCommon.LogType.TRANS_LOG;
    private EmvParam.TransMode mMode = EmvParam.TransMode.TRAN_MODE_ICC;
    /**
     * Record count given to setLogFmt; isLogIndexVaLid accepts 1..mLogNum.
     */
    private int mLogNum = 0;
    /**
     * Bytes in one record under the current format, including the 14 prefix bytes added for
     * LOAD_LOG.
     */
    private int logDataLen = 0;
    private List<LogFmt> mLogList = new ArrayList<LogFmt>();
    private List<String> mLogData = new ArrayList<String>();

    public PbocLog() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one requires changing the other.
     */
    public PbocLog(Parcel parcel){
        logDataLen = parcel.readInt();
        mType = (ArqEmvCommon.LogType)parcel.readSerializable();
        mMode = (EmvParam.TransMode)parcel.readSerializable();
        mLogNum = parcel.readInt();
        parcel.readList(mLogList, LogFmt.class.getClassLoader());
        parcel.readList(mLogData, String.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(logDataLen);
        dest.writeSerializable(mType);
        dest.writeSerializable(mMode);
        dest.writeInt(mLogNum);
        dest.writeList(mLogList);
        dest.writeList(mLogData);
    }

    public static final Parcelable.Creator<PbocLog> CREATOR
            = new Parcelable.Creator<PbocLog>() {
        public PbocLog createFromParcel(Parcel in) {
            return new PbocLog(in);
        }

        public PbocLog[] newArray(int size) {
            return new PbocLog[size];
        }
    };

    /**
     * Index is 0-based into both lists. ArrayList.get throws IndexOutOfBoundsException if
     * setLogData has not filled mLogData up to this index.
     */
    public String getLogOptionContent(int index) {
        return mLogList.get(index).title + mLogData.get(index);
    }

    public String getLogOptionTitle(int index) {
        return mLogList.get(index).title;
    }

    public String getLogOptionData(int index) {
        return mLogData.get(index);
    }


    public int getLogOptionNum() {
        return mLogList.size();
    }

    public int getLogDataLen() {
        return logDataLen;
    }

    /**
     * Clears only the decoded values; the format list, counts and type are kept.
     */
    public void resetLog() {
        mLogData.clear();
    }

    public int getLogNum() {
        return mLogNum;
    }

    public ArqEmvCommon.LogType getLogType() {
        return mType;
    }

    public int setTransMode(EmvParam.TransMode mode) {
        if (mode == null) {
            return -1;
        }
        mMode = mode;
        return 0;
    }

    public EmvParam.TransMode getTransMode() {
        return mMode;
    }

    /**
     * Indices are 1-based: with mLogNum 10, indices 1..10 pass, while 0 and 11 fail.
     */
    public boolean isLogIndexVaLid(int index) {
        if (mLogNum >= index && index >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Format bytes in [3, offsetBase) hold tag/length entries. Returns 0 on success or a distinct
     * negative code naming the tag that failed its length check. For LOAD_LOG, three fixed fields
     * (2+6+6 bytes) are listed before the parsed entries.
     */
    protected int setLogFmt(ArqEmvCommon.LogType type, EmvParam.TransMode mode, int logNum, byte[] format, int offsetBase) {//format 格式

        mType = type;
        mLogNum = logNum;
        mMode = mode;

        mLogList.clear();
        logDataLen = 0;
        int offsetcursor = 3;
        if (type == ArqEmvCommon.LogType.LOAD_LOG) {
            mLogList.add(newLogFmt("P1,P2值", 2, HEX_TYPE));
            mLogList.add(newLogFmt("圈存前EC余额", 6, AMOUT_TYPE));
            mLogList.add(newLogFmt("圈存后EC余额", 6, AMOUT_TYPE));
            logDataLen += 2 + 6 + 6;
        }
        // each entry is a tag followed by its data length byte
        while (offsetcursor < offsetBase) {
            // Reads the tag byte and advances. Tags 5F and 9F read a second tag byte, so after
            // every case the cursor sits on the length byte.
            switch (format[offsetcursor++] & 0xFF) {
                case 0x9C:
                    // Most tags require one exact length; only the merchant name (9F4E) allows a
                    // range, up to 20.
                    if (format[offsetcursor] != 0x01) {
                        return -2;
                    }
                    mLogList.add(newLogFmt("交易类型", format[offsetcursor], TRANS_TYPE));//添加日志格式
                    break;
                case 0x9A:
                    if (format[offsetcursor] != 0x03) {
                        return -1;
                    }
                    mLogList.add(newLogFmt("交易日期", format[offsetcursor], DATE_TYPE));
                    break;
                case 0x5F:
                    // A 5F tag whose second byte is not 2A adds no field. The byte after it is
                    // still added to logDataLen and skipped as a length.
                    if (format[offsetcursor++] == 0x2A) {
                        if (format[offsetcursor] != 0x02) {
                            return -10;
                        }
                        mLogList.add(newLogFmt("交易货币代码", format[offsetcursor], HEX_TYPE));
                    }
                    break;
                case 0x9F:
                    switch (format[offsetcursor++] & 0xFF) {
                        case 0x02:
                            if (format[offsetcursor] != 0x06) {
                                return -4;
                            }
                            mLogList.add(newLogFmt("授权金额", format[offsetcursor], AMOUT_TYPE));
                            break;
                        case 0x03:
                            if (format[offsetcursor] != 0x06) {
                                return -5;
                            }
                            mLogList.add(newLogFmt("其他金额", format[offsetcursor], AMOUT_TYPE));
                            break;
                        case 0x1A:
                            if (format[offsetcursor] != 0x02) {
                                return -6;
                            }
                            mLogList.add(newLogFmt("终端国家代码", format[offsetcursor], HEX_TYPE));
                            break;

                        case 0x4E:
                            if (format[offsetcursor] > 20) {
                                return -7;
                            }
                            mLogList.add(newLogFmt("商户名称", format[offsetcursor], HZ_TYPE));//汉字
                            break;
                        case 0x36:
                            if (format[offsetcursor] != 0x02) {
                                return -8;
                            }
                            mLogList.add(newLogFmt("交易计数器", format[offsetcursor], COUNT_TYPE));
                            break;
                        case 0x21:
                            if (format[offsetcursor] != 0x03) {
                                return -3;
                            }
                            mLogList.add(newLogFmt("交易时间", format[offsetcursor], TIME_TYPE));
                            break;
                        default:
                            return -9;
                    }
                    break;
                default:
                    return -11;
            }
            // Adds the length byte and steps past it. For bytes 9F 02 06, the tag uses two bytes,
            // logDataLen grows by 6, and the cursor moves 3 in total.
            logDataLen += format[offsetcursor];
            offsetcursor++;
        }
        // A cursor past offsetBase means the last entry ran beyond the end of the format list.
        if (offsetcursor > offsetBase) {
            return -12;
        }

        return 0;
    }

    /**
     * Decodes one record starting at data[0], each field consuming its len bytes. Returns 0 only
     * when the bytes consumed equal offsetBase, otherwise -1; the decoded strings stay in mLogData
     * either way.
     */
    protected int setLogData(byte[] data, int offsetBase) {
        resetLog();
        int offsetcursor = 0;

        for (int i = 0; i < mLogList.size(); i++) {
            switch (mLogList.get(i).type) {
                case AMOUT_TYPE:
                    long temp = ArqConverts.bcd2Dec(data, offsetcursor, mLogList.get(i).len);
                    // The BCD value counts hundredths and is shown with two decimals: 12345
                    // becomes "123.45", and 7 becomes "0.07".
                    mLogData.add(temp / 100 + "." + (temp % 100 < 10 ? "0" : "") + temp % 100);
                    break;
                case HZ_TYPE:
                    try {
                        // Bytes are decoded as GB2312 text.
                        mLogData.add(new String(data, offsetcursor, mLogList.get(i).len, "GB2312")
                        );
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case HEX_TYPE:
                    mLogData.add(ArqConverts.bytesToHexString(data, offsetcursor, mLogList.get(i).len));
                    break;
                case TRANS_TYPE:
                    mLogData.add(getTransType(data[offsetcursor]));
                    break;
                case DATE_TYPE:
                    // Each of the three bytes prints as two hex digits, so BCD digits appear as
                    // decimal, followed by 年, 月 and 日.
                    mLogData.add(ArqConverts.bytesToHexString(data, offsetcursor, 1)
                            + "年" + ArqConverts.bytesToHexString(data, offsetcursor + 1, 1)
                            + "月" + ArqConverts.bytesToHexString(data, offsetcursor + 2, 1)
                            + "日");
                    break;
                case TIME_TYPE:
                    mLogData.add(ArqConverts.bytesToHexString(data, offsetcursor, 1)
                            + ":" + ArqConverts.bytesToHexString(data, offsetcursor + 1, 1)
                            + ":" + ArqConverts.bytesToHexString(data, offsetcursor + 2, 1)
                    );
                    break;
                case COUNT_TYPE:
                    mLogData.add(ArqConverts.bytesToHexString(data, offsetcursor, mLogList.get(i).len));
                    break;
                default:
                    break;
            }
            // The cursor advances by the declared length in every branch, including the default
            // one.
            offsetcursor += mLogList.get(i).len;
        }
        if (offsetBase == offsetcursor) {
            return 0;
        }
        return -1;
    }

    private String getTransType(byte type) {
        // OR-ing with 0xFFFFFF00 always gives eight hex digits, so substring(6) yields exactly
        // two: 0x09 becomes "ffffff09", then "09".
        String result = Integer.toHexString((type) & 0xFF | 0xFFFFFF00).substring(6);
        return result;
    }

    private LogFmt newLogFmt(String title, int len, int type) {
        LogFmt temp = new LogFmt();
        temp.title = title;
        temp.len = len;
        temp.type = type;
        return temp;
    }

}
