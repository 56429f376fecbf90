/*
 * Reads a JSON deploy file from the given path and indexes its "processes" section into a
 * concurrent map of ProcessInfo keyed by process name. The constructor reads the text, parses it
 * and then calls init, so the map is complete before the object is returned. init passes each
 * process entry to getProcessObject. That method turns each child object that has both "ip" and
 * "port" into an IpPortPair stored under the child's key. Callers then look up entries by process
 * instance id through getProcessInfo.
 */
package com.obvivia.manager.cbb.deployment;

import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.JsonFileUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppVersionJson {
	private static final Logger log = LoggerFactory
			.getLogger(AppVersionJson.class);

	private String appVersionJson = null;
	private JSONObject appVersionJsonObject = null;
	/**
	 * Filled only by init during construction; later calls only read it.
	 */
	private Map<String, ProcessInfo> processes = new ConcurrentHashMap<String, ProcessInfo>();

	public AppVersionJson(String appVersionJsonPath) throws DeployException {
		// A null path skips loading, so the map stays empty and every getProcessInfo call returns
		// null.
		if (appVersionJsonPath != null) {
			appVersionJson = JsonFileUtil.getJsonString(appVersionJsonPath);
			// Null or empty file content stops construction before any parsing is attempted.
			if (appVersionJson == null || "".equals(appVersionJson)) {
				throw new DeployException("read app-version deploy file failed.");
			}
			appVersionJsonObject = JSONObject.fromObject(appVersionJson);
			init(); // 解析json串，填充数据
		}
	}

	private void init() {
		JSONObject processesJson = appVersionJsonObject
				.getJSONObject("processes");
		// A null or empty processes section is logged, and the object keeps an empty map.
		if (processesJson == null || processesJson.isEmpty()) {
			log.warn("processes is empty.");
			return;
		}

		Iterator<String> keys = processesJson.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject process = getJSONObject(processesJson, key);
			// Entries that are absent or cannot be read as objects come back null and are skipped
			// without a log line.
			if (process != null) {
				ProcessInfo processInfo = getProcessObject(process, key);
				if (processInfo != null) {
					processes.put(key, processInfo);
					log.info("add process {}", key);
				} else {
					log.warn("Node [ {} ] has no process info!", key);
				}
			}
		}
	}

	public String getFileVersion() {
		return appVersionJsonObject.getString("fileVersion");
	}

	public ProcessInfo getProcessInfo(String processInstanceId) {
		return processes.get(processInstanceId);
	}

	/**
	 * Returns null when the key is absent or its value cannot be read as a JSON object; only the
	 * parse failure is logged.
	 */
	private JSONObject getJSONObject(JSONObject jsonObject, String key) {
		JSONObject result = null;
		if (jsonObject.containsKey(key)) {
			try {
				result = jsonObject.getJSONObject(key);
			} catch (JSONException e) {
				log.error("parse json object fail for {}", key);
				return null;
			}
		}
		return result;
	}

	private ProcessInfo getProcessObject(JSONObject processJson,
			String processName) {
		if (processJson == null || processJson.isEmpty()) {
			log.error(processName + "is null.");
			return null;
		}

		ProcessInfo info = new ProcessInfo();
		info.setName(processName);
		Iterator<String> keys = processJson.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject process = getJSONObject(processJson, key);
			// Children without both ip and port are skipped. For example, children
			// {"local":{ip,port}, "x":{ip}} leave only "local" in the result.
			if (process == null || !process.containsKey("ip")
					|| !process.containsKey("port")) {
				log.warn(processName + "has no child.");
				continue;
			}

			String ip = process.getString("ip");
			String port = process.getString("port");
			info.setValue(key, ip, port);
		}
		// Returned even when no child qualified, so a process can have an empty value map.
		return info;
	}
}
