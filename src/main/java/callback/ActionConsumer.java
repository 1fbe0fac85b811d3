package callback;

import java.util.function.Consumer;

/**
 * Hands on a digital-key ServiceConnector's pending actions when it drains them (androidx.room.OneArgTaskRunnable): kind 1
 * runs each with no framework, as ServiceConnector does when its service goes away.
 */
public final class ActionConsumer implements Consumer<Object> {
    private final int kind;

    public ActionConsumer(int kind) {
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object action) {
        if (kind == 1) {
            ((Consumer<Object>) action).accept(null);
        }
    }
}
