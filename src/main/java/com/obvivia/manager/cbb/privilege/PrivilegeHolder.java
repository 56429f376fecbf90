package com.obvivia.manager.cbb.privilege;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限处理类
 * 
 */
public interface PrivilegeHolder {

	/**
	 * 验证HTTP请求中的参数是否合法
	 * 
	 * @param request
	 * @param owner 可根据owner/teams范围验证参数
	 * @throws ServiceException
	 */
	public void paramCheck4Modify(HttpServletRequest request,String owner) throws ServiceException;
	
	/**
	 * 根据HTTP头信息，验证该用户组是否属于用户组列表
	 * 
	 * @param request
	 * @param objFromDB 数据库中保存的实体对象
	 * @throws ServiceException
	 */
	public void doPrivilege(HttpServletRequest request, PrivilegeObj objFromDB) throws ServiceException;
}
