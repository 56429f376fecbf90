/*
 * Turns an application's JSON into AppProcess objects in two steps. parseAppProcessList first
 * reads the app's process type definitions into a map keyed by type name. It then reads the
 * deployed version file for the app and creates one AppProcess per listed process whose type is in
 * that map. parseAppDependency separately collects the names under the app's "dependency" object.
 * JSON parse errors are logged and leave whatever was already added in place.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AppProcessParser {
	private static final OssLog logger = OssLogFactory.getLog(AppProcessParser.class);
	
	private static final String STAGE_NAME = "Product";
	
	/**
	 * Copies each entry of the optional "use" object, name to value, into the given map; a missing
	 * key leaves the map unchanged.
	 */
	private static void getDependComponents(JSONObject jsonObject, Map<String, String> dependComponents) {
		if (!jsonObject.containsKey("use")) {
			return;
		}
		
		JSONObject compListJson = jsonObject.getJSONObject("use");
		Set<String> complist = compListJson.keySet();
		for(String compname : complist) {
			dependComponents.put(compname, compListJson.getString(compname));
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void parseAppProcessTypeList(String tenantName, String appName, String appVersion, 
			JSONObject processTypeListJson, Map<String, AppProcessType> appProcessTypeMap) {
		try {
			Set<String> processTypeNameList = processTypeListJson.keySet();
			
			// A JSONException in any type stops the loop, so types parsed before it stay in the
			// map and later ones are lost.
			for(String processTypeName : processTypeNameList) {
				JSONObject processTypeJson = processTypeListJson.getJSONObject(processTypeName);
				String processMode = processTypeJson.getString("mode");
				
				// components used by this process type
				Map<String, String> dependComponents = new HashMap<String, String>();
				getDependComponents(processTypeJson, dependComponents);
				
				List<String> additionalenvlist = new ArrayList<String>();
				if(processTypeJson.containsKey("useAdditionalEnv")) {
					additionalenvlist.addAll(
							SYSJsonUtils.getStringListFromStringJsonArray(processTypeJson.getJSONArray("useAdditionalEnv")));
				}
				
				JSONObject commandJson = processTypeJson.getJSONObject("commands");
				// Joins each command array with single spaces, e.g. ["bin/run", "-d"] becomes
				// "bin/run -d"; start and stop are required, and monitor defaults to "".
				String startcmd = StringUtils.join(
						SYSJsonUtils.getStringListFromStringJsonArray(commandJson.getJSONArray("start")), " ");
				String stopcmd = StringUtils.join(SYSJsonUtils.getStringListFromStringJsonArray(commandJson.getJSONArray("stop")), " ");
				String monitorcmd = "";
				if (commandJson.containsKey("monitor")) {
					monitorcmd = StringUtils.join(
							SYSJsonUtils.getStringListFromStringJsonArray(commandJson.getJSONArray("monitor")), " ");
				}
				
				AppProcessType appprocesstype = new AppProcessType(tenantName, appName, appVersion, 
						processTypeName, processMode, startcmd, stopcmd, monitorcmd, additionalenvlist, dependComponents);
				appProcessTypeMap.put(processTypeName, appprocesstype);
				logger.info("add processtype {}.", appprocesstype.toString());
			}
		} catch (JSONException e) {
		    logger.error("get processtype list catch an exception.", e);
		}
	}
	
	private static void parseAppProcesseListFromJson(String tenantName, String appName, String appVersion, 
			Map<String, AppProcessType> appProcessTypeMap, List<AppProcess> processlist) {
		// For app "foo" at version "1.0" this is var/envs/Product-foo/foo-1.0/foo-1.0.json,
		// resolved by SYSCommonUtils.getIPMCPath.
		String deployAppVersionPath = SYSCommonUtils.getIPMCPath(
				String.format("var/envs/%s-%s/%s-%s/%s-%s.json", STAGE_NAME, appName, appName, appVersion, appName, appVersion));
		
		try {
		    // A missing file is not treated as an error: the method returns quietly with
		    // processlist unchanged, which AppHolder then reports as an app with no deployed
		    // processes.
		    if (!SYSFileUtils.isFileExist(deployAppVersionPath)) {			
		        return;
		    }
		    
			JSONObject deployAppVersionJson = SYSJsonUtils.loadJsonObjectFromFile(deployAppVersionPath);
			if(null == deployAppVersionJson) {
				logger.error("parse app version file {} failed.", appName);
				return;
			}
			
			JSONObject processListJson = deployAppVersionJson.getJSONObject("processes");
			Set<String> processNameList = processListJson.keySet();
			for (String processName : processNameList) {
				JSONObject processJson = processListJson.getJSONObject(processName);
				
				String processType = processJson.getString("processType").trim();
				String nodeId = processJson.getString("nodeId").trim();
				String slotId = processJson.getString("slot").trim();
				// Stays "0" when there is no "local" object, and the helper is also given "0" as
				// the default for a missing port.
				String port = "0";
				if (processJson.containsKey("local")) {
					JSONObject localjson = processJson.getJSONObject("local");
					port = SYSJsonUtils.getStringValueFromJsonObject(localjson, "port", "0");		
				}
				
				// Processes whose type was not defined, or failed to parse, are dropped without a
				// log entry.
				if(!appProcessTypeMap.containsKey(processType)) {
					continue;
				}
				
				AppProcessType appProcessType = appProcessTypeMap.get(processType);
				AppProcess appProcess = new AppProcess(appProcessType, nodeId, slotId, processName, port);
				processlist.add(appProcess);
			}
		} catch (JSONException e) {
		    // Processes added before the failing entry remain in processlist.
		    logger.error("parse deployed app version file {} catch an exception {}.", appName, e);
		}
	}
	
	/**
	 * processlist is only appended to, never cleared; processTypeListJson must be non-null.
	 */
	public static void parseAppProcessList(String tenantName, String appName, String appVersion, 
			JSONObject processTypeListJson, List<AppProcess> processlist) {
		Map<String, AppProcessType> appProcessTypeMap = new HashMap<String, AppProcessType>();
		parseAppProcessTypeList(tenantName, appName, appVersion, processTypeListJson, appProcessTypeMap);
		parseAppProcesseListFromJson(tenantName, appName, appVersion, appProcessTypeMap, processlist);
	}

    /**
     * Keeps only the keys of "dependency" and ignores their values; the set removes duplicates and
     * has no defined order, and App sorts the names later.
     */
    public static Set<String> parseAppDependency(JSONObject appJson) {
        Set<String> appDependency = new HashSet<String>();
        if (appJson.containsKey("dependency")) {
			JSONObject dependencies = appJson.getJSONObject("dependency");
			Iterator iterator = dependencies.keys();

			while (iterator.hasNext()) {
				String app = iterator.next().toString();
				appDependency.add(app);
			}
		}
        
		return appDependency;
    }
}
