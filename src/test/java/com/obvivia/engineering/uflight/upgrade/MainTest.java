/*
 * JUnit 5 tests that run Main.main end to end on a directory layout built under the IMAP_ROOT and
 * APP_ROOT environment variables. They then read back the written cfg files and urlconfig.xml.
 * layOut runs before each test: it wipes the install and app output directories and writes a
 * minimal config.ini, three *_app.cfg templates and the app's own cfg. The three tests cover a
 * named instance with an explicit port run twice, the default instance with its port from an
 * installed info file, and bad argument sets that must write nothing but log errors.
 */
package com.obvivia.engineering.uflight.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the upgrade tool as its README command does, on the layout that Surefire's APP_ROOT and
 * IMAP_ROOT point at.
 */
class MainTest {
    /**
     * Both variables must be set. Paths.get(null) would throw during class initialisation and fail
     * every test.
     */
    private static final Path IMAP_ROOT = Paths.get(System.getenv("IMAP_ROOT"));

    private static final Path APP_PATH = Paths.get(System.getenv("APP_ROOT"), "etc/oss_cfg/uflightapp");

    private static final Path INSTALL = IMAP_ROOT.resolve("common/uflight");

    private Path appCfg;

    @BeforeEach
    void layOut() throws IOException {
        // Deleting first means no test sees output from an earlier one. badArgumentsWriteNothing
        // depends on APP_PATH being absent.
        delete(INSTALL);
        delete(APP_PATH);
        Files.createDirectories(INSTALL.resolve("conf"));
        Files.createDirectories(INSTALL.resolve("bin"));
        Files.createDirectories(Paths.get(System.getenv("APP_ROOT"), "common/uflightdispatcher/conf"));
        Files.writeString(INSTALL.resolve("conf/config.ini"), "[uflight]\n");
        for (String name : new String[] {"core", "web", "frame"}) {
            // Every template starts with UrlProcID=0, so the later assertions can tell which
            // values were rewritten.
            Files.writeString(INSTALL.resolve("bin/" + name + "_app.cfg"), "Name=" + name + "\nUrlProcID=0\nProcHandle=0\n");
        }
        appCfg = INSTALL.resolve("my_app.cfg");
        // The app's own cfg, passed as the third argument and expected to be copied into the
        // instance directory.
        Files.writeString(appCfg, "UrlProcID=0\nUrlProcHandle=0\nProcHandle=0\n");
    }

    @Test
    void registersAppIntoNamedInstanceOnce() throws IOException {
        // Arguments in order: proc id 7, proc handle 8, cfg path, url, host, instance name, port.
        String[] args = {"7", "8", appCfg.toString(), "/myapp", "127.0.0.1", "inst1", "8080"};
        Main.main(args);
        // The second identical run checks that registration is not duplicated: urlconfig.xml must
        // still hold exactly two app entries.
        Main.main(args);

        Path inst = APP_PATH.resolve("inst1");
        for (String name : new String[] {"config.ini", "core_app.cfg", "web_app.cfg", "frame_app.cfg"}) {
            assertTrue(Files.exists(inst.resolve(name)), name);
        }
        // The template copies carry fixed ids that differ by file, not the 7 passed in.
        assertEquals("-1", load(inst.resolve("core_app.cfg")).getProperty("UrlProcID"));
        assertEquals("4005", load(inst.resolve("frame_app.cfg")).getProperty("UrlProcID"));
        Properties app = load(inst.resolve("my_app.cfg"));
        assertEquals("7", app.getProperty("UrlProcID"));
        assertEquals("8", app.getProperty("UrlProcHandle"));
        // Both UrlProcHandle and ProcHandle take the second argument, 8.
        assertEquals("8", app.getProperty("ProcHandle"));

        String xml = Files.readString(APP_PATH.resolve("urlconfig.xml"));
        // One entry is the registered app; the other is the "/uflight" entry checked below.
        assertEquals(2, count(xml, "<app "));
        assertTrue(xml.contains("procid=\"7\" prochandle=\"8\" url=\"/myapp\" host=\"127.0.0.1\" port=\"8080\""), xml);
        assertTrue(xml.contains("url=\"/uflight\""), xml);
    }

    @Test
    void registersIntoDefaultInstanceWithInstalledPort() throws IOException {
        // Pre-creates the default instance directory and an instance-info file with httpport=9090.
        Files.createDirectories(APP_PATH.resolve("frame_uflight_server"));
        Files.writeString(INSTALL.resolve("FRAME_UFLIGHT_1_instanceInfo.cfg"), "httpport=9090\n");

        // With no instance or port given, the tool writes into the default instance and takes the
        // port from the info file.
        Main.main(new String[] {"5", "6", appCfg.toString(), "/myapp", "127.0.0.1"});

        assertEquals("5", load(APP_PATH.resolve("frame_uflight_server/my_app.cfg")).getProperty("UrlProcID"));
        String xml = Files.readString(APP_PATH.resolve("urlconfig.xml"));
        // Here only the registered app's entry is present.
        assertEquals(1, count(xml, "<app "));
        assertTrue(xml.contains("url=\"/myapp\" host=\"127.0.0.1\" port=\"9090\""), xml);
    }

    @Test
    void badArgumentsWriteNothing() throws IOException {
        Path log = IMAP_ROOT.resolve("var/logs/uflight_upgrade.log");
        // Counting before the calls lets the check use the difference, because the log may already
        // hold lines from earlier runs.
        int before = Files.exists(log) ? count(Files.readString(log), "ERROR Main - Input params error") : 0;
        // The first call has too few arguments, and the second has a non-numeric proc id. Each
        // must log one error.
        Main.main(new String[] {"7", "8", appCfg.toString(), "/myapp"});
        Main.main(new String[] {"x", "8", appCfg.toString(), "/myapp", "127.0.0.1", "inst2", "8080"});

        // APP_PATH was removed in layOut, so its absence shows that neither call wrote output.
        assertFalse(Files.exists(APP_PATH));
        assertEquals(before + 2, count(Files.readString(log), "ERROR Main - Input params error"));
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so a match at the very end still counts. For
        // example, "a<app b<app " splits into 3 pieces, giving 2. Pattern.quote makes the part
        // literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order deletes children before their directories. Failed deletes are
                // ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }
}
