/*
 * Runnable whose type picks one of two jobs, with the three Object fields cast to what that job
 * needs, so fields of the wrong type throw ClassCastException in run. Type 0 expects an
 * IBizBinder, an AtomicBoolean and a CountDownLatch, which is the shape
 * BizAgentImpl.executeOnBinder builds for its ping check. Any other type hands the fields to
 * ClientProxy.d.
 */
package com.heytap.msp.sdk.core;

import com.heytap.msp.IBizBinder;
import com.oplus.channel.client.ClientProxy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BinderPingTask implements Runnable
{
    public final int type;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public BinderPingTask(int type, Object target, Object payload, Object extra) {
        this.type = type;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public void run() {
        // type 0 pings a binder and clears the flag once it answers; other types forward data to a ClientProxy
        switch (this.type) {
            case 0: {
                final IBizBinder binder = (IBizBinder)this.target;
                final AtomicBoolean pending = (AtomicBoolean)this.payload;
                final CountDownLatch latch = (CountDownLatch)this.extra;
                binder.asBinder().pingBinder();
                // The flag is cleared before the countdown so a waiter released by the latch sees
                // false; if pingBinder throws, neither step runs and the waiter times out with the
                // flag still true.
                pending.set(false);
                latch.countDown();
                break;
            }
            default: {
                ClientProxy.d((ClientProxy)this.target, (v8.a_2)this.payload, (byte[])this.extra);
                break;
            }
        }
    }
}
