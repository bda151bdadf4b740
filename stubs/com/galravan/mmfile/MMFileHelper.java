// Stand-in for outside code: keeps named log configs, appends lines to their
// log files and hands a (optionally gzipped) file to the config's uploader.
package com.galravan.mmfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class MMFileHelper {

    private static final Map<String, MMFileConfig> CONFIGS = new HashMap<>();

    private MMFileHelper() {
    }

    public static synchronized boolean install(MMFileConfig config, String name) {
        if (config == null || config.logDir == null) {
            return false;
        }
        CONFIGS.put(name, config);
        return true;
    }

    public static synchronized void write(String name, String body) {
        MMFileConfig config = CONFIGS.get(name);
        if (config == null) {
            return;
        }
        File file = logFile(config, name);
        StringBuilder text = new StringBuilder();
        if (!file.exists() && config.commonInfo != null) {
            text.append(config.commonInfo.body).append('\n');
        }
        text.append(body).append('\n');
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void forceUploadMMFile(String name) {
        MMFileConfig config;
        String path;
        synchronized (MMFileHelper.class) {
            config = CONFIGS.get(name);
            if (config == null || config.uploader == null) {
                return;
            }
            File file = logFile(config, name);
            if (!file.exists()) {
                return;
            }
            path = file.getAbsolutePath();
            if (config.isCompress) {
                String dir = config.cacheDir != null ? config.cacheDir : config.logDir;
                File gz = new File(dir, prefix(config) + name + ".log.gz");
                if (!gzip(file, gz)) {
                    return;
                }
                path = gz.getAbsolutePath();
            }
        }
        config.uploader.upload(path);
    }

    private static File logFile(MMFileConfig config, String name) {
        return new File(config.logDir, prefix(config) + name + ".log");
    }

    private static String prefix(MMFileConfig config) {
        return config.filePrefix == null ? "" : config.filePrefix;
    }

    private static boolean gzip(File src, File dest) {
        File dir = dest.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(src);
                OutputStream out = new GZIPOutputStream(new FileOutputStream(dest))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
