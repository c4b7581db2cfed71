/*
 * Writes an uncaught crash to a timestamped log file, then passes it to the handler that was
 * installed before. getInstance returns one shared handler. init stores the context and game id
 * that the file records, and it installs the handler, so nothing is written for a crash that comes
 * before init.
 */
package com.lorbevio.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: writes the crash (game id, device, stack trace) to a file in
 * the app's files folder, then hands the exception to the handler that was there before.
 */
public class CrashCatchHandler implements Thread.UncaughtExceptionHandler {

	private static CrashCatchHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	private int gameId;

	public static synchronized CrashCatchHandler getInstance() {
		if (instance == null) {
			instance = new CrashCatchHandler();
		}
		return instance;
	}

	public void init(Context context, int gameId) {
		this.context = context;
		this.gameId = gameId;
		// The check stops a second init from saving this handler as its own predecessor, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		// Names have one-second resolution, so two crashes in the same second share a file and the
		// later one overwrites it.
		File file = new File(context.getFilesDir(), "crash-" + time + ".log");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println("gameId=" + gameId);
			writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			writer.println("thread=" + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("SDK", "CrashCatchHandler-write", e);
		}
		// Chaining last lets the previous handler end the process only after the file is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
