/*
 * Uses the platform call from API 28 on, and otherwise reads /proc/self/cmdline; returns null when
 * that read fails.
 */
package com.cymevo.echovoice;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The name of the current process; in the app's main process it equals the package name.
 */
public final class ProcessUtils {
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Before API 28 the name is the process's command line, ended by a NUL byte.
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            // A single read of up to 256 bytes; the name is the bytes before the first NUL,
            // decoded as UTF-8.
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
