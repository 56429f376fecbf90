/*
 * Stand-in for the vendor platform's remote-service exception, which cannot be had: a checked
 * exception with an id and a message.
 */
package com.huawei.bsp.remoteservice.exception;

public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String id;

    public ServiceException(String id) {
        this(id, id);
    }

    public ServiceException(String id, String message) {
        super(message);
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
