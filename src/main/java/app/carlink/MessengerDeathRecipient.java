/*
 * When the remote binder dies, reports the sender to its listener; a null listener makes
 * binderDied throw NullPointerException.
 */
package app.carlink;

import android.os.IBinder;

public final class MessengerDeathRecipient implements IBinder.DeathRecipient
{
    public final MessageSender sender;
    
    public MessengerDeathRecipient(final MessageSender sender) {
        this.sender = sender;
    }
    
    @Override
    public final void binderDied() {
        final MessageSender sender = this.sender;
        sender.listener.onSenderDied(sender);
    }
}
