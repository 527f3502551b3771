// Stand-in for the host SDK's router framework: generated class that registers one group's routes.
package com.ms.base.router.facade.template;

import com.ms.base.router.facade.model.RouteMeta;

import java.util.Map;

public interface IRouteGroup {
    void loadInto(Map<String, RouteMeta> atlas);
}
