/*
 * Sends messages to another process through a Messenger. send drops the message with a log when no
 * messenger is set, and logs rather than throws any failure from Messenger.send. SenderListener
 * learns when the receiving side dies.
 */
package app.carlink;

import android.os.Message;
import android.os.Messenger;

import com.oplus.carlink.domain.utils.LogUtils2;

public final class MessageSender
{
    public int retries;
    public int pid;
    public Messenger messenger;
    public SenderListener listener;
    
    public final void send(final Message message) {
        if (this.messenger == null) {
            LogUtils2.logInfo("CarKey.OplusSdkSender", "Target is null.");
            return;
        }
        try {
            this.messenger.send(message);
        }catch (Exception ex) {
            LogUtils2.logErrorWithTag("CarKey.OplusSdkSender", "Failed to send message " + message.what + ", e " + ex);
        }
    }

    public interface SenderListener
    {
        void onSenderDied(MessageSender messageSender);
    }
}
