/*
 * Checks that ReflectHelper builds the qiyu and mdid plugins from their implementation classes and
 * returns the same instance on each later call. It runs on the plain JUnit runner, without
 * Robolectric.
 */
package com.alrerix.uc.reflect;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrerix.clogic.in.helper.plugin.mdid.SWMdidSdkImp;
import com.alrerix.clogic.in.helper.plugin.qiyu.SWQiyuSdkImp;

import org.junit.Test;

public class ReflectHelperTest {
    @Test
    public void pluginsAreCreatedByNameAndCached() {
        assertTrue(ReflectHelper.getQiyuSdk() instanceof SWQiyuSdkImp);
        assertSame(ReflectHelper.getQiyuSdk(), ReflectHelper.getQiyuSdk());
        assertTrue(ReflectHelper.getMdidSdk() instanceof SWMdidSdkImp);
        assertSame(ReflectHelper.getMdidSdk(), ReflectHelper.getMdidSdk());
    }
}
