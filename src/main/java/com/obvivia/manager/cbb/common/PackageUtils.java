package com.obvivia.manager.cbb.common;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageUtils {
    
    private static OssLog logger = OssLogFactory.getLog(PackageUtils.class);
    
    /**
     * Check selected packages are all app packages or common packages, not a mix
     * @param packages package name list
     * @return the error id, or null when the packages are not a mix of app and common
     */
    public static String checkSelectPackages(String[] packages) {
        // The method stops at the first failure. It returns the ServiceException id for an unknown
        // package, or the mix error as soon as both "app" and "common" have been seen. An empty
        // array gives null.
        Set<String> softwareTypes = new HashSet<String>();
        String softwareType = "";
        for (String pkgid : packages) {
        	try {
                softwareType = getSoftwareMeta(pkgid);
                softwareTypes.add(softwareType);
            } catch (ServiceException e) {
                return e.getId();
            }
            if (softwareTypes.contains("app") && softwareTypes.contains("common")) {
                return "sw.deploy.env.pkg.have.more.mainpkg";
            }
        }
        return null;
    }
    public static Set<String> getSelectPackageType(List<String> packages) throws ServiceException {
        Set<String> softwareTypes = new HashSet<String>();
        String softwareType = "";
        for (String pkgid : packages) {
                softwareType = getSoftwareMeta(pkgid);
                softwareTypes.add(softwareType);
        }
        return softwareTypes;
    }
    
    private static String getSoftwareMeta(String pkgid) throws ServiceException {
        SoftwareMeta softwareMeta = SoftwareMeta.getSoftwareMetaByPkgId(pkgid);
        if (null == softwareMeta) {
            logger.error("Get Software Meta Information fail, the package id is:" + pkgid);
            throw new ServiceException(pkgid);
        }
        return softwareMeta.getType();
    }
    
    /**
     * Returns the index of the last '.' in the package name that directly follows a digit,
     * or the index of the last '.' examined when none does (0 if there is no '.').
     * @param pkgName
     * @return
     */
    public static int getPkgIdFromPath(String pkgName){
    	 // Starting from the end, this looks at each '.' in turn and stops at the first one whose
    	 // preceding character is a digit. For "c-1.0.zip" it returns 5 (the '.' after "1.0"); for
    	 // "abc" it returns 0. A '.' at position 0 makes substring(-1, 0) throw.
    	 Pattern pattern = Pattern.compile("[0-9]");       
    	 int index=0;
    	 String temp=pkgName;
    	 
    	 while(temp.lastIndexOf(".")!=-1){
    		 index=temp.lastIndexOf(".");
    		 Matcher matcher = pattern.matcher(temp.substring(temp.lastIndexOf(".")-1,temp.lastIndexOf(".")));
        	 if(matcher.matches()){break;}  
    		 temp=temp.substring(0,temp.lastIndexOf("."));
    	 }  
    	 return index;
    }
}
