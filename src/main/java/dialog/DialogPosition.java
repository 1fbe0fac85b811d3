/*
 * Holds the inputs that the positioning listeners read: an explicit location, an offset added
 * last, an anchor view and the target window. Location and offset may each be null.
 */
package dialog;

import android.graphics.Point;
import android.view.View;
import android.view.Window;

/**
 * 窗口定位
 */
public final class DialogPosition implements PositionParams {
    public final Window window;
    public final Point location;
    public final View anchor;
    public final Point offset;

    /**
     * The argument order (location, offset, anchor, window) differs from the field order, so
     * callers must follow it.
     */
    public DialogPosition(Point location, Point offset, View anchor, Window window) {

        this.window = window;
        this.location = location;
        this.anchor = anchor;
        this.offset = offset;
    }
}
