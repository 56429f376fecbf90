/*
 * Stand-in for the vendor platform's Redis proxy, which cannot be had: one shared pooled Jedis
 * client per logical name, at the host and port that DataSourceCenter's settings give that name.
 */
package com.huawei.bsp.redis;

import com.huawei.bsp.datasource.DataSourceCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPooled;

public final class RedisProxy {
    private static final Map<String, JedisCommandsEx> CLIENTS = new ConcurrentHashMap<>();

    private RedisProxy() {
    }

    public static <T> JedisCommandsEx newInstance(String name) {
        return CLIENTS.computeIfAbsent(name,
            key -> new PooledClient(DataSourceCenter.redisHost(key), DataSourceCenter.redisPort(key)));
    }

    private static final class PooledClient extends JedisPooled implements JedisCommandsEx {
        PooledClient(String host, int port) {
            super(host, port);
        }
    }
}
