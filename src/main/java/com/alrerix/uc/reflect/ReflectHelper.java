/*
 * Builds the two plugin SDK implementations by reflection from fixed class names, so callers get
 * an interface instance or null without a compile-time dependency on the implementation classes.
 * Each getter checks the shared static cache first, falls back to createInstance, and caches only
 * non-null results, so later calls return the same object.
 */
package com.alrerix.uc.reflect;

import android.util.Log;

import com.alrerix.clogic.in.helper.plugin.mdid.MdidSdk;
import com.alrerix.clogic.in.helper.plugin.qiyu.SWQiyuSdk;

import java.util.HashMap;

public class ReflectHelper {
    private static final String TAG = "SWReflectHelper";
    // Instances created by reflection, keyed by implementation class name
    private static HashMap<String, Object> instanceCache = new HashMap<>();

    // Returns null when the class is missing or cannot be instantiated
    private static <T> T createInstance(String className) {
        T instance = null;
        Class clazz = null;
        try {
            clazz = Class.forName(className);
            // Requires an accessible no-argument constructor; the cast to T is unchecked here and
            // is enforced only at the caller's assignment.
            instance = (T) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getSdkWithReflect: " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getSdkWithReflect: " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e(TAG, "getSdkWithReflect: " + e.getMessage());
        }

        // A failed lookup leaves clazz null; a failed instantiation leaves instance null.
        if (clazz == null) return null;

        return instance;
    }

    public static SWQiyuSdk getQiyuSdk() {
        String sdkClassName = "com.alrerix.clogic.in.helper.plugin.qiyu.SWQiyuSdkImp";
        if (instanceCache.get(sdkClassName) != null) {
            return (SWQiyuSdk) instanceCache.get(sdkClassName);
        }

        SWQiyuSdk sdkApi = createInstance(sdkClassName);

        // Failures are not cached, so every later call retries the reflection.
        if (sdkApi == null) return null;

        instanceCache.put(sdkClassName, sdkApi);
        return sdkApi;
    }

    public static MdidSdk getMdidSdk() {
        String sdkClassName = "com.alrerix.clogic.in.helper.plugin.mdid.SWMdidSdkImp";
        // Same cache-then-create path as getQiyuSdk, with a separate key.
        if (instanceCache.get(sdkClassName) != null) {
            return (MdidSdk) instanceCache.get(sdkClassName);
        }

        MdidSdk sdkApi = createInstance(sdkClassName);

        if (sdkApi == null) return null;

        instanceCache.put(sdkClassName, sdkApi);
        return sdkApi;
    }

}
