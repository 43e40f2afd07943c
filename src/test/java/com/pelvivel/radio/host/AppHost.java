package com.pelvivel.radio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Host setup shared by the tests and the start: starts the app as Android would, and the
 * stand-in server.
 */
public class AppHost {

	/**
	 * Delivers the sticky connectivity broadcast, then creates the manifest's launcher activity
	 * and runs the main looper.
	 */
	public static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers yes on the latest dialog.
	 */
	public static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Runs the main looper until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		if (!condition.call()) {
			throw new AssertionError("condition not reached in 10 s");
		}
	}

	/**
	 * Starts stubs/StandInServer.java on the port that http.proxyPort names, once per JVM.
	 */
	public static void startStandInServer() throws Exception {
		startServer(Integer.parseInt(System.getProperty("http.proxyPort")), "stubs/www");
	}

	/**
	 * Starts the stand-in server for a folder, once per JVM and port, and waits until it answers.
	 */
	public static void startServer(int port, String folder) throws Exception {
		if (System.getProperty("standin.started." + port) == null) {
			final Process server = new ProcessBuilder("java", "stubs/StandInServer.java", Integer.toString(port), folder)
					.redirectOutput(new File("target/standin-" + port + ".log")).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			System.setProperty("standin.started." + port, "true");
		}
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in server did not start");
	}
}
