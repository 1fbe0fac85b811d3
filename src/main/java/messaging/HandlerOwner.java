package messaging;

/**
 * Owns the handler that a MessageExecutor delivers to once its service is bound
 * (WeakHandlerManager for the car-key service).
 */
public interface HandlerOwner<T> {
}
