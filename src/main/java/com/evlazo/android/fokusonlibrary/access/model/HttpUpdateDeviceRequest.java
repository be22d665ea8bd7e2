package com.evlazo.android.fokusonlibrary.access.model;

/**
 * Device update. The whole object is serialized with plain Gson as the JSON body, so the field
 * names below are the JSON keys (the url of the base class is transient and stays out).
 */
public class HttpUpdateDeviceRequest extends HttpBaseRequest {

    private String bootimage;
    private String buildVersion;
    private String buildDate;
    private String deviceType;
    private String ipAddress;
    private String mac;
    private String serialNo;
    private String firmwareVersion;
    private String model;
    private String name;
    private String fokusOnVersion;
    private CaPlugins caPlugins;

    public void setBootimage(String bootimage) {
        this.bootimage = bootimage;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFokusOnVersion(String fokusOnVersion) {
        this.fokusOnVersion = fokusOnVersion;
    }

    public void setCaPlugins(CaPlugins caPlugins) {
        this.caPlugins = caPlugins;
    }

    /**
     * Identifiers of the content protection plugins. Created through the request instance
     * (request.new CaPlugins()); Gson skips the synthetic reference to the outer object.
     */
    public class CaPlugins {

        private String ott;

        public void setOtt(String ott) {
            this.ott = ott;
        }
    }
}
