// Stand-in for the host SDK's router framework: generated class that maps group names to group classes.
package com.ms.base.router.facade.template;

import java.util.Map;

public interface IRouteRoot {
    void loadInto(Map<String, Class<? extends IRouteGroup>> routes);
}
