/*
 * Indexes DlogPluginProvider by its fully qualified class name, so the provider can be looked up
 * by type. The entry carries the same path, group and metadata as the route in
 * ARouter$$Group$$sdkplugindlogplugindlog.
 */
package com.ms.base.router.routes;

import com.calbedex.v2.DlogPluginProvider;
import com.ms.base.router.facade.enums.RouteType;
import com.ms.base.router.facade.model.RouteMeta;
import com.ms.base.router.facade.template.IProviderGroup;

import java.util.Map;

public class ARouter$$Providers$$plugindlog implements IProviderGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> providers) {
        providers.put("com.calbedex.v2.DlogPluginProvider", RouteMeta.build(RouteType.PROVIDER, DlogPluginProvider.class, "/sdkplugindlog/dlog", "sdkplugindlog", null, -1, -2147483648));
    }
}
