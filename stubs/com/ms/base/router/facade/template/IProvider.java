// Stand-in for the host SDK's router framework: a provider the router creates once and loads.
package com.ms.base.router.facade.template;

import android.content.Context;

public interface IProvider {
    void load(Context context);
}
