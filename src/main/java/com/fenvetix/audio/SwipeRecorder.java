/*
 * Drives one request/reply exchange with a reader over the headset audio path. run() calls
 * startRecording, which raises the music volume, opens a 44100 Hz mono 16-bit AudioRecord and a
 * stereo 8-bit AudioTrack, encodes the command audio and starts a PlaybackTask thread before
 * recording begins. recordLoop then reads 882-sample blocks, filters them and measures their
 * energy; once a block crosses the threshold it collects a fixed number of further blocks and
 * hands them to decodeSamples, which fills the fields the getters return. Each exchange ends in
 * stopWithResult, which releases both audio objects, restores the volume and posts the final state
 * to the handler. interrupt() may be called from another thread and only flips the volatile flags
 * the loop polls.
 */
package com.fenvetix.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

final class SwipeRecorder implements Runnable {
    /**
     * Volatile because interrupt() clears it from another thread while recordLoop polls it once
     * per block.
     */
    private volatile boolean recording; //是否正在录音
    /**
     * Written by notifyState and interrupt() on different threads; recordLoop reads it after each
     * decode to see whether an interrupt arrived meanwhile.
     */
    private volatile ReaderState state;  //交易状态
    private Command command; //交易命令

    private boolean infoRequest;  //是否  获取版本信息请求交易
    private boolean ksnRequest;  //是否 获取ksn请求交易
    private boolean swipeRequest;  //是否 刷卡请求交易

    private Handler handler; //消息处理对象
    private Context context; //上下文
    private AudioManager audioManager; //音频管理器
    /**
     * Timeout, in blocks, for swipe commands. Each block is 882 samples at 44100 Hz, i.e. 20 ms,
     * so 50 blocks make one second; delay 3.0 gives (3.0 + 2.0) * 50 = 250 blocks, five seconds.
     */
    private int defaultFrames;  //默认采样数据包数量
    private int originalVolume, targetVolume; //当前音量和目标音量

    private byte[] commandAudio = null;  //命令音频文件数据缓冲区
    private byte[] pinAudio = null;  //密码音频文件数据缓冲区
    private boolean useEncryption;
    private boolean keyFlag;
    private int workingKeyIndex = 0;  //工作密钥编号
    private String[] workingKeys = null;  //工作密钥数组
    private String[] workingKeyValues = null; //工作密钥校验值

