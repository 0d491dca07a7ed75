/*
 * Holds the settings for one device as a plain mutable bean: merchant identity, two timeouts, and
 * main and alternate endpoints for several services. Every value, ports and timeouts included, is
 * kept as a String with no parsing or validation, so any conversion and checks fall to the code
 * that reads it. Fields stay null until their setter is called.
 */
package com.braroto.tpvmobile.models;

public class Config {
    /**
     * Held by reference: setDevice stores the given instance without copying, so later changes to
     * that object show through getDevice.
     */
    private DeviceData device;
    private String merchantNumber;
    private String merchantName;
    private String authorizedCenter;
    private String idAuthSale;
    /**
     * Both timeouts are strings with no unit stated here, so a reader must parse them and handle
     * null or non-numeric text.
     */
    private String timeoutWaitConnection;
    private String timeoutUser;
    /**
     * Authorization center endpoints come as a main set and an alternate set, each with ip, port
     * and number. Nothing here decides when the alternate is used.
     */
    private String ipMainAuthorizedCenter;
    /**
     * Ports are kept as text, so a value such as "8080" must be converted with Integer.parseInt,
     * which throws NumberFormatException on empty or non-numeric input.
     */
    private String portMainAuthorizedCenter;
    private String numberMainAuthorizedCenter;
    private String ipAlterAuthorizedCenter;
    private String portAlterAuthorizedCenter;
    private String numberAlterAuthorizedCenter;
    /**
     * Pin online endpoints follow the same layout as the authorization center: main and alternate
     * ip, port and number.
     */
    private String ipMainPinOnline;
    private String portMainPinOnline;
    private String numberMainPinOnline;
    private String ipAlterPinOnline;
    private String portAlterPinOnline;
    private String numberAlterPinOnline;
    /**
     * Parameter and software endpoints have only ip and port, with no number field, unlike the two
     * groups above.
     */
    private String ipMainParameters;
    private String portMainParameters;
    private String ipAlterParameters;
    private String portAlterParameters;
    private String ipMainSoftware;
    private String portMainSoftware;
    private String ipAlterSoftware;
    private String portAlterSoftware;

    public DeviceData getDevice() {
        return device;
    }

    public void setDevice(DeviceData device) {
        this.device = device;
    }

    public String getMerchantNumber() {
        return merchantNumber;
    }

