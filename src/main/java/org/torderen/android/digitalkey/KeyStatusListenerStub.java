/*
 * Extends the IKeyStatusChangeListener binder stub and adds only DEFAULT_CODE, set to 0 in a
 * static block.
 */
package org.torderen.android.digitalkey;

public final class KeyStatusListenerStub extends IKeyStatusChangeListener.Stub {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

}
