/*
 * Stand-in for the vendor platform's audit trail, which cannot be had: init names the directory
 * and file, and each record is appended to it as one line, the directory created if missing.
 */
package com.huawei.bsp.biz.trail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class AuditLog {
    private static volatile Path file;

    private AuditLog() {
    }

    public static void init(String dir, String fileName) {
        file = Paths.get(dir, fileName);
    }

    public static synchronized void record(byte[] utf8Json) {
        try {
            Files.createDirectories(file.getParent());
            byte[] line = new byte[utf8Json.length + 1];
            System.arraycopy(utf8Json, 0, line, 0, utf8Json.length);
            line[utf8Json.length] = '\n';
            Files.write(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
