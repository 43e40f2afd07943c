package com.qz;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the 16-bit PCM chunks that acquireBytes() hands over on a streaming AudioTrack, on its
 * own thread, until stop().
 */
public abstract class PCMFeed implements Runnable {
	protected int sampleRate;
	protected int channels;
	protected int bufferSizeInBytes;
	protected PlayerCallback playerCallback;
	protected AudioTrack atrack;
	protected boolean stopped = false;
	protected boolean isPlaying = false;
	protected int writtenTotal = 0;
	protected byte[] bDatas;

	protected PCMFeed(int sampleRate, int channels, int bufferSizeInBytes,
			PlayerCallback playerCallback) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bufferSizeInBytes = bufferSizeInBytes;
		this.playerCallback = playerCallback;
	}

	public static int msToBytes(int ms, int sampleRate, int channels) {
		return (int) ((long) ms * sampleRate * channels * 2 / 1000);
	}

	/**
	 * Waits for the next chunk, puts it in bDatas and returns its length.
	 */
	protected abstract int acquireBytes();

	protected abstract void releaseBytes();

	public abstract boolean displayBuffering();

	public void run() {
		atrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
		while (!stopped) {
			int n = acquireBytes();
			if (n > 0 && !stopped) {
				atrack.write(bDatas, 0, n);
				writtenTotal += n;
				if (!isPlaying) {
					atrack.play();
					isPlaying = true;
					if (playerCallback != null) {
						playerCallback.unmute();
					}
				}
			}
			releaseBytes();
		}
		isPlaying = false;
		atrack.stop();
		atrack.release();
	}

	/**
	 * Pauses the track, or resumes it when it is paused.
	 */
	public void pause() {
		if (atrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			atrack.play();
		} else {
			atrack.pause();
		}
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}
}
