// Stand-in for the quick-app channel SDK's message type (core.ButtonAdapter, a shrunk name kept by the copy):
// the Bundle one side of a channel sends to the other.
package core;

import android.os.Bundle;

public final class ButtonAdapter {
    public final Bundle data;

    public ButtonAdapter(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }
}
