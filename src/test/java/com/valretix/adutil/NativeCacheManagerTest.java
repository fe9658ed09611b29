/*
 * Checks NativeCacheManager's shared cache. An entry is stored under a block id and the bean's
 * platform name, and is found by those two strings joined. Each read hands back a separate
 * NativeAdBeanPro, so changing one leaves the cache alone, and a later put under the same key
 * replaces the entry.
 */
package com.valretix.adutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeCacheManagerTest {

    @Test
    public void keyJoinsBlockAndPlatformAndReadsGiveCopies() {
        NativeCacheManager cache = NativeCacheManager.getInstance();
        // The singleton's map outlives each test, so it is emptied first.
        cache.getNativeCache().clear();
        NativeAdBean bean = new NativeAdBean();
        bean.platformName = "ab";
        bean.title = "t1";
        cache.putNativeBean("12", bean);

        NativeAdBeanPro read = cache.getNativeCache("12", "ab");
        assertEquals("t1", read.title);
        read.title = "changed";
        assertEquals("t1", cache.getNativeCache("12", "ab").title);
        assertNotSame(cache.getNativeCache("12", "ab"), cache.getNativeCache("12", "ab"));
        // "1" + "2ab" gives the same key, "12ab", as "12" + "ab", so this reads the stored entry.
        assertEquals("t1", cache.getNativeCache("1", "2ab").title);
        assertNull(cache.getNativeCache("12", "GDT"));
        // The key "ab" was never stored, so the read is null.
        assertNull(cache.getNativeCache("", "ab"));

        NativeAdBeanPro pro = new NativeAdBeanPro();
        pro.platformName = "ab";
        pro.title = "t2";
        cache.putNativeBeanPro("12", pro);
        assertEquals("t2", cache.getNativeCache("12", "ab").title);
    }
}
