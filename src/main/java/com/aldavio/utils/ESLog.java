/*
 * Static logging helpers that format a message with java.util.Formatter and send it to Android's
 * log under one shared tag. They do nothing while the log flag is false. Warnings are also
 * appended to a daily file on external storage. One reused Toast shows short messages.
 */
package com.aldavio.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * Log日志打印类
 */
public class ESLog {

	/**
	 * Defaults to false, so all output is off until it is set.
	 */
	public static boolean log;
	public static String tag = "MINOVEX";
	private static Toast mToast;

	/**
	 * The message is used as a Formatter pattern, so a '%' in it is read as a conversion and can
	 * throw if it is not valid.
	 */
	public static void e(String pattern, Object... args) {
		if (!log)
			return;
		Formatter formatter = new Formatter();
		String e = formatter.format(pattern, args).toString();
		Log.e(tag, e);
	}

	public static void d(String pattern, Object... args) {
		if (!log)
			return;
		Formatter formatter = new Formatter();
		String e = formatter.format(pattern, args).toString();
		Log.d(tag, e);
	}

	public static void w(String pattern, Object... args) {
		if (!log)
			return;
		Formatter formatter = new Formatter();
		String w = formatter.format(pattern, args).toString();
		Log.w(tag, w);

		// Only w() also writes to the file.
		writeContent(w);

	}

	public static void v(String pattern, Object... args) {
		if (!log)
			return;
		Formatter formatter = new Formatter();
		String v = formatter.format(pattern, args).toString();
		Log.v(tag, v);
	}

	public static void i(String pattern, Object... args) {
		if (!log)
			return;
		Formatter formatter = new Formatter();
		String i = formatter.format(pattern, args).toString();
		Log.i(tag, i);
	}

	private static void writeContent(String content) {
		SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss : ",
				Locale.CHINA);

		try {
			String sdStatus = Environment.getExternalStorageState();
			// When external storage is not mounted, nothing is written.
			if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)) {
				SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				// Gives one file per calendar day, opened for append; each entry is prefixed with
				// a timestamp and ends with a newline. Any I/O failure is caught and printed.
				String namespec = MinovexIpcUtil.getLogPath()
						+ myFmt.format(System.currentTimeMillis()) + ".log";
				FileOutputStream stream = new FileOutputStream(namespec, true);
				try {
					String s = myFmt2.format(System.currentTimeMillis());

					stream.write(s.getBytes());
					stream.write(content.getBytes());
					stream.write("\n".getBytes());
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showToast(Context context, CharSequence text,
			int duration) {
		// The context from the first call is kept, and later calls reuse that toast by changing
		// its text and duration.
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}

		mToast.show();
	}

}
