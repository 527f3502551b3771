/*
 * Maps the group name sdkplugindlog to ARouter$$Group$$sdkplugindlogplugindlog, the class whose
 * loadInto adds that group's route.
 */
package com.ms.base.router.routes;

import com.ms.base.router.facade.template.IRouteGroup;
import com.ms.base.router.facade.template.IRouteRoot;

import java.util.Map;

/**
 * 注册路由分组
 */
public class ARouter$$Root$$plugindlog implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("sdkplugindlog", ARouter$$Group$$sdkplugindlogplugindlog.class);
    }
}
