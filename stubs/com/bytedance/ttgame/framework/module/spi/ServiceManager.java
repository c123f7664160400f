// Stand-in for the SDK host's ServiceManager: services registered by the host, looked up by interface.
package com.bytedance.ttgame.framework.module.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceManager get() {
        return INSTANCE;
    }

    /** The registered implementation, or null when none. */
    public <T> T getService(Class<T> cls) {
        return cls.cast(services.get(cls));
    }

    public <T> void registerService(Class<T> cls, T impl) {
        services.put(cls, impl);
    }
}
