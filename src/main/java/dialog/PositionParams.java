package dialog;

/**
 * Where a dialog is placed (anchor view, location, offset); read by the layout listeners.
 */
public interface PositionParams {
}
