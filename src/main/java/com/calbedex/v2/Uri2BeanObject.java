/*
 * Fills a bean of a given class from the query parameters of a Uri, using a map from parameter
 * name to TYPE_INTEGER or TYPE_STRING. Builder gathers the Uri, class, method name and an optional
 * context, callback and type map. start first checks that the Uri and map exist and that every
 * integer parameter parses, then creates the bean and sets each same-named field by reflection.
 * For an absent parameter, ParamCheck is asked, with the method name and context, whether it may
 * be skipped. Every failure returns null, and most also log and report through onFail.
 */
package com.calbedex.v2;

import android.content.Context;
import android.net.Uri;

import com.ms.base.log.MSLog;
import com.ms.base.router.sdk.SDKRouterCallBack;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 将Uri参数串转换为Bean对象
 */
public class Uri2BeanObject<T> {
    private static final String TAG = "d5g-Uri2BeanObject";

    /**
     * Values for paramType; a parameter mapped to any other number is neither checked nor set,
     * leaving its field at the default.
     */
    public static final int TYPE_INTEGER=1;
    public static final int TYPE_STRING=2;

    private Uri uri;
    private Class<T> beanClass;//类
    private String methodName;//方法名，提供给ParamCheck使用
    private Context context;//提供给ParamCheck使用

    private HashMap<String, Integer> paramType;//参数（包含类型）
    private SDKRouterCallBack sdkRouterCallBack;//路由

    protected Uri2BeanObject(Builder builder) {
        this.uri=builder.uri;
        this.beanClass=builder.beanClass;
        this.methodName=builder.methodName;
        this.context=builder.context;
        this.sdkRouterCallBack=builder.sdkRouterCallBack;
        this.paramType=builder.paramType;
    }

    public void test(T t){

    }

    public T start(){
        //检查数据合法性，主要检查int类型是否有非数字字符
        if(!checkDataMap())
            return null;
        //解析并返回bean
        return parseDataMap();
    }


    /**
     * 根据beanClass解析数据实体
     */
    private T parseDataMap() {
        T bean;//数据实体类
        if(beanClass == null){
            onFail(sdkRouterCallBack,"插件内部错误,beanClass为null");
            return null;
        }
        try {
            // Exceptions thrown by the bean's own constructor also land in the catches below.
            bean=beanClass.newInstance();//需要beanClass有可访问的无参构造
        } catch (InstantiationException e) {
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        } catch (Exception e){
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        }
        // HashMap order is unspecified, so when several parameters fail, which one is reported is
        // not fixed.
        Set<String> keys = paramType.keySet();
        Iterator<String> iterator = keys.iterator();
        try {
            while(iterator.hasNext()){
                String keyName=iterator.next();
                // getDeclaredField sees only fields declared on beanClass itself, not inherited
                // ones. It runs before the value is read, so every key in paramType needs such a
                // field even when the Uri lacks the parameter.
                Field declaredField = beanClass.getDeclaredField(keyName);
                declaredField.setAccessible(true);
                int typeINum=paramType.get(keyName);
                // getQueryParameter returns the decoded first value: null when the name is absent,
                // empty when it is present without a value.
                String objValue=uri.getQueryParameter(keyName);


                if(objValue == null){
                    MSLog.w(TAG, "parseDataMap: "+keyName+"为空...");
                    //检查是否是必填字段
                    boolean isNotBlank = ParamCheck.checkIsMust(context,methodName,keyName);
                    // checkIsMust answers false for a null context or empty methodName, so then
                    // the parameter is just skipped. A required one ends the request with null
                    // after logging only; onFail is not called on this path.
                    if(isNotBlank){
                        MSLog.e(TAG,"parseDataMap: "+keyName+"为必填值，不能为空，此请求已停止...");
                        return null;
                    }
                    continue;//值为空则进行下一个参数
                }else {
                    if(typeINum==TYPE_INTEGER){
                        // checkDataMap already proved this text parses. Setting the boxed int into
                        // a String field throws IllegalArgumentException, caught below.
                        int intValue=Integer.valueOf(objValue);
                        declaredField.set(bean,intValue);
                    }else if(typeINum==TYPE_STRING){
                        declaredField.set(bean,objValue);
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        } catch (IllegalArgumentException e){
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        } catch (ClassCastException e){
            //typeINum与uri中的数据类型不一致，解析失败
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        } catch (Exception e){
            e.printStackTrace();
            onFail(sdkRouterCallBack,"插件内部错误,"+e.getMessage());
            return null;
        }
        return bean;
    }

    /**
     * 检查int类型是否含有非数字字符
     */
    private boolean checkDataMap() {
        if(uri == null){
            onFail(sdkRouterCallBack,"传入uri为null");
            return false;
        }
        if(paramType==null){
            onFail(sdkRouterCallBack,"插件内部错误,paramType为null");
            return false;
        }
        Set<String> keys = paramType.keySet();
        Iterator<String> iterator = keys.iterator();
        while(iterator.hasNext()){
            String eachKey=iterator.next();
            String uriValue;//对应eachKey的实际值
            // Absent parameters are left for parseDataMap, which decides whether they are
            // required.
            if(uri.getQueryParameter(eachKey)==null){
                continue;
            }else {
                uriValue=uri.getQueryParameter(eachKey);
            }
            int typeNum=paramType.get(eachKey);
            // Example: a=12 passes, while a= (empty) or a=2147483648, one past Integer.MAX_VALUE,
            // throws NumberFormatException and fails the request. String parameters are not
            // checked.
            if(typeNum==Uri2BeanObject.TYPE_INTEGER){
                try {
                    Integer.valueOf(uriValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    onFail(sdkRouterCallBack,"传入的参数"+eachKey+"无法转换成Dlog需要的int类型");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 记录错误日志并回调sdkRouterCallBack，未传入sdkRouterCallBack时仅记录警告
     */
    private static synchronized void onFail(SDKRouterCallBack sdkRouterCallBack,String msg){
        try{
            MSLog.e(TAG, msg);
            // A null callback makes this call throw NullPointerException, which is turned into the
            // warning below. A NullPointerException from inside the callback takes the same
            // branch, and any other exception from it is only printed.
            sdkRouterCallBack.onFail(-1, msg, new Object());
        }catch (NullPointerException e){
            //未传入sdkRouterCallBack
            MSLog.w(TAG, "warn: 并未传入sdkRouterCallBack,如不关注调用结果，请忽略此警告");
        }catch (ClassCastException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The constructor's Class<T> lets a diamond infer T from the bean class. context,
     * sdkRouterCallBack and paramType are optional, but a null paramType makes start() fail.
     */
    public static class Builder<T> {
        protected Uri uri;
        protected Class beanClass;
        protected String methodName;
        protected Context context;
        protected HashMap<String, Integer> paramType;
        protected SDKRouterCallBack sdkRouterCallBack;
        /**
         * Nothing is validated here or in build; a null uri or beanClass surfaces only when start
         * runs, through onFail.
         */
        public Builder(Uri uri,Class<T> beanClass,String methodName) {
            this.uri=uri;
            this.beanClass=beanClass;
            this.methodName=methodName;
        }

        public Builder<T> context(Context val){
            context = val;
            return this;
        }

        public Builder<T> sdkRouterCallBack(SDKRouterCallBack val){
            sdkRouterCallBack = val;
            return this;
        }

        public Builder<T> paramType(HashMap<String, Integer> val){
            paramType = val;
            return this;
        }

        public Uri2BeanObject<T> build() {
            return new Uri2BeanObject<T>(this);
        }

    }
}
