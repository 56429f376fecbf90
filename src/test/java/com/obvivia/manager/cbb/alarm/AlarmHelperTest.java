/*
 * Checks the alarm path in which AlarmHelper hands alarms to a Python script that appends each one
 * as a JSON line to the file named by ALARM_RECORD_FILE. Setup compiles the Python source under
 * stubs/python to the .pyc location given by SYSCommonUtils.getRTSPCommonPath and deletes any old
 * record file. Each test then calls AlarmHelper and parses the record file line by line. The file
 * is not cleared between tests, so assertions pick entries counted from its end.
 */
package com.obvivia.manager.cbb.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * NCE mode: alarms go through the Python alarm tool (the stand-in under stubs/python, compiled to
 * the .pyc path the reporter runs), which records them in $ALARM_RECORD_FILE.
 */
class AlarmHelperTest {
    /**
     * This runs when the class loads. If the environment variable is unset, Paths.get receives
     * null and throws NullPointerException, so the whole class fails before any test runs.
     */
    private static final Path RECORD = Paths.get(System.getenv("ALARM_RECORD_FILE"));

    @BeforeAll
    static void installAlarmTool() throws IOException, InterruptedException {
        // Parent directories are created first, because py_compile writes only the file itself.
        Path pyc = Paths.get(SYSCommonUtils.getRTSPCommonPath("/tools/pyscript/util/alarm_tool_nce.pyc"));
        Files.createDirectories(pyc.getParent());
        // The source path is resolved against the basedir system property, so the test does not
        // depend on the working directory.
        Path source = Paths.get(System.getProperty("basedir"), "stubs/python/util/alarm_tool_nce.py");
        // Passing cfile puts the bytecode at the exact path instead of in __pycache__.
        // doraise=True makes a compile error exit non-zero, which the assertEquals on waitFor
        // catches. inheritIO shows the compiler's output in the test log.
        Process compile = new ProcessBuilder(SYSCommonUtils.getPythonBinPath(), "-c",
            "import py_compile,sys; py_compile.compile(sys.argv[1], cfile=sys.argv[2], doraise=True)",
            source.toString(), pyc.toString()).inheritIO().start();
        assertEquals(0, compile.waitFor());
        // Deleting the old file stops lines from an earlier run being read as the newest alarm if
        // a send writes nothing.
        Files.deleteIfExists(RECORD);
    }

    @Test
    void raisesAndClearsZookeeperAlarm() throws IOException {
        assertTrue(AlarmHelper.sendZookeeperAlarm(AlarmConstant.AlarmCategory.ALARM, "ZooKeeper unavailable"));
        assertTrue(AlarmHelper.sendZookeeperAlarm(AlarmConstant.AlarmCategory.CLEAR, "ZooKeeper unavailable"));
        List<JSONObject> alarms = recorded();
        JSONObject raise = alarms.get(alarms.size() - 2);
        assertEquals("send-alarm", raise.getString("cmd"));
        // The recorded fields are compared as strings, unlike the numeric fields checked in the
        // HTTP variant.
        assertEquals("31002", raise.getString("alarmId"));
        assertEquals("1", raise.getString("category"));
        assertEquals("ZooKeeper unavailable", raise.getString("alarmName"));
        assertEquals("Host=" + SYSCommonUtils.getHostName() + ", Zookeeper service=MCZKService", raise.getString("moi"));
        // The match key wraps moi. For a host h1 it is "OSS:Host=h1, Zookeeper
        // service=MCZKService:31002". The clear must carry the same key, as the last assertion of
        // this test requires.
        assertEquals("OSS:" + raise.getString("moi") + ":31002", raise.getString("matchKey"));
        assertEquals("2", raise.getString("severity"));
        assertEquals("6", raise.getString("eventType"));
        assertEquals("1", raise.getString("clearCategory"));
        assertEquals("2", alarms.get(alarms.size() - 1).getString("category"));
        assertEquals(raise.getString("matchKey"), alarms.get(alarms.size() - 1).getString("matchKey"));
    }

    @Test
    void raisesDbFailoverAlarm() throws IOException {
        // The default zone is switched only around the call and restored in finally, so later
        // tests see the JVM's own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            AlarmHelper.sendDBFailoverAlarm("db1", "gauss", "127.0.0.1", "om", "Failover");
        } finally {
            TimeZone.setDefault(zone);
        }
        List<JSONObject> alarms = recorded();
        JSONObject alarm = alarms.get(alarms.size() - 1);
        // The check only requires the current time minus occurUtc to be under 60000 ms.
        assertTrue(System.currentTimeMillis() - Long.parseLong(alarm.getString("occurUtc")) < 60000);
        assertEquals("31003", alarm.getString("alarmId"));
        assertEquals("Host=" + SYSCommonUtils.getHostName() + ", Database service=db1, DB type=gauss",
            alarm.getString("moi"));
        assertEquals("2", alarm.getString("clearCategory"));
    }

    /**
     * Each line of the record file holds one JSON alarm.
     */
    static List<JSONObject> recorded() throws IOException {
        return Files.readAllLines(RECORD).stream().map(JSONObject::fromObject).collect(java.util.stream.Collectors.toList());
    }
}
