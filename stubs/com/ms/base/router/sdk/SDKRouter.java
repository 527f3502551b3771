// Stand-in for the host SDK's router framework: loads the generated route classes of each module,
// creates each provider once, answers the host's own paths and dispatches "<provider>/<method>"
// calls to provider methods through the generated IMethodContact class.
package com.ms.base.router.sdk;

import android.content.Context;
import android.net.Uri;

import com.ms.base.log.MSLog;
import com.ms.base.router.facade.annotation.MethodRoute;
import com.ms.base.router.facade.annotation.Route;
import com.ms.base.router.facade.model.RouteMeta;
import com.ms.base.router.facade.template.IMethodContact;
import com.ms.base.router.facade.template.IProvider;
import com.ms.base.router.facade.template.IProviderGroup;
import com.ms.base.router.facade.template.IRouteGroup;
import com.ms.base.router.facade.template.IRouteRoot;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SDKRouter {
    private static final String TAG = "SDKRouter";
    private static final String ROUTES_PACKAGE = "com.ms.base.router.routes.";
    private static final SDKRouter INSTANCE = new SDKRouter();

    /** Route path -> meta, filled from the modules' group classes. */
    private final Map<String, RouteMeta> atlas = new ConcurrentHashMap<String, RouteMeta>();
    /** Provider class name -> meta, filled from the modules' provider classes. */
    private final Map<String, RouteMeta> providerIndex = new ConcurrentHashMap<String, RouteMeta>();
    /** Provider class -> the one instance; guarded by this. */
    private final Map<Class<?>, IProvider> providers = new HashMap<Class<?>, IProvider>();
    /** The host's answers for syncAction. */
    private final Map<String, Object> answers = new ConcurrentHashMap<String, Object>();

    private SDKRouter() {
    }

    public static SDKRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Host side: loads ARouter$$Root$$m (and its groups) and ARouter$$Providers$$m for each module
     * m, then creates and loads every listed provider. A module whose classes are missing is logged
     * and skipped.
     */
    public void init(Context context, String... modules) {
        List<RouteMeta> toCreate = new ArrayList<RouteMeta>();
        for (String module : modules) {
            try {
                IRouteRoot root = (IRouteRoot) newInstance(ROUTES_PACKAGE + "ARouter$$Root$$" + module);
                Map<String, Class<? extends IRouteGroup>> groups = new HashMap<String, Class<? extends IRouteGroup>>();
                root.loadInto(groups);
                for (Class<? extends IRouteGroup> groupClass : groups.values()) {
                    groupClass.getDeclaredConstructor().newInstance().loadInto(atlas);
                }
            } catch (Exception e) {
                MSLog.e(TAG, "init: no route root for module " + module + ": " + e);
            }
            try {
                IProviderGroup group = (IProviderGroup) newInstance(ROUTES_PACKAGE + "ARouter$$Providers$$" + module);
                Map<String, RouteMeta> found = new HashMap<String, RouteMeta>();
                group.loadInto(found);
                providerIndex.putAll(found);
                toCreate.addAll(found.values());
            } catch (Exception e) {
                MSLog.e(TAG, "init: no provider group for module " + module + ": " + e);
            }
        }
        for (RouteMeta meta : toCreate) {
            try {
                getProvider(context, meta.getDestination());
            } catch (Exception e) {
                MSLog.e(TAG, "init: cannot create provider " + meta.getDestination() + ": " + e);
            }
        }
    }

    /** Host side: the answer syncAction gives for path; a null value removes it. */
    public void putAnswer(String path, Object value) {
        if (value == null) {
            answers.remove(path);
        } else {
            answers.put(path, value);
        }
    }

    /** Returns the answer the host put for path, or null if none. params are not used. */
    public Object syncAction(Context context, String path, HashMap<String, Object> params) {
        return path == null ? null : answers.get(path);
    }

    /**
     * Calls the provider method named by path ("<provider path>/<method>") with params as a Uri
     * query. Failures to find or reach the method go to callBack.onFail(-1, reason, null).
     */
    public void action(Context context, String path, HashMap<String, Object> params, SDKRouterCallBack callBack) {
        final SDKRouterCallBack cb = callBack != null ? callBack : loggingCallBack(path);
        int slash = path == null ? -1 : path.lastIndexOf('/');
        if (slash <= 0 || slash == path.length() - 1) {
            cb.onFail(-1, "bad route path: " + path, null);
            return;
        }
        String providerPath = path.substring(0, slash);
        String method = path.substring(slash + 1);

        RouteMeta meta = findProvider(providerPath);
        if (meta == null) {
            cb.onFail(-1, "no route for " + providerPath, null);
            return;
        }
        Class<?> destination = meta.getDestination();
        if (!hasMethodRoute(destination, method)) {
            cb.onFail(-1, "no method route " + method + " on " + destination.getName(), null);
            return;
        }

        // The authority is the provider's short path, e.g. "dlog" for both "dlog" and "/sdkplugindlog/dlog".
        String authority = providerPath.substring(providerPath.lastIndexOf('/') + 1);
        Uri.Builder builder = new Uri.Builder().scheme("router").authority(authority).path(method);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Uri uri = builder.build();

        IProvider provider;
        IMethodContact contact;
        try {
            provider = getProvider(context, destination);
            contact = (IMethodContact) newInstance(ROUTES_PACKAGE + "ARouter$$Contact$$" + destination.getSimpleName());
        } catch (Exception e) {
            cb.onFail(-1, "cannot reach " + path + ": " + e, e);
            return;
        }
        contact.contact(context, provider, method, uri, cb);
    }

    /** Matches the full meta path, its last segment, or the destination's @Route path. */
    private RouteMeta findProvider(String providerPath) {
        for (RouteMeta meta : atlas.values()) {
            if (matches(meta, providerPath)) {
                return meta;
            }
        }
        for (RouteMeta meta : providerIndex.values()) {
            if (matches(meta, providerPath)) {
                return meta;
            }
        }
        return null;
    }

    private static boolean matches(RouteMeta meta, String providerPath) {
        String metaPath = meta.getPath();
        if (metaPath != null) {
            if (metaPath.equals(providerPath)) {
                return true;
            }
            if (metaPath.substring(metaPath.lastIndexOf('/') + 1).equals(providerPath)) {
                return true;
            }
        }
        Route route = meta.getDestination() == null ? null : meta.getDestination().getAnnotation(Route.class);
        return route != null && route.path().equals(providerPath);
    }

    private static boolean hasMethodRoute(Class<?> destination, String method) {
        if (destination == null) {
            return false;
        }
        for (Method m : destination.getMethods()) {
            MethodRoute route = m.getAnnotation(MethodRoute.class);
            if (route != null && route.methodPath().equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** Creates the provider on first use (no-arg constructor) and calls its load once. */
    private synchronized IProvider getProvider(Context context, Class<?> destination) throws Exception {
        IProvider provider = providers.get(destination);
        if (provider == null) {
            provider = (IProvider) destination.getDeclaredConstructor().newInstance();
            providers.put(destination, provider);
            provider.load(context);
        }
        return provider;
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static SDKRouterCallBack loggingCallBack(final String path) {
        return new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object data) {
                MSLog.i(TAG, path + " ok: " + msg);
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                MSLog.w(TAG, path + " failed (" + code + "): " + msg);
            }
        };
    }
}
