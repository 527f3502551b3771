// Stand-in for the host SDK's router framework: generated class that lists a module's providers.
package com.ms.base.router.facade.template;

import com.ms.base.router.facade.model.RouteMeta;

import java.util.Map;

public interface IProviderGroup {
    void loadInto(Map<String, RouteMeta> providers);
}
