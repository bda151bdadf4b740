// Stand-in for outside code: a small static logger that writes to logcat and,
// when an XLogImpl is set, to log files.
package com.galravan.mdlog;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;
import java.util.Locale;

public class MDLog {

    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;

    private static volatile XLogImpl logImp;
    private static volatile boolean openStackInfo;
    private static volatile boolean consoleLogOpen;
    private static volatile int level;

    private MDLog() {
    }

    public static void setLogImp(XLogImpl impl) {
        logImp = impl;
    }

    public static void setOpenStackInfo(boolean open) {
        openStackInfo = open;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void i(String tag, String format, Object... args) {
        log(LEVEL_INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(LEVEL_WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(LEVEL_ERROR, tag, format, args);
    }

    public static void printErrStackTrace(String tag, Throwable t) {
        if (LEVEL_ERROR < level) {
            return;
        }
        StringWriter sw = new StringWriter();
        if (t != null) {
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
        }
        output(LEVEL_ERROR, tag, sw.toString());
    }

    private static void log(int msgLevel, String tag, String format, Object[] args) {
        if (msgLevel < level) {
            return;
        }
        String message = format;
        if (args != null && args.length > 0 && format != null) {
            try {
                message = String.format(Locale.US, format, args);
            } catch (IllegalFormatException ex) {
                // Keep the raw format when it does not match the arguments.
                message = format;
            }
        }
        output(msgLevel, tag, String.valueOf(message));
    }

    private static void output(int msgLevel, String tag, String message) {
        boolean console = consoleLogOpen;
        XLogImpl impl = logImp;
        if (!console && impl == null) {
            return;
        }
        if (openStackInfo) {
            message = callerInfo() + message;
        }
        if (console) {
            if (msgLevel >= LEVEL_ERROR) {
                Log.e(tag, message);
            } else if (msgLevel == LEVEL_WARN) {
                Log.w(tag, message);
            } else {
                Log.i(tag, message);
            }
        }
        if (impl != null) {
            impl.write(msgLevel, tag, message);
        }
    }

    private static String callerInfo() {
        String self = MDLog.class.getName();
        for (StackTraceElement el : new Throwable().getStackTrace()) {
            if (!self.equals(el.getClassName())) {
                String cls = el.getClassName();
                cls = cls.substring(cls.lastIndexOf('.') + 1);
                return "[" + cls + "." + el.getMethodName() + ":" + el.getLineNumber() + "] ";
            }
        }
        return "";
    }
}
