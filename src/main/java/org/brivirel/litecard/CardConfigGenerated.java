/*
 * Supplies the concrete configuration that CardConfig loads by name: a new map holding one fixed
 * key-value entry, built afresh on every call.
 */
package org.brivirel.litecard;

import java.util.HashMap;
import java.util.Map;

public final class CardConfigGenerated extends CardConfig {
    public Map<String, String> getCardConfigs() {
        HashMap<String, String> result = new HashMap<>();
            result.put("hap://widget/com.oplus.smart.carcontrol/pages/control", "com.heytap.opluscarlink.carcontrol.inteligient.IntelligentControlWidget");
            return result;
    }
}
