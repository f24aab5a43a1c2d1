/*
 * While started, one background LogDumper thread reads logcat's error-level output line by line
 * and appends the lines containing this process's id to a file named for the day start was called.
 * getInstance hands out one shared LogHelper. start creates and launches a dumper only when none
 * exists. stop tells the dumper to quit and drops it, so a later start opens a fresh thread and a
 * file named for the current date.
 */
package com.peldetro.helper;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error log for feedback: while started, copies this process's error lines from logcat into
 * "/hn/log/error_<date>.log" on the external storage.
 */
public class LogHelper {

    private static final String TAG = "LogHelper";
    private static LogHelper instance;
    private LogDumper dumper;

    private LogHelper() {
    }

    public static LogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogHelper();
        }
        return instance;
    }

    public void start() {
        // A second start while a dumper is running does nothing.
        if (dumper == null) {
            File dir = new File(FileHelper.getExternalSdCardPath() + "/hn/log");
            dir.mkdirs();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            dumper = new LogDumper(new File(dir, "error_" + day + ".log"));
            dumper.start();
        }
    }

    public void stop() {
        if (dumper != null) {
            dumper.stopLogs();
            dumper = null;
        }
    }

    private static class LogDumper extends Thread {
        private final File file;
        private final String pid = String.valueOf(Process.myPid());
        /**
         * Volatile because stopLogs writes it on the caller's thread while run reads it on the
         * dumper thread.
         */
        private volatile boolean running = true;
        private java.lang.Process logcat;

        LogDumper(File file) {
            super("LogDumper");
            this.file = file;
        }

        void stopLogs() {
            running = false;
            // Destroying the logcat process ends its output, so a readLine blocked waiting for the
            // next line returns or throws instead of keeping the loop alive.
            if (logcat != null) {
                logcat.destroy();
            }
        }

        @Override
        public void run() {
            // Opened in append mode, so restarts on the same day add to one file.
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime", "*:E"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                String line;
                while (running && (line = reader.readLine()) != null) {
                    if (line.contains(pid)) {
                        out.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                Lg.e(TAG, "log dump stopped: " + e.getMessage());
            } finally {
                if (logcat != null) {
                    logcat.destroy();
                }
            }
        }
    }
}
