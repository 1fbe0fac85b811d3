// Stand-in for the quick-app channel SDK's channel endpoint type (core.CarAlertAdapter, a shrunk name kept by
// the copy): one end of a Messenger channel.
package core;

public interface CarAlertAdapter {
}
