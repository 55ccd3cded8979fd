/*
 * Writes uncaught exceptions to a text file before passing them on. install fills DeviceInfo's
 * static fields from the package manager and Build, then sets a new CrashHandler as the default
 * handler; the constructor captures the previous default so uncaughtException can save the report
 * and then delegate to it. Each report holds app version, OS release and device model, one per
 * line, followed by the stack trace.
 */
package com.rallavio.penhub2.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rallavio.lib.util.PGUtilLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private static String createReportName() {
        String timestamp = Long.toString(new Date().getTime());
        // The version is joined to the millisecond time with no separator, and FileWriter
        // overwrites, so two crashes in the same millisecond keep only the second report.
        return DeviceInfo.appVersion + timestamp;
    }

    public static void saveCrashReport(Throwable e) {
        final Writer stackTraceWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stackTraceWriter);
        e.printStackTrace(printWriter);

        String reportName = createReportName();
        String fileName = PathConstants.traceDir + "/" + reportName + ".stacktrace";

        // Ensure trace directory exists
        File traceDirFile = new File(PathConstants.traceDir);
        if (!traceDirFile.exists()) {
            // Missing parents are created too, so the write below has its folder.
            traceDirFile.mkdirs();
        }

        BufferedWriter bfw = null;
        try {
            PGUtilLog.a(Thread.UncaughtExceptionHandler.class, "Writing unhandled exception to: %s", fileName);
            bfw = new BufferedWriter(new FileWriter(fileName));
            bfw.write(DeviceInfo.appVersion + "\n");
            bfw.write(DeviceInfo.osRelease + "\n");
            bfw.write(DeviceInfo.deviceModel + "\n");
            bfw.write(stackTraceWriter.toString());
            bfw.flush();
            bfw.close();
        }
        catch (Exception ex) {
            // Ignore
        }
        finally {
            if (bfw != null) {
                try {
                    bfw.close();
                } catch (Exception ignored) {
                    // Ignore
                }
            }
        }
    }

    public static boolean install(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // On lookup failure DeviceInfo keeps its unknown defaults and the handler is still
            // installed, so install returns true in every case.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            DeviceInfo.appVersion = pi.versionName;
            DeviceInfo.packageName = pi.packageName;
            DeviceInfo.deviceModel = android.os.Build.MODEL;
            DeviceInfo.osRelease = android.os.Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        return true;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        saveCrashReport(e);
        defaultHandler.uncaughtException(t, e);
    }
}
