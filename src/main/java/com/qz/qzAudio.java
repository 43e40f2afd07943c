/*
 * Plays an audio URL by driving a native decoder and pushing its PCM output into an ArrayPCMFeed.
 * play() starts a waiter thread that stops any running session. startPlay then launches a decode
 * thread that blocks in mainThread, and a play thread that polls native code for the sample rate
 * and channels before running playImpl. playImpl reads PCM with readPCM into three rotating
 * buffers and hands them to the feed, which runs on its own thread. Volatile flags coordinate
 * these threads without locks, and stop and dispose poll until both session flags clear.
 */
package com.qz;

import android.media.AudioFormat;

public class qzAudio {
    static {
		// The native methods below bind to this library, so it must load before any constructor
		// calls setJNIEnv.
		System.loadLibrary("qzAudio");
    }

    /*
     * AUDIO_BUFFER_CAPACITY_MS：        音频缓存区大小
     * DECODE_BUFFER_CAPACITY_MS：       解码缓存区大小
     */
    public static final int DEFAULT_AUDIO_BUFFER_CAPACITY_MS 			 = 2000;
    public static final int DEFAULT_DECODE_BUFFER_CAPACITY_MS              = 1000;
    private static final String LOG                 = "qzAudio";
    protected PlayerCallback mPlayerCallback;
    protected int audioBufferCapacityMs;
    protected int decodeBufferCapacityMs;
    private String mUrl         = "";
    /**
     * These flags are volatile because the caller, waiter, decode and play threads read and write
     * them without locks.
     */
    protected volatile boolean mInDecodeThread = false;    //是否在解码线程中
    protected volatile boolean mStartPlayThread = false;     //audiotrack启动线程
    protected volatile boolean stopped = true; //播放停止状态
    protected volatile boolean mPaused = false; //是否暂停状态
    protected volatile boolean mClickPlay = false;
    protected volatile boolean mDisposing = false; //是否释放所有资源
	private int mSamplesRateOrChannelsChanged = 0;
	/**
	 * Zero until the play thread accepts a positive rate from native code. startPlay and dispose
	 * reset it so that the next session's check mSamplesRate != iSampleRate can pass even when the
	 * rate is unchanged.
	 */
	private int mSamplesRate = 0;
	private int mChannels = 2;
	private int mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private native void setJNIEnv();
    private native void mainThread(String url);//解码线程
    private native void stopPlayer();
    private native void test();
    private native int getSampleRate();
    private native int getChannels();
    private native int getThreadExecuteFlag();
    private native int readPCM(byte[] array,int len);
    private ArrayPCMFeed mPcmFeed = null;
    protected qzAudio(PlayerCallback playerCallBack,int audioBufferCapacityMs,int decodeBufferCapacityMs){
        setPlayerCallback(playerCallBack);
        setAudioBufferCapacityMs(audioBufferCapacityMs);
        setDecodeBufferCapacityMs(decodeBufferCapacityMs);
        setJNIEnv();
    }

    protected qzAudio(){
        this(null);
        setJNIEnv();
    }

    public qzAudio(PlayerCallback callback){
        this(callback,DEFAULT_AUDIO_BUFFER_CAPACITY_MS,DEFAULT_DECODE_BUFFER_CAPACITY_MS);
    }

    public void setAudioBufferCapacityMs(int audioBufferCapacityMs) {
        this.audioBufferCapacityMs = audioBufferCapacityMs;
    }

    public int getAudioBufferCapacityMs() {
        return audioBufferCapacityMs;
    }

    public void setDecodeBufferCapacityMs(int decodeBufferCapacityMs) {
        this.decodeBufferCapacityMs = decodeBufferCapacityMs;
    }

    public int getDecodeBufferCapacityMs() {
        return decodeBufferCapacityMs;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }

    /**
     * True only while a session thread is alive, not paused and not stopped.
     */
    public boolean getPlayPauseStatus() {
        return ((mInDecodeThread || mStartPlayThread) && !mPaused && !stopped);
    }

