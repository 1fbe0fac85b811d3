// Stand-in for the vendor UI kit's layout manager (androidx.recyclerview.widget.COUILinearLayoutManager, a
// kit class placed in RecyclerView's package): a LinearLayoutManager built from an orientation.
package androidx.recyclerview.widget;

public class COUILinearLayoutManager extends LinearLayoutManager {
    public COUILinearLayoutManager(int orientation) {
        super(null, orientation, false);
    }
}
