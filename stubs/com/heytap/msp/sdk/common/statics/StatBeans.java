// Stand-in for the MSP SDK's statistics beans that StatHelper fills and stores as JSON
// (com.heytap.msp.sdk.common.statics.{CostBean, NetstatBean, MethodPerformanceBean, PerformanceBean,
// AccountMethodFailBean, AccountFailBean, PayFailBean}).
package com.heytap.msp.sdk.common.statics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class StatBeans {
    private StatBeans() {
    }
}

/** Success / failure counts and hits per cost bucket. */
class CostBean implements Serializable {
    public long sucCnt;
    public long failCnt;
    public List<Long> cost = new ArrayList<>();
    public String costVer;
}

/** Per URL: costs plus a count per response code. */
class NetstatBean extends CostBean {
    public HashMap<String, Long> code = new HashMap<>();
}

/** Per key path: costs plus the MSP app version. */
class MethodPerformanceBean extends CostBean {
    public String ver;
}

/** Channel -> interface -> key path, and URL -> net stats. */
class PerformanceBean implements Serializable {
    public HashMap<String, HashMap<String, HashMap<String, MethodPerformanceBean>>> bizMap = new HashMap<>();
    public HashMap<String, NetstatBean> netMap = new HashMap<>();
}

class AccountMethodFailBean implements Serializable {
    public long cnt;
    public String ver;
}

/** Channel -> interface -> fail code. */
class AccountFailBean implements Serializable {
    public HashMap<String, HashMap<String, HashMap<String, AccountMethodFailBean>>> acctMap = new HashMap<>();
}

class PayFailBean implements Serializable {
    public boolean useMsp;
    public String code;
    public String parm;
    public String meth;
    public String ver;
}
