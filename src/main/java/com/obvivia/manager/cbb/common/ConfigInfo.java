package com.obvivia.manager.cbb.common;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.IOException;

/**
 * Orders entries by opKey alone, so compareTo returns 0 for two entries with equal keys even when
 * their values differ.
 */
public class ConfigInfo implements Comparable<ConfigInfo>{
    private static OssLog logger = OssLogFactory.getLog(ConfigInfo.class);
    /* 配置项Key*/
    private String opKey;
    /* 配置项Value*/
    private String opValue;
    /* 配置项描述*/
    private String opDesc;
    /* 配置项类型*/
    private String opType;
    //是否加密
    private String encrypted = "";
    /**
     * @return the opKey
     */
    public String getOpKey() {
        return opKey;
    }
    /**
     * @param opKey the opKey to set
     */
    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }
    /**
     * @return the opValue
     */
    public String getOpValue() {
        return opValue;
    }
    /**
     * @param opValue the opValue to set
     */
    public void setOpValue(String opValue) {
        this.opValue = opValue;
    }
    
    /*  (non-Javadoc)<br>
     * @see java.lang.Object#toString()<br>
     */
    @Override
    public String toString()  {
        // toString never throws; on a serialization failure it logs a warning and returns a fixed
        // message that names the exception type.
        try {
            return StageUtils.jaxbToString(this);
        } catch (JsonGenerationException e) {
        	logger.warn("Exception in json conversion", e);
            return "JsonGenerationException in json conversion";
        } catch (JsonMappingException e) {
        	logger.warn("Exception in json conversion", e);
            return "JsonMappingException in json conversion";
        } catch (IOException e) {
        	logger.warn("Exception in json conversion", e);
            return "IOException in json conversion";
        }
    }
    /*  (non-Javadoc)<br>
     * @see java.lang.Comparable#compareTo(java.lang.Object)<br>
     */
    @Override
    public int compareTo(ConfigInfo o)
    {
        // Throws NullPointerException if either entry has a null opKey or if o is null.
        String key = o.getOpKey();
        return this.opKey.compareTo(key);
    }
    /**
     * @return the opDesc
     */
    public String getOpDesc() {
        return opDesc;
    }
    /**
     * @param opDesc the opDesc to set
     */
    public void setOpDesc(String opDesc) {
        this.opDesc = opDesc;
    }
    /**
     * @return the opType
     */
    public String getOpType() {
        return opType;
    }
    /**
     * @param opType the opType to set
     */
    public void setOpType(String opType) {
        this.opType = opType;
    }

	/**
	 * @return the encrypted
	 */
	public String getEncrypted() {
		return encrypted;
	}

	/**
	 * @param encrypted the encrypted to set
	 */
	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}
}
