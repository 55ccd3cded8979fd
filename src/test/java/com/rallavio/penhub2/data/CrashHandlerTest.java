/*
 * Checks that the installed crash handler writes an uncaught exception to a trace file and then
 * hands the same exception on to the default handler that was set before it. A recording handler
 * is set first so that the hand-off can be seen, and the previous handler is put back at the end.
 */
package com.rallavio.penhub2.data;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsWrittenToTraceFileThenPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] passedOn = new Throwable[1];
		// The lambda keeps the exception it receives in a one-element array, because a lambda may
		// only capture effectively final locals.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		try {
			CrashHandler.install(RuntimeEnvironment.getApplication());
			RuntimeException crash = new RuntimeException("crash under test");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, passedOn[0]);

			boolean written = false;
			// Any one matching file is enough, since the directory can still hold trace files from
			// earlier runs.
			for (File trace : new File(PathConstants.traceDir).listFiles()) {
				String text = new String(Files.readAllBytes(trace.toPath()));
				written |= trace.getName().startsWith("1.0") && trace.getName().endsWith(".stacktrace")
						&& text.startsWith("1.0\n") && text.contains("crash under test");
			}
			assertTrue(written);
		} finally {
			// The default handler is global to the process, so it is put back even when an
			// assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
