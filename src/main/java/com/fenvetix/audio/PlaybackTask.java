/*
 * Plays one encoded byte buffer through the owner's AudioTrack on its own urgent-audio thread,
 * writing it in chunks of the shared playback buffer size so that a cancel() from another thread
 * takes effect between chunks. The track is stopped and flushed when the loop ends, whether it
 * finished or was cancelled.
 */
package com.fenvetix.audio;

final class PlaybackTask implements Runnable {
    private SwipeRecorder owner; //所属录音对象
    /**
     * Volatile because cancel() runs on the recorder thread while run() polls it on the playback
     * thread.
     */
    private volatile boolean playing; //是否在播放
    private byte[] audioData; //媒体数据

    //构造方法
    public PlaybackTask(SwipeRecorder owner, byte[] audioData) {
        this.owner = owner;
        playing = true;
        this.audioData = audioData;
    }

    //取消媒体数据回放
    public final void cancel() {
        playing = false;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        //按 playbackBufferSize 分块写入 AudioTrack
        int index = 0;
        int endIndex;
        int size = audioData.length;
        //播放缓存的音频
        owner.audioTrack.play();
        while (index < size && playing) {
            if (index + SwipeRecorder.playbackBufferSize < size) {
                //index 表示 byte 数组写入 AudioTrack 的起始位置（从 0 开始）
                //endIndex 表示本次写入 AudioTrack 中的数据长度
                endIndex = SwipeRecorder.playbackBufferSize;
            } else {
                // Last, shorter chunk: size 10000 with a 4096-byte buffer gives writes of 4096,
                // 4096, then 1808.
                endIndex = size - index;
            }
            owner.audioTrack.write(audioData, index, endIndex);
            if (!playing) {
                break;
            }
            index += SwipeRecorder.playbackBufferSize;
        }
        //停止播放
        owner.audioTrack.stop();
        //刷新缓冲区，丢弃缓冲区中所有数据
        owner.audioTrack.flush();
    }
}
