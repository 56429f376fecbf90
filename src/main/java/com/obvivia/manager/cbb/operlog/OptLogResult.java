/*
 * Three-way outcome with a numeric code: 0 for success, 1 for partial success and any other value
 * for failure.
 */
package com.obvivia.manager.cbb.operlog;

public enum OptLogResult {
    SUCCESS,
    PARTSUCCESS,
    FAILED;
    
    /**
     * Any code other than 0 or 1, for example -1 or 2, gives FAILED.
     */
    public static OptLogResult getOptLogResult(int i){
        OptLogResult result;
        if(i == 0){
            result = OptLogResult.SUCCESS;
        }else if(i == 1){
            result = OptLogResult.PARTSUCCESS;
        }else{
            result = OptLogResult.FAILED;
        }
        return result;
    }
    
    /**
     * Matching ignores case, so "success" gives 0, any other text gives 2, and result must not be
     * null.
     */
    public static int getOptCode (String result){
        int code ;
        if(result.equalsIgnoreCase("SUCCESS")){
            code = 0;
        }else if(result.equalsIgnoreCase("PARTSUCCESS")){
            code = 1;
        }else{
            code = 2;   
        }
        return code; 
    }
    
}