    public void setMerchantNumber(String merchantNumber) {
        this.merchantNumber = merchantNumber;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getAuthorizedCenter() {
        return authorizedCenter;
    }

    public void setAuthorizedCenter(String authorizedCenter) {
        this.authorizedCenter = authorizedCenter;
    }

    public String getIdAuthSale() {
        return idAuthSale;
    }

    public void setIdAuthSale(String idAuthSale) {
        this.idAuthSale = idAuthSale;
    }

    public String getTimeoutWaitConnection() {
        return timeoutWaitConnection;
    }

    /**
     * Stores the text as given, so no range or format check is made at this point.
     */
    public void setTimeoutWaitConnection(String timeoutWaitConnection) {
        this.timeoutWaitConnection = timeoutWaitConnection;
    }

    public String getTimeoutUser() {
        return timeoutUser;
    }

    public void setTimeoutUser(String timeoutUser) {
        this.timeoutUser = timeoutUser;
    }

    public String getIpMainAuthorizedCenter() {
        return ipMainAuthorizedCenter;
    }

    public void setIpMainAuthorizedCenter(String ipMainAuthorizedCenter) {
        this.ipMainAuthorizedCenter = ipMainAuthorizedCenter;
    }

    public String getPortMainAuthorizedCenter() {
        return portMainAuthorizedCenter;
    }

    /**
     * Accepts any string, including null or empty, since no validation happens in this class.
     */
    public void setPortMainAuthorizedCenter(String portMainAuthorizedCenter) {
        this.portMainAuthorizedCenter = portMainAuthorizedCenter;
    }

    public String getNumberMainAuthorizedCenter() {
        return numberMainAuthorizedCenter;
    }

    public void setNumberMainAuthorizedCenter(String numberMainAuthorizedCenter) {
        this.numberMainAuthorizedCenter = numberMainAuthorizedCenter;
    }

    public String getIpAlterAuthorizedCenter() {
        return ipAlterAuthorizedCenter;
    }

    public void setIpAlterAuthorizedCenter(String ipAlterAuthorizedCenter) {
        this.ipAlterAuthorizedCenter = ipAlterAuthorizedCenter;
    }

    public String getPortAlterAuthorizedCenter() {
        return portAlterAuthorizedCenter;
    }

    public void setPortAlterAuthorizedCenter(String portAlterAuthorizedCenter) {
        this.portAlterAuthorizedCenter = portAlterAuthorizedCenter;
    }

    public String getNumberAlterAuthorizedCenter() {
        return numberAlterAuthorizedCenter;
    }

    public void setNumberAlterAuthorizedCenter(String numberAlterAuthorizedCenter) {
        this.numberAlterAuthorizedCenter = numberAlterAuthorizedCenter;
    }

    public String getIpMainPinOnline() {
        return ipMainPinOnline;
    }

    public void setIpMainPinOnline(String ipMainPinOnline) {
        this.ipMainPinOnline = ipMainPinOnline;
    }

    public String getPortMainPinOnline() {
        return portMainPinOnline;
    }

    public void setPortMainPinOnline(String portMainPinOnline) {
        this.portMainPinOnline = portMainPinOnline;
    }

    public String getNumberMainPinOnline() {
        return numberMainPinOnline;
    }

    public void setNumberMainPinOnline(String numberMainPinOnline) {
        this.numberMainPinOnline = numberMainPinOnline;
    }

    public String getIpAlterPinOnline() {
        return ipAlterPinOnline;
    }

    public void setIpAlterPinOnline(String ipAlterPinOnline) {
        this.ipAlterPinOnline = ipAlterPinOnline;
    }

    public String getPortAlterPinOnline() {
        return portAlterPinOnline;
    }

    public void setPortAlterPinOnline(String portAlterPinOnline) {
        this.portAlterPinOnline = portAlterPinOnline;
    }

    public String getNumberAlterPinOnline() {
        return numberAlterPinOnline;
    }

    public void setNumberAlterPinOnline(String numberAlterPinOnline) {
        this.numberAlterPinOnline = numberAlterPinOnline;
    }

    public String getIpMainParameters() {
        return ipMainParameters;
    }

    /**
     * The address is stored as plain text, with no distinction made between host names and numeric
     * addresses.
     */
    public void setIpMainParameters(String ipMainParameters) {
        this.ipMainParameters = ipMainParameters;
    }

    public String getPortMainParameters() {
        return portMainParameters;
    }

    public void setPortMainParameters(String portMainParameters) {
        this.portMainParameters = portMainParameters;
    }

    public String getIpAlterParameters() {
        return ipAlterParameters;
    }

    public void setIpAlterParameters(String ipAlterParameters) {
        this.ipAlterParameters = ipAlterParameters;
    }

    public String getPortAlterParameters() {
        return portAlterParameters;
    }

    public void setPortAlterParameters(String portAlterParameters) {
        this.portAlterParameters = portAlterParameters;
    }

    public String getIpMainSoftware() {
        return ipMainSoftware;
    }

    public void setIpMainSoftware(String ipMainSoftware) {
        this.ipMainSoftware = ipMainSoftware;
    }

    public String getPortMainSoftware() {
        return portMainSoftware;
    }

    public void setPortMainSoftware(String portMainSoftware) {
        this.portMainSoftware = portMainSoftware;
    }

    /**
     * Like every other endpoint, the software addresses are read back exactly as stored, with no
     * fallback from alternate to main when one is null.
     */
    public String getIpAlterSoftware() {
        return ipAlterSoftware;
    }

    public void setIpAlterSoftware(String ipAlterSoftware) {
        this.ipAlterSoftware = ipAlterSoftware;
    }

    public String getPortAlterSoftware() {
        return portAlterSoftware;
    }

    /**
     * No method checks that the whole configuration is complete, so a missing field shows up only
     * as a null from its getter.
     */
    public void setPortAlterSoftware(String portAlterSoftware) {
        this.portAlterSoftware = portAlterSoftware;
    }
}
