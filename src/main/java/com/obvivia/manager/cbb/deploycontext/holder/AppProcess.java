/*
 * Represents one deployed process instance: its own node, slot, name and port, plus an
 * AppProcessType that most getters delegate to. Instances are ordered by a string covering both
 * parts, so two processes compare equal only when every rendered field matches.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppProcess implements Comparable<AppProcess> {
	/**
	 * Must be non-null; nearly every getter and both string methods dereference it.
	 */
	private AppProcessType appProcessType = null;
	private String nodeId = null;
	private String slotId = null;
	private String processName = null;
	private String port = null;
	
	public AppProcess(AppProcessType appProcessType, String nodeid, String slotid, String processname, String port) {
		this.appProcessType = appProcessType;
		this.nodeId = nodeid;
		this.slotId = slotid;
		this.processName = processname;
		this.port = port;
	}
	
	@Override
	public String toString() {
		// Unlike toCompareString, this prints the component map in its own iteration order and
		// leaves out the additional environment list.
		return String.format("processtype=%s, appname=%s, version=%s, nodeid=%s, slotid=%s, processname=%s, processmode=%s, tenant=%s, port=%s, envitems=%s, startcmd=%s, stopcmd=%s, monitorcmd=%s",
				getProcessType(), getAppName(), getAppVersion(), getNodeId(), getSlotId(), getProcessName(), 
				appProcessType.getProcessMode(), getTenantName(), getPort(), getDependComponents().toString(), getStartCmd(), getStopCmd(), getMonitorCmd());
	}
	
	public String toCompareString() {
		// Renders each component as "name=value" and sorts them, so the same map gives the same
		// string whatever order it iterates in, e.g. {b=2, a=1} becomes [a=1, b=2].
		List<String> componentlist = new ArrayList<String>();
		Map<String, String> components = getDependComponents();
		for (Map.Entry<String, String> entry : components.entrySet()) {
			componentlist.add(entry.getKey() + "=" + entry.getValue());
		}
		Collections.sort(componentlist);
		
		return String.format("processtype=%s, appname=%s, version=%s, nodeid=%s, slotid=%s, processname=%s, processmode=%s, tenant=%s, port=%s, envitems=%s, additionalenvs=%s, startcmd=%s, stopcmd=%s, monitorcmd=%s",
				getProcessType(), getAppName(), getAppVersion(), getNodeId(), getSlotId(), getProcessName(), 
				appProcessType.getProcessMode(), getTenantName(), getPort(), componentlist.toString(), getAdditionalEnvList().toString(), 
				getStartCmd(), getStopCmd(), getMonitorCmd());		
	}
	
	public String getProcessType() {
		return appProcessType.getProcesstype();
	}
	
	public boolean isSingleProcess() {
		return appProcessType.isSingleProcess();
	}
	
	public String getAppName() {
		return appProcessType.getAppname();
	}
	
	public String getAppVersion() {
		return appProcessType.getAppversion();
	}
	
	public String getNodeId() {
		return nodeId;
	}
	
	public String getSlotId() {
		return slotId;
	}
	
	public String getProcessName() {
		return processName;
	}
	
	public String getTenantName() {
		return appProcessType.getTenantname();
	}
	
	public String getPort() {
		return port;
	}
	
	public Map<String, String> getDependComponents() {
		return appProcessType.getDependComponents();
	}
	
	public String getStartCmd() {
		return appProcessType.getStartcmd();
	}
	
	public String getStopCmd() {
		return appProcessType.getStopcmd();
	}
	
	public String getMonitorCmd() {
		return appProcessType.getMonitorcmd();
	}
	
	public List<String> getAdditionalEnvList() {
		return appProcessType.getAdditionalEnvList();
	}
	
	/**
	 * Builds both strings on each call; the order is plain String comparison of the rendered text,
	 * which starts with the process type.
	 */
	public int compareTo(AppProcess o) {
		return this.toCompareString().compareTo(o.toCompareString());
	}
}
