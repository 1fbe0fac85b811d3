/*
 * Holds one statistics record as public string fields, all empty by default except baseSdkVersion,
 * which is fixed at "1.11.6". toString renders the fields for logging, labelling busiSdkVersion as
 * businessSdkVersion.
 */
package com.heytap.msp.sdk.common.statics;

public class StaticsInfo {
    public String resultId = "";
    public String reason = "";
    public String reqCost = "";
    public String serviceId = "";
    public String methodName = "";
    public String requestId = "";
    public String baseSdkVersion = "1.11.6";
    public String busiSdkVersion = "";
    public String choice = "";
    public String extra1 = "";
    public String extra2 = "";
    public String extra3 = "";
    public String extra4 = "";
    public String extra5 = "";

    @Override
    public String toString() {
        return "StaticsInfo{, resultId='" + resultId + '\'' + ", reason='" + reason + '\'' + ", reqCost='" + reqCost + '\'' + ", serviceId='" + serviceId + '\'' + ", methodName='" + methodName + '\'' + ", requestId='" + requestId + '\'' + ", baseSdkVersion='" + baseSdkVersion + '\'' + ", businessSdkVersion='" + busiSdkVersion + '\'' +
                ", extra1='" + extra1 + '\'' + ", extra2='" + extra2 + '\'' + ", extra3='" + extra3 + '\'' + ", extra4='" + extra4 + '\'' + ", extra5='" + extra5 + '\'' + '}';
    }
}
