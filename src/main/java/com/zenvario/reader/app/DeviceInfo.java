/*
 * Immutable holder for a device identifier, handset description and OS string set once at
 * construction. It also carries a fixed platform label that is the same for every instance.
 */
package com.zenvario.reader.app;

public class DeviceInfo {
    private final String IMEI;
    private final String mobileInfo;
    private final String OSInfo;
    private static final String PLATFORM_INFO = "android";

    public DeviceInfo(String iemi, String mobileInfo, String os) {
        this.IMEI = iemi;
        this.mobileInfo = mobileInfo;
        this.OSInfo = os;
    }

    public String getIMEI() {
        return IMEI;
    }

    public String getMobileInfo() {
        return mobileInfo;
    }

    public String getOSInfo() {
        return OSInfo;
    }

    public String getPlatformInfo() {
        return PLATFORM_INFO;
    }

}
