/*
 * Covers two log outputs. The first is the logcat capture the SDK opens into a folder, which must
 * split its output across size-capped mdlog_ files and stop at close. The second is the error
 * reporter's JSON lines in the file log, which appear only while the log switch is on.
 */
package com.mm.beauty.mmfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galravan.beauty.CosmosBeautySDK;
import com.galravan.beauty.model.BeautySDKInitConfig;
import com.galravan.mdlog.MDLog;
import com.galravan.mmfile.MMFileConfig;
import com.galravan.mmfile.MMFileHelper;
import com.mm.beauty.config.FeatureFlags;
import com.mm.beauty.settings.LogStateChecker;
import com.mm.mmutil.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        CosmosBeautySDK.INSTANCE.setInitConfig(new BeautySDKInitConfig.Builder("app-1")
                .setUserVersionCode(1).setUserVersionName("1.0.0").build());
    }

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @Test
    public void logcatWritesCappedFilesUntilClosed() throws Exception {
        File dir = new File(app.getFilesDir(), "logs");
        // From here until closeLogcat, every MDLog line is copied into files in this folder.
        CosmosBeautySDK.INSTANCE.openLogcat(dir.getPath());
        String filler = "x".repeat(200);
        // 2000 lines of more than 200 characters each come to over 400 KB, beyond the 300 KB cap,
        // so at least two files are needed.
        for (int i = 0; i < 2000; i++) {
            MDLog.i("logging-test", "line %d %s", i, filler);
        }
        CosmosBeautySDK.INSTANCE.closeLogcat();
        // Written after close, so this line must be absent from every file.
        MDLog.e("logging-test", "after close");

        File[] files = dir.listFiles();
        assertTrue(files.length >= 2);
        StringBuilder all = new StringBuilder();
        for (File file : files) {
            assertTrue(file.getName().startsWith("mdlog_"));
            // No file exceeds 300 KB.
            assertTrue(file.length() <= 300 * 1024);
            all.append(read(file));
        }
        // Both the first and the last line survive, so splitting loses nothing at either end.
        assertTrue(all.indexOf("line 0 ") >= 0);
        assertTrue(all.indexOf("line 1999 ") >= 0);
        assertFalse(all.indexOf("after close") >= 0);
    }

    @Test
    public void errorReportsReachTheFileLogOnlyWhileLoggingIsOn() throws Exception {
        // Reading INSTANCE initializes the logger class before the file helper is installed.
        MMFileLogger.INSTANCE.getClass();
        MMFileHelper.install(new MMFileConfig.Builder().logDir(app.getFilesDir().getPath())
                .filePrefix("beautymmlog_").build(), "mmbeau-sdk");
        File log = new File(app.getFilesDir(), "beautymmlog_mmbeau-sdk.log");
        LogStateChecker logSwitch = new LogStateChecker();
        FeatureFlags.INSTANCE.setObjectSwitch(logSwitch);

        logSwitch.setLogEnabled(true);
        // While the switch is on, the report is written as one JSON line holding the code,
        // message, logType 2, the description and perfStatType 11.
        ErrorReporter.INSTANCE.reportError(-1005, "render failed", "frame 3");
        logSwitch.setLogEnabled(false);
        // Reported while the switch is off, so nothing is written. The single line read below
        // shows the report was not kept for later either.
        ErrorReporter.INSTANCE.reportError(-1004, "not reported", null);
        logSwitch.setLogEnabled(true);

        String[] lines = read(log).trim().split("\n");
        assertEquals(1, lines.length);
        assertTrue(lines[0].contains("\"errorCode\":\"-1005\",\"errorMsg\":\"render failed\",\"logType\":2,"
                + "\"customDescribe\":\"frame 3\",\"perfStatType\":11"));
    }
}
