/*
 * Reports an alarm by running a Python interpreter on an inline program that imports
 * alarm_tool_nce and calls execMain. The alarm map's entries are passed as "-key value" arguments.
 * sendAlarmWithRetry validates the map, then calls sendAlarm in a loop with fixed sleeps, stopping
 * on the first success. sendAlarm checks that the interpreter and the script file exist, builds
 * the argument list, stamps the send time and treats exit status 0 as success.
 */
package com.obvivia.manager.cbb.alarm;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.alarm.AlarmConstant.AlarmJSONKy;
import com.obvivia.manager.cbb.commonutil.ProcessResult;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.commonutil.SYSProcessUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * NCE告警上报，采用python方式进行上报
 */
public class AlarmReporterPyNce {
    /**
     * The interpreter path and script path are resolved once at class initialization, so later
     * changes to what they derive from are not seen.
     */
    private static final String PYTHON = SYSCommonUtils.getPythonBinPath();

    private static final String ALARM_PY =
                    "from util import alarm_tool_nce;alarm_tool_nce.execMain()";

    private static final String ALARM_PY_PATH =
                    SYSCommonUtils.getRTSPCommonPath("/tools/pyscript/util/alarm_tool_nce.pyc");

    private static final OssLog LOGGER = OssLogFactory.getLog(AlarmReporterPyNce.class);

    /**
     * Pause between attempts in sendAlarmWithRetry; for example, retryTimes 2 adds 2 × 3 = 6
     * seconds when every attempt fails.
     */
    private static final int SLEEP_SECONDS = 3;

    /**
     * The current time in milliseconds since the epoch, which is UTC whatever the host's zone.
     */
    public static long getUTCTimeInMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * 发送告警
     *
     * @param alarmInfo 告警信息
     * @return 结果
     */
    private static boolean sendAlarm(Map<String, String> alarmInfo) {
        ProcessResult ret = null;
        if (null == alarmInfo) {
            LOGGER.error("send alarm para is null");
            return false;
        }

        // 检查Python命令和执行脚本是否存在
        if (!SYSFileUtils.isFileExist(PYTHON) || !SYSFileUtils.isFileExist(ALARM_PY_PATH)) {
            LOGGER.error("Python command or alarm script not exist." + PYTHON + ", "
                            + ALARM_PY_PATH);
            return false;
        }

        LOGGER.warn("Python script path is " + ALARM_PY_PATH);

        try {
            // Resulting shape: python -c "<program>" -cmd send-alarm -alarmId 31002 -category 1 …
            // -clearCategory 1 -occurUtc <millis>, one list element per token, so values
            // containing spaces stay single arguments.
            List<String> args = new ArrayList<String>();
            args.add(PYTHON);
            args.add("-c");
            args.add(ALARM_PY);
            args.add("-cmd");
            args.add("send-alarm");
            // Only alarmId, category, matchKey, alarmName, severity, moi, eventType, clearCategory
            // and occurUtc are passed; eventTime, neName and neDN are never forwarded.
            args.add(String.format("-%s", AlarmJSONKy.ALARMID));
            args.add(alarmInfo.get(AlarmJSONKy.ALARMID));
            args.add(String.format("-%s", AlarmJSONKy.CATEGORY));
            args.add(alarmInfo.get(AlarmJSONKy.CATEGORY));
            args.add(String.format("-%s", AlarmJSONKy.MATCHKY));
            args.add(alarmInfo.get(AlarmJSONKy.MATCHKY));
            args.add(String.format("-%s", AlarmJSONKy.ALARMNME));
            args.add(alarmInfo.get(AlarmJSONKy.ALARMNME));
            args.add(String.format("-%s", AlarmJSONKy.SEVERITY));
            args.add(alarmInfo.get(AlarmJSONKy.SEVERITY));
            args.add(String.format("-%s", AlarmJSONKy.MOI));
            args.add(alarmInfo.get(AlarmJSONKy.MOI));
            args.add(String.format("-%s", AlarmJSONKy.EVENTTYPE));
            args.add(alarmInfo.get(AlarmJSONKy.EVENTTYPE));
            args.add(String.format("-%s", AlarmJSONKy.CLEARCATEGORY));
            args.add(alarmInfo.get(AlarmJSONKy.CLEARCATEGORY));

            // 告警事件发生的时间，UTC时间毫秒 GMT +0:00
            args.add(String.format("-%s", AlarmJSONKy.OCCURUTC));
            // The timestamp is taken at each attempt, so a retried send carries the later time
            // rather than the first attempt's.
            args.add(Long.toString(getUTCTimeInMillis()));

            StringBuilder cmdInfo = new StringBuilder("");
            for (String cmd : args) {
                cmdInfo.append(cmd).append(", ");
            }

            LOGGER.warn("Python executes cmd is " + cmdInfo);
            ret = SYSProcessUtils.runCommandEx(args);

            // Only exit status 0 counts as success; any other value is logged with the process's
            // error output and yields false.
            if (ret.getReturnValue() == 0) {
                LOGGER.warn("Python executes alarm rest script successfully.");
                return true;
            } else {
                LOGGER.error("Python executes alarm rest script fail. return value "
                                + ret.getReturnValue() + ", cause " + ret.getErrOutputString());
                return false;
            }

        } catch (Exception e) {
            LOGGER.error("send alarm exception." + e.getMessage());
            // The caught exception is non-null, so nothing is rethrown and the attempt counts as
            // failed.
            if (FortifyTool.notAvoidFortify(e)) {
                throw new IllegalArgumentException();
            }
        }
        return false;
    }

    /**
     * 告警上报
     *
     * @param alarmInfo 告警信息
     * @param retryTimes 重试次数
     * @return 结果
     */
    public static boolean sendAlarmWithRetry(Map<String, String> alarmInfo, int retryTimes) {
        if (null == alarmInfo) {
            LOGGER.error("send alarm para is null");
            return false;
        }

        // The loop runs retryTimes + 1 times: with 2, attempts happen at i = 0, 1 and 2, with
        // sleeps after the first two. A negative value makes no attempt and returns false.
        for (int i = 0; i <= retryTimes; ++i) {
            if (sendAlarm(alarmInfo)) {
                LOGGER.warn("send alarm success.");
                return true;
            }

            // There is no sleep after the last attempt. On interrupt the flag is restored and no
            // further attempt is made.
            if (i < retryTimes) {
                try {
                    TimeUnit.SECONDS.sleep(SLEEP_SECONDS);
                } catch (InterruptedException e) {
                    LOGGER.error("alarm task sleep got InterruptedException");
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        LOGGER.error("send alarm failed.");
        return false;
    }
}
