/*
 * Static logging front end over android.util.Log that can also copy each message into a file on
 * external storage. One static level filters every call: warn and error need at least -1, info at
 * least 0, verbose at least 1 and debug at least 2, so the default 0 drops verbose and debug.
 * startFileLogging opens the file and sets os and current. From then on every logging call appends
 * through writeToFile, until stopFileLogging or a failed write clears both.
 */
package eu.lorvebex.sdm.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class Logger {

	/**
	 * Example: setLevel(-1) keeps only warn and error; setLevel(-2) silences all five logging
	 * methods.
	 */
	private static int level = 0;
	private static OutputStreamWriter os = null;
	private static File current = null;

	public static File getLogFile() {
		return current;
	}

	public static void setLevel(int volume) {
		level = volume;
	}

	public static void verbose(String tag, String msg) {
		if (level > 0) {
			if (msg == null)
				msg = "\"NULL\"";
			Log.v(tag, msg);
			writeToFile("V/" + tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (level >= 0) {
			if (msg == null)
				msg = "\"NULL\"";
			Log.i(tag, msg);
			writeToFile("I/" + tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (level >= -1) {
			if (msg == null)
				msg = "\"NULL\"";
			Log.e(tag, msg);
			writeToFile("E/" + tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (level >= -1) {
			if (msg == null)
				msg = "\"NULL\"";
			Log.w(tag, msg);
			writeToFile("W/" + tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (level >= 2) {
			if (msg == null)
				msg = "\"NULL\"";
			Log.d(tag, msg);
			writeToFile("D/" + tag, msg);
		}
	}

	public static void startFileLogging() {
		// A second start throws when level is below 0 and is otherwise ignored.
		if (os != null) {
			if (level < 0)
				throw new RuntimeException("Already logging to file");
			else
				return;
		}

		File log = new File(Environment.getExternalStorageDirectory(), "sdmaid_logfile_" + System.currentTimeMillis() + ".log");
		try {
			log.createNewFile();
		} catch (IOException exception) {
			exception.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(log);
		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
		}

		// Opening failed: the method returns with os still null, so isLogging stays false.
		if (fos == null)
			return;

		try {
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			{
				osw.write("=== BEGIN ===\n");
				osw.flush();

				// Shared state is set only after the header was written and flushed; if that
				// fails, the new file is deleted instead.
				os = osw;
				current = log;
			}

			// This is logged after os is set, so at level 0 or above the path also goes into the
			// file itself.
			info("SDM:Logy", "SD Maid logfile: "+log.getAbsolutePath());
		} catch (IOException exception) {
			exception.printStackTrace();
			log.delete();
		}

	}

	public static void stopFileLogging() {
		if (os == null) {
			if (level < 0)
				throw new RuntimeException("We are not logging to file");
			else
				return;
		}

		try {
			info("SDM:Logy", "Logy into file stopped.");
			os.write("=== END ===\n");
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			current = null;
			os = null;
		}
	}

	public static boolean isLogging() {
		return os != null;
	}

	private static void writeToFile(String level, String msg) {
		if (os != null) {
			try {
				os.write(System.currentTimeMillis() + " " + level + ": " + msg + "\n");
				os.flush();
			} catch (IOException ioexception) {
				// A failed write closes and drops the file, so later calls only reach logcat and
				// isLogging turns false.
				ioexception.printStackTrace();
				try {
					os.close();
				} catch (IOException closeexception) {
					closeexception.printStackTrace();
				}
				current = null;
				os = null;
			}
		}
	}
}
