/*
 * Mutable record of one request's statistics: trace and request ids, result code and reason,
 * request cost, service and method names, and two SDK version strings. Every field starts as an
 * empty string or zero, so a freshly created record prints no "null" values.
 */
package com.heytap.msp.bean;

public final class StatisticsInfo {
    public String traceId = "";
    public int resultCode = 0;
    public String reason = "";
    public long reqCost = 0;
    public String serviceId = "";
    public String methodName = "";
    public String requestId = "";
    public String baseSdkVersion = "";
    public String bizSdkVersion = "";

    @Override
    public String toString() {
        // Builds a fixed single-line dump of all nine fields. The choice and extra1 to extra5
        // entries have no backing fields and always print as empty quoted values, so the output
        // shape stays the same whatever the record holds.
        return "StatisticsInfo{"
                + "traceId='"
                + traceId
                + '\''
                + ", resultCode="
                + resultCode
                + ", reason='"
                + reason
                + '\''
                + ", reqCost="
                + reqCost
                + ", serviceId='"
                + serviceId
                + '\''
                + ", methodName='"
                + methodName
                + '\''
                + ", requestId='"
                + requestId
                + '\''
                + ", baseSdkVersion='"
                + baseSdkVersion
                + '\''
                + ", bizSdkVersion='"
                + bizSdkVersion
                + '\''
                + ", choice='"
                + ""
                + '\''
                + ", extra1='"
                + ""
                + '\''
                + ", extra2='"
                + ""
                + '\''
                + ", extra3='"
                + ""
                + '\''
                + ", extra4='"
                + ""
                + '\''
                + ", extra5='"
                + ""
                + '\''
                + '}';
    }
}
