/*
 * Lazily builds one shared configuration by loading a generated subclass by class name. If loading
 * fails, it falls back to an empty implementation, so getInstance never returns null.
 */
package org.brivirel.litecard;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class CardConfig {
    private static final String TAG = "CardConfig";

    private static CardConfig sInstance;

    private static final String defaultClass = "org.brivirel.litecard.CardConfigGenerated";

    /**
     * Any failure to find or instantiate the class is logged and turned into null rather than
     * thrown, so getInstance can substitute the fallback.
     */
    private static CardConfig createMetaDataSetImpl() {
        try {
            return Class.forName(defaultClass).asSubclass(CardConfig.class).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            Log.e(TAG, "Fail to create CardConfigGenerated");
            return null;
        }
    }

    public abstract Map<String, String> getCardConfigs();

    public static CardConfig getInstance() {
        if (sInstance == null) {
            sInstance = createMetaDataSetImpl();
            // After this fallback sInstance is non-null, so later calls reuse the cached object
            // instead of retrying the reflective lookup.
            if (sInstance == null) {
                sInstance = new EmptyCardConfig();
            }
        }
        return sInstance;
    }

    public static class EmptyCardConfig extends CardConfig {
        private EmptyCardConfig() {

        }

        @Override
        public Map<String, String> getCardConfigs() {
            return new HashMap<>();
        }
    }
}
