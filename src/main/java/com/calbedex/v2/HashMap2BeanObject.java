/*
 * Turns a map of caller values into a new instance of a bean class by reflection. Builder collects
 * the map, the target class and a method name, plus an optional context, result listener and
 * paramType table that maps each field key to TYPE_INTEGER or TYPE_STRING. start first runs
 * checkDataMap to check the type of every present value, then parseDataMap creates the object and
 * sets one declared field per paramType key. Failures are logged, reported to the listener through
 * onFail, and give a null result.
 */
package com.calbedex.v2;

import android.content.Context;
import android.util.Log;

import com.ixlavik.lingdo.utilities.component.share.obs.PostListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HashMap2BeanObject<T> {

    private static final String TAG = "Map2BeanObject";

    /**
     * Type codes used as paramType values. A key with any other code is neither type-checked nor
     * set.
     */
    public static final int TYPE_INTEGER = 1;
    public static final int TYPE_STRING = 2;

    private HashMap<String,Object> dataMap;
    private Class<T> beanClass;
    private String methodName;
    private Context context;
    private PostListener postListener;
    /**
     * Drives both passes. Only keys listed here are read from dataMap, and extra keys in dataMap
     * are ignored.
     */
    private HashMap<String,Integer> paramType;

    protected HashMap2BeanObject(Builder builder) {
        this.dataMap = builder.dataMap;
        this.beanClass = builder.beanClass;
        this.methodName = builder.methodName;
        this.context = builder.context;
        this.postListener = builder.postListener;
        this.paramType = builder.paramType;
    }

    /**
     * Returns null whenever a check fails. A non-null result has every present listed value copied
     * into its field.
     */
    public T start(){


        if(checkDataMap() == false){
            return null;
        }

        return parseDataMap();


    }
    private T parseDataMap(){
        if(beanClass == null){
            onFail(postListener, "插件内部错误,beanClass为null");
            return null;
        }

        try {
            // Requires an accessible no-argument constructor. A failure lands in the catches below
            // and is reported through onFail.
            T object = beanClass.newInstance();
            Set<String> set = paramType.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                // Looks only at fields declared on beanClass itself, not inherited ones. A key
                // with no such field ends the whole conversion with NoSuchFieldException.
                Field field = beanClass.getDeclaredField(key);
                // Allows private fields to be written.
                field.setAccessible(true);
                int type = paramType.get(key);
                Object objValue = dataMap.get(key);

                // A key that is absent or mapped to null leaves the field at its default.
                // ParamCheck decides whether that is allowed for this method name and key.
                if(objValue == null){
                    Log.w(TAG,"parseDataMap: " + key + "为空...");

                    boolean isMust = ParamCheck.checkIsMust(context,methodName,key);
                    if(isMust){
                        // This stop returns null without calling onFail, so the listener gets no
                        // message for a missing required value.
                        Log.e(TAG,"parseDataMap: " + key + "为必填值，不能为空，此请求已停止...");
                        return null;
                    }
                    continue;
                }

                if(type == TYPE_INTEGER){
                    // checkDataMap has already cast each present value to its type, so for example
                    // {"level": 5} with level mapped to TYPE_INTEGER sets the field to 5.
                    int value = (Integer)objValue;
                    field.set(object,value);
                }else if(type == TYPE_STRING){
                    String value = (String)objValue;
                    field.set(object,value);
                }

            }
            return object;
        } catch (InstantiationException e) {
            e.printStackTrace();
            onFail(postListener, "插件内部错误,"+e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            onFail(postListener, "插件内部错误,"+e.getMessage());
            return null;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            onFail(postListener, "插件内部错误,"+e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onFail(postListener, "插件内部错误,"+e.getMessage());
            return null;
        } catch (ClassCastException e){
            e.printStackTrace();
            onFail(postListener, "插件内部错误,"+e.getMessage());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            onFail(postListener, "插件内部错误,"+e.getMessage());
            return null;
        }
    }

    public void test(T object){



    }

    /** 检查传入的Map的key和类型 **/
    private boolean checkDataMap() {
        // A null map is reported and start returns null before any reflection.
        if (dataMap == null) {
            onFail(postListener, "传入map为null");
            return false;
        }

        // Without a type table nothing can be checked or set, so this also stops start.
        if(paramType == null){
            onFail(postListener, "插件内部错误,paramType为null");
            return false;
        }

        Set<String> paramTypeKey = paramType.keySet();
        Iterator<String> paramTypeKeyIterator = paramTypeKey.iterator();
        while (paramTypeKeyIterator.hasNext()) {
            String key = paramTypeKeyIterator.next();
            // Null values are skipped here and judged for being required in parseDataMap.
            if(dataMap.get(key) == null){
                continue;
            }

            Object value = dataMap.get(key);
            int type = paramType.get(key);
            if (type == TYPE_INTEGER) {
                try{
                    // The cast is made only to test the type, and its result is not used. A String
                    // "5" under an integer key fails here and names the key in the message.
                    Integer integer = (Integer)value;
                }catch(ClassCastException e){
                    e.printStackTrace();
                    onFail(postListener, "传入的参数" + key + "并非我们要求的int类型");
                    return false;
                }
            }else if(type == TYPE_STRING){
                try{
                    String s = (String)value;
                }catch(ClassCastException e){
                    e.printStackTrace();
                    onFail(postListener, "传入的参数" + key + "并非我们要求的String类型");
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * A null listener throws NullPointerException at the call, which is logged as a warning. An
     * exception thrown inside the listener is also caught here and not passed on.
     */
    private static synchronized void onFail(PostListener listener, String message) {
        try{
            Log.e(TAG, message);
            listener.onFail(message);
        }catch(NullPointerException e){
            Log.w(TAG,"warn: 并未传入postListener,如不关注调用结果，请忽略此警告");
        }catch(ClassCastException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles a null listener the same way as onFail. A null message also fails at toString and
     * ends in that same warning path.
     */
    private static synchronized void onSuccess(PostListener listener, HashMap<String, Object> message) {
        try{
            Log.i(TAG, message.toString());
            listener.onSuccess(message);
        }catch(NullPointerException e){
            Log.w(TAG,"warn: 并未传入postListener,如不关注调用结果，请忽略此警告");
        }catch(ClassCastException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Raw Class, so start's result is only as typed as the class passed in. The constructor takes
     * the three required values, and the setters return this for chaining.
     */
    public static class Builder<T>{
        protected HashMap<String,Object> dataMap;
        protected Class beanClass;
        protected String methodName;
        protected Context context;
        protected PostListener postListener;
        protected HashMap<String,Integer> paramType;

        public Builder(HashMap<String, Object> dataMap, Class beanClass, String methodName) {
            this.dataMap = dataMap;
            this.beanClass = beanClass;
            this.methodName = methodName;
        }

        public Builder<T> context(Context val){

            this.context = val;
            return this;
        }

        public Builder<T> postListener(PostListener val){
            this.postListener = val;
            return this;
        }

        public Builder<T> paramType(HashMap<String, Integer> val){
            this.paramType = val;
            return this;
        }

        /**
         * Fields go across by reference. Leaving paramType unset makes start fail in checkDataMap.
         */
        public HashMap2BeanObject<T> build(){
            return new HashMap2BeanObject<T>(this);
        }
    }
}
