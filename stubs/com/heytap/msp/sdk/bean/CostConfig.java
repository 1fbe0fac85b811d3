// Stand-in for the MSP SDK's cost-threshold config (com.heytap.msp.sdk.bean.CostConfig): the ms thresholds of
// the cost buckets and the version of that list.
package com.heytap.msp.sdk.bean;

import java.io.Serializable;
import java.util.List;

public class CostConfig implements Serializable {
    private List<Long> cost;
    private String version;

    public List<Long> getCost() { return cost; }
    public void setCost(List<Long> cost) { this.cost = cost; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
