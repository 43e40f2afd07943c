/*
 * Events qzAudio reports from its worker threads; every call site first checks that the callback
 * is non-null.
 */
package com.qz;

public interface PlayerCallback {
	public void playerStarted();

	public void playerPCMFeedBuffer(boolean isBuffering, int startMs, int endMs);

	public void playerStopped(int perf);

	public void playerException(Throwable t);

	public void playerOnCompletionListener();

	public void mute();

	public void unmute();

	public void playerBuffered();

	public void audioStop(int error);

	public void audioBuffering(boolean buffering);
}
