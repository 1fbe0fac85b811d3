package org.torderen.android.digitalkey;

public final class ActionDispatcher extends Actions {
    public DigitalKeyServiceClient connection;

    /**
     * Every failure path reports -1 with "unknown": no connection, the service becoming
     * unavailable, or the action throwing while sending.
     */
    public final void dispatch(ResultCallback<?> callback, Action action) {
        if (connection != null) {
            connection.submit(new DigitalKeyServiceClient.ServiceAction() {
                @Override
                public void execute(RequestChannel channel) {
                    try {
                        action.execute(channel);
                    } catch (Exception e) {
                        callback.onError(-1, "unknown","");
                    }
                }

                @Override
                public void onUnavailable() {
                    callback.onError(-1, "unknown","");
                }
            });
        } else {
            callback.onError(-1, "unknown","");
        }
    }

    /**
     * The holder class defers creation until INSTANCE is first read. JVM class initialization
     * makes that thread-safe.
     */
    public static final class Holder {
        public static final ActionDispatcher INSTANCE = new ActionDispatcher();
    }
}
