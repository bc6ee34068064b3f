// Stand-in for the AMap location SDK (outside code not served by any registry): one fix, or an error code.
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final String country;
    private final String city;

    AMapLocation(int errorCode, String errorInfo, String country, String city) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.country = country;
        this.city = city;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The stand-in has a single source of fixes: the setting (type 0). */
    public int getLocationType() {
        return 0;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }
}
