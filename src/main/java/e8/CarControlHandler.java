package e8;

import android.os.Bundle;

/**
 * Answers one event method the control service pushes to CarControlManager (registered by name).
 */
public interface CarControlHandler {
    Bundle handleCall(String method, Bundle params);
}
