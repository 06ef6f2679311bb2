// Stand-in for ManasCore's ConfigRegistry (plain host for this mod): one config object per class,
// registered by the library that owns it.
package io.github.manasmods.manascore.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new ConcurrentHashMap<>();

    private ConfigRegistry() {}

    public static <T> T register(T config) { CONFIGS.put(config.getClass(), config); return config; }
    public static <T> T getConfig(Class<T> type) { return type.cast(CONFIGS.get(type)); }
}
