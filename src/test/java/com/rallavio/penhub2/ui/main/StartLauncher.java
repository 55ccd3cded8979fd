package com.rallavio.penhub2.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import host.pen.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android would and writes the screen to target/penhub2-start.png.
 * Not part of the default test run: mvn -B test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartLauncher {

	@Test
	public void start() throws Exception {
		// The device's Bluetooth adapter is on, and the stand-in pen is in range.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		new StandInPen(RuntimeEnvironment.getApplication(), "00:11:22:33:44:55", "PG MODEM 611", true);

		// The launcher activity; its splash runs on a worker thread and starts Penhub2Activity.
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("the splash started no activity", next);
		for (int i = 0; i < 40 && !splash.get().isFinishing(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// The started activity comes up, then the finished splash goes away.
		splash.pause();
		ActivityController<Penhub2Activity> main = Robolectric.buildActivity(Penhub2Activity.class, next).setup();
		splash.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		View root = main.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/penhub2-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
