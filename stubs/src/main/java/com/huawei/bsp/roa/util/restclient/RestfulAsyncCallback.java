/*
 * Stand-in for the vendor platform's REST client callback type, which cannot be had. The code
 * only passes it on; nothing calls it.
 */
package com.huawei.bsp.roa.util.restclient;

public interface RestfulAsyncCallback {
}
