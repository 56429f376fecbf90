/*
 * Stand-in for the vendor platform's Redis command interface, which cannot be had: Jedis' own
 * command set.
 */
package com.huawei.bsp.redis;

import redis.clients.jedis.commands.JedisCommands;

public interface JedisCommandsEx extends JedisCommands {
}
