package com.draratra.driver95128.model;

/**
 * The driver's profile for the "my" page: name, avatar, plate, company, service score, service
 * area and the app download page.
 */
public class SimpleUserinfo {
    /**
     * There is no constructor and no setter, so only reflection fills these fields. A field the
     * source leaves out stays null, and enableOfflineOverflowAdcode stays false.
     */
    private String headImg;
    private String realName;
    private String vehicleNo;
    private String serviceScore;
    private String companyName;
    private String adcode;
    /** Whether work ends by itself when the positions keep falling outside adcode. */
    private boolean enableOfflineOverflowAdcode;
    private String appDownloadUrl;

    public String getHeadImg() {
        return headImg;
    }

    public String getRealName() {
        return realName;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getServiceScore() {
        return serviceScore;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAdcode() {
        return adcode;
    }

    public boolean isEnableOfflineOverflowAdcode() {
        return enableOfflineOverflowAdcode;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }
}
