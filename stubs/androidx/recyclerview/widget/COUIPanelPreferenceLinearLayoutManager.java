// Stand-in for the vendor UI kit's layout manager (androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager, a
// kit class placed in RecyclerView's package): the panel preference list's LinearLayoutManager, built from an orientation.
package androidx.recyclerview.widget;

public class COUIPanelPreferenceLinearLayoutManager extends LinearLayoutManager {
    public COUIPanelPreferenceLinearLayoutManager(int orientation) {
        super(null, orientation, false);
    }
}
