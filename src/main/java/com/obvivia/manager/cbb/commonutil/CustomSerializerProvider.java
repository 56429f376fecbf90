/*
 * A Jackson DefaultSerializerProvider that adds no serialization logic of its own. It overrides
 * copy, createInstance and withCaches so that every provider Jackson derives from an installed
 * instance is again this class. Jackson calls createInstance for each serialization with the
 * current config and factory. Without these overrides the derived providers would fall back to the
 * base type.
 */
package com.obvivia.manager.cbb.commonutil;

import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.cfg.CacheProvider;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.databind.ser.SerializerFactory;

/**
 * The serializer provider that the shared JSON mappers install.
 */
public class CustomSerializerProvider extends DefaultSerializerProvider {
    private static final long serialVersionUID = -6529357542451826271L;

    public CustomSerializerProvider() {
        super();
    }

    protected CustomSerializerProvider(CustomSerializerProvider src) {
        super(src);
    }

    protected CustomSerializerProvider(CustomSerializerProvider src, SerializationConfig config,
        SerializerFactory factory) {
        super(src, config, factory);
    }

    protected CustomSerializerProvider(CustomSerializerProvider src, CacheProvider cacheProvider) {
        super(src, cacheProvider);
    }

    @Override
    public DefaultSerializerProvider copy() {
        // ObjectMapper.copy goes through this, so copied mappers keep this provider class.
        return new CustomSerializerProvider(this);
    }

    @Override
    public CustomSerializerProvider createInstance(SerializationConfig config, SerializerFactory factory) {
        return new CustomSerializerProvider(this, config, factory);
    }

    @Override
    public DefaultSerializerProvider withCaches(CacheProvider cacheProvider) {
        // Rebuilds the provider around the given cache provider without changing its class.
        return new CustomSerializerProvider(this, cacheProvider);
    }
}
