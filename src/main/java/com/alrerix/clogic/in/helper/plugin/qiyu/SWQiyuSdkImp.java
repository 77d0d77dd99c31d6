package com.alrerix.clogic.in.helper.plugin.qiyu;

/**
 * The qiyu plugin that ReflectHelper creates by name.
 */
public class SWQiyuSdkImp implements SWQiyuSdk {
}
