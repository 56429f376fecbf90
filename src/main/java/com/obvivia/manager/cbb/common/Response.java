package com.obvivia.manager.cbb.common;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.IOException;

/**
 * This is the result wrapper: result holds OK_STATUS or ERROR_STATUS, and message, detail and
 * entity are optional.
 */
public class Response {

    public static final String OK_STATUS = "OK";

    public static final String ERROR_STATUS = "ERROR";

    public static final String BAD_PARAMTER_ID = "bad.param.kick.out";

    private static final OssLog logger = OssLogFactory.getLog(Response.class);
    /**
     * <p>
     * Field <code>result</code>
     * </p>
     */
    private String result;

    /**
     * <p>
     * Field <code>message</code>
     * </p>
     */
    
    private String message;
    /**<p>Field <code>entity</code></p>*/
    private Object entity;

    /**
     * Field <code>detail</code>
     */
    private String detail;

    /**
     * <p>
     * Return entity.
     * </p>
     * 
     * @return entity the entity
     */
    public Object getEntity() {

        return entity;
    }

    /**
     * <p>
     * Set entity.
     * </p>
     * 
     * @param entityObj
     *            the entity to set
     */
    public void setEntity(Object entityObj) {

        this.entity = entityObj;
    }

    /**
     * <p>
     * Return result.
     * </p>
     * 
     * @return result the result
     */
    public String getResult() {
        return result;
    }

    /**
     * <p>
     * Set result.
     * </p>
     * 
     * @param result
     *            the result to set
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * <p>
     * Return message.
     * </p>
     * 
     * @return message the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * <p>
     * Set message.
     * </p>
     * 
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * <p>
     * Return detail.
     * </p>
     * 
     * @return detail the detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * <p>
     * Set detail.
     * </p>
     *
     * @param detail
     *            the detail to set
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }
    
    public static Response ok() {
        Response resp = new Response();
        resp.setResult(OK_STATUS);
        return resp;
    }

    public static Response ok(String message) {
        Response resp = new Response();
        resp.setResult(OK_STATUS);
        resp.setMessage(message);
        return resp;
    }

    public static Response error() {
        Response resp = new Response();
        resp.setResult(ERROR_STATUS);
        return resp;
    }

    public static Response error(String message) {
        Response resp = new Response();
        resp.setResult(ERROR_STATUS);
        resp.setMessage(message);
        return resp;
    }

    public static Response error(String message, String detail) {
        Response resp = new Response();
        resp.setResult(ERROR_STATUS);
        resp.setMessage(message);
        resp.setDetail(detail);
        return resp;
    }
    
    /**
     * This does not make a new Response. It sets the entity on this same object and returns it, so
     * calling it twice overwrites the first entity.
     */
    public Response getResponse (Object obj) {
        Response resp = this;
        resp.setEntity(obj);
        return resp;
    }
    
    /*  (non-Javadoc)<br>
     * @see java.lang.Object#toString()<br>
     */
    @Override
    public String toString() {
        // toString never throws; on a serialization failure it logs an error and returns a fixed
        // message that names the exception type.
        try {
            return StageUtils.jaxbToString(this);
        } catch (JsonGenerationException e) {
        	logger.error("Exception in json conversion", e); 
            return "JsonGenerationException in json conversion";
        } catch (JsonMappingException e) {
        	logger.error("Exception in json conversion", e); 
            return "JsonMappingException in json conversion";
        } catch (IOException e) {
        	logger.error("Exception in json conversion", e); 
            return "IOException in json conversion";
        }
    }
}
