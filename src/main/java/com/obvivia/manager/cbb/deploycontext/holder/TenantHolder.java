/*
 * Loads the tenants listed in tenants.json and keeps them in memory. Each tenant's details come
 * from its own var/tenants/<name>/tenant.json. parseTenantsFromJson needs NodeHolder's local node
 * to be set first, because under the local-node or local-tenant cache policy only the local node's
 * tenant is kept. The getters read the stored tenantList, and getCompareString sorts it in place
 * to give an order-independent text.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParams;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParamsMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class TenantHolder extends DeployHolderBase {
	private static final OssLog logger = OssLogFactory.getLog(TenantHolder.class);

	private List<Tenant> tenantList = new ArrayList<Tenant>();

	public TenantHolder(DeployContextHolder deployContextHolder) {
		super(deployContextHolder);
	}

	/**
	 * Returns null, after logging, if the per-tenant file is missing or invalid, or if the tenant
	 * object, "productType", "language" or "ossuser.userName" cannot be read. "productVersion" is
	 * optional and becomes "" when absent.
	 */
	private Tenant parseTenantFromJson(String tenantName) {
		Tenant tenant = null;

		try {
			String tenantJsonFPath = SYSCommonUtils.getIPMCPath(String.format("var/tenants/%s/tenant.json", tenantName));

			JSONObject jsonObject = SYSJsonUtils.loadJsonObjectFromFile(tenantJsonFPath);
			if (null == jsonObject) {
				logger.error("parse tenant {} failed.", tenantName);
				return null;
			}

			JSONObject tenantJson = jsonObject.getJSONObject("tenants").getJSONObject(tenantName);

			String productType = tenantJson.getString("productType").trim();
			String language = tenantJson.getString("language").trim();
			String ossUserName = tenantJson.getJSONObject("ossuser").getString("userName").trim();
			String productVersion = SYSJsonUtils.getStringValueFromJsonObject(tenantJson, "productVersion", "");
			tenant = new Tenant(tenantName, productType, language, ossUserName, productVersion);
		} catch (JSONException e) {
			logger.error("parse tenant {} catch an exception.", tenantName, e);
		}
		return tenant;
	}

	/**
	 * The list is cleared first, so a missing local node or tenants file leaves no tenants at all.
	 */
	public void parseTenantsFromJson() {
		try {
			tenantList.clear();

			Node localNode = this.getDeployContextHolder().getNodeHolder().getLocalNode();
			if (null == localNode) {
				logger.error("get local node failed, skip to parse tenants.");
				return;
			}

			String tenantsJsonFPath = SYSCommonUtils.getIPMCPath("etc/sysconf/tenants.json");
			JSONObject jsonObject = SYSJsonUtils.loadJsonObjectFromFile(tenantsJsonFPath);
			if (null == jsonObject) {
				logger.error("tenants file not exist or invalid.");
				return;
			}

			DeployCacheParams cacheParams = DeployCacheParamsMgr.getCacheParams();

			JSONObject tenantsJson = jsonObject.getJSONObject("tenants");
			// Only the key names of tenants.json are used here; the tenant data itself is read
			// from each tenant's own file.
			Set<String> tenantNameSet = tenantsJson.keySet();
			for (String tenantName : tenantNameSet) {
				Tenant tenant = parseTenantFromJson(tenantName);
				if (null == tenant) {
					continue;
				}

				// Either local policy narrows the result to at most one tenant, the one assigned
				// to the local node, while tenants whose files fail to parse are skipped silently
				// here.
				if (cacheParams.isCachePolicyLocalNode() || cacheParams.isCachePolicyLocalTenant()) {
					if (!tenantName.equals(localNode.getTenantName())) {
						continue;
					}
				}

				logger.info("add tenant {}.", tenant.toString());
				tenantList.add(tenant);
			}

		} catch (JSONException e) {
			logger.error("parse tenants catch an exception.", e);
		}
	}

	/**
	 * Returns a copy of the list, while the Tenant objects are shared.
	 */
	public List<Tenant> getAllTenants() {

		List<Tenant> tmpTenantList = new ArrayList<Tenant>();
		tmpTenantList.addAll(tenantList);
		return tmpTenantList;
	}

	public List<String> getTenantNameList() {
		List<String> tenantNameList = new ArrayList<String>();

		for (Tenant tenant : tenantList) {
			tenantNameList.add(tenant.getTenantName());
		}

		return tenantNameList;
	}

	/**
	 * Returns the first tenant with that name or null; a null tenantName throws
	 * NullPointerException.
	 */
	public Tenant getTenantByName(String tenantName) {
		Tenant resultTenant = null;
		for (Tenant tenant : tenantList) {
			if (tenantName.equals(tenant.getTenantName())) {
				resultTenant = tenant;
				break;
			}
		}
		return resultTenant;
	}

	@Override
	protected String getCompareString() {
		// Sorting in place also changes the order later returned by getAllTenants and
		// getTenantNameList.
		Collections.sort(tenantList);

		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (Tenant tenant : tenantList) {
			sb.append(tenant.toCompareString()).append(",");
		}

		sb.append("]");

		return sb.toString();
	}

}
