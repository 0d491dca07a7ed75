package com.ralbevio.sdk.station;

import com.ralbevio.sdk.station.printer.StationPrinter;

/**
 * Java层的回调函数，负责转发native层通知的结果。
 */
public class ResponseBridge {

    /** 连接wifi回调 */
    public void onWifiConnectedCallback(int UNUSED, String ip, int status) {
        StationPrinter.onWifiConnected(UNUSED, ip, status);
    }

    /** 获取wifi mac地址回调 */
    public void onGetWifiMacResultCallback(int UNUSED, String mac) {
        StationPrinter.onMacWifiResult(UNUSED, mac);
    }

    /** 打印结果回调 */
    public void onPrintResultCallback(int UNUSED) {
        StationPrinter.onPrintResult(UNUSED);
    }

    /** wifi重连回调 */
    public void onWifiReconnectResultCallback(int UNUSED) {
        StationPrinter.onWifiReconnectResult(UNUSED);
    }
}
