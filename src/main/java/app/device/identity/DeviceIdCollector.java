/*
 * Gives two identifier keys fixed defaults, an empty OUID and an OUID_STATUS of FALSE, and then
 * hands the keys still pending to the shared IdServiceManager. cacheEntry removes each key it
 * fills from the caller's list, so only keys without a default reach the service. Holder supplies
 * the single shared instance.
 */
package app.device.identity;

import android.content.Context;

import java.util.List;
import java.util.Map;

import cache.CacheEntry;
import cache.ExpiryConfig;

public final class DeviceIdCollector extends ids.BaseIdCollector {

    public static final class Holder {
        public static final DeviceIdCollector INSTANCE = new DeviceIdCollector();
    }

    // Stores a default value with its expiry time and takes the key off the pending list.
    public final void cacheEntry(String key, String value, List collectors) {
        // A key that is not in the pending list is neither cached nor removed. The expiry time is
        // the current clock plus ExpiryConfig.getTimeout(key).
        if (collectors.contains(key)) {
            ((Map) cache).put(key, new CacheEntry(value, System.currentTimeMillis() + ExpiryConfig.getTimeout(key)));
            collectors.remove(key);
        }
    }

    @Override // ids.BaseIdCollector
    public final void collectMissing(Context context, List<String> collectors, boolean clearCache) {
        cacheEntry("OUID", "", collectors);
        cacheEntry("OUID_STATUS", "FALSE", collectors);
        // The defaults are applied first so that the already shortened list is what reaches the
        // service manager.
        IdServiceManager.Holder.INSTANCE.collect(context, collectors, clearCache);
    }
}