    private AudioRecord audioRecord; //采音对象
    /**
     * Package-private so PlaybackTask can play, write, stop and flush it; it is recreated in
     * startRecording and released in stopPlayback.
     */
    AudioTrack audioTrack; //音频回放对象
    /**
     * Computed once when the class loads; it sets both the AudioTrack buffer size and the chunk
     * size PlaybackTask writes.
     */
    static int playbackBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_8BIT); //获取音频回放对象缓冲区字节数
    private Thread playbackThread; //回放音频线程
    private PlaybackTask playbackTask; //音频回放媒体任务

    private DecodeResult decodeResult; //解码结果枚举
    private String firmwareVersion = ""; //固件版本
    private String batteryVoltage = ""; //电压参数
    private String formatId = ""; //数据格式标识
    private String ksn = ""; //密钥序列号(KSN)
    private String track2 = ""; //二磁道数据
    private int cardDataLength = 0; //数据域长度
    private int cardDataOffset = 0; //磁道分隔符位置
    private int cardDataFormat = 0; //磁道正确个数标识符
    private String maskedPan = ""; //卡号(掩码)
    private String expiry = ""; //有效期
    private String cardholderName = ""; //持卡人姓名信息
    private String track1 = ""; //一磁道数据
    private String track3 = ""; //三磁道数据
    private String epbData = ""; //IC卡对称密钥加密的PIN信息
    private String epbCheck = ""; //密码器状态信息
    private String pinResult = ""; //密码结果

    /**
     * These static fields are shared by every instance and are set up again at the start of
     * recordLoop; pendingBlocks holds at most two blocks read just before the signal was detected.
     */
    private static short[][] pendingBlocks; //未检测到固定前导信号波之前最近两个数据块缓存列表
    private static int pendingCount;  //未检测到固定前导信号波之前数据块数量
    /**
     * Number of blocks to collect after the trigger block before decoding; set per command in
     * recordLoop and changed again for the PIN and EPB phases.
     */
    private static int targetFrames; //目标采样数据包数量
    private static int timeoutFrames; //超时采样数据包数量
    private static int frameCount; //当前采样数据包总数
    private static int windowCount;//固定前导信号波之后窗口数量
    private static int windowFrames;//固定前导信号波之前窗口数量
    /**
     * Sized targetFrames + 3 rows: up to two cached pre-signal blocks, the trigger block, then
     * targetFrames more. With targetFrames 5 that is 8 rows, exactly filled when decoding starts.
     */
    private static short[][] swipeBuffer; //采样数据缓冲区
    private static int swipeBufferIndex; //采样数据缓冲区下标
    private static boolean signalDetected; //是否检测到固定前导信号波

    public SwipeRecorder(Handler handler, Context context, Command command, double delay, int targetVolume, boolean useEncryption, boolean keyFlag) {
        //消息处理对象
        this.handler = handler;
        //上下文
        this.context = context;
        //交易命令
        this.command = command;
        //默认采样数据包数量
        defaultFrames = (int) ((delay + 2.0) * 50.0);
        this.recording = false;
        this.state = ReaderState.IDLE;
        // The three flags classify the command once; a command in none of the lists leaves all
        // three false, and recordLoop then uses the 42-block swipe window.
        this.infoRequest = (this.command == Command.GET_FIRMWARE_VERSION) || (this.command == Command.GET_BATTERY_VOLTAGE);
        this.ksnRequest = (this.command == Command.GET_KSN) || (this.command == Command.GET_KSN_BLOCKED) || (this.command == Command.GET_KSN_BY_COMMAND);
        this.swipeRequest = (this.command == Command.ENABLE_SWIPE) || (this.command == Command.ENABLE_SWIPE_WITH_WK) || (this.command == Command.ENABLE_SWIPE_WITH_PIN);
        //音频管理器
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //当前音量
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //设置目标音量
        this.targetVolume = targetVolume;
        // originalVolume was read above, before any change, so stopWithResult can put the music
        // stream back where it was.
        this.useEncryption = useEncryption;
        this.keyFlag = keyFlag;
    }

    //解码音频数据为16进制文本数据
    private ReaderState decodeSamples(short v[][], int vSize) {
        //数据解码交易结果
        ReaderState result;
        //音频解析后的音频数据缓冲区(默认长度:每个数据包长度882*数据包数量)
        short samples[] = new short[882 * vSize];
        //所有数据拼成一个数组
        int rLength = 0;
        // Rows are appended in order until vSize rows are copied; since every row is 882 long,
        // rows past vSize (still allocated, zero-filled) are skipped. With vSize 8 the result
        // holds 7056 samples.
        for (short[] data : v) {
            if (rLength < samples.length) {
                System.arraycopy(data, 0, samples, rLength, data.length);
                rLength += data.length;
            }
        }
        //音频数据(PCM)解码为16进制文本
        char[] data = FrameDecoder.decode(samples);

        //判断数据解码结果
        if (data != null && data.length > 1) {
            //数据解码成功
            decodeResult = DecodeResult.DECODE_SUCCESS;
        } else {
            //数据解码失败
            decodeResult = FrameDecoder.toDecodeResult(data);
            //连接新设备（获取固件版本信息）
            if (this.command == Command.GET_FIRMWARE_VERSION) {
                // On a failed decode the returned state depends on the request kind, so the caller
                // can report which request failed.
                return ReaderState.DECODE_FIRMWARE_VERSION_FAIL;
            }

            //连接新设备（获取电池电压）
            else if (this.command == Command.GET_BATTERY_VOLTAGE) {
                return ReaderState.DECODE_BATTERY_VOLTAGE_FAIL;
            }

            //连接新设备（获取KSN）
            else if (this.ksnRequest) {
                return ReaderState.DECODE_KSN_FAIL;
            } else if (this.swipeRequest) {
                //判断是否解码失败标识
                if (FrameDecoder.isF0Status(data)) {
                    // For swipe requests an F0 status reply is a valid frame, so decodeResult is
                    // set to success and the exchange is reported as a timeout; otherwise the
                    // current phase (PIN, EPB or card) picks the failure state.
                    decodeResult = DecodeResult.DECODE_SUCCESS;
                    return ReaderState.TIMEOUT;
                } else {
                    if (this.state == ReaderState.RECORDING_PIN) {
                        return ReaderState.DECODE_PIN_FAIL;
                    } else if (this.state == ReaderState.RECORDING_EPB) {
                        return ReaderState.DECODE_EPB_FAIL;
                    } else {
                        return ReaderState.DECODE_CARD_FAIL;
                    }
                }
            }
        }
        // From here on each branch parses its own fields and downgrades decodeResult to
        // DECODE_UNKNOWN_ERROR when a field it needs comes back empty.
        decodeResult = DecodeResult.DECODE_SUCCESS;
        //连接新设备（获取固件版本信息）
        if (this.command == Command.GET_FIRMWARE_VERSION) {
            // Elements 1 to 3 are joined with dots and element 0 is not used; {a, "1", "2", "3"}
            // gives "1.2.3".
            String[] dateTime = FrameDecoder.getFirmwareVersion(data);
            if (dateTime.length != 0) {
                firmwareVersion = new StringBuilder()
                        .append(dateTime[1]).append(".")
                        .append(dateTime[2]).append(".")
                        .append(dateTime[3]).toString();
                result = ReaderState.DECODE_FIRMWARE_VERSION_SUCCESS;
            } else {
                decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
                result = ReaderState.DECODE_FIRMWARE_VERSION_FAIL;
            }
        }
        //连接新设备（获取电池电压）
        else if (this.command == Command.GET_BATTERY_VOLTAGE) {
            double voltage = FrameDecoder.getBatteryVoltage(data);
            // -1 is the decoder's failure value here.
            if (voltage != -1) {
                batteryVoltage = Double.toString(voltage);
                result = ReaderState.DECODE_BATTERY_VOLTAGE_SUCCESS;
            } else {
                decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
                result = ReaderState.DECODE_BATTERY_VOLTAGE_FAIL;
            }
        }
        //连接新设备（获取KSN）
        else if (this.ksnRequest) {
            ksn = FrameDecoder.getKsn(data);
            if (ksn != "") {
                result = ReaderState.DECODE_KSN_SUCCESS;
            } else {
                decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
                result = ReaderState.DECODE_KSN_FAIL;
            }
        } else {
            // Reply to the enable-swipe command: a third byte of 1 means the reader accepted the
            // keys, anything else is reported as invalid working keys.
            if (FrameDecoder.isEnableSwipe(data)) {
                if (FrameDecoder.getThirdByte(data) == 1) {
                    result = ReaderState.CARD_SWIPE_ENABLED;
                } else {
                    result = ReaderState.INVALID_WORKING_KEYS;
                }
            } else {
                if (FrameDecoder.isGetPin(data)) {
                    pinResult = FrameDecoder.getThirdByteHex(data);
                    if (pinResult != "") {
                        // Drops the first hex character, so a two-character value such as "0D"
                        // becomes "D", the form recordLoop compares against "D" and "E".
                        pinResult = pinResult.substring(1);
                        result = ReaderState.DECODE_PIN_SUCCESS;
                    } else {
                        decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
                        result = ReaderState.DECODE_PIN_FAIL;
                    }
                } else {
                    if (FrameDecoder.isGetEpb(data)) {
                        epbData = FrameDecoder.getEpbKsn(data);
                        epbCheck = FrameDecoder.getEpb(data);
                        if (epbData != "" && epbCheck != "") {
                            result = ReaderState.DECODE_EPB_SUCCESS;
                        } else {
                            decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
                            result = ReaderState.DECODE_EPB_FAIL;
                        }
                    } else {
                        //检测到刷卡
                        boolean enable = false;
                        // Every card field is parsed regardless of format; the format id in
                        // data[0] then decides which must be present. Ids 36, 38 and 42 need KSN,
                        // track 2, PAN, expiry and name; 34 and 40 drop the name; 39 and 41 use
                        // track 1 instead of track 2; 43 uses track 3. Any other id leaves enable
                        // false and fails.
                        formatId = FrameDecoder.getCommandHex(data);
                        ksn = FrameDecoder.getKsn(data);
                        track2 = FrameDecoder.getEncryptedTrack(data);
                        cardDataLength = FrameDecoder.getLengthByte(data);
                        cardDataOffset = FrameDecoder.getFirstCount(data);
                        cardDataFormat = FrameDecoder.getSecondCount(data);
                        track1 = FrameDecoder.getEightByteBlock(data);
                        track3 = FrameDecoder.getFormat43Block(data);
                        maskedPan = FrameDecoder.getMaskedPan(data);
                        expiry = FrameDecoder.getExpiryDate(data);
                        cardholderName = FrameDecoder.getCardholderName(data);
                        if (formatId != "") {
                            char sign = data[0];
                            if (sign == ReplyFrame.FORMAT_ID_36.getCode() || sign == ReplyFrame.FORMAT_ID_38.getCode() || sign == ReplyFrame.FORMAT_ID_42.getCode()) {
                                if (ksn != "" && track2 != "" && maskedPan != "" && expiry != "" && cardholderName != "") {
                                    enable = true;
                                }
                            } else if (sign == ReplyFrame.FORMAT_ID_34.getCode() || sign == ReplyFrame.FORMAT_ID_40.getCode()) {
                                if (ksn != "" && track2 != "" && maskedPan != "" && expiry != "") {
                                    enable = true;
                                }
                            } else if (sign == ReplyFrame.FORMAT_ID_39.getCode() || sign == ReplyFrame.FORMAT_ID_41.getCode()) {
                                if (ksn != "" && track1 != "" && maskedPan != "" && expiry != "") {
                                    enable = true;
                                }
                            } else if (sign == ReplyFrame.FORMAT_ID_43.getCode()) {
                                if (ksn != "" && maskedPan != "" && expiry != "" && track3 != "") {
                                    enable = true;
                                }
                            }
                        }
                        if (!enable) {
                            decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
                            result = ReaderState.DECODE_CARD_FAIL;
                        } else {
                            result = ReaderState.DECODE_CARD_SUCCESS;
                        }
                    }
                }
            }
        }
        return result;
    }

    //IIR滤波，vtail和wtail保存上一数据块末尾的4个输入和输出样本
    private static void filterSamples(int order, short[] v, short vtail[], double[] w, double wtail[], int vCount) {
        int vTailSize = vtail.length;
        int wTailSize = wtail.length;
        for (int i = 0; i < vCount; i++) {
            double v0, v2, v4, w1, w2, w3, w4;
            v0 = v[i];
            int idx2 = i - 2;
            v2 = (idx2 < 0) ? vtail[vTailSize + idx2] : v[idx2];
            int idx4 = i - 4;
            v4 = (idx4 < 0) ? vtail[vTailSize + idx4] : v[idx4];
            int idx1 = i - 1;
            w1 = (idx1 < 0) ? wtail[wTailSize + idx1] : w[idx1];
            w2 = (idx2 < 0) ? wtail[wTailSize + idx2] : w[idx2];
            int idx3 = i - 3;
            w3 = (idx3 < 0) ? wtail[wTailSize + idx3] : w[idx3];
            w4 = (idx4 < 0) ? wtail[wTailSize + idx4] : w[idx4];
            w[i] = ((5.02414229943037e-5) * v0
                    - (1.00482845988607e-4) * v2
                    + (5.02414229943037e-5) * v4
                    - ((-3.81946184925032) * w1
                    + (5.62701536633424) * w2
                    - (3.7811746503032) * w3
                    + (0.980052508206337) * w4));
        }
    }

    //停止录音或回放到指定状态
    private void stopWithResult(ReaderState state, String description) {
        // Clearing the flag first stops recordLoop from reading again; the state is posted last,
        // after recorder, playback and volume are restored.
        recording = false;
        //停止录音和回放
        if (audioRecord != null) {
            if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
        stopPlayback();
        //恢复原始音量
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != originalVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_VIBRATE);
        }
        clearBuffers();
        notifyState(state, description);
    }

    //开始回放音频流
    private boolean startPlayback(byte[] data) {
        // Returns false without touching threads when there is no usable track. A running playback
        // is cancelled and joined before the new one starts, so only one PlaybackTask writes to
        // the track at a time.
        if (audioTrack == null) {
            return false;
        }
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            return false;
        }
        if (playbackThread != null) {
            if (playbackTask != null) {
                playbackTask.cancel();
            }
            try {
                playbackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            playbackTask = null;
            playbackThread = null;
        }
        if (playbackThread == null) {
            playbackTask = new PlaybackTask(this, data);
            playbackThread = new Thread(playbackTask);
            playbackThread.start();
        }
        return true;
    }

    //通知交易结果
    private void notifyState(ReaderState state, String description) {
        //交易状态
        this.state = state;
        //把消息发送到主UI线程中进行处理
        Message msg = this.handler.obtainMessage(2, this.state.ordinal(), this.command.ordinal(), description);
        //发送的消息可以立即处理
        this.handler.sendMessage(msg);
    }

    //清除固定前导信号波之前最近两个数据块
    private static void clearBuffers() {
        // Drops both cached pre-signal blocks and resets the count; the two-slot array itself is
        // kept.
        for (int i = 0; i < 2; ++i) {
            pendingBlocks[i] = null;
        }
        pendingCount = 0;
    }

    //重置音频采样数据
    private void resetSwipeBuffer() {
        // Allocates swipeBuffer from the current targetFrames, so any caller changing targetFrames
        // must do it before calling this.
        clearBuffers();
        windowCount = 0;
        swipeBuffer = new short[2 + targetFrames + 1][882];
        swipeBufferIndex = 0;
        signalDetected = false;
    }

    //循环不断的采样录音
    private void recordLoop() {
        //录音读取缓冲区
        short raw[] = new short[882];
        // x keeps raw samples, y the filtered ones; the tails let filterSamples see across block
        // boundaries.
        short x[] = new short[882]; //原始样本
        //上一数据块末尾4个原始样本
        short xtail[] = new short[4];
        double y[] = new double[882]; //过滤后的样本
        //上一数据块末尾4个过滤后的样本
        double ytail[] = new double[4];
        // Runs the filter once over the still zero-filled read buffer so the tails start from that
        // block's values before the first real read.
        System.arraycopy(raw, 0, x, 0, raw.length);
        filterSamples(2, x, xtail, y, ytail, x.length);
        System.arraycopy(x, x.length - 4, xtail, 0, 4);
        System.arraycopy(y, y.length - 4, ytail, 0, 4);
        //存储固定前导信号波之前的两个数据块
        pendingBlocks = new short[2][882]; //882的缓冲区
        pendingCount = 0;
        //命令音频播放时长（秒）
        double seconds = (double) (this.commandAudio.length) / 88200.0;
        targetFrames = 0;
        timeoutFrames = 0;
        //版本信息和电池电压请求
        if (this.infoRequest) {
            targetFrames = 5;
            timeoutFrames = 50;
        } else if (this.ksnRequest) { //只计算KSN
            int val = (int)(seconds * 50.0);
            targetFrames = 6 + val;
            timeoutFrames = 25 + val;
        } else {
            targetFrames = 42;
            timeoutFrames = defaultFrames;
        }
        frameCount = 0;
        windowCount = 0;
        windowFrames = 0;
        swipeBuffer = new short[2 + targetFrames + 1][882];
        swipeBufferIndex = 0;
        // False only for ENABLE_SWIPE_WITH_WK and means the reader has not yet acknowledged the
        // working keys.
        boolean wkInit = this.command != Command.ENABLE_SWIPE_WITH_WK;
        //是否检测到固定前导信号波
        signalDetected = false;
        // ENABLE_SWIPE_WITH_WK announces no recording state here; it gets RECORDING_CARD only
        // after the keys are acknowledged.
        if (this.infoRequest) {
            notifyState(ReaderState.RECORDING_INFO, "");
        } else if (this.ksnRequest) {
            notifyState(ReaderState.RECORDING_KSN, "");
        } else if (this.command == Command.ENABLE_SWIPE || this.command == Command.ENABLE_SWIPE_WITH_PIN) {
            notifyState(ReaderState.RECORDING_CARD, "");
        }
        //采样录音
        int bufferReadResult;
        double amplitude, v2;
        while (recording) {
            //读取原始音频数据（882）
            bufferReadResult = audioRecord.read(raw, 0, 882);
            // A negative count is an AudioRecord error code; zero is let through and yields zero
            // amplitude.
            if (bufferReadResult < 0) {
                stopWithResult(ReaderState.ERROR, "Record failed.");
                return;
            }
            System.arraycopy(raw, 0, x, 0, raw.length);
            //数据包总数
            frameCount++;
            windowFrames++;
            //若无法检测到信号
            if (frameCount >= timeoutFrames && !signalDetected) {
                if (this.command == Command.GET_FIRMWARE_VERSION) { //连接新设备（获取固件版本信息）
                    stopWithResult(ReaderState.NO_FIRMWARE_VERSION_DETECTED, "");
                    return;
                }
                //连接新设备（获取电池电压）
                if (this.command == Command.GET_BATTERY_VOLTAGE) {
                    stopWithResult(ReaderState.NO_BATTERY_VOLTAGE_DETECTED, "");
                    return;
                }
                if (this.ksnRequest) { //连接新设备（获取KSN）
                    stopWithResult(ReaderState.NO_KSN_DETECTED, "");
                    return;
                }
                if (this.swipeRequest) { //连接新设备（刷卡或读取PIN）
                    stopWithResult(ReaderState.TIMEOUT, "");
                    return;
                }
            }
            // While waiting for the key acknowledgment the command audio is replayed every limit
            // blocks, as long as the replay fits before 100 blocks. With 0.5 s of audio limit is
            // 42: a replay happens at block 42 (42 + 42 < 100) but not at block 84, and the
            // exchange fails at block 100.
            if (this.command == Command.ENABLE_SWIPE_WITH_WK && !wkInit && !signalDetected) { //连接新设备（工作密钥）
                //信号等待窗口数量
                int limit = 17 + (int) (seconds * 50.0);
                if (frameCount >= 100) { //2000ms
                    stopWithResult(ReaderState.WORKING_KEYS_RECEIVE_FAILED, "");
                    return;
                }
                if (windowFrames >= limit && frameCount + limit < 100) {
                    windowFrames = 0;
                    resetSwipeBuffer();
                    if (!startPlayback(this.commandAudio)) {
                        stopWithResult(ReaderState.FAIL_TO_START, "Failed to start recording.");
                        return;
                    }
                }
            }
            // The tails are taken only after filtering, so the current block still sees the
            // previous block's last samples.
            filterSamples(2, x, xtail, y, ytail, bufferReadResult);
            amplitude = 0.0;
            System.arraycopy(x, x.length - 4, xtail, 0, 4);
            System.arraycopy(y, y.length - 4, ytail, 0, 4);
            //若返回的原始数据包长度不为0
            if (bufferReadResult != 0) {
                // Energy is the sum of squares over the filtered buffer divided by the samples
                // read; it is compared with 300000.0 to tell signal from silence.
                v2 = 0.0;
                //取所有样本平方之和
                for (double element : y) {
                    v2 += element * element;
                }
                amplitude = v2 / bufferReadResult;
            }
            //判断是否检测到固定前导信号波
            if (signalDetected) {
                // Once triggered, every block is appended; windowCount counts the trigger block
                // and all blocks after it.
                System.arraycopy(x, 0, swipeBuffer[swipeBufferIndex++], 0, bufferReadResult);
                windowCount++;
                // Decoding starts when targetFrames blocks follow the trigger: with 42, at
                // windowCount 43, about 840 ms after the trigger.
                if (windowCount - 1 == targetFrames) {
                    ReaderState result;
                    if (state == ReaderState.RECORDING_CARD) { //
                        notifyState(ReaderState.DECODING_CARD, "");
                    }
                    //解码
                    result = decodeSamples(swipeBuffer, swipeBufferIndex);
                    // An interrupt that arrived during decoding takes precedence over the decode
                    // result.
                    if (state == ReaderState.INTERRUPTED) {
                        stopWithResult(ReaderState.INTERRUPTED, "Interrupted.");
                        return;
                    }
                    if (result == ReaderState.DECODE_FIRMWARE_VERSION_SUCCESS || result == ReaderState.DECODE_BATTERY_VOLTAGE_SUCCESS || result == ReaderState.DECODE_KSN_SUCCESS) {
                        stopWithResult(result, "");
                        return;
                    }
                    else if (result == ReaderState.DECODE_CARD_SUCCESS) {
                        // After the card data, the PIN phase listens for a 6-block reply with a
                        // 3000-block (60 s) timeout and plays the PIN prompt; continue skips the
                        // reset below since resetSwipeBuffer has already run.
                        if (this.command == Command.ENABLE_SWIPE_WITH_PIN) {
                            frameCount = 0;
                            targetFrames = 6;
                            timeoutFrames = 3000;
                            resetSwipeBuffer();
                            notifyState(ReaderState.RECORDING_PIN, "1");
                            if (!startPlayback(this.pinAudio)) {
                                stopWithResult(ReaderState.FAIL_TO_START, "Failed to start recording.");
                                return;
                            }
                            continue;
                        } else {
                            stopWithResult(result, "DecodeResult: " + decodeResult.name());
                            return;
                        }
                    } else if (result == ReaderState.DECODE_PIN_SUCCESS) {
                        // "D" moves to the EPB phase with a 50-block window and 100-block timeout;
                        // "E" ends as a timeout; any other value reports RECORDING_PIN with "0"
                        // and keeps listening. The surviving paths all reach the reset below.
                        notifyState(ReaderState.DECODE_PIN_SUCCESS, pinResult);
                        if (pinResult.equalsIgnoreCase("D")) {
                            notifyState(ReaderState.RECORDING_EPB, "");
                            frameCount = 0;
                            targetFrames = 50;
                            timeoutFrames = 100;
                        }
                        //超时
                        else if (pinResult.equalsIgnoreCase("E")) {
                            stopWithResult(ReaderState.TIMEOUT, "");
                            return;
                        } else {
                            notifyState(ReaderState.RECORDING_PIN, "0");
                        }
                    } else if (result == ReaderState.DECODE_EPB_SUCCESS) {
                        stopWithResult(result, "");
                        return;
                    } else {
                        stopWithResult(result, "DecodeResult: " + decodeResult.name());
                        return;
                    }
                    //重置音频采样数据
                    resetSwipeBuffer();
                } else if (windowCount - 1 == 6 && this.swipeRequest) {
                    ReaderState result;
                    //若未检测到声音
                    if (amplitude <= 300000.0) {
                        result = decodeSamples(swipeBuffer, swipeBufferIndex);
                        if (state == ReaderState.INTERRUPTED) {
                            stopWithResult(ReaderState.INTERRUPTED, "Interrupted.");
                            return;
                        }
                        if (result == ReaderState.TIMEOUT) {
                            stopWithResult(ReaderState.TIMEOUT, "Card swipe Timeout.");
                            return;
                        }
                        if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
                            stopWithResult(result, "");
                            return;
                        }
                        // For plain swipe commands a quiet block that is neither timeout nor swipe
                        // failure just keeps collecting toward targetFrames. In WK mode an
                        // acknowledgment sets wkInit, and the count and buffer restart to wait for
                        // the card.
                        if (this.command == Command.ENABLE_SWIPE_WITH_WK) {
                            if (result == ReaderState.INVALID_WORKING_KEYS) {
                                stopWithResult(ReaderState.INVALID_WORKING_KEYS, "");
                                return;
                            }
                            if (result == ReaderState.CARD_SWIPE_ENABLED) {
                                notifyState(ReaderState.RECORDING_CARD, "");
                                wkInit = true;
                            }
                            if (!wkInit) {
                                stopWithResult(ReaderState.WORKING_KEYS_RECEIVE_FAILED, "");
                                return;
                            }
                            notifyState(ReaderState.RECORDING_CARD, "");
                            //重置音频采样数据
                            frameCount = 0;
                            resetSwipeBuffer();
                        }
                    } else if (wkInit) {
                        if (state == ReaderState.RECORDING_CARD) {
                            notifyState(ReaderState.CARD_SWIPE_DETECTED, "");
                        } else if (state == ReaderState.RECORDING_EPB) {
                            notifyState(ReaderState.EPB_DETECTED, "");
                        }
                    } else if (this.command == Command.ENABLE_SWIPE_WITH_WK) {
                        // Loud at six blocks without an acknowledgment: only CARD_SWIPE_ENABLED
                        // lets the exchange continue, any other result ends it.
                        result = decodeSamples(swipeBuffer, swipeBufferIndex);
                        if (result == ReaderState.INVALID_WORKING_KEYS) {
                            stopWithResult(ReaderState.INVALID_WORKING_KEYS, "");
                            return;
                        }
                        if (result == ReaderState.CARD_SWIPE_ENABLED) {
                            notifyState(ReaderState.RECORDING_CARD, "");
                            wkInit = true;
                            frameCount = 0;
                            resetSwipeBuffer();
                            continue;
                        }
                        stopWithResult(ReaderState.WORKING_KEYS_RECEIVE_FAILED, "");
                        return;
                    }
                }
            } else {
                // The trigger block follows the up to two cached blocks, so capture also keeps up
                // to 40 ms read before the energy crossed the threshold.
                if (amplitude > 300000.0) {
                    signalDetected = true;
                    windowCount++;
                    //把固定前导信号波之前缓存的数据块放入采样数据缓冲区
                    for (int i = 0; i < 2; i++) {
                        if (pendingBlocks[i] != null) {
                            System.arraycopy(pendingBlocks[i], 0, swipeBuffer[swipeBufferIndex++], 0, bufferReadResult);
                            --pendingCount;
                        }
                    }
                    System.arraycopy(x, 0, swipeBuffer[swipeBufferIndex++], 0, bufferReadResult);
                } else {
                    //若未检测到固定前导信号波
                    if (pendingCount == 2) {
                        for (int i = 0; i <= 0; ++i) {
                            pendingBlocks[i] = null;
                            pendingBlocks[i] = pendingBlocks[i + 1];
                            pendingBlocks[i + 1] = null;
                        }
                        pendingCount = 1;
                    }
                    if (pendingBlocks.length > 0) {
                        // Copies only the samples read, so a cached block's length equals that
                        // read's count.
                        short[] block = new short[bufferReadResult];
                        System.arraycopy(x, 0, block, 0, bufferReadResult);
                        //缓存至固定前导信号波之前最近两个数据块列表中
                        pendingBlocks[pendingCount] = block;
                        ++pendingCount;
                    }
                }
            }
        }
        // Reached only when interrupt() cleared recording from outside, so the exchange always
        // ends as interrupted here.
        stopWithResult(ReaderState.INTERRUPTED, "Interrupted.");
        return;
    }

    //停止回放
    private void stopPlayback() {
        // Cancel then join, so PlaybackTask finishes its own stop and flush before the track is
        // stopped and released here.
        if (playbackTask != null) {
            playbackTask.cancel();
        }
        if (playbackThread != null) {
            try {
                playbackThread.join();
            } catch (InterruptedException e) {
            }
            playbackTask = null;
            playbackThread = null;
        }
        if (audioTrack != null) {
            if (audioTrack.getState() != AudioRecord.STATE_UNINITIALIZED) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    //停止录音
    final void interrupt() {
        // Only flips the flags; the loop notices at the next block boundary and ends through
        // stopWithResult with INTERRUPTED.
        recording = false;
        state = ReaderState.INTERRUPTED;
    }

    //开始录音
    public final void startRecording() {
        // Order matters: volume, recorder and track are set up, the command is encoded and
        // playback starts before recording, then recordLoop runs on this same thread. Any failure
        // along the way ends in FAIL_TO_START with the volume restored.
        recording = true;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != targetVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_VIBRATE);
        }
        //初始化原始音频录音
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 44100);
        boolean result = false;
        if (audioRecord != null) {
            if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                result = true;
            } else {
                audioRecord.release();
                audioRecord = null;
            }
        }
        if (result) {
            result = false;
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_8BIT, playbackBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(1.0f, 1.0f);
            if (audioTrack != null) {
                if (audioTrack.getState() != AudioRecord.STATE_UNINITIALIZED) {
                    result = true;
                } else {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
            if (result) {
                // The PIN command sends the plain enable-swipe audio first and keeps the PIN
                // prompt audio for after the card is decoded.
                if (this.command == Command.ENABLE_SWIPE_WITH_PIN) {
                    commandAudio = AudioEncoder.encode(Command.ENABLE_SWIPE, this.useEncryption, this.keyFlag);
                    pinAudio = AudioEncoder.encode(Command.PIN_ENTRY, this.useEncryption, this.keyFlag);
                } else {
                    commandAudio = ((this.command == Command.ENABLE_SWIPE_WITH_WK) ? AudioEncoder.encode(this.command, this.keyFlag, workingKeyIndex, workingKeys, workingKeyValues) : AudioEncoder.encode(command, this.useEncryption, this.keyFlag));
                }
                if (Build.MODEL.equalsIgnoreCase("LG-P970")) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //开始回放音频流
                if (startPlayback(this.commandAudio)) {
                    result = false;
                    //开始录音
                    if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                        audioRecord.startRecording();
                        result = true;
                    }
                    if (result) {
                        //开始循环不断的采样录音
                        recordLoop();
                        return;
                    }
                }
            }
        }
        stopWithResult(ReaderState.FAIL_TO_START, "Failed to start recording.");
    }

    //获取数据格式标识
    final String getFormatId() {
        // Each getter returns what the latest decodeSamples stored; before any card decode the
        // fields hold their initial empty or zero values.
        return formatId;
    }

    //获取密钥序列号(KSN)
    final String getKsn() {
        return ksn;
    }

    //获取二磁道数据
    final String getTrack2() {
        return track2;
    }

    //获取数据域长度
    final int getCardDataLength() {
        return cardDataLength;
    }

    //获取磁道分隔符位置
    final int getCardDataOffset() {
        return cardDataOffset;
    }

    //获取磁道正确个数标识符
    final int getCardDataFormat() {
        return cardDataFormat;
    }

    //获取一磁道数据
    final String getTrack1() {
        return track1;
    }

    //获取卡号(掩码)
    final String getMaskedPan() {
        return maskedPan;
    }

    //获取有效期
    final String getExpiry() {
        return expiry;
    }

    //获取持卡人姓名信息
    final String getCardholderName() {
        return cardholderName;
    }

    //获取解码结果
    final DecodeResult getDecodeResult() {
        return decodeResult;
    }

    //获取固件版本
    final String getFirmwareVersion() {
        return firmwareVersion;
    }

    //获取电池电压参数
    final String getBatteryVoltage() {
        return batteryVoltage;
    }

    @Override
    public final void run() {
        // Runs the whole exchange on the calling thread and returns only after the final state has
        // been posted.
        startRecording();
    }
}
