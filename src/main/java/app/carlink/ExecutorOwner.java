package app.carlink;

/**
 * Owner of a MessageSenderExecutor, told when the last remote sender is gone.
 */
public interface ExecutorOwner extends MessageSenderExecutor.Listener {
    void handleDisconnected();
}
