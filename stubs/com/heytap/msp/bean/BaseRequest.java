// Stand-in for the MSP SDK's request header bean (com.heytap.msp.bean.BaseRequest): who calls, for which
// business, with which SDK versions.
package com.heytap.msp.bean;

import java.io.Serializable;

public class BaseRequest implements Serializable {
    private String appId;
    private String appPackageName;
    private String originAppPackageName;
    private String bizNo;
    private String traceId;
    private String sdkVersion;
    private String baseSdkVersion;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppPackageName() { return appPackageName; }
    public void setAppPackageName(String appPackageName) { this.appPackageName = appPackageName; }
    public String getOriginAppPackageName() { return originAppPackageName; }
    public void setOriginAppPackageName(String name) { this.originAppPackageName = name; }
    public String getBizNo() { return bizNo; }
    public void setBizNo(String bizNo) { this.bizNo = bizNo; }
    public String getTraceId() { return traceId; }
    public void setTraceId(String traceId) { this.traceId = traceId; }
    public String getSdkVersion() { return sdkVersion; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public String getBaseSdkVersion() { return baseSdkVersion; }
    public void setBaseSdkVersion(String v) { this.baseSdkVersion = v; }

    @Override
    public String toString() {
        return "BaseRequest{appPackageName=" + appPackageName + ", bizNo=" + bizNo + ", sdkVersion=" + sdkVersion + "}";
    }
}
