package app.carlink;

import welvofen.WelvoFenDao;

/**
 * Holds the DAO; filled once by the first WelvoFenManager constructed.
 */
public final class WelvoFenHolder {
    public static volatile WelvoFenHolder sInstance;
    public static final Object sLock;
    public WelvoFenDao dao;
    
    static {
        sLock = new Object();
    }
}
