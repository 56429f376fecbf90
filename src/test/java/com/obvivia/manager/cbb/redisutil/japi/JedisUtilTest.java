/*
 * Runs JedisUtil's wrappers against a live Redis server through the shared getInstance instance.
 * Each block deletes its key first, so reruns start from an empty key. The first test covers
 * string, hash, set and list commands, writing one list through a raw connection borrowed with
 * getConnection and returned with closeConnection. The second test covers a whole-hash update and
 * a Lua script loaded and then run by its SHA.
 */
package com.obvivia.manager.cbb.redisutil.japi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * Against the Redis server of .ci/services.sh ("dbmgr_rdb" in src/test/resources/datasource.properties).
 */
class JedisUtilTest {
    private final JedisUtil redis = JedisUtil.getInstance();

    @Test
    void runsStringHashSetAndListCommands() throws InterruptedException {
        redis.del("t:s");
        assertEquals("OK", redis.set("t:s", "v"));
        assertEquals("v", redis.get("t:s"));
        // setnx returns 0 because the key already exists, and the value stays "v".
        assertEquals(0L, redis.setnx("t:s", "w"));
        assertTrue(redis.isKeyExist("t:s"));
        assertEquals(1L, redis.expire("t:s", 1));
        // The key expires after one second, and sleeping 1100 ms leaves a 100 ms margin before the
        // existence check.
        Thread.sleep(1100);
        assertFalse(redis.isKeyExist("t:s"));

        redis.del("t:h");
        redis.hSet("t:h", "a", "1");
        redis.hMSet("t:h", Map.of("b", "2", "c", "3"));
        assertEquals("2", redis.hGet("t:h", "b"));
        assertEquals(List.of("1", "3"), redis.hMGet("t:h", "a", "c"));
        assertEquals(1L, redis.hDel("t:h", "c"));
        assertEquals(Map.of("a", "1", "b", "2"), redis.hGetAll("t:h"));
        assertEquals(Set.of("a", "b"), redis.hKeys("t:h"));
        assertEquals(2L, redis.hLen("t:h"));
        assertTrue(redis.hExists("t:h", "a"));

        redis.del("t:set");
        redis.sAdd("t:set", "x", "y");
        redis.sRem("t:set", "x");
        assertEquals(Set.of("y"), redis.sMembers("t:set"));

        redis.del("t:l");
        // A connection is borrowed for rpush and must be handed back with closeConnection.
        Jedis jedis = redis.getConnection();
        jedis.rpush("t:l", "1", "2", "3");
        redis.closeConnection(jedis);
        assertEquals(List.of("2", "3"), redis.lrange("t:l", 1, -1));
        // del returns the number of keys removed: 1 the first time, 0 once the key is gone.
        assertEquals(1L, redis.del("t:l"));
        assertEquals(0L, redis.del("t:l"));
    }

    @Test
    void updatesHashInOneTransactionAndRunsCachedScripts() {
        redis.del("t:tx");
        assertTrue(redis.updateHset("t:tx", Map.of("f1", "v1", "f2", "v2")));
        assertEquals(Map.of("f1", "v1", "f2", "v2"), redis.hGetAll("t:tx"));
        // Twenty null updates must each return false, and a connection must still be borrowable
        // afterwards. assertTimeoutPreemptively aborts the block after ten seconds instead of
        // letting it hang.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            for (int i = 0; i < 20; i++) {
                assertFalse(redis.updateHset("t:tx", null));
            }
            redis.closeConnection(redis.getConnection());
        });

        // scriptLoad returns the SHA that scriptExist and evalsha take.
        String sha = redis.scriptLoad("return redis.call('hget', KEYS[1], ARGV[1])");
        assertTrue(redis.scriptExist(sha));
        assertEquals("v2", redis.evalsha(sha, List.of("t:tx"), List.of("f2")));
        // A missing hash field gives a Lua false, which comes back as null.
        assertNull(redis.evalsha(sha, List.of("t:tx"), List.of("none")));
    }
}
