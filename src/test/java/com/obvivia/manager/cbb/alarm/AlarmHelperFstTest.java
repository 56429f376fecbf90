/*
 * Checks that AlarmHelper, in this test's mode, reports alarms by HTTP POST to a stub server, and
 * that each JSON body carries the expected fields. Each test registers a reply for the alarms
 * path, calls AlarmHelper, then parses the recorded request bodies with JSONObject.fromObject.
 * Both tests share one server and its call log, so assertions pick posts counted from the end of
 * the log rather than fixed positions.
 */
package com.obvivia.manager.cbb.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.commonutil.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * FST mode: alarms are posted as FstAlarmInfo to the IR (the last address of dbmentrypoint).
 */
class AlarmHelperFstTest {
    /**
     * Created once for the class; both tests register replies on it and read its call log.
     */
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    private static final String ALARMS = "/rest/plat/alarm/v1/alarms";

    @Test
    void postsZookeeperAlarmRaiseAndClear() {
        IR.on("POST", ALARMS, 200, "");
        // The raise must come before the clear, because the test reads them back as the
        // second-to-last and the last post.
        assertTrue(AlarmHelper.sendZookeeperAlarm(AlarmConstant.AlarmCategory.ALARM, "ZooKeeper unavailable"));
        assertTrue(AlarmHelper.sendZookeeperAlarm(AlarmConstant.AlarmCategory.CLEAR, "ZooKeeper unavailable"));
        List<JSONObject> posted = posted();
        // Counting from the end keeps the check valid when the other test has already posted to
        // the same path.
        JSONObject raise = posted.get(posted.size() - 2);
        assertEquals(31002, raise.getInt("alarmId"));
        // A raise carries notificationType 1, while the clear checked at the end of this test
        // carries 2.
        assertEquals(1, raise.getInt("notificationType"));
        assertEquals("deploymentName=dbm-zk;nameSpace=fst;alarmName=DBM-DBHASWITCH-TO-ZK-dbm-zk-connectionFailed",
            raise.getString("objectInstance"));
        assertEquals("ZooKeeper unavailable", raise.getString("alarmName"));
        assertEquals("2", raise.getString("perceivedSeverity"));
        assertEquals("Failed to connect ZooKeeper.", raise.getString("additionalInformation"));
        assertEquals(6, raise.getInt("eventType"));
        assertEquals(1, raise.getInt("clearedType"));
        assertEquals("DBHASwitchService", raise.getString("neName"));
        // The event time is set when the call is made, so only its sign is checked.
        assertTrue(raise.getLong("eventTime") > 0);
        assertEquals(2, posted.get(posted.size() - 1).getInt("notificationType"));
    }

    @Test
    void postsDbFailoverAndBackupAlarms() {
        IR.on("POST", ALARMS, 200, "");
        // The return value is not asserted here; only the posted body is checked.
        AlarmHelper.sendDBFailoverAlarm("db1", "gauss", "127.0.0.1", "om", "Failover");
        JSONObject failover = last();
        assertEquals(31003, failover.getInt("alarmId"));
        assertEquals("dbInstanceName=db1;dbType=gauss;hostIP=127.0.0.1;nameSpace=om;alarmName=DBM-DBINSTANCE-db1-failoverOccurred",
            failover.getString("objectInstance"));
        // A failover alarm has clearedType 2, unlike the ZooKeeper alarm, which has 1.
        assertEquals(2, failover.getInt("clearedType"));

        Map<String, String> backup = Map.of("alarmName", "Backup failed", "moi", "db1 backup", "matchKey", "backup=db1");
        assertTrue(AlarmHelper.sendBackupFailAlarm(backup));
        assertEquals(31000, last().getInt("alarmId"));
        // objectInstance is copied verbatim from the map's matchKey entry.
        assertEquals("backup=db1", last().getString("objectInstance"));
        assertTrue(AlarmHelper.sendBackupClearFailAlarm(backup));
        assertEquals(2, last().getInt("notificationType"));

        // From here on the same path answers 500, so every post fails.
        IR.on("POST", ALARMS, 500, "");
        int before = IR.calls(ALARMS).size();
        assertFalse(AlarmHelper.sendBackupFailAlarm(backup));
        // One failed sendBackupFailAlarm call leaves three more recorded posts, so the helper
        // makes three attempts before it returns false.
        assertEquals(before + 3, IR.calls(ALARMS).size());
    }

    /**
     * Parses every recorded body on the alarms path, oldest first.
     */
    private static List<JSONObject> posted() {
        return IR.calls(ALARMS).stream().map(call -> JSONObject.fromObject(call.body)).collect(java.util.stream.Collectors.toList());
    }

    private static JSONObject last() {
        List<JSONObject> posted = posted();
        return posted.get(posted.size() - 1);
    }
}
