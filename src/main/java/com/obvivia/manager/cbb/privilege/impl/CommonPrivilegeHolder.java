/*
 * Checks ownership of existing resources. A missing object or owner is rejected as an invalid
 * resource, and a caller in the "system" team passes. Anyone else passes only if one of their
 * teams equals the stored object's owner.
 */
package com.obvivia.manager.cbb.privilege.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.obvivia.manager.cbb.privilege.AbstractPrivilgeHolder;
import com.obvivia.manager.cbb.privilege.PrivilegeObj;
import com.obvivia.manager.cbb.privilege.Utils;
import com.obvivia.manager.cbb.utils.HttpUtil;

import java.util.Arrays;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 权限检验，检验每一个资源其所属于的组必须和当前登录用户所属组一致。
 * 
 *
 */
public class CommonPrivilegeHolder extends AbstractPrivilgeHolder{
	
	@Override
	public void doPrivilege(HttpServletRequest request, PrivilegeObj objFromDB) throws ServiceException {
		// Runs before the team check, so a missing resource is reported even to "system" callers.
		if((null == objFromDB) || (objFromDB.getOwner() == null)){
			logger.error("no old obj found");
			throw new ServiceException("resource.not.valid", "not resource found");
		}
			
		Set<String> teams = Utils.getOwnerSetSplitBy(HttpUtil.getUserTeam(request));
	
		//admin用户可以操作任何组创建的资源 
		if (teams.contains("system")) {
			return;
		}
		
		String owner = objFromDB.getOwner();
		// Teams are matched as exact strings: teams "a,b" with owner "b" pass, but owner "B"
		// fails.
		boolean hadPrivilege = teams.contains(owner);
		
		//登录用户所属用户组中不包含原始对象的用户组；不能操作非自己组资源
		if(!hadPrivilege){
			logger.error("the user had not privilege to update resource {}", objFromDB.getClass());
			logger.error("resource owner:" + objFromDB.getOwner() + ", login user team:" + Arrays.toString(teams.toArray()));
			throw new ServiceException("access_denied", "access_denied");
		}
	}

}
