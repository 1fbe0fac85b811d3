// Stand-in for the vendor UI kit's choice-list adapter of its bottom dialogs (adapter.SingleChoiceListAdapter):
// one row per item, each a CheckedTextView (android:id/text1) checked and enabled as the arrays say.
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

public class SingleChoiceListAdapter extends ArrayAdapter<CharSequence> {
    private final CharSequence[] summaries;
    private final boolean[] checkedItems;
    private final boolean[] disabledItems;

    public SingleChoiceListAdapter(Context context, int layoutRes, CharSequence[] items, CharSequence[] summaries,
                                   boolean[] checkedItems, boolean[] disabledItems, boolean multiChoice) {
        super(context, layoutRes, android.R.id.text1, items);
        this.summaries = summaries;
        this.checkedItems = checkedItems;
        this.disabledItems = disabledItems;
    }

    @Override
    public boolean isEnabled(int position) {
        return disabledItems == null || position >= disabledItems.length || !disabledItems[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(android.R.id.text1);
        if (text != null && summaries != null && position < summaries.length && summaries[position] != null) {
            text.setText(getItem(position) + "\n" + summaries[position]);
        }
        if (text instanceof Checkable) {
            ((Checkable) text).setChecked(checkedItems != null && position < checkedItems.length && checkedItems[position]);
        }
        view.setEnabled(isEnabled(position));
        return view;
    }
}
