/*
 * Registers the plugin's single route: path /sdkplugindlog/dlog in group sdkplugindlog maps to
 * DlogPluginProvider as a PROVIDER-type route.
 */
package com.ms.base.router.routes;

import com.calbedex.v2.DlogPluginProvider;
import com.ms.base.router.facade.enums.RouteType;
import com.ms.base.router.facade.model.RouteMeta;
import com.ms.base.router.facade.template.IRouteGroup;

import java.util.Map;

/**
 * 注册组内的路由
 */
public class ARouter$$Group$$sdkplugindlogplugindlog implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The group name sdkplugindlog is the same key ARouter$$Root$$plugindlog uses to point at
        // this class.
        atlas.put("/sdkplugindlog/dlog", RouteMeta.build(RouteType.PROVIDER, DlogPluginProvider.class, "/sdkplugindlog/dlog", "sdkplugindlog", null, -1, -2147483648));
    }
}
