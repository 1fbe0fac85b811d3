/*
 * Delivers messages to the car service's handler, binding CarService on first need and holding
 * messages until the connection arrives. state moves from 0 to 1 in execute when binding starts,
 * to 2 when CarServiceConnection connects, and back to 0 on disconnect. Queuing in execute and
 * flushing in flushPending both hold lock, so a message is either queued before the flush or sees
 * service already set.
 */
package app.carlink;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.heytap.opluscarlink.carkey.CarService;
import com.heytap.opluscarlink.carkey.WeakHandlerManager;
import com.oplus.carlink.domain.utils.LogUtils2;

import messaging.HandlerOwner;

import java.util.ArrayList;
import java.util.Iterator;

public final class MessageExecutor<T> {
    public Context context;
    public ArrayList<Message> pendingMessages;
    public HandlerOwner<T> client;
    public Object lock;
    public T service;
    public volatile int state;
    public CarServiceConnection connection;
    
    /**
     * Called from onServiceConnected while lock is already held; Java monitors are reentrant, so
     * the nested synchronized does not block. Messages go out in the order they were queued.
     */
    public static void flushPending(final MessageExecutor messageExecutor) {
        synchronized (messageExecutor.lock) {
            if (messageExecutor.pendingMessages == null) {
                LogUtils2.logInfo("MessageExecutor", "Cache list is null.");
                return;
            }
            final Iterator<Message> iterator = messageExecutor.pendingMessages.iterator();
            while (iterator.hasNext()) {
                ((WeakHandlerManager)messageExecutor.client).serviceHandler.sendMessage(iterator.next());
            }
            messageExecutor.pendingMessages.clear();
        }
    }
    
    public final void execute(final Message message) {
        if (this.service != null) {
            ((WeakHandlerManager)this.client).serviceHandler.sendMessage(message);
            return;
        }
        LogUtils2.logDebugLong("MessageExecutor", "start current state = " + this.state);
        // Only state 0 starts a bind; while binding (state 1) further calls just queue, so
        // CarService is bound once per disconnect.
        if (this.state == 0) {
            final WeakHandlerManager client = (WeakHandlerManager)this.client;
            final Intent intent = new Intent();
            intent.setClass(client.context, CarService.class);
            this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            this.state = 1;
        }
        // The service may have connected while binding; otherwise keep the message until it does.
        synchronized (this.lock) {
            if (this.service != null) {
                ((WeakHandlerManager)this.client).serviceHandler.sendMessage(message);
            }
            else {
                if (this.pendingMessages == null) {
                    this.pendingMessages = new ArrayList<Message>();
                }
                this.pendingMessages.add(message);
            }
        }
    }
}
