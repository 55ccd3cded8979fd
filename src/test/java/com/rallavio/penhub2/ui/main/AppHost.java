package com.rallavio.penhub2.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.rallavio.pen.PenManager;
import com.rallavio.penhub2.data.DataTestReset;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The host's part for the screen tests: a fresh database and preferences, the Bluetooth adapter on,
 * and the app started from its launcher activity the way Android starts it.
 */
public abstract class AppHost {

	protected ActivityController<Penhub2Activity> main;
	protected Penhub2Activity activity;

	@Before
	public void setUpHost() throws Exception {
		DataTestReset.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	@After
	public void tearDownHost() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		PenManager.getInstance(RuntimeEnvironment.getApplication()).finalizeManager();
	}

	/** Starts MainActivity, lets the splash run and brings up the activity it starts. */
	public Penhub2Activity launch() throws Exception {
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("the splash started no activity", next);
		for (int i = 0; i < 40 && !splash.get().isFinishing(); i++) {
			Thread.sleep(50);
		}
		idle();
		splash.pause();
		main = Robolectric.buildActivity(Penhub2Activity.class, next).setup();
		splash.stop().destroy();
		idle();
		activity = main.get();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the app's worker threads finish. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			idle();
		}
	}

	public Fragment fragment(String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}
}
