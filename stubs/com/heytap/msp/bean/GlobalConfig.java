// Stand-in for the MSP SDK's cloud global-config bean (com.heytap.msp.bean.GlobalConfig): report
// frequencies in days, cost thresholds (JSON of CostConfig) and the config's lifetime in seconds.
// SdkConfigImpl loads each field from preferences under its own name.
package com.heytap.msp.bean;

import java.io.Serializable;

public class GlobalConfig implements Serializable {
    private long startBizFrequency = 1;
    private long accountFrequency = 0;
    private long performanceFrequency = 0;
    private String keyPathCost = "";
    private String netCost = "";
    private long expireIn = 86400;

    public long getStartBizFrequency() { return startBizFrequency; }
    public long getAccountFrequency() { return accountFrequency; }
    public long getPerformanceFrequency() { return performanceFrequency; }
    public String getKeyPathCost() { return keyPathCost; }
    public String getNetCost() { return netCost; }
    public long getExpireIn() { return expireIn; }

    @Override
    public String toString() {
        return "GlobalConfig{startBizFrequency=" + startBizFrequency + ", accountFrequency=" + accountFrequency
                + ", performanceFrequency=" + performanceFrequency + ", expireIn=" + expireIn + "}";
    }
}
