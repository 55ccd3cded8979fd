package com.rallavio.penhub2.ui.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import host.pen.StandInPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class StartLauncher extends AppHost {

	@Test
	public void start() throws Exception {
		// The Bluetooth adapter is on (AppHost), and the stand-in pen is in range.
		new StandInPen(RuntimeEnvironment.getApplication(), "00:11:22:33:44:55", "PG MODEM 611", true);

		launch();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/penhub2-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
