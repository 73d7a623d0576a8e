/*
 * Runs PIN entry on an attached device by three routes and reports each outcome to a listener
 * supplied by the caller. The mpos methods start an AsyncTask that reads the PIN on a background
 * thread. Its onPostExecute then turns the integer return code into an onPinListener call. The
 * pinProcess and emvPinProcess routes register an ArqReceiverListener stub, which acknowledges
 * each device notification and posts a numbered message to mHandler, and mHandler then calls the
 * onPinProcessListener. The listener fields, the EMV library instance and the mPinBuf result
 * buffer are shared between calls, and each End method needs its matching Exe method to have run
 * first.
 */
package android.witsi.arqII;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class ArqPinLib {
    private Context mContext;
    /**
     * Replaced on each emvPinProcessExe call and null before the first one, so emvPinProcessEnd
     * called earlier throws NullPointerException.
     */
    ArqEmvLib mArqEmvLib;
    private ArqService mArqService;
    /**
     * Both task classes read this field only in onPostExecute, so a task started while another is
     * running also redirects the earlier task's result to the new listener.
     */
    private onPinListener mPinListener;
    private onPinProcessListener mPinProcessListener;
    private AsyncTask<String, Integer, Drawable[]> itask = null;
    private ArqInput mArqInput;
    private ArqEncryption mArqEncryption;
    /**
     * Filled by RecvPinFinishNotification in both stubs before message 1 is posted; the same array
     * object goes to onGetPinData on every success, so a later notification overwrites data a
     * caller kept by reference.
     */
    byte[] mPinBuf = new byte[8];

    public ArqPinLib(Context context, ArqService service) {
        mContext = context;
        mArqService = service;
        mArqEncryption = new ArqEncryption(mContext, mArqService);
        mArqInput = new ArqInput(mContext, mArqService);
    }

    /**
     * Passes the arguments straight to ArqEncryption.pinCipherText and returns its result code
     * unchanged.
     */
    public int encryptPinData(int keyIndex, String PAN, String pinBlock, byte[] pinData) {
        return mArqEncryption.pinCipherText(keyIndex, PAN, pinBlock, pinData);
    }

    /**
     * The third argument reaches MposPinTask as its type, which doInBackground hands to setType;
     * the timeout sent to the device is the fixed 60 set there.
     */
    public void mposStandPinInputExe(int x, int y, int timeout, String PAN, onPinListener listener) {
        mPinListener = listener;
        itask = new MposPinTask(x, y, timeout, PAN);
        itask.execute();
    }

    /**
     * With this overload the task keeps its defaults of index 1 and type 1; key must be non-null
     * because doInBackground reads key.length.
     */
    public void mposUnStandPinInputExe(int x, int y, String PAN, byte[] key, onPinListener listener) {
        mPinListener = listener;
        itask = new MposPinTaskII(x, y, PAN, key);
        itask.execute();
    }

    public void mposUnStandPinInputExe(int x, int y, int keyIndex, int timeout, String PAN, byte[] key, onPinListener listener) {
        mPinListener = listener;
        itask = new MposPinTaskII(x, y, keyIndex, timeout, PAN, key);
        itask.execute();
    }

    /**
     * The timeout value is passed to setType, and mLisetener is registered before startPinInput so
     * that count and finish notifications from this request reach mHandler.
     */
    public void pinProcessExe(int timeout, String PAN, byte[] key, int param, onPinProcessListener listener) {
        mPinProcessListener = listener;
        PinInput mPinInput = new PinInput();
        mPinInput.setType(timeout);
        mPinInput.setPan(PAN);
        mArqInput.registerListener(mLisetener);
        mArqInput.startPinInput(mPinInput, key);
    }

    /**
     * Hands the caller's decision back to ArqInput; pinProcessExe must have started an input
     * first.
     */
    public void pinProcessEnd(ArqEmvLib.ConfirmRes result) {
        mArqInput.reqPinInputDone(result);
    }

    public void emvPinProcessExe(int mode, int TimeOut, int dukpt, onPinProcessListener listener) {
        mPinProcessListener = listener;
        mArqEmvLib = new ArqEmvLib(mContext, mArqService, mEmvLisetener);
        // Keeps only the low seven bits, so for example 0x81 becomes 0x01 and 0x7f stays 0x7f.
        mode = mode & 0x7f;
        mArqEmvLib.respPinInputNotice(mode, TimeOut);
    }

    /**
     * This overload and the next build ArqEmvLib without mEmvLisetener, so no notifications from
     * them reach mHandler through this class and no process listener is called.
     */
    public void emvPinProcessExe(int mode, int TimeOut, String PAN) {
        mArqEmvLib = new ArqEmvLib(mContext, mArqService);
        mArqEmvLib.respPinInputNotice(mode, TimeOut, PAN);
    }

    public void emvPinProcessExe(int TimeOut, byte[] key) {
        mArqEmvLib = new ArqEmvLib(mContext, mArqService);
        mArqEmvLib.respPinInputNotice(TimeOut, key);
    }

    public void emvPinProcessEnd(ArqEmvLib.ConfirmRes result) {
        mArqEmvLib.reqPinInputDone(result);
    }

    /**
     * Fields written in doInBackground on the worker thread are read in onPostExecute, which
     * AsyncTask runs afterwards on the main thread, so pin and pinRet need no extra
     * synchronisation.
     */
    private class MposPinTask extends AsyncTask<String, Integer, Drawable[]> {
        byte[] pin = new byte[8];
        int pinRet = 0;
        int mType = 1;
        int mX, mY;
        String mPan;

        public MposPinTask(int x, int y, int type, String pan) {
            mX = x;
            mY = y;
            mPan = pan;
            mType = type;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable[] doInBackground(String... params) {
            PinInput_II mPinInput = new PinInput_II();
            mPinInput.setX(mX);
            mPinInput.setY(mY);
            // The device timeout is fixed at 60 whatever the caller passed.
            mPinInput.setTimeOutS(60);
            mPinInput.setType(mType);
            mPinInput.setPan(mPan);
            // Blocks the worker thread until the device returns; on success the eight-byte pin
            // array holds the result handed to onGetPinData.
            pinRet = mArqInput.pinInput(mPinInput, pin);
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(final Drawable[] result) {
            // Known codes map to states: -3046 to bypass, -3049 to quit, -3048 to timeout, 0 to
            // success; any other code, e.g. -1, gives STATE_PIN_FAIL with the code appended to the
            // message.
            switch (pinRet) {
                case -3046:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_BYPASS, "跳过PIN输入");
                    break;
                case -3049:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_QUIT, "取消PIN输入");
                    break;
                case -3048:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_TIMEOUT, "超时");
                    break;
                case 0:
                    mPinListener.onGetPinData(pin);
                    break;
                default:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "PIN输入失败,返回码:" + pinRet);
                    break;
            }
        }
    }

    /**
     * Same flow as MposPinTask, but the PIN goes through ArqEncryption.commPinInput with a key
     * index and caller key bytes.
     */
    private class MposPinTaskII extends AsyncTask<String, Integer, Drawable[]> {
        byte[] pin = new byte[8];
        int pinRet = 0;
        int mType = 1;
        int mIndex = 1;
        int mX, mY;
        String mPan;
        byte[] mParam;

        public MposPinTaskII(int x, int y, int index, int type, String pan, byte[] key) {
            mX = x;
            mY = y;
            mPan = pan;
            mIndex = index;
            mType = type;
            mParam = key;
        }

        public MposPinTaskII(int x, int y, String pan, byte[] key) {
            mX = x;
            mY = y;
            mPan = pan;
            mParam = key;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable[] doInBackground(String... params) {
            PinInput_II mPinInput = new PinInput_II();
            mPinInput.setX(mX);
            mPinInput.setY(mY);
            mPinInput.setTimeOutS(60);
            mPinInput.setType(mType);
            mPinInput.setPan(mPan);
            // The key length is taken from the array itself, so a null key throws here on the
            // worker thread and onPostExecute never runs.
            pinRet = mArqEncryption.commPinInput(mIndex, mPinInput, mParam.length, mParam, pin);
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(final Drawable[] result) {
            switch (pinRet) {
                case -3046:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_BYPASS, "跳过PIN输入");
                    break;
                case -3049:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_QUIT, "取消PIN输入");
                    break;
                case -3048:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_TIMEOUT, "超时");
                    break;
                case 0:
                    mPinListener.onGetPinData(pin);
                    break;
                default:
                    mPinListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "PIN输入失败,返回码:" + pinRet);
                    break;
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs ArqPinLib, and the process listener is called on that thread rather than on the
     * stub's calling thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // arg1 carries the PIN input count read from the notification.
                    mPinProcessListener.onPinInputReturn(msg.arg1);
                    break;
                case 1:
                    mPinProcessListener.onGetPinData(mPinBuf);
                    break;
                case 2:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_BYPASS, "跳过PIN输入");
                    break;
                case 3:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_QUIT, "取消PIN输入");
                    break;
                case 4:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_TIMEOUT, "超时");
                    break;
                case 5:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "密码加密失败");
                    break;
                case 6:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "获取PIN加密密钥失败");
                    break;
                case 7:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "PIN加密次数超限");
                    break;
                case 8:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "获取PIN失败");
                    break;
                case 9:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "密钥未设置");
                    break;
                // Both stubs post only codes 0 to 9, so this branch is not reached from them.
                default:
                    mPinProcessListener.onError(onPinListener.ERR_STATE.STATE_PIN_FAIL, "加密错误");
                    break;
            }

        }
    };

    /**
     * Receives ArqInput notifications for pinProcessExe and acknowledges each one to the device
     * before posting the matching message.
     */
    ArqReceiverListener.Stub mLisetener = new ArqReceiverListener.Stub() {
        public void actionPerformed(ArqMessage message) {
            if (message.getAction().equals("input.provider.pin_input_count")) {
                // The count is acknowledged before it is forwarded, and it is forwarded whatever
                // the listener later does.
                mArqInput.respNumOfPinNotice();
                mHandler.obtainMessage(0, message.RecvPinInputCnt(), -1).sendToTarget();
            } else if (message.getAction().equals("input.provider.pin_finish_notification")) {
                mArqInput.respPinInputDoneNotice();
                ArqInput.PinInputRes result;
                // Decoding fills mPinBuf before message 1 is posted, so the handler reads complete
                // data.
                result = message.RecvPinFinishNotification(mPinBuf);
                // A result not matched below posts nothing, and the listener is then not called
                // for that notification.
                if (result == ArqInput.PinInputRes.PIN_ENTER) {
                    mHandler.obtainMessage(1, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_BYPASS) {
                    mHandler.obtainMessage(2, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_CANCEL) {
                    mHandler.obtainMessage(3, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_TIMEOUT) {
                    mHandler.obtainMessage(4, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_ENCRYPT_FAIL) {
                    mHandler.obtainMessage(5, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_ENCRYPT_KEY_FAIL) {
                    mHandler.obtainMessage(6, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_ENCRYPT_TIMES_EXCEED) {
                    mHandler.obtainMessage(7, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_GET_FAIL) {
                    mHandler.obtainMessage(8, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_KEY_NOT_SET) {
                    mHandler.obtainMessage(9, -1, -1).sendToTarget();
                }
            }
        }
    };

    /**
     * EMV counterpart of mLisetener with the same code mapping; only the four-argument
     * emvPinProcessExe attaches it, and it acknowledges through mArqEmvLib instead of mArqInput.
     */
    ArqReceiverListener.Stub mEmvLisetener = new ArqReceiverListener.Stub() {
        public void actionPerformed(ArqMessage message) {
            if (message.getAction().equals("emv.provider.pin_input_count")) {
                mArqEmvLib.respNumOfPinNotice();
                mHandler.obtainMessage(0, message.RecvPinInputCnt(), -1).sendToTarget();
            } else if (message.getAction().equals("emv.provider.pin_finish_notification")) {
                mArqEmvLib.respPinInputDoneNotice();
                ArqInput.PinInputRes result;
                result = message.RecvPinFinishNotification(mPinBuf);
                if (result == ArqInput.PinInputRes.PIN_ENTER) {
                    mHandler.obtainMessage(1, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_BYPASS) {
                    mHandler.obtainMessage(2, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_CANCEL) {
                    mHandler.obtainMessage(3, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_TIMEOUT) {
                    mHandler.obtainMessage(4, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_ENCRYPT_FAIL) {
                    mHandler.obtainMessage(5, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_ENCRYPT_KEY_FAIL) {
                    mHandler.obtainMessage(6, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_ENCRYPT_TIMES_EXCEED) {
                    mHandler.obtainMessage(7, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_GET_FAIL) {
                    mHandler.obtainMessage(8, -1, -1).sendToTarget();
                } else if (result == ArqInput.PinInputRes.PIN_KEY_NOT_SET) {
                    mHandler.obtainMessage(9, -1, -1).sendToTarget();
                }
            }
        }
    };
}
