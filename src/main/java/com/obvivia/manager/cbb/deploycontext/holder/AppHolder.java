/*
 * Builds in-memory lists of applications and their processes from per-tenant app definition files,
 * then answers lookups by linear scans over them. parseAppsFromJson clears both lists and walks
 * each tenant, then each entry under the tenant's etc/pub directory, loading its app_define.json
 * and asking AppProcessParser for the processes and dependencies. Every parsed app goes into
 * appList with all its processes, while appProcessList gets only the processes the cache policy
 * allows. getCompareString renders the apps, sorted, as one string.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParams;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParamsMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class AppHolder extends DeployHolderBase {
    private static final OssLog logger = OssLogFactory.getLog(AppHolder.class);
	
	/**
	 * Filled only by parseAppsFromJson and its helpers; queries return new lists but share the App
	 * and AppProcess objects.
	 */
	private List<App> appList = new ArrayList<App>();
	private List<AppProcess> appProcessList = new ArrayList<AppProcess>();
	
	public AppHolder(DeployContextHolder deployContextHolder) {
		super(deployContextHolder);
	}
	
	@SuppressWarnings("unchecked")
	private void parseAppOfTenant(String tenantName, String fileName) { 
		try {
			// Looked up again for each app entry; when it is null every app is skipped, so nothing
			// is parsed at all.
			Node localNode = getDeployContextHolder().getNodeHolder().getLocalNode();
			if (null == localNode) {
				logger.error("get local node failed, skip to parse apps.");
				return;
			}
			
			String appdefinePath = SYSCommonUtils.getTenantPath(tenantName, "etc/pub/" + fileName + "/pub/app_define.json");
			JSONObject appJson = SYSJsonUtils.loadJsonObjectFromFile(appdefinePath, true);
			if(null == appJson) {
				logger.error("appdefine file {} of tenant {} not exist or invalid.", fileName, tenantName);
				return;
			}
			
			String appName = appJson.getString("name").trim();
			String appVersion = "";
			if (appJson.containsKey("version")) {
				appVersion = appJson.getString("version").trim();
			} else {
				// Without a "version" key, the version is the text after the first '-' in the
				// directory name, e.g. "foo-1.2-rc1" gives "1.2-rc1", and "foo" gives "".
				String[] tmpStr = fileName.split("-", 2);
				if (tmpStr.length > 1) {
					appVersion = tmpStr[1];
				}
			}
			
			String description = appJson.getString("description").trim();
			List<AppProcess> processList = new ArrayList<AppProcess>();
			// With no "processes" key the app is still added, with an empty process list; with the
			// key but no deployed processes it is logged and left out of appList.
			if (appJson.containsKey("processes")) {
				JSONObject processTypeListJson = appJson.getJSONObject("processes");
				AppProcessParser.parseAppProcessList(tenantName, appName, appVersion, processTypeListJson, processList);
				if (processList.size() <= 0) {
					logger.warn("there is no deployed processes of app {}(tenant:{}).", appName, tenantName);
					return;
				}
				
				// Fetched once per app, as a copy. Under the local-node policy, processes on other
				// nodes are kept off appProcessList but stay in the App built below.
				DeployCacheParams cacheParams = DeployCacheParamsMgr.getCacheParams();
				for(AppProcess process : processList) {
					if (cacheParams.isCachePolicyLocalNode() 
							&& !process.getNodeId().equals(localNode.getNodeId())) {
						continue;
					}
				    
					appProcessList.add(process);
				}
			}
			// Wrapped in a new ArrayList because the App constructor sorts the list it receives.
			Set<String> dependCompList = AppProcessParser.parseAppDependency(appJson);
			App app = new App(appName, appVersion, tenantName, description, new ArrayList<String>(dependCompList), processList);
			appList.add(app);
		} catch (JSONException e) {
		    // Only JSONException is caught here; this app is skipped and the remaining entries of
		    // the tenant are still parsed.
		    logger.error("parse app " + fileName + " of tenant " + tenantName + " catch an exception.", e);
		}
	}
	
	private void parseAppsOfTenant(String tenantName) {
		String appsPath = SYSCommonUtils.getTenantPath(tenantName, "etc/pub");
		List<String> fileNameList = SYSFileUtils.getSubFileNameList(appsPath, null);
		for (String fileName : fileNameList) {
			parseAppOfTenant(tenantName, fileName);
		}
	}
	
	/**
	 * Replaces the previous results; tenantNameList must be non-null, and an empty list leaves
	 * both lists empty.
	 */
	public void parseAppsFromJson(List<String> tenantNameList) {		
		appList.clear();
		appProcessList.clear();
		
		for(String tenantName : tenantNameList) {
			parseAppsOfTenant(tenantName);
		}
	}
	
	/**
	 * Returns the first match or null; all three arguments must be non-null because equals is
	 * called on them.
	 */
	public App getAppByName(String appname, String version, String tenantName) {
		App resultApp = null;
		for(App app : appList) {
			if (appname.equals(app.getAppName()) && version.equals(app.getAppVersion())
					&& tenantName.equals(app.getTenantName())) {
				resultApp = app;
				break;
			}
		}
		
		return resultApp;
	}
	
	public List<App> getAppsByTenant(String tenantName) {
		List<App> tmpAppList = new ArrayList<App>();
		for(App app : appList) {
			if (tenantName.equals(app.getTenantName())) {
				tmpAppList.add(app);
			}
		}
		
		return tmpAppList;
	}
	
	public List<App> getAllApps() {
		List<App> tmpAppList = new ArrayList<App>();
		tmpAppList.addAll(appList);
		return tmpAppList;
	}
	
	/**
	 * These process queries match on exact, case-sensitive strings and return an empty list when
	 * nothing matches.
	 */
	public List<AppProcess> getAppProcessesByNode(String nodeId) {
		List<AppProcess> tmpProcessList = new ArrayList<AppProcess>();
		for(AppProcess process : appProcessList) {
			if (nodeId.equals(process.getNodeId())) {
				tmpProcessList.add(process);
			}
		}
		
		return tmpProcessList;
	}
	
	public List<AppProcess> getAppProcessesByTenant(String tenantName) {
		List<AppProcess> tmpProcessList = new ArrayList<AppProcess>();
		for(AppProcess process : appProcessList) {
			if (tenantName.equals(process.getTenantName())) {
				tmpProcessList.add(process);
			}
		}
		
		return tmpProcessList;
	}
	
	public List<AppProcess> getAppProcessesByAppNameVersion(String tenantName, String appName, String version) {
		List<AppProcess> tmpProcessList = new ArrayList<AppProcess>();
		for(AppProcess process : appProcessList) {
			if (tenantName.equals(process.getTenantName()) 
					&& appName.equals(process.getAppName()) 
					&& version.equals(process.getAppVersion())) {
				tmpProcessList.add(process);
			}
		}
		
		return tmpProcessList;
	}
	
	public List<AppProcess> getAppProcessesByAppName(String tenantName, String appName) {
		List<AppProcess> tmpProcessList = new ArrayList<AppProcess>();
		for(AppProcess process : appProcessList) {
			if (tenantName.equals(process.getTenantName()) 
					&& appName.equals(process.getAppName())) {
				tmpProcessList.add(process);
			}
		}
		
		return tmpProcessList;
	}

	@Override
	protected String getCompareString() {
		// Sorts appList itself, not a copy, so later getAllApps calls also return this order;
		// sorting makes the string independent of the directory listing order.
		Collections.sort(appList);
		
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for(App app : appList) {
			sb.append(app.toCompareString()).append(",");
		}
		sb.append("]");
		
		return sb.toString();
	}
}
