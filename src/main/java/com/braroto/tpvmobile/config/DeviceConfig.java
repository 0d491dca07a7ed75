/*
 * Holds a device's configuration: identity, timeouts, merchant data, feature flags and four groups
 * of server endpoints. The wrap method builds it from a ParametrosPUPDll parameter block. Strings
 * are copied as they are, timeouts and ports are parsed as numbers, each flag character becomes a
 * boolean, and host strings are resolved to InetAddress. The serial number joins a prefix looked
 * up by model in the static table with the tail of the device id. The nested commerce and endpoint
 * objects are created with every DeviceConfig, so wrap fills them through the getters instead of
 * replacing them.
 */
package com.braroto.tpvmobile.config;

import com.braroto.tpvmobile.dll.ParametrosPUPDll;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class DeviceConfig {
    /**
     * Equivalencia Modelo -> SerialNumber
     */
    private static final Map<String, String> mapModelSerialNumber;

    /**
     * Runs once at class load. getDeviceSerial uses getOrDefault, so a key must match the model
     * string exactly, including case, spaces and underscores. Several models share the same
     * prefix.
     */
    static
    {
        mapModelSerialNumber = new HashMap<>();
        mapModelSerialNumber.put("BP50", "MT");
        mapModelSerialNumber.put("BP50C", "MT");
        mapModelSerialNumber.put("BP55", "MT");
        mapModelSerialNumber.put("CM5", "IT");
        mapModelSerialNumber.put("CM3", "I3");
        mapModelSerialNumber.put("CM35", "I3");
        mapModelSerialNumber.put("CM5-x", "IX");
        mapModelSerialNumber.put("X990", "VF");
        mapModelSerialNumber.put("T650P", "VF");
        mapModelSerialNumber.put("T650M", "VF");
        mapModelSerialNumber.put("T650C", "VF");
        mapModelSerialNumber.put("A50", "PX");
        mapModelSerialNumber.put("A77", "PX");
        mapModelSerialNumber.put("A80", "PX");
        mapModelSerialNumber.put("A920", "PX");
        mapModelSerialNumber.put("A920Pro", "PX");
        mapModelSerialNumber.put("A930", "PX");
        mapModelSerialNumber.put("Saturn1000KC", "ST");
        mapModelSerialNumber.put("Saturn1000_Elite", "ST");
        mapModelSerialNumber.put("Saturn1000F2", "ST");
        mapModelSerialNumber.put("Saturn1000_Lane", "ST");
        mapModelSerialNumber.put("APOS A80VS", "ST");
    }
    private String serialNumber;
    private String deviceId;
    private String model;
    private String manufacturer;
    private String authorizedCenter;
    private String authorizedVendor;
    /**
     * Stays 0 when wrap finds the source string null or empty.
     */
    private long userTimeout;
    /**
     * wrap parses this without a null or empty check, so the source must hold a decimal number or
     * a NumberFormatException leaves wrap.
     */
    private long connectionTimeout;
    /**
     * Created eagerly, together with the four endpoint groups below, because wrap writes into them
     * through their getters. Replacing one with null through its setter would make the next
     * wrap-style access throw NullPointerException.
     */
    private DeviceCommerce commerce = new DeviceCommerce();
    /**
     * The two secure groups also carry an Nri string for each address. The parameters and software
     * groups carry only addresses and ports.
     */
    private DeviceMasterSecureServer on = new DeviceMasterSecureServer();
    private DeviceMasterSecureServer pinOline = new DeviceMasterSecureServer();
    private DeviceMasterServer parameters = new DeviceMasterServer();
    private DeviceMasterServer software = new DeviceMasterServer();
    /**
     * wrap sets each of these flags only when its source character is exactly '1'. Any other
     * character, such as '0' or ' ', gives false.
     */
    private boolean dccEnabled;
    private boolean prepaidEnabled;
    private boolean cashWithdrawEnabled;
    private boolean ticketXEnabled;
    private boolean authCenterEnabled;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getAuthorizedCenter() {
        return authorizedCenter;
    }

    public void setAuthorizedCenter(String authorizedCenter) {
        this.authorizedCenter = authorizedCenter;
    }

    public String getAuthorizedVendor() {
        return authorizedVendor;
    }

    public void setAuthorizedVendor(String authorizedVendor) {
        this.authorizedVendor = authorizedVendor;
    }

    public long getUserTimeout() {
        return userTimeout;
    }

    public void setUserTimeout(long userTimeout) {
        this.userTimeout = userTimeout;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public DeviceCommerce getCommerce() {
        return commerce;
    }

    public void setCommerce(DeviceCommerce commerce) {
        this.commerce = commerce;
    }

    public DeviceMasterSecureServer getOn() {
        return on;
    }

    public void setOn(DeviceMasterSecureServer on) {
        this.on = on;
    }

    public DeviceMasterSecureServer getPinOline() {
        return pinOline;
    }

    public void setPinOline(DeviceMasterSecureServer pinOline) {
        this.pinOline = pinOline;
    }

    public DeviceMasterServer getParameters() {
        return parameters;
    }

    public void setParameters(DeviceMasterServer parameters) {
        this.parameters = parameters;
    }

    public DeviceMasterServer getSoftware() {
        return software;
    }

    public void setSoftware(DeviceMasterServer software) {
        this.software = software;
    }

    public boolean getDccEnabled() {
        return dccEnabled;
    }

    public void setDccEnabled(boolean dccEnabled) {
        this.dccEnabled = dccEnabled;
    }

    public boolean getPrepaidEnabled() {
        return prepaidEnabled;
    }

    public void setPrepaidEnabled(boolean prepaidEnabled) {
        this.prepaidEnabled = prepaidEnabled;
    }

    public boolean getCashWithdrawEnabled() {
        return cashWithdrawEnabled;
    }

    public void setCashWithdrawEnabled(boolean cashWithdrawEnabled) {
        this.cashWithdrawEnabled = cashWithdrawEnabled;
    }

    public boolean getTicketXEnabled() {
        return  ticketXEnabled;
    }

    public void setTicketXEnabled(boolean ticketXEnabled) {
        this.ticketXEnabled = ticketXEnabled;
    }

    public boolean getAuthCenterEnabled() {
        return authCenterEnabled;
    }

    public void setAuthCenterEnabled(final boolean enabled) {
        this.authCenterEnabled = enabled;
    }

    /**
     * Copies every field of the parameter block into a fresh config and returns it. Parse errors
     * in the timeouts or ports propagate to the caller; only host resolution failures are caught.
     */
    public static DeviceConfig wrap(ParametrosPUPDll parameters) {
        DeviceConfig config = new DeviceConfig();

        // Joins the model and the last 9 characters of the id with an underscore. For model M and
        // the 12-character id ABC123456789, substring(3) gives M_123456789. An empty id gives
        // substring(0), so the result is M_.
        config.setDeviceId(parameters.getStrModeloPP() + "_" + parameters.getStrIdPP()
                .substring(parameters.getStrIdPP().length() > 0 ? parameters.getStrIdPP().length() - 9 : 0));
        // Unlike the device id, the serial uses Math.max when it trims the id, so an id shorter
        // than 9 characters is kept whole.
        config.setSerialNumber(getDeviceSerial(parameters.getStrIdPP(), parameters.getStrModeloPP()));
        config.setModel(parameters.getStrModeloPP());
        config.setManufacturer(parameters.getStrFabricantePP());
        config.setAuthorizedCenter(parameters.getStrCentAutorizado());
        config.setAuthorizedVendor(parameters.getStrIdAutorizVenta());
        // The user timeout is optional. It is parsed only when present and not empty; otherwise
        // the field keeps 0.
        if ((parameters.getStrTimeoutUsuario() != null) && (!parameters.getStrTimeoutUsuario().isEmpty())) {
            config.setUserTimeout(Long.parseLong(parameters.getStrTimeoutUsuario()));
        }
        config.setConnectionTimeout(Long.parseLong(parameters.getStrTimeoutEspConex()));
        config.getCommerce().setNumber(parameters.getStrNumComercio());
        config.getCommerce().setName(parameters.getStrNombreComercio());
        config.getCommerce().setCity(parameters.getStrLocalidadComercio());
        // Each operating mode is encoded as one character, and only '1' turns it on.
        config.setAuthCenterEnabled(parameters.getChPreAutorizacion() == '1');
        config.setDccEnabled(parameters.getChOperatoriaDCC() == '1');
        config.setPrepaidEnabled(parameters.getChOperatoriaPrepago() == '1');
        config.setCashWithdrawEnabled(parameters.getChOperatoriaEfectivo() == '1');
        config.setTicketXEnabled(parameters.getChTicketX() == '1');
        // InetAddress.getByName parses a literal address without a lookup but may do a DNS query
        // for a host name. A null or empty string gives the loopback address.
        try {
            config.getOn().setMainIp(InetAddress.getByName(parameters.getStrIpPalOn()));
            config.getOn().setMainPort(Integer.parseInt(parameters.getStrPuertoPalOn()));
            config.getOn().setMainNri(parameters.getStrNriPalOn());
            config.getOn().setSecondaryIp(InetAddress.getByName(parameters.getStrIpAltOn()));
            config.getOn().setSecondaryPort(Integer.parseInt(parameters.getStrPuertoAltOn()));
            config.getOn().setSecondaryNri(parameters.getStrNriAltOn());
            config.getPinOline().setMainIp(InetAddress.getByName(parameters.getStrIpPalPinOnline()));
            config.getPinOline().setMainPort(Integer.parseInt(parameters.getStrPuertoPalPinOnline()));
            config.getPinOline().setMainNri(parameters.getStrNriPalPinOnline());
            config.getPinOline().setSecondaryIp(InetAddress.getByName(parameters.getStrIpAltPinOnline()));
            config.getPinOline().setSecondaryPort(Integer.parseInt(parameters.getStrPuertoAltPinOnline()));
            config.getPinOline().setSecondaryNri(parameters.getStrNriAltPinOnline());
            config.getParameters().setMainIp(InetAddress.getByName(parameters.getStrIpPalParametros()));
            config.getParameters().setMainPort(Integer.parseInt(parameters.getStrPuertoPalParametros()));
            config.getParameters().setSecondaryIp(InetAddress.getByName(parameters.getStrIpAltParametros()));
            config.getParameters().setSecondaryPort(Integer.parseInt(parameters.getStrPuertoAltParametros()));
            config.getSoftware().setMainIp(InetAddress.getByName(parameters.getStrIpPalSoftware()));
            config.getSoftware().setMainPort(Integer.parseInt(parameters.getStrPuertoPalSoftware()));
            config.getSoftware().setSecondaryIp(InetAddress.getByName(parameters.getStrIpAltSoftware()));
            config.getSoftware().setSecondaryPort(Integer.parseInt(parameters.getStrPuertoAltSoftware()));
        } catch (final UnknownHostException e) {
            // When a host cannot be resolved, the trace is printed and the config is still
            // returned. Every endpoint field after the failing step keeps its default: a null
            // address, port 0 and a null Nri.
            e.printStackTrace();
        }
        return config;
    }

    /**
     * The result is the model's prefix followed by at most the last 9 characters of the id. A
     * model missing from the table adds no prefix. For example, prefix P with id 12345 gives
     * P12345.
     */
    private static String getDeviceSerial(String dllSerial, String model) {
        return mapModelSerialNumber.getOrDefault(model, "") + dllSerial.substring(Math.max(0, dllSerial.length() - 9));
    }
}