    public void play(final String url){


        // Same URL with a live session: this only resumes, because pause() toggles mPaused back.
        if (url.equals(mUrl) && (mInDecodeThread || mStartPlayThread)) {
            if (mPaused) {
                pause();
            }
        } else if (stopped || (!url.equals(mUrl))) {

            // mClickPlay keeps repeated calls from starting a second waiter while one start is
            // pending.
            if (!mClickPlay) {
                if (mPlayerCallback != null) {
                    mPlayerCallback.audioBuffering(true);
                }
                mClickPlay = true;
                mUrl = url;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the old session and polls every 50 ms until both threads have
                        // ended and no dispose is in progress.
                        while ((mInDecodeThread || mStartPlayThread || mDisposing)) {
                            if (!stopped) {
                                stop(false);
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }
                        // Cleared before startPlay because the play thread's polling loop runs
                        // only while stopped is false.
                        stopped = false;
                        mPaused = false;
                        startPlay(mUrl);
                        // playImpl reads this on exit: true means a new start is pending, so
                        // buffering stays shown.
                        mClickPlay = false;
                    }
                }).start();
            }
        }


    }
    private void startPlay(final String url){
        mUrl            = url;
        // Set before the decode thread starts so that the play thread's loop condition already
        // holds when it begins.
        mInDecodeThread = true;

        mSamplesRate = 0;
        mChannels = 2;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mInDecodeThread      = true;
                if (mPlayerCallback != null) {
                    mPlayerCallback.playerBuffered();
                    mPlayerCallback.audioBuffering(true);
                }
                // Returns only when decoding ends; clearing the flag afterwards ends the play
                // thread's polling and dispose's wait.
                mainThread(mUrl);//阻塞

                mInDecodeThread = false;

            }
        }).start();
        startPlayThreadFunc();
    }

    private void startPlayThreadFunc(){
        if(!mStartPlayThread){
            new Thread(new Runnable() {
                @Override
                public void run() {

                    while(mInDecodeThread && !stopped){

                        // Polls every 100 ms until native code reports flag 2 with a positive rate
                        // and channel count that differ from the stored rate. The loop exits
                        // without a format if decoding ends or the session stops.
                        if (getThreadExecuteFlag() == 2) {
                            final int iSampleRate = getSampleRate();
                            final int iChannels = getChannels();
                            if (iSampleRate > 0 && iChannels > 0 && mSamplesRate != iSampleRate && !stopped) {

                                mSamplesRate = iSampleRate;
                                mChannels = iChannels;
                                break;
                            }
                        }

                        try{
                            Thread.sleep(100);
                        }catch (InterruptedException ex){

                        }

                    }

                    // No format was found: if playImpl never ran, report a stop with code 100 and
                    // mark the session stopped.
                    if(mInDecodeThread && !stopped){
                        try{
                            playImpl();
                        }catch(Exception e){
                            mStartPlayThread = false;
                            if (mPcmFeed != null) {
                                mPcmFeed.stop();
                            }
                            if(mPlayerCallback!=null){
                                mPlayerCallback.playerException(e);
                            }
                            stopped = true;
                        }
                    }else{
                        if(!mStartPlayThread){
                            if (mPlayerCallback != null) {
                                mPlayerCallback.audioBuffering(false);
                                mPlayerCallback.playerStopped(100);
                            }

                            stopped = true;
                        }
                    }

                }
            }).start();
        }
    }
    /**
     * The three buffers are sized from decodeBufferCapacityMs. After feed(k) returns, the consumer
     * has taken buffer k−1 and buffer k waits in the slot, so the next read goes into buffer k+1 ≡
     * k−2 (mod 3), which neither of them holds.
     */
    protected void playImpl() throws Exception{
        Thread pcmfeedThread = null;
        byte[][] decodeBuffers = createDecodeBuffers(3, mSamplesRate,
				mChannels);

        byte[] decodeBuffer = decodeBuffers[0];
        int decodeBufferIndex = 0;

        mPcmFeed = createArrayPCMFeed(mSamplesRate, mChannels);

        pcmfeedThread = new Thread(mPcmFeed);
        pcmfeedThread.start();

        mStartPlayThread = true;
        if (mPlayerCallback != null) {
            mPlayerCallback.playerStarted();
            mPlayerCallback.audioBuffering(true);
        }

        while(!stopped){

            // Negative means no data yet (sleep 50 ms), zero means retry at once, and a positive
            // value is the number of bytes filled.
            int retReadPCMData = readPCM(decodeBuffer,decodeBuffer.length);
            if(retReadPCMData<0){
                try{
                    Thread.sleep(50);
                }catch (InterruptedException e){

                }
            }else if(retReadPCMData==0){
                continue;
            }else{
                // While paused, the data just read is not fed; the next read reuses the same
                // buffer.
                if (mPaused) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                // Blocks until the feed thread takes the previous buffer; false means the feed has
                // stopped.
                if(!mPcmFeed.feed(decodeBuffer, retReadPCMData)){
                    break;
                }

                if (stopped) {
                    // Stopped
                    break;
                }


                decodeBufferIndex++;
                decodeBuffer = decodeBuffers[decodeBufferIndex % 3];
            }

        }
        if (mPlayerCallback != null) {
            if (mClickPlay) {
                mPlayerCallback.audioBuffering(true);
            } else {
                mPlayerCallback.audioBuffering(false);
            }
        }
        // Clearing these flags lets the waiter loop in play() and dispose's wait finish. The join
        // makes the feed thread end before playerStopped(0) is reported.
        stopped = true;
        mStartPlayThread = false;
        if (mPcmFeed != null) {
            mPcmFeed.stop();
        }
        if (pcmfeedThread != null) {
            pcmfeedThread.join();
        }
        if (mPlayerCallback != null) {
            mPlayerCallback.playerStopped(0);
        }

    }
    private ArrayPCMFeed createArrayPCMFeed(int sampleRate, int channels){
        // The feed's buffer is sized from audioBufferCapacityMs (default 2000 ms), separate from
        // the decode buffers (default 1000 ms).
        int size = PCMFeed.msToBytes(audioBufferCapacityMs, sampleRate,
				channels);

        return new ArrayPCMFeed(sampleRate, channels, size, mPlayerCallback);
    }
    private byte[][] createDecodeBuffers(int count, int sampleRate, int channels) {
        int size = PCMFeed.msToBytes(decodeBufferCapacityMs, sampleRate,
				channels);
        byte[][] ret = new byte[count][];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new byte[size];
        }

        return ret;
    }
    public boolean isPlaying() {
        return ((mInDecodeThread || mStartPlayThread));
    }

    private void stop(boolean dispose){
        if (mPlayerCallback != null) {
            mPlayerCallback.mute();
        }
        // A paused session is resumed first through pause()'s toggle, so mPaused and the feed
        // agree before teardown.
        if (((mInDecodeThread || mStartPlayThread) && mPaused)) {
            pause();
        }
        stopped = true;
        mPaused = false;

        // Asks native code to stop; the thread flags are then awaited in dispose.
        stopPlayer();

        if (dispose) {
            dispose();
        } else {
            dispose(false);
        }
    }
    public void stop(){
        stop(true);
    }

    /**
     * One call both pauses and resumes: mPaused flips and the feed's pause() is called either way.
     * It does nothing once stopped.
     */
    public void pause(){
        if(!stopped){
            if (mPcmFeed != null && mPcmFeed.atrack != null) {
                mPcmFeed.pause();
            }
            mPaused = !mPaused;
        }
    }

    public int getCurrentPosition() {
        int pos = 0;
        if (!stopped) {

        }
        return pos;
    }

    /**
     * mDisposing holds play()'s wait loop until this reset completes.
     */
    private void dispose(boolean clearUrl){
        mDisposing = true;
        // stop(false) sets stopped before calling dispose(false), so the nested call skips this
        // branch and the recursion ends one level deep.
        if (!stopped) {
            stop(false);
        }
        // Polls every 100 ms until the decode and play threads have both cleared their flags.
        while (mInDecodeThread || mStartPlayThread) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {

            }
        }
        mInDecodeThread = false;
        if (clearUrl) {
            mUrl = "";
        }
        mStartPlayThread = false;
        stopped = true;

        // Restores the format defaults so that the next session detects its format afresh.
        mSamplesRateOrChannelsChanged = 0;
        mSamplesRate = 0;
        mChannels = 2;
        mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        mDisposing = false;
    }

    /**
     * Clearing the URL makes the next play() of the same URL start a new session.
     */
    public void dispose(){
        dispose(true);
    }


    @Override
    public void finalize(){
        dispose();
    }

    /**
     * Goes through finalize to dispose(true), so the session stops and the URL is cleared.
     */
    public void release(){
        finalize();
    }


    // jni回调此方法
    private static void callBackPlayerStatus(int iCount){
    }
    private static void fromJNIcallBackStop(int perf){
    }
}
