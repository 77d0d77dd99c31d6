package com.alrerix.clogic.in.helper.plugin.mdid;

/**
 * The mdid plugin that ReflectHelper creates by name.
 */
public class SWMdidSdkImp implements MdidSdk {
}
