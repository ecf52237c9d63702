/*
 * Static logging helpers that write to Android's log under one fixed tag. Output is gated by the
 * LOGGER flag and by comparing logLevel with each method's level. The debug and error variants
 * append the calling frame, taken from a freshly created exception. getStackTracePrintText renders
 * an exception and its cause chain as text, and countDuplicates trims frames a cause shares with
 * the trace above it.
 */
package cn.lorvaria.thunderfighterassist.util;

import android.util.Log;

public class LogUtil {
	/**
	 * These constants gate every method. With logLevel at DEBUG, the debug, info, warn and error
	 * output is all written.
	 */
	private static final boolean LOGGER = true;
	private static final String LOG_TAG = "LogUtils";
	private static final int logLevel = Log.DEBUG;

	/**
	 * Takes the text but writes nothing.
	 */
	public static void verbose(String text) {
	}

	public static void debug(String text) {
		if (LOGGER) {
			if (logLevel <= Log.DEBUG) {
				// The exception is built only to read the stack. Element 0 is this method and
				// element 1 is its caller, which is printed after the text padded to 50
				// characters.
				RuntimeException ex = new RuntimeException();
				Log.d(LOG_TAG,
						String.format("%-50s", text) + "\t\t\t@"
								+ ex.getStackTrace()[1]);
			}
		}
	}

	public static void debug(String text, boolean readable) {
		if (LOGGER) {
			if (logLevel <= Log.DEBUG) {
				RuntimeException ex = new RuntimeException();
				Log.d(LOG_TAG,
						text + "\n" + String.format("%-50s", "")
								+ "\t\t\t@" + ex.getStackTrace()[1]);
			}
		}
	}

	public static void info(String text) {
		if (LOGGER) {
			if (logLevel <= Log.INFO) {
				Log.i(LOG_TAG, text);
			}
		}
	}

	public static void warn(String text) {
		if (LOGGER) {
			if (logLevel <= Log.WARN) {
				Log.w(LOG_TAG, text);
			}
		}
	}

	public static void error(String text) {
		if (LOGGER) {
			if (logLevel <= Log.ERROR) {
				RuntimeException ex = new RuntimeException();
				Log.e(LOG_TAG,
						String.format("%-50s", text) + "\t\t\t@"
								+ ex.getStackTrace()[1]);
			}
		}
	}

	public static void error(String text, boolean readable) {
		if (LOGGER) {
			if (logLevel <= Log.ERROR) {
				RuntimeException ex = new RuntimeException();
				Log.e(LOG_TAG,
						text + "\n" + String.format("%-50s", "")
								+ "\t\t\t@" + ex.getStackTrace()[1]);
			}
		}
	}

	public static void error(Exception e) {
		if (LOGGER) {
			if (logLevel <= Log.ERROR) {
				Log.e(LOG_TAG, getStackTracePrintText(e));
			}
		}
	}

	/**
	 * The given tag is folded into the message as "tag-->text"; the Android log tag is still
	 * LOG_TAG.
	 */
	public static void i(String tag, String text) {
		if (LOGGER) {
			if (logLevel <= Log.INFO) {
				Log.i(LOG_TAG, tag + "-->" + text);
			}
		}
	}

	/**
	 * Output follows the usual printStackTrace layout: the exception line, all its frames, then
	 * one "Caused by:" section per cause. Each cause's trailing frames that match the trace above
	 * it are replaced by "... n more".
	 */
	public static String getStackTracePrintText(Exception e) {

		StringBuilder errormsg = new StringBuilder();
		errormsg.append(e.toString() + "\n");

		StackTraceElement[] elements = e.getStackTrace();

		int length = elements.length;
		for (int i = 0; i < length; i++) {
			errormsg.append("\tat " + elements[i] + "\n");
		}
		StackTraceElement[] temp = elements;
		Throwable ex = e.getCause();
		while (ex != null) {
			errormsg.append("Caused by: ");
			errormsg.append(ex + "\n");
			StackTraceElement[] sub = ex.getStackTrace();
			int duplicates = countDuplicates(sub, temp);

			for (int i = 0; i < sub.length - duplicates; i++) {
				errormsg.append("\tat " + sub[i] + "\n");
			}

			if (duplicates > 0)
				errormsg.append("\t... " + duplicates + " more\n");

			temp = sub;
			ex = ex.getCause();
		}
		return errormsg.toString();

	}

	/**
	 * Counts how many frames the two stacks share at their ends, walking both from the last
	 * element backward until a pair differs. For example, with current [a, b, x, y] and parent [c,
	 * x, y], y and x match, then b and c differ, so the result is 2.
	 */
	private static int countDuplicates(StackTraceElement[] currentStack,
			StackTraceElement[] parentStack) {
		int duplicates = 0;
		int parentIndex = parentStack.length;
		// Short-circuit evaluation means parentIndex is decremented only while i is still in
		// range. The loop stops when either stack is used up.
		for (int i = currentStack.length; --i >= 0 && --parentIndex >= 0;) {
			StackTraceElement parentFrame = parentStack[parentIndex];
			if (parentFrame.equals(currentStack[i])) {
				duplicates++;
			} else {
				break;
			}
		}
		return duplicates;
	}

}
