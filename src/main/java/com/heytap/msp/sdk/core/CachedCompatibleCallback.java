/*
 * Serves two roles chosen by the constructor, with payload holding whichever object was passed.
 * Built with a VehicleStatusListener, invoke registers that listener with the digital-key
 * framework for bizNo. Built with a CompatibleInfoWrapper, toLogStr reports the cached route
 * decision with bizNo masked. Each method casts payload to its own type, so calling the method
 * that belongs to the other constructor throws ClassCastException.
 */
package com.heytap.msp.sdk.core;

import android.os.RemoteException;

import com.heytap.msp.sdk.base.common.log.MspLog;
import com.heytap.msp.sdk.base.common.util.SensitiveInfoUtils;
import com.oplus.carlink.data.rke.VehicleStatusListener;

import org.solrafen.android.ccc.digitalkey.DigitalKeyClient;
import org.solrafen.android.ccc.digitalkey.IDigitalKeyFramework;
import org.solrafen.android.ccc.digitalkey.IVehicleStatusCallback;

public final class CachedCompatibleCallback implements MspLog.LogInfoCallBack, DigitalKeyClient.FrameworkAction {

    public final String bizNo;
    public final Object payload;

    public CachedCompatibleCallback(String bizNo, VehicleStatusListener cb) {
        this.bizNo = bizNo;
        this.payload = cb;
    }

    public CachedCompatibleCallback(SdkConfigImpl.CompatibleInfoWrapper infoWrapper, String bizNo) {
        this.payload = infoWrapper;
        this.bizNo = bizNo;
    }

    @Override
    public final void invoke(IDigitalKeyFramework service) throws RemoteException {
        // The listener must also implement IVehicleStatusCallback for this cast to succeed.
        service.registerVehicleStatus(bizNo, (IVehicleStatusCallback) payload);
    }

    @Override
    public final String toLogStr() {
        final SdkConfigImpl.CompatibleInfoWrapper wrapper = (SdkConfigImpl.CompatibleInfoWrapper) payload;
        return "doCompatible(), result from Cache"
                + ", isUseApp: " + wrapper.isUseApp
                + ", bizNo: " + SensitiveInfoUtils.bizNoReplace(bizNo);
    }
}
