package com.ralbevio.sdk.station;

import com.ralbevio.sdk.station.printer.StationPrinter;

/**
 * Java层的回调函数，负责转发native层通知的结果。
 */
public class ResponseBridge {

    /** 连接wifi回调 */
    public void onWifiConnectedCallback(int result, String ssid, int signal) {
        StationPrinter.onWifiConnected(result, ssid, signal);
    }

    /** 获取wifi mac地址回调 */
    public void onGetWifiMacResultCallback(int result, String mac) {
        StationPrinter.onMacWifiResult(result, mac);
    }

    /** 打印结果回调 */
    public void onPrintResultCallback(int result) {
        StationPrinter.onPrintResult(result);
    }

    /** wifi重连回调 */
    public void onWifiReconnectResultCallback(int result) {
        StationPrinter.onWifiReconnectResult(result);
    }
}
