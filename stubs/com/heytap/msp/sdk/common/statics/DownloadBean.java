// Stand-in for the MSP SDK's download-guide statistics bean (com.heytap.msp.sdk.common.statics.DownloadBean).
package com.heytap.msp.sdk.common.statics;

import java.io.Serializable;

public class DownloadBean implements Serializable {
    public String loc;
    public String ouid;
    public String pName;
    public String time;
    public int step;
    public String rsn;

    public DownloadBean(String loc, String ouid, String pName, String time) {
        this.loc = loc;
        this.ouid = ouid;
        this.pName = pName;
        this.time = time;
    }
}
