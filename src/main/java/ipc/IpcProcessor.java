package ipc;

import com.oplus.carlink.IInnerIpcCallback;

/**
 * One command of the inner IPC service: InnerIpcService looks the processor up by its command,
 * hands it the caller's callback and lets it process the request.
 */
public interface IpcProcessor {
    String getCommand();

    void setCallback(IInnerIpcCallback callback);

    String process(String params, String args);
}
