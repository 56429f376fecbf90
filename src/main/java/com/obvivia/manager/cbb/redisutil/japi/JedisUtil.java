/*
 * Singleton facade over Redis for the data source named "dbmgr_rdb". The simple key, hash, set and
 * list operations each get a fresh command proxy from RedisProxy per call and return its reply
 * directly, so their callers manage no connection. Transactional hash updates and Lua script calls
 * instead borrow a raw Jedis from DataSourceCenter and hand it back in a finally block through
 * closeConnection; callers of getConnection must do the same. The only instance state is the data
 * source name.
 */
package com.obvivia.manager.cbb.redisutil.japi;

import com.huawei.bsp.datasource.DataSourceCenter;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.redis.JedisCommandsEx;
import com.huawei.bsp.redis.RedisProxy;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.exceptions.JedisConnectionException;

public final class JedisUtil {
	private static final OssLog log = OssLogFactory.getLog(JedisUtil.class);
	
	private static final String DEFAULT_RDB = "dbmgr_rdb";
	
	/**
	 * Created eagerly when the class loads, so the constructor's log line runs once per class
	 * loader.
	 */
	private static JedisUtil instance = new JedisUtil();
	
	/**
	 * Every operation passes this data source name to RedisProxy or DataSourceCenter.
	 */
	private String ds = DEFAULT_RDB;
	
	private JedisUtil(){
		initRedisConfig();
	}
	
	private void initRedisConfig(){
		// Only reports the data source name; no configuration is read here.
		log.warn("redis name is {}.", ds);
	}
	
	public static JedisUtil getInstance(){
		return instance;
	}
	
	public boolean isKeyExist(String key){
		// A new proxy is made for each call; the singleton caches none.
		final JedisCommandsEx jedis = RedisProxy.<String> newInstance(ds);
		
		return jedis.exists(key);
	}
	
	public long expire(String key, int seconds){
		final JedisCommandsEx jedis = RedisProxy.<String> newInstance(ds);
		
		// Returns the Redis reply: 1 when the timeout was set, 0 when the key does not exist.
		return jedis.expire(key, seconds);
	}
	
	public String get(String key) {
	    final JedisCommandsEx jedis = RedisProxy.<String>newInstance(ds);
	    return jedis.get(key);
	}
	
	public String set(String key, String value){
		final JedisCommandsEx jedis = RedisProxy.<String> newInstance(ds);
		
		return jedis.set(key, value);
	}
	
	public Long setnx(String key, String value){
		final JedisCommandsEx jedis = RedisProxy.<String> newInstance(ds);
		
		// Redis replies 1 when the key was created and 0 when it already existed, so the result
		// tells callers whether this call won.
		return jedis.setnx(key, value);
	}
	
	public String setex(final String key, final String value, final int seconds) {
		final JedisCommandsEx jedis = RedisProxy.<String> newInstance(ds);
		
		// This method takes value before seconds, while the Redis call takes seconds before value.
		return jedis.setex(key, seconds, value);
	}
	
	public long del(String key){
		final JedisCommandsEx jedis = RedisProxy.<String> newInstance(ds);
		
		return jedis.del(key);
	}
	
	public long hSet(final String key,final String field,final String value){
		final JedisCommandsEx jedis = RedisProxy.<String>newInstance(ds);
		
		return jedis.hset(key, field, value);
	}
	
	public long hDel(final String key, final String... fields) {
		final JedisCommandsEx jedis = RedisProxy.<String> newInstance(ds);
		
		return jedis.hdel(key, fields);
	}		
	
	public String hMSet(final String key,final Map<String, String> hash){
		final JedisCommandsEx jedis = RedisProxy.<String>newInstance(ds);
		
		return jedis.hmset(key, hash);
	}
	
	public List<String> hMGet(String key, String... fields){
		final JedisCommandsEx jedis = RedisProxy.<String>newInstance(ds);
		
		return jedis.hmget(key, fields);
	}
	
	public String hGet(final String key, final String field) {
		final JedisCommandsEx jedis = RedisProxy.<String>newInstance(ds);
		
		return jedis.hget(key, field);
	}
	
	/**
	 * Same call as hGet; JedisConnectionException is unchecked, so the throws clause obliges
	 * callers to nothing.
	 */
	public String hGetEx(final String key,final String field) throws JedisConnectionException {
	    return RedisProxy.<String> newInstance(ds).hget(key, field);
	}
	
	public Map<String, String> hGetAll(final String key) {
		return RedisProxy.<String> newInstance(ds).hgetAll(key);
	}
	
