/*
 * Caches one native ad per pair of our block id and third-party platform name, keyed by joining
 * the two strings. Both put methods store under that key, replacing any earlier entry, while the
 * two-argument getter returns a clone so callers never hold the stored object. The map is a
 * synchronized map, and the put methods also lock the manager.
 */
package com.valretix.adutil;

import android.text.TextUtils;

import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 原生广告缓存，以广告位id与平台名组合为键
 */
public class NativeCacheManager {
    private static final String TAG = "ValretixAds_NativeCacheManager";

    private static NativeCacheManager sInstance;

    private Map<String, NativeAdBeanPro> mCacheMap;

    private NativeCacheManager() {
        // Single map calls are thread-safe; iterating the map returned by getNativeCache() still
        // needs a lock on that map.
        mCacheMap = Collections.synchronizedMap(new HashMap<>());
    }

    public synchronized static NativeCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeCacheManager();
        }
        return sInstance;
    }

    /**
     * Returns the live map, so changes made through it alter the cache itself.
     */
    public Map<String, NativeAdBeanPro> getNativeCache() {
        return mCacheMap;
    }

    public NativeAdBeanPro getNativeCache(String ourBlockId, String thirdPartyName) {
        NativeAdBeanPro result = null;
        if (TextUtils.isEmpty(ourBlockId) || TextUtils.isEmpty(thirdPartyName)) {
            return result;
        }
        // No separator joins the parts, so block "ab" with platform "c" and block "a" with
        // platform "bc" share the key "abc".
        String compoundKeyName = ourBlockId + thirdPartyName;
        if (null != mCacheMap && !mCacheMap.isEmpty() && mCacheMap
                .containsKey(compoundKeyName)) {
            try {
                // If cloning fails, the error is printed and null is returned as on a miss.
                result = mCacheMap.get(compoundKeyName).clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public synchronized void putNativeBean(String ourBlockId, NativeAdBean bean) {
        if (null == bean) {
            return;
        }
        // The plain bean is copied into a new NativeAdBeanPro through exchange before storing.
        NativeAdBeanPro data = new NativeAdBeanPro();
        data.exchange(bean);
        mCacheMap.put(ourBlockId + bean.platformName, data);

    }

    public synchronized void putNativeBeanPro(String ourBlockId, NativeAdBeanPro bean) {
        if (null == bean) {
            return;
        }
        // The caller's object itself is stored, so later changes to it show in the cache, though
        // readers still get clones.
        mCacheMap.put(ourBlockId + bean.platformName, bean);

    }
}
