package com.obvivia.manager.cbb.dbutil;

/**
 * DB Utility
 * 
 * 
 */
public class DBUtility {
    
    private static final String DB_TYPE = "mysql";
    
    private static final String MYSQL = "mysql";
    
    private static final String GAUSS = "gauss";
    
    /**
     * 根据数据库类型转换字符串
     * @param param string to escape for a LIKE clause
     * @return escaped string, or param itself when null or empty
     */
    public static String convertStringForLike(String param){
        String str = "";
        if(param!=null && !"".equals(param)){
            if(MYSQL.equals(DB_TYPE)){
                str = param.replace("\\", "\\\\");
                str = str.replace("_", "\\_");
                str = str.replace("%", "\\%");
                str = str.replace("'", "'");
            }else if(GAUSS.equals(DB_TYPE)){
                str = param.replace("\\", "\\\\");
                str = str.replace("_", "\\_");
                str = str.replace("%", "\\%");
                str = str.replace("'", "'");
            }else {
                return param;
            }
        }else{
            return param;
        }
        
        return str;
    }

}
