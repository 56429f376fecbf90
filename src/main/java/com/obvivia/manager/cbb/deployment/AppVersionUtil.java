/*
 * Eagerly created singleton that builds an AppVersionJson from the path given by the APP_CONF_FILE
 * setting and answers address lookups for a process instance. A DeployException during
 * construction is only logged. appVersion then stays null, so every lookup takes its not-found
 * branch. getLocalProcessLocalPort reads the port of the "local" child, getProcessIRAddress
 * returns the "IR" child, and getLocalProcessInstanceId reads PROCESS_INSTANCE_ID.
 */
package com.obvivia.manager.cbb.deployment;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;

import java.util.Map;

public final class AppVersionUtil {

	private static final OssLog log = OssLogFactory
			.getLog(AppVersionUtil.class);

	private static AppVersionUtil instance = new AppVersionUtil();
	private AppVersionJson appVersion = null;

	private AppVersionUtil() {
		String path = SYSCommonUtils.getEnv("APP_CONF_FILE");
		try {
			appVersion = new AppVersionJson(path);
		} catch (DeployException e) {
			log.error("", e);
		}
	}

	public static AppVersionUtil getInstance() {
		return instance;
	}

	public String getLocalProcessLocalPort(String processInstanceId) {
		ProcessInfo processInfo = getProcessInfo(processInstanceId);
		if (processInfo != null) {
			Map<String, IpPortPair> pair = processInfo.getValue();
			IpPortPair value = pair.get("local");
			if (value != null) {
				return value.getPort();
			}
		}
		log.error("can not find port for local.");
		// Returns an empty string, not null, when the process or its "local" entry is missing.
		return "";
	}

	public IpPortPair getProcessIRAddress(String processInstanceId) {
		ProcessInfo processInfo = getProcessInfo(processInstanceId);
		if (processInfo != null) {
			Map<String, IpPortPair> pair = processInfo.getValue();
			// Null here when the process exists but has no "IR" child; this case is not logged.
			return pair.get("IR");
		}
		log.error("can not find port for IR.");
		return null;
	}

	/**
	 * Null when the deploy file could not be read.
	 */
	private ProcessInfo getProcessInfo(String processInstanceId) {
		return appVersion == null ? null : appVersion.getProcessInfo(processInstanceId);
	}

	public static String getLocalProcessInstanceId() {
		return SYSCommonUtils.getEnv("PROCESS_INSTANCE_ID");
	}
}
