package com.obvivia.manager.cbb.alarm;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * APP_NAME is unset in this Surefire execution: only DBHASwitchService may report the ZooKeeper
 * alarm.
 */
class AlarmHelperNoConfTest {
    @Test
    void otherAppSendsNoZookeeperAlarm() {
        // With APP_NAME unset, the raise is refused and reported as false.
        assertFalse(AlarmHelper.sendZookeeperAlarm(AlarmConstant.AlarmCategory.ALARM, "ZooKeeper unavailable"));
    }
}
