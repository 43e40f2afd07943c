/*
 * Passes decoded PCM from a producer thread to a consumer through a one-slot handoff guarded by
 * this object's monitor. feed blocks while a buffer is still pending, and acquireBytes blocks
 * until one arrives. The array is passed by reference, not copied, so the producer must not
 * overwrite it until the consumer has taken it.
 */
package com.qz;

public class ArrayPCMFeed extends PCMFeed {
	private byte[] bytes;
	private int n;

	public ArrayPCMFeed(int sampleRate, int channels, int bufferSizeInBytes) {
		this(sampleRate, channels, bufferSizeInBytes, null);
	}

	public ArrayPCMFeed(int sampleRate, int channels, int bufferSizeInBytes,
			PlayerCallback playerCallback) {
		super(sampleRate, channels, bufferSizeInBytes, playerCallback);
	}

	public synchronized boolean feed(byte[] samplesByte, int n) {
		// Waits until acquireBytes has cleared the slot or the feed stops; qzAudio only calls this
		// with n > 0.
		while ((bytes != null) && !stopped) {
			try {
				wait();
			} catch (InterruptedException e) {

			}
		}
		bytes = samplesByte;
		this.n = n;
		notify();
		
		// False tells the producer the feed has stopped; on that path the buffer was still stored
		// in the slot.
		return (!stopped);
	}

	@Override
	public boolean displayBuffering() {
		boolean ret = true;
		if (!stopped) {
			if (isPlaying) {
				// Bytes written minus bytes played, using head position × channels × 2 bytes per
				// 16-bit sample: 8000 written, head 1000 in stereo gives 8000 − 4000 = 4000, so
				// buffering is not shown.
				int buffered = writtenTotal - (atrack.getPlaybackHeadPosition() * channels * 2);
				if (buffered > 0) {
					ret = false;
				}
			}
		}else {
			ret = false;
		}
		return ret;
	}

	@Override
	protected synchronized int acquireBytes() {
		while ((n == 0) && !stopped) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		// If woken by stop with nothing queued, bDatas becomes null and 0 is returned.
		bDatas = bytes;
		int ln = n;
		bytes = null;
		n = 0;
		// Wakes a producer blocked in feed now that the slot is empty.
		notify();
		return ln;
	}

	protected void releaseBytes() {
		// Do nothing
	}
}
