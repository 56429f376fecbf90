/*
 * Holds one application's name, version, tenant, description, depended component names and
 * processes. It orders itself by a string built from all of these, where each process contributes
 * its own full compare string, so two apps compare as equal only when every field and every
 * process matches.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import java.util.Collections;
import java.util.List;

public class App implements Comparable<App> {
	
	private String appName = null;
	private String appVersion = null;
	private String tenantName = null;
	private String description = null;
	private List<String> dependCompList = null;
	private List<AppProcess> appProcesslist = null;
	
	public App(String appname, String appversion, String tenantName, String description, List<String> dependCompList, List<AppProcess> appProcesslist) {
		this.appName = appname;
		this.appVersion = appversion;
		this.tenantName = tenantName;
		this.description = description;
		// Sorts the caller's lists in place, so the caller also sees the new order; both lists
		// must be non-null, and processes sort by AppProcess.compareTo.
		Collections.sort(dependCompList);
		this.dependCompList = dependCompList;
		Collections.sort(appProcesslist);
		this.appProcesslist = appProcesslist;
	}

	@Override
	public String toString() {
		// Lists only process names here, whereas toCompareString uses each process's full compare
		// string.
		StringBuilder processSBuilder = new StringBuilder();
		processSBuilder.append("[");
		for (AppProcess appprocess : appProcesslist) {
			processSBuilder.append(appprocess.getProcessName()).append(",");
		}
		processSBuilder.append("]");
		
		return String.format("appname=%s, version=%s, tenant=%s, description=%s, dependcomp=%s, processes=%s",
				getAppName(), getAppVersion(), getTenantName(), getDescription(), getDependCompList().toString(),
				processSBuilder.toString());
	}
	
	public String toCompareString() {
		StringBuilder processSBuilder = new StringBuilder();
		processSBuilder.append("[");
		for (AppProcess appprocess : appProcesslist) {
			processSBuilder.append(appprocess.toCompareString()).append(",");
		}
		processSBuilder.append("]");
		
		return String.format("appname=%s, version=%s, tenant=%s, description=%s, dependcomp=%s, processes=%s",
				getAppName(), getAppVersion(), getTenantName(), getDescription(), getDependCompList().toString(),
				processSBuilder.toString());
	}
	
	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getTenantName() {
		return tenantName;
	}

	public List<AppProcess> getAppProcesslist() {
		return appProcesslist;
	}
	
	/**
	 * Each comparison rebuilds both compare strings, including every process's string, so sorting
	 * many apps repeats that work.
	 */
	public int compareTo(App o) {		
		return this.toCompareString().compareTo(o.toCompareString());
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public List<String> getDependCompList() {
		return dependCompList;
	}
	
	/**
	 * Stores the list as given, without the sorting the constructor applies.
	 */
	public void setDependCompList(List<String> dependCompList) {
		this.dependCompList = dependCompList;
	}
}
