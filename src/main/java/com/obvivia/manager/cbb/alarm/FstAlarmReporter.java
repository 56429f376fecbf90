/*
 * Turns a string map of alarm fields into an FstAlarmInfo and posts it to the alarm REST path
 * through IRHttpClientUtil, retrying when the post throws OSSException. sendAlarmWithRetry is the
 * entry point. It builds the object once with toFstAlarmInfo before the loop, so every attempt
 * sends the same payload.
 */
package com.obvivia.manager.cbb.alarm;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.alarm.AlarmConstant.AlarmJSONKy;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.utils.IRHttpClientUtil;

import java.util.Map;

/**
 * FST告警上报，通过IR以REST方式上报
 */
public final class FstAlarmReporter {
    private static final OssLog LOGGER = OssLogFactory.getLog(FstAlarmReporter.class);

    private static final String ALARM_URL = "/rest/plat/alarm/v1/alarms";

    private FstAlarmReporter() {
    }

    /**
     * A retryTimes of n means n+1 attempts, as in AlarmReporterPyNce; success is a post that
     * returns without OSSException.
     */
    public static boolean sendAlarmWithRetry(Map<String, String> alarmInfo, int retryTimes) {
        // A null map returns false before any conversion or post.
        if (null == alarmInfo) {
            LOGGER.error("send alarm para is null");
            return false;
        }
        // The conversion runs outside the try. A missing or non-numeric id, category, event type,
        // clear category or event time throws NumberFormatException to the caller instead of
        // returning false.
        FstAlarmInfo fstAlarmInfo = toFstAlarmInfo(alarmInfo);
        // retryTimes 2 gives i = 0, 1, 2, which is three posts at most. A negative retryTimes
        // makes no post and falls through to false.
        for (int i = 0; i <= retryTimes; ++i) {
            try {
                IRHttpClientUtil.post(ALARM_URL, fstAlarmInfo, null);
                LOGGER.warn("send alarm success.");
                return true;
            } catch (OSSException e) {
                // Only OSSException is caught and retried. The attempt number is logged 1-based.
                LOGGER.error("send alarm {} failed, attempt {}.", alarmInfo.get(AlarmJSONKy.ALARMID), i + 1, e);
            }
        }
        LOGGER.error("send alarm failed.");
        return false;
    }

    private static FstAlarmInfo toFstAlarmInfo(Map<String, String> alarmInfo) {
        FstAlarmInfo info = new FstAlarmInfo();
        info.setAlarmId(Integer.parseInt(alarmInfo.get(AlarmJSONKy.ALARMID)));
        info.setNotificationType(Integer.parseInt(alarmInfo.get(AlarmJSONKy.CATEGORY)));
        // The match key becomes the object instance, and the MOI becomes the additional
        // information.
        info.setObjectInstance(alarmInfo.get(AlarmJSONKy.MATCHKY));
        info.setAlarmName(alarmInfo.get(AlarmJSONKy.ALARMNME));
        info.setPerceivedSeverity(alarmInfo.get(AlarmJSONKy.SEVERITY));
        info.setAdditionalInformation(alarmInfo.get(AlarmJSONKy.MOI));
        info.setEventType(Integer.parseInt(alarmInfo.get(AlarmJSONKy.EVENTTYPE)));
        info.setClearedType(Integer.parseInt(alarmInfo.get(AlarmJSONKy.CLEARCATEGORY)));
        info.setEventTime(Long.valueOf(alarmInfo.get(AlarmJSONKy.EVENTTIME)));
        info.setNeName(alarmInfo.get(AlarmJSONKy.NENAME));
        info.setNeDN(alarmInfo.get(AlarmJSONKy.NEDN));
        return info;
    }
}
