/*
 * Starts the local server once per class and launches the app through AppHost.launch. It then
 * draws the launcher activity's whole window into a bitmap of the window's size and writes it as a
 * PNG at quality 100.
 */
package com.pelvivel.radio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelvivel.radio.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start (mvn -B test -Pstart): the stand-in server, then the manifest's launcher under
 * Robolectric; the screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startStandInServer();
	}

	@Test
	public void start() throws Exception {
		Activity activity = AppHost.launch();
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the window has not been laid out, since its width or height would
		// then be 0.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + activity.getClass().getName() + "; screen saved as target/screen.png");
	}
}
