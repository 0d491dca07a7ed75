package com.ralbevio.sdk.station.printer;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.ralbevio.sdk.station.IDevice;
import com.ralbevio.sdk.station.enums.AlignEnum;
import com.ralbevio.sdk.station.enums.ConnectStatusEnum;

import java.io.ByteArrayOutputStream;

/**
 * 打印机类
 */
public class StationPrinter extends IDevice {
    private static StationPrinter self;

    /**
     * wifi mac地址回调
     */
    public interface WifiMACListener {
        /**
         * wifi mac地址回调
         *
         * @param result 命令执行结果，0成功，负数则为失败
         * @param mac    打印机mac地址
         */
        void onWifiMACResult(int result, String mac);
    }

    /**
     * 打印回调
     */
    public interface PrintListener {
        /**
         * 打印回调
         *
         * @param result 命令执行结果，0成功，负数则为失败
         */
        void onPrintResult(int result);
    }

    /**
     * wifi连接回调
     */
    public interface WifiConnectListener {
        /**
         * wifi连接回调
         *
         * @param result 命令执行结果，0成功，负数则为失败
         * @param ssid   wifi名称
         * @param rssi   信号状态
         */
        void onWifiConnectResult(int result, String ssid, int rssi);
    }

    /**
     * Wifi重连回调
     */
    public interface WifiReconnectListener {
        /**
         * Wifi重连回调
         *
         * @param result 命令执行结果，0成功，负数则为失败
         */
        void onWifiReconnectResult(int result);
    }

    private static WifiMACListener sWifiMacListener;
    private static PrintListener sPrintListener;
    private static WifiConnectListener sWifiConnectListener;
    private static WifiReconnectListener sWifiReconnectListener;

    /**
     * wifi连接结果回调
     */
    public static void onWifiConnected(int result, String ssid, int signal) {
        if (sWifiConnectListener == null)
            return;
        sWifiConnectListener.onWifiConnectResult(result, ssid, signal);
    }

    /**
     * 打印机mac地址回调
     */
    public static void onMacWifiResult(int result, String mac) {
        if (sWifiMacListener == null)
            return;
        sWifiMacListener.onWifiMACResult(result, mac);
    }

    /**
     * 打印机结果回调
     */
    public static void onPrintResult(int result) {
        if (sPrintListener == null)
            return;
        sPrintListener.onPrintResult(result);
    }

    /**
     * wifi重连回调
     */
    public static void onWifiReconnectResult(int result) {
        if (sWifiReconnectListener == null)
            return;
        sWifiReconnectListener.onWifiReconnectResult(result);
    }

    public StationPrinter(Application application) {
        super(application);
    }

    private native void nativeInitPrinter();

    private native int nativeGetCurrentMode();

    private native int nativeUsbConnect();

    private native void nativeWifiConnect(String ssid, String password);

    private native void nativeSetTypeface(Object obj);

    private native void nativePrint(boolean cut);

    private native void nativeWifiReconnect(String ssid, int flag);

    private native void nativeAppendStr1(String text, int textSize, int align, boolean bold, boolean italic);

    private native void nativeAppendStr2(String left, String right, int textSize, boolean bold, boolean italic);

    private native void nativeAppendStr3(String left, String center, String right, int textSize, boolean bold, boolean italic);

    private native void nativeAppendLine(int height);

    private native void nativeAppendImage(byte[] data, int align);

    private native void nativeAppendGap(int height);

    private native void nativeGetWifiMacAddress();

    private byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * 返回StationPrinter实例
     *
     * @param application 应用实例
     */
    public static StationPrinter getInstance(Application application) {
        if (self == null) {
            self = new StationPrinter(application);
        }
        return self;
    }

    /**
     * 初始化打印机
     *
     */
    public void initPrinter() {
        nativeInitPrinter();
    }

    /**
     * 获得当前链接模式
     * @return 返回打印机的链接方式
     */
    public ConnectStatusEnum getCurrentMode() {
        return ConnectStatusEnum.valueOfByMode(nativeGetCurrentMode());
    }

    /**
     * 通过Usb连接打印机
     *
     * @return 命令执行结果，0成功，负数则为失败
     */
    public int usbConnect() {
        return nativeUsbConnect();
    }

    /**
     * 通过Wifi连接打印机
     *
     * @param ssid     wifi名称
     * @param password wifi密码
     * @param listener wifi连接结果回调listener
     */
    public void wifiConnect(String ssid, String password, WifiConnectListener listener) {
        sWifiConnectListener = listener;
        nativeWifiConnect(ssid, password);
    }

    /**
     * 设置打印字符串字体
     *
     * @param typeface 字体类型
     */
    public void setTypeface(Typeface typeface) {
        nativeSetTypeface(typeface);
    }

    /**
     * 打印命令
     *
     * @param wakeup   是否唤醒
     * @param listener 打印结果回调listener
     */
    public void print(boolean wakeup, PrintListener listener) {
        sPrintListener = listener;
        nativePrint(wakeup);
    }

    /**
     * 当前模式为Wifi模式时，执行重连操作
     *
     * @param ssid     wifi名称
     * @param flag     重连方式
     * @param listener wifi重连结果回调listener
     */
    public void wifiReconnect(String ssid, int flag, WifiReconnectListener listener) {
        sWifiReconnectListener = listener;
        nativeWifiReconnect(ssid, flag);
    }

    /**
     * 打印字符串
     *
     * @param text     字符串内容
     * @param textSize 字体大小
     * @param align    对齐类型
     * @param bold     是否加粗
     * @param italic   是否斜体
     */
    public void appendStr(String text, int textSize, AlignEnum align, boolean bold, boolean italic) {
        nativeAppendStr1(text, textSize, align.ordinal(), bold, italic);
    }

    /**
     * 打印字符串
     *
     * @param left     字符串左边内容
     * @param right    字符串右边内容
     * @param textSize 字体大小
     * @param bold     是否加粗
     * @param italic   是否斜体
     */
    public void appendStr(String left, String right, int textSize, boolean bold, boolean italic) {
        nativeAppendStr2(left, right, textSize, bold, italic);
    }

    /**
     * 打印字符串
     *
     * @param left     字符串左边内容
     * @param center   字符串中间内容
     * @param right    字符串右边内容
     * @param textSize 字体大小
     * @param bold     是否加粗
     * @param italic   是否斜体
     */
    public void appendStr(String left, String center, String right, int textSize, boolean bold, boolean italic) {
        nativeAppendStr3(left, center, right, textSize, bold, italic);
    }

    /**
     * 打印空格字符串
     *
     * @param height 空格高度
     */
    public void appendLine(int height) {
        nativeAppendLine(height);
    }

    /**
     * 打印图片
     *
     * @param bitmap 图片
     * @param align  对齐方式
     */
    public void appendImage(Bitmap bitmap, AlignEnum align) {
        nativeAppendImage(bitmapToByteArray(bitmap), align.ordinal());
    }

    /**
     * 打印空字符串
     *
     * @param height 空字符串的高度
     */
    public void appendGap(int height) {
        nativeAppendGap(height);
    }

    /**
     * 获取打印机的Mac地址
     *
     * @param listener 返回打印机Mac地址的监听
     */
    public void getWifiMacAddress(WifiMACListener listener) {
        sWifiMacListener = listener;
        nativeGetWifiMacAddress();
    }
}
