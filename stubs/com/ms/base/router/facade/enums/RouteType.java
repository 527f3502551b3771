// Stand-in for the host SDK's router framework: kinds of route (only providers are used here).
package com.ms.base.router.facade.enums;

public enum RouteType {
    PROVIDER
}
