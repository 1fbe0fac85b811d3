/*
 * Caches BluetoothKey objects in memory, keyed by getCarId, and mirrors them to the database
 * through the DAO shared via WelvoFenHolder. Every map access is synchronized on mWelvoFenMap.
 * getKeysByUser and getAllKeys reload the whole cache from the database first, while getKey,
 * findKey, getKeysByCar and getKeysByCompany read the cache as it stands. addKey and removeKey
 * change both cache and database, and the app-wide singleton fills its cache when constructed.
 */
package app.carlink;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import welvofen.WelvoFenDao;
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase;
import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean;
import com.oplus.carlink.domain.utils.LogUtils2;
import carkey.BluetoothKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class WelvoFenManager {
    public static volatile WelvoFenManager sInstance;
    public static final Object sInstanceLock;
    public final ArrayMap<String, BluetoothKey> mWelvoFenMap;
    public final WelvoFenHolder mHolder;
    
    public WelvoFenManager(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        this.mWelvoFenMap = new ArrayMap();
        // Each constructor gets a DAO, but only the first one stored in WelvoFenHolder is kept and
        // used by every manager.
        final WelvoFenDao dao = CarLinkDatabase.getInstance(applicationContext).welvoFenDao();
        if (WelvoFenHolder.sInstance == null) {
            synchronized (WelvoFenHolder.sLock) {
                if (WelvoFenHolder.sInstance == null) {
                    final WelvoFenHolder holder = new WelvoFenHolder();
                    holder.dao = dao;
                    WelvoFenHolder.sInstance = holder;
                }
            }
        }
        this.mHolder = WelvoFenHolder.sInstance;
        // The database is read on the constructing thread before getInstance returns.
        this.reloadFromDatabase();
    }
    
    public static WelvoFenManager getInstance(final Context context) {
        if (WelvoFenManager.sInstance == null) {
            synchronized (WelvoFenManager.sInstanceLock) {
                if (WelvoFenManager.sInstance == null) {
                    WelvoFenManager.sInstance = new WelvoFenManager(context);
                }
            }
        }
        return WelvoFenManager.sInstance;
    }

    public final BluetoothKey getKey(final String keyId) {
        // Looks up by carId, the map key; returns null when absent, without reloading.
        synchronized (this.mWelvoFenMap) {
            return this.mWelvoFenMap.get(keyId);
        }
    }

    /**
     * Searches the cache without reloading. Returns null when no key of packageName has this keyId.
     */
    public final BluetoothKey findKey(final String keyId, final String packageName) {
        for (final BluetoothKey welvoFen : this.getKeysByCar(packageName)) {
            // A key whose getCarId is null throws NullPointerException here.
            if (welvoFen.getCarId().equals(keyId)) {
                return welvoFen;
            }
        }
        return null;
    }

    public final ArrayList<BluetoothKey> getKeysByUser(final String userId) {
        this.reloadFromDatabase();
        final ArrayList<BluetoothKey> list = new ArrayList<BluetoothKey>();
        synchronized (this.mWelvoFenMap) {
            for (final BluetoothKey welvoFen : this.mWelvoFenMap.values()) {
                // TextUtils.equals counts two nulls as equal, so a null userId matches keys whose
                // getSsoid is null; getKeysByCar and getKeysByCompany behave the same way.
                if (TextUtils.equals(userId, welvoFen.getSsoid())) {
                    list.add(welvoFen);
                }
            }
        }
        return list;
    }

    public final ArrayList<BluetoothKey> getKeysByCar(final String packageName) {
        final ArrayList<BluetoothKey> list = new ArrayList<BluetoothKey>();
        synchronized (this.mWelvoFenMap) {
            for (final BluetoothKey welvoFen : this.mWelvoFenMap.values()) {
                if (TextUtils.equals(packageName, welvoFen.getPackageName())) {
                    list.add(welvoFen);
                }
            }
        }
        return list;
    }

    public final ArrayList<BluetoothKey> getKeysByCompany(final String companyId) {
        final ArrayList<BluetoothKey> list = new ArrayList<BluetoothKey>();
        synchronized (this.mWelvoFenMap) {
            for (final BluetoothKey welvoFen : this.mWelvoFenMap.values()) {
                if (TextUtils.equals(companyId, welvoFen.getCompanyId())) {
                    list.add(welvoFen);
                }
            }
        }
        return list;
    }

    /**
     * Returns a snapshot of the map's values, so a later reload, add or remove does not change what
     * the caller sees.
     */
    public final Collection<BluetoothKey> getAllKeys() {
        this.reloadFromDatabase();
        synchronized (this.mWelvoFenMap) {
            LogUtils2.logDebugLong("WelvoFenManager", "mWelvoFenMap " + this.mWelvoFenMap.size());
            return new ArrayList<BluetoothKey>(this.mWelvoFenMap.values());
        }
    }
    
    public final void reloadFromDatabase() {
        final ArrayList<BluetoothKey> list = new ArrayList<BluetoothKey>();
        // The database is queried outside the lock, so readers are not blocked during the query.
        final Iterator<WelvoFenDbBean> iterator = this.mHolder.dao.getWelvoFenDbBeanList().iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next().getWelvoFen());
        }
        synchronized (this.mWelvoFenMap) {
            // Clearing and refilling happen under one lock, so a reader sees either the old set or
            // the complete new one, never a partial map.
            this.mWelvoFenMap.clear();
            for (final BluetoothKey welvoFen : list) {
                // If two rows share a carId, the later row replaces the earlier one.
                this.mWelvoFenMap.put(welvoFen.getCarId(), welvoFen);
            }
        }
        LogUtils2.logInfo("WelvoFenManager", "Load from data base successfully. size " + list.size());
    }
    
    public final void addKey(final BluetoothKey welvoFen) {
        synchronized (this.mWelvoFenMap) {
            this.mWelvoFenMap.put(welvoFen.getCarId(), welvoFen);
        }
        // The cache is updated before the database; if the insert throws, the cache keeps the key
        // until the next reload.
        this.mHolder.dao.insertOrUpdateWelvoFen(new WelvoFenDbBean(welvoFen));
    }
    
    public final void removeKey(final String keyId) {
        // Deleting from the database first means a reload between these two steps already drops
        // the key.
        this.mHolder.dao.deleteWelvoFenWithCarId(keyId);
        synchronized (this.mWelvoFenMap) {
            this.mWelvoFenMap.remove(keyId);
        }
    }
    
    static {
        sInstanceLock = new Object();
    }
}