	public Map<String, String> hGetAllEx(final String key) {
        return RedisProxy.<String> newInstance(ds).hgetAll(key);
    }
	
	 public Set<String> hKeys(final String key) {
        return RedisProxy.<String>newInstance(ds).hkeys(key);
     }
	 
	 public List<String> hVals(final String key) {
	     return RedisProxy.<String>newInstance(ds).hvals(key);
	 }
	   
	 public boolean hExists(final String key,final String field ){
	    return RedisProxy.<String>newInstance(ds).hexists(key, field);
	 }
	 
	 public long hLen(final String key){
	    return RedisProxy.<String>newInstance(ds).hlen(key);
	 }
	 
	 /**
	  * The reply is discarded, so callers cannot tell how many members were added.
	  */
	 public void sAdd(String key, String... value) {
		RedisProxy.<String>newInstance(ds).sadd(key, value);
	 }
	 
	 public void sRem(String key, String... members) {
		RedisProxy.<String>newInstance(ds).srem(key, members);
	 }
	 
	public Set<String> sMembers(String key) {
		return RedisProxy.<String>newInstance(ds).smembers(key);
	 }
	 
	public List<String> lrange(final String key, final int start, final int end) {
	     return RedisProxy.<String> newInstance(ds).lrange(key, start, end);
	 }
	 
	public List<String> lrangeEx(final String key, final int start, final int end) {
	     return RedisProxy.<String> newInstance(ds).lrange(key, start, end);
	 }
	/**
     * 在同个事务内操作多条数据库命令
     * 
     * @param key
     * @param info
     * @return
     */
    public boolean updateHset(final String key, Map<String, String> info) {
        // A null map returns false without touching Redis. An empty map still runs an empty
        // transaction and returns true.
        if (info == null) {
            log.error("info is null");
            return false;
        }

        // MULTI and its queued commands must share one connection, so a raw connection is borrowed
        // here and handed back in the finally block.
        Jedis jedis = DataSourceCenter.getInstance().getRedis(ds, null);
        if (jedis == null) {
            log.error("get jedis fail");
            return false;
        }

        try {
            // All HSETs are queued and applied together by exec. Only JedisConnectionException is
            // caught; other exceptions propagate after the connection is closed.
            Transaction tx = jedis.multi();
            for (Map.Entry<String, String> entry : info.entrySet()) {
                String field = entry.getKey();
                String value = entry.getValue();
                log.debug("field: {}, value: {}.", field, value);

                tx.hset(key, field, value);
            }
            // The exec reply is not inspected, so true means the transaction was sent, not that
            // each field changed.
            tx.exec();
            return true;
        } catch (JedisConnectionException e) {
            log.error("updateHset exception.", e);
            return false;
        } finally {
            closeConnection(jedis);
        }
    }

    public void closeConnection(Jedis jedis) {
        DataSourceCenter.getInstance().closeRedis(ds, null, jedis);
    }

    /**
     * The caller owns the returned connection and must pass it to closeConnection. The methods
     * below treat a null result as unavailable.
     */
    public Jedis getConnection() {
        return DataSourceCenter.getInstance().getRedis(ds, null);
    }

    public boolean scriptExist(String sha) {
        Jedis jedis = null;

        try {
            jedis = getConnection();
            if (jedis == null) {
                return false;
            }

            return jedis.scriptExists(sha);
        } catch (JedisConnectionException e) {
            // The catch only rethrows, so connection errors reach the caller while the finally
            // block still hands back the connection.
            throw e;
        } finally {
            closeConnection(jedis);
        }
    }

    /**
     * Returns the SHA1 digest Redis assigns to the script, which is what evalsha expects, or null
     * when no connection was obtained.
     */
    public String scriptLoad(String script) {
        Jedis jedis = null;

        try {
            jedis = getConnection();
            if (jedis == null) {
                return null;
            }

            return jedis.scriptLoad(script);
        } catch (JedisConnectionException e) {
            throw e;
        } finally {
            closeConnection(jedis);
        }
    }

    /**
     * keys and args become the script's KEYS and ARGV. Redis answers NOSCRIPT for an unloaded sha,
     * so scriptExist and scriptLoad can confirm or load the script first.
     */
    public Object evalsha(String sha1, List<String> keys, List<String> args) {
        Jedis jedis = null;

        try {
            jedis = getConnection();
            if (jedis == null) {
                return null;
            }

            return jedis.evalsha(sha1, keys, args);
        } catch (JedisConnectionException e) {
            throw e;
        } finally {
            closeConnection(jedis);
        }
    }


}
