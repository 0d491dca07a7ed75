package com.ralbevio.sdk.station.enums;

/**
 * 设置打印字符串位置
 */
public enum AlignEnum {LEFT, CENTER, RIGHT}
