package com.ralbevio.sdk.station.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接状态枚举
 */
public enum ConnectStatusEnum {
    CONNECT_MODE_USB(0),
    CONNECT_MODE_BT(1),
    CONNECT_MODE_WIFI(2),
    CONNECT_ERROR(-1);
    private final int mode;

    private static final Map<Integer, ConnectStatusEnum> MAP;

    static {
        MAP = new HashMap<>();

        for (ConnectStatusEnum e : values()) {
            MAP.put(e.mode, e);
        }
    }

    ConnectStatusEnum(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 通过mode号返回ConnectStatusEnum类型
     *
     * @param mode 状态码
     */
    public static ConnectStatusEnum valueOfByMode(int mode) {
        ConnectStatusEnum status = MAP.get(mode);
        return status == null ? CONNECT_ERROR : status;
    }
}
