/*
 * Stand-in for the vendor platform's data-source center, which cannot be had. The logical names
 * are read from the properties file named by the environment variable DATASOURCE_CONF:
 *   db.<name>.url, db.<name>.user, db.<name>.password   a PostgreSQL database (the driver's own
 *                                                        PGSimpleDataSource)
 *   redis.<name>.host, redis.<name>.port                 a Redis server (one Jedis pool per name)
 */
package com.huawei.bsp.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public final class DataSourceCenter {
    private static final DataSourceCenter INSTANCE = new DataSourceCenter();

    private final Map<String, DataSource> dataSources = new ConcurrentHashMap<>();

    private final Map<String, JedisPool> redisPools = new ConcurrentHashMap<>();

    private DataSourceCenter() {
    }

    public static DataSourceCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a name the settings file does not know.
     */
    public DataSource getDBDataSource(String name) {
        String url = settings().getProperty("db." + name + ".url");
        if (null == url) {
            return null;
        }
        return dataSources.computeIfAbsent(name, key -> {
            PGSimpleDataSource dataSource = new PGSimpleDataSource();
            dataSource.setURL(url);
            dataSource.setUser(settings().getProperty("db." + key + ".user"));
            dataSource.setPassword(settings().getProperty("db." + key + ".password"));
            return dataSource;
        });
    }

    /**
     * A connection borrowed from the pool of the name; give it back with closeRedis.
     */
    public Jedis getRedis(String name, Object options) {
        return redisPools.computeIfAbsent(name, key -> new JedisPool(redisHost(key), redisPort(key))).getResource();
    }

    public void closeRedis(String name, Object options, Jedis jedis) {
        if (null != jedis) {
            jedis.close();
        }
    }

    /**
     * The Redis host of a logical name, 127.0.0.1 when unset.
     */
    public static String redisHost(String name) {
        return settings().getProperty("redis." + name + ".host", "127.0.0.1");
    }

    /**
     * The Redis port of a logical name, 6379 when unset.
     */
    public static int redisPort(String name) {
        return Integer.parseInt(settings().getProperty("redis." + name + ".port", "6379"));
    }

    private static Properties settings() {
        return Settings.PROPERTIES;
    }

    /** The settings file, read once on first use. */
    private static final class Settings {
        private static final Properties PROPERTIES = load();
    }

    private static Properties load() {
        Properties properties = new Properties();
        String file = System.getenv("DATASOURCE_CONF");
        if (null == file || file.isEmpty()) {
            return properties;
        }
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read DATASOURCE_CONF " + file, e);
        }
        return properties;
    }
}
