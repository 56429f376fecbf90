/*
 * Implements the shared modify-parameter check that decides whether the caller may use a given
 * owner value, and leaves doPrivilege to subclasses. The caller's teams come from the request
 * through Utils.getUserTeamFromHttpRequest. Callers in the "system" team are checked against all
 * roles known to RoleAdpterManager, and everyone else only against their own teams. A rejection is
 * a ServiceException with the "bad.param.kick.out" key.
 */
package com.obvivia.manager.cbb.privilege;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.obvivia.manager.cbb.security.RoleAdpterManager;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限和参数处理类
 * 
 *
 */
public abstract class AbstractPrivilgeHolder implements PrivilegeHolder{

	/**
	 * LOG
	 */
	protected static final OssLog logger = OssLogFactory.getLog(AbstractPrivilgeHolder.class);
	@Override
	public void paramCheck4Modify(HttpServletRequest request,String owner) throws ServiceException {
		// A request with no team string gives an empty set, so the caller takes the common-user
		// branch and every owner is rejected.
		Set<String> teams = Utils.getUserTeamFromHttpRequest(request);
		
		//是管理员,只要该用户已存在于角色管理模块中，则不能进行逐出
		if (teams.contains("system")) {
			checkParam4Admin(owner);
		} else {
			checkParam4CommonUser(teams, owner);
		}
	}
	
	/**
	 * 普通用户参数判断
	 * 
	 * @param teams
	 * @param owner
	 * @throws ServiceException
	 */
	private void checkParam4CommonUser(Set<String> teams, String owner) throws ServiceException {
		//只能修改自己用户组下的内容
		if (!teams.contains(owner)) {
			//只能修改自己的用户组
			throw new ServiceException("bad.param.kick.out", "bad.param.kick.out");
		}
	}
	
	/**
	 * 管理员用户参数判断
	 * 
	 * @param owner
	 * @throws ServiceException
	 */
	private void checkParam4Admin(String owner)
		throws ServiceException {
		// The role map is fetched before the "system" shortcut below, so the lookup runs even when
		// owner is "system".
		Set<String> allTeamInSystem = RoleAdpterManager.getAllRoles().keySet();
		
		if ("system".equals(owner)) {
			return;//not kick out
		}
		
		//非本可用范围内用户组标签，逐出
		if (!allTeamInSystem.contains(owner)) {
			// Example: an admin passing owner "teamX" that is not a key in the role map is
			// rejected here.
			throw new ServiceException("bad.param.kick.out", "bad.param.kick.out");
		}
	}
}
