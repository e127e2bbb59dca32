/*
 * Runs an external logcat process that writes the device log into rotating files under the app
 * cache's logs directory, and lets callers stop, restart, clear and measure those files. All state
 * is static and shared: the running process, the last level and size, and a flag for the one-time
 * cleanup of stale logcat processes. Every public method is synchronized on the class so this
 * state changes one call at a time. startLogger kills leftover logcats once, stops its own
 * process, then launches a new one with a watchdog thread that copies its error output into the
 * app log.
 */
package com.fenleren.vvm.android.report;

import android.util.Log;

import com.fenleren.android.common.utils.Files;
import com.fenleren.android.common.utils.Paths;
import com.fenleren.android.common.utils.Streams;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.application.VvmApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoggingManager {

  private static final String LogFileName = "vvm.log";
  private static final String Logcat = "logcat";
  private static final String TAG = Tags.getTag(LoggingManager.class);
  /**
   * Last level and size passed to startLogger, reused by restartLogger and clearLogs. The defaults
   * are verbose and 1024 KB.
   */
  private static int s_level = Log.VERBOSE;
  private static int s_size = 1024;
  /**
   * The logcat launched by startLogger, or null when none is running. stopLogger clears it.
   */
  private static Process s_logcatProcess = null;

  /**
   * Returns the logs subdirectory of the app cache, creating it if needed, or null when no cache
   * directory is available.
   */
  private static File getLogsDir() {
    File appCacheDir = Paths.getAppCacheDir(VvmApplication.getContext());
    File appLogsDir = null;
    if (appCacheDir != null) {
      appLogsDir = Files.combinePath(appCacheDir, "logs");
      // Create the logs directory.
      appLogsDir.mkdirs();
    }
    return appLogsDir;
  }

  /**
   * Finds and kills running logcat processes.
   */
  public static synchronized void killRunningLogcats() {
    // Each numeric entry under /proc is a process id. Its cmdline file holds the arguments
    // separated by NUL bytes, and the first one is the command path. Any process whose command
    // contains "logcat" is killed; processes that vanish or cannot be read are skipped.
    File procDir = new File("/proc");

    String[] procDirChildNames = procDir.list();
    for (String childName : procDirChildNames) {
      int pid = 0;
      try {
        pid = Integer.parseInt(childName);
      } catch (NumberFormatException ex) {
        // The child name is not a pid.
        continue;
      }

      BufferedReader in = null;
      try {
        File processDir = Files.combinePath(procDir, childName);
        if (processDir.canRead()) {
          if (processDir.isDirectory()) {
            File cmdline = Files.combinePath(processDir, "cmdline");
            if (cmdline.exists()) {
              if (cmdline.canRead()) {
                FileReader reader = new FileReader(cmdline);
                in = new BufferedReader(reader, 1024);
                String cmdlineString = in.readLine();
                if (cmdlineString != null) {
                  // Splitting on NUL means only argument zero, the executable, is matched, not
                  // later arguments.
                  String[] cmdlineParts = cmdlineString.split("\000");
                  String commandName = cmdlineParts[0];
                  if (commandName.contains(Logcat)) {
                    android.os.Process.killProcess(pid);
                  }
                }
              }
            }
          }
        }
      } catch (FileNotFoundException ex) {
        // Nothing wrong here.  Process might have gone.
      } catch (IOException ex) {
        // Skip this process.
      } finally {
        // Closed in finally so each reader is released whether the process was killed, skipped or
        // failed to read.
        Streams.closeQuietly(in);
      }
    }
  }

  /**
   * Maps a Log priority constant to logcat's one-letter filter level, falling back to "V" for any
   * other value.
   */
  private static String getLogcatLevel(int level) {
    switch (s_level) {
      case Log.DEBUG:
        return "D";
      case Log.ERROR:
        return "E";
      case Log.INFO:
        return "I";
      case Log.VERBOSE:
        return "V";
      case Log.WARN:
        return "W";
      default:
        // Fallback to verbose
        return "V";
    }
  }

  /**
   * Logs the full command line at debug level before launch. Arguments are joined with spaces,
   * which leaves a trailing space.
   */
  private static void dumpLogcatCmdLine(String[] args) {
    String commandString = "";
    for (String arg : args) {
      commandString += arg + " ";
    }
    Log.d(TAG, "Launching logcat: " + commandString);
  }

  /**
   * Starts the system logging collection.
   *
   * @param level the verbosity level
   * @param size the total size of log files in kilobytes
   */
  public static synchronized void startLogger(int level, int size) {
    s_level = level;
    s_size = size;

    // The /proc scan runs only on the first start. Later starts rely on stopLogger to end the
    // process this class launched.
    if (!s_initialLogcatKillDone) {
      killRunningLogcats();
      s_initialLogcatKillDone = true;
    }

    // Ends any logcat this class started earlier, so a restart does not leave the previous one
    // running.
    stopLogger();

    final int LogRotateCount = 4;
    int logSizeKb = size;

    String logcatLevel = getLogcatLevel(level);
    // Splits the budget over the active file plus four rotated ones. A size of 1024 gives 204 KB
    // per file and 4 rotations, 5 x 204 = 1020 KB in all. A size of 0 gives 0 and 0.
    int fileSize = logSizeKb / (LogRotateCount + 1);
    int fileCount = (logSizeKb > 0) ? LogRotateCount : 0;

    try {

      File logsDir = getLogsDir();
      if (logsDir == null) {
        throw new IOException("Failed to get path to log cache directory");
      }

      File targetFile = Files.combinePath(logsDir, LogFileName);

      // threadtime adds date, time, pid and tid to each line. -r is the rotation size in
      // kilobytes, -n is the number of rotated files kept, and "*:" plus the level sets the
      // minimum priority for all tags.
      String[] args = new String[] {
        Logcat,
        "-v", "threadtime",
        "-f", targetFile.getAbsolutePath(),
        "-r", Integer.toString(fileSize),
        "-n", Integer.toString(fileCount),
        "*:" + logcatLevel
      };
      dumpLogcatCmdLine(args);
      // If exec throws, the IOException is only logged and s_logcatProcess stays null, so later
      // stopLogger calls report that nothing was running.
      s_logcatProcess = Runtime.getRuntime().exec(args);

      // Start watchdog thread.
      Thread errorDumperThread = new LogcatWatchdogThread(s_logcatProcess.getErrorStream());
      errorDumperThread.start();

    } catch (IOException ex) {
      Log.e(TAG, "Failed to start logcat logging.");
    }

  }

  public static synchronized void restartLogger() {
    startLogger(s_level, s_size);
  }

  /**
   * Stops the system logger.
   *
   * @return true if the system logger was running.
   */
  public static synchronized boolean stopLogger() {
    // destroy ends the process, and the field is cleared so a second call returns false.
    if (s_logcatProcess != null) {
      s_logcatProcess.destroy();
      s_logcatProcess = null;
      return true;
    }
    return false;
  }

  /**
   * Deletes the log files.
   */
  public static synchronized void clearLogs() {
    // Logging is paused so logcat is not writing while files are removed. It resumes with the
    // saved level and size only if it was running before.
    boolean wasRunning = stopLogger();

    // Every file in the logs directory is deleted, rotated ones included. A failed delete is
    // logged and the loop goes on.
    File[] files = getLogFiles();
    for (File file : files) {
      if (!file.delete()) {
        Log.w(TAG, "Failed to delete log file " + file.getAbsolutePath());
      }
    }


    if (wasRunning) {
      startLogger(s_level, s_size);
    }
  }

  /**
   * Helper thread for logcat watchdog.
   *
   */
  private static class LogcatWatchdogThread extends Thread {
    /**
     * Error stream of the logcat process, read on this thread until exhausted.
     */
    final InputStream m_in;

    LogcatWatchdogThread(InputStream in) {
      super("LogcatWatchdog");
      m_in = in;
    }

    @Override
    public void run() {
      InputStreamReader inReader = new InputStreamReader(m_in);
      BufferedReader reader = new BufferedReader(inReader, 1024);
      String line = null;
      try {
        while ((line = reader.readLine()) != null) {
          Log.e(TAG, "Logcat error: " + line);
        }
      } catch (IOException ex) {
        Log.e(TAG, "Logcat watchdog error: .", ex);
      }
    }
  }

  /**
   * Set after the first /proc scan in startLogger and never reset.
   */
  private static boolean s_initialLogcatKillDone = false;

  /**
   * Sum of the lengths of all files in the logs directory, or 0 when there is no directory.
   */
  public static synchronized long getLogSize() {
    File[] files = getLogFiles();
    long totalSize = 0;
    for (File file : files) {
      totalSize += file.length();
    }
    return totalSize;
  }

  /**
   * Never returns null: a missing directory and a failed listing both give an empty array.
   */
  public static synchronized File[] getLogFiles() {
    File logsDir = getLogsDir();
    if (logsDir == null) {
      return new File[0];
    }
    File[] files = logsDir.listFiles();
    return (files != null) ? files : new File[0];
  }


}
