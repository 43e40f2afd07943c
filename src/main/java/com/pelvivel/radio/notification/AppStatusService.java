/*
 * Android service that, once started, runs a thread sleeping in one-second steps until onDestroy
 * sets isStop, and reports whether this app's own process is in the foreground.
 */
package com.pelvivel.radio.notification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qz.qzAudio;

import java.util.List;

public class AppStatusService extends Service {
	private ActivityManager activityManager;
	private String packageName;
	/**
	 * volatile so the worker thread sees the write from onDestroy and its loop ends within about a
	 * second.
	 */
	private volatile boolean isStop = false;
    qzAudio mqzAudio = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		new Thread () {
			@Override
			public void run() {
				try {
					while (!isStop) {
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		boolean isOnForeground = false;
		// Uses fields set in onStartCommand. Only a process named exactly like the package with
		// IMPORTANCE_FOREGROUND counts; a null list gives false.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
					break;

				}
			}
		}
		return isOnForeground;
	}

	/*
	 * Service销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
	}
}
