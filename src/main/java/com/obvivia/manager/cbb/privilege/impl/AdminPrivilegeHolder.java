/*
 * Ignores the stored object and allows the operation only when the caller's comma-separated teams
 * include "system"; otherwise it fails with access_denied. The modify-parameter check is
 * inherited.
 */
package com.obvivia.manager.cbb.privilege.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.obvivia.manager.cbb.privilege.AbstractPrivilgeHolder;
import com.obvivia.manager.cbb.privilege.PrivilegeObj;
import com.obvivia.manager.cbb.privilege.Utils;
import com.obvivia.manager.cbb.utils.HttpUtil;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class AdminPrivilegeHolder extends AbstractPrivilgeHolder{

	@Override
	public void doPrivilege(HttpServletRequest request, PrivilegeObj objFromDB) throws ServiceException {
		String userTeams = HttpUtil.getUserTeam(request);
		// A null team string makes this split throw NullPointerException rather than
		// access_denied.
		Set<String> userTeamsSet = Utils.getOwnerSetSplitBy(userTeams);
		if(!userTeamsSet.contains("system")){
			throw new ServiceException("access_denied", "access_denied");
		}
	}
	
}
