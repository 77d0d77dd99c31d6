package com.alrerix.clogic.in.helper.plugin.qiyu;

/**
 * The qiyu plugin, looked up by name through ReflectHelper.
 */
public interface SWQiyuSdk {
}
