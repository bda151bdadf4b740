// Stand-in for outside code: a plain file log appender that writes one dated
// log file per day under the configured folder, with an optional size cap.
package com.galravan.mdlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XLogImpl {

    private static final String LEVEL_LETTERS = "VDIWE";
    private static final Object LOCK = new Object();

    private static boolean opened;
    private static int fileLevel;
    private static String logDir;
    private static String namePrefix = "";
    private static int maxFileSize;

    private static final SimpleDateFormat LINE_TIME =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat FILE_DAY = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public XLogImpl() {
    }

    public static void open(boolean isLoadLib, int level, String cacheDir, String logDir,
            String namePrefix) {
        synchronized (LOCK) {
            XLogImpl.fileLevel = level;
            XLogImpl.logDir = logDir;
            XLogImpl.namePrefix = namePrefix == null ? "" : namePrefix;
            XLogImpl.opened = logDir != null;
            if (logDir != null) {
                new File(logDir).mkdirs();
            }
        }
    }

    public static void appenderSetMaxFileSize(int maxBytes) {
        synchronized (LOCK) {
            maxFileSize = maxBytes;
        }
    }

    public void write(int level, String tag, String message) {
        synchronized (LOCK) {
            if (!opened || level < fileLevel) {
                return;
            }
            Date now = new Date();
            int idx = Math.max(0, Math.min(level, LEVEL_LETTERS.length() - 1));
            String line = LINE_TIME.format(now) + " " + LEVEL_LETTERS.charAt(idx) + "/" + tag
                    + ": " + message + "\n";
            byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
            File file = pickFile(FILE_DAY.format(now), bytes.length);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Continues in the newest file of the day; starts the next one when the line
    // would take it past the cap.
    private static File pickFile(String day, int lineBytes) {
        int n = 0;
        while (fileFor(day, n + 1).exists()) {
            n++;
        }
        File file = fileFor(day, n);
        long size = file.length();
        if (maxFileSize > 0 && size > 0 && size + lineBytes > maxFileSize) {
            file = fileFor(day, n + 1);
        }
        return file;
    }

    private static File fileFor(String day, int n) {
        String name = namePrefix + day + (n == 0 ? "" : "_" + n) + ".log";
        return new File(logDir, name);
    }
}
