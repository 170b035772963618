/*
 * Finds the current process name by reading the first line of /proc/<pid>/cmdline, caching both
 * the pid and the name in static fields. A failed read leaves the name null, so the next call
 * tries again.
 */
package app.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import common.Preconditions;

public abstract class ProcessUtils {
    /**
     * 0 means the pid has not been fetched yet; myPid fills it on first use.
     */
    private static int processId = 0;
    private static String processName = null;
    public static String getProcessName() {
        if (ProcessUtils.processName == null) {
            if (ProcessUtils.processId == 0) {
                ProcessUtils.processId = android.os.Process.myPid();
            }
            BufferedReader bufferedReader = null;
            String processName = null;
            // A non-positive pid skips the read and yields null.
            if (ProcessUtils.processId > 0) {
                try {
                    final String format = String.format("/proc/%s/cmdline", ProcessUtils.processId);
                    // Disk reads are allowed under StrictMode only while the reader is opened, and
                    // the previous policy is restored in finally even if opening throws.
                    final StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
                    try {
                        bufferedReader = new BufferedReader(new FileReader(format));
                    } finally {
                        StrictMode.setThreadPolicy(allowThreadDiskReads);
                    }
                    final String line = bufferedReader.readLine();
                    Preconditions.checkNotNull(line);
                    // trim drops surrounding whitespace; any IOException leaves the name null.
                    processName = line.trim();
                } catch (final IOException ignored) {
                } finally {
                    IoUtils.closeQuietly(bufferedReader);
                }
            }
            ProcessUtils.processName = processName;
        }
        return ProcessUtils.processName;
    }

}
