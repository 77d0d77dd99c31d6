package com.alrerix.clogic.in.helper.plugin.mdid;

/**
 * The mdid plugin, looked up by name through ReflectHelper.
 */
public interface MdidSdk {
}
