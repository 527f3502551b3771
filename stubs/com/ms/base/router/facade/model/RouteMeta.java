// Stand-in for the host SDK's router framework: one registered route (its class and path).
package com.ms.base.router.facade.model;

import com.ms.base.router.facade.enums.RouteType;

import java.util.Map;

public class RouteMeta {
    private final Class<?> destination;
    private final String path;

    private RouteMeta(Class<?> destination, String path) {
        this.destination = destination;
        this.path = path;
    }

    /** type, group, paramsType, priority and extra are accepted for the generated code but not used by this router. */
    public static RouteMeta build(RouteType type, Class<?> destination, String path, String group,
                                  Map<String, Integer> paramsType, int priority, int extra) {
        return new RouteMeta(destination, path);
    }

    public Class<?> getDestination() {
        return destination;
    }

    public String getPath() {
        return path;
    }
}
