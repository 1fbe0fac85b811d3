// Stand-in for the vendor UI kit's panel fragment (com.garberex.appcompat.panel.COUIPanelFragment): the
// page shown inside a COUIBottomSheetDialogFragment: a toolbar over a content container that the
// subclass fills in initView.
package com.garberex.appcompat.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.garberex.appcompat.toolbar.COUIToolbar;

public class COUIPanelFragment extends Fragment {
    private COUIToolbar toolbar;
    private View contentView;
    protected View dragView;
    private View.OnTouchListener outSideViewOnTouchListener;
    private DialogInterface.OnKeyListener dialogOnKeyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        dragView = new View(inflater.getContext());
        int dragHeight = Math.round(4 * inflater.getContext().getResources().getDisplayMetrics().density);
        panel.addView(dragView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dragHeight));
        toolbar = new COUIToolbar(inflater.getContext());
        panel.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(inflater.getContext());
        panel.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentView = content;
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Fills the panel; subclasses add their views to getContentView(). */
    public void initView(View view) {
    }

    /** Subclasses set their key handling here (setDialogOnKeyListener). */
    public void initOnBackKeyListener() {
    }

    /** Called by the bottom sheet each time it shows this panel. */
    public void onShow(Boolean canFullScreenDrag) {
    }

    /** Called by the bottom sheet when it hides this panel (its dismissal). */
    public void onHide(Boolean isHideOnFirstPanel) {
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    public View getContentView() {
        return contentView;
    }

    public void hideDragView() {
        if (dragView != null) {
            dragView.setVisibility(View.GONE);
        }
    }

    public void setOutSideViewOnTouchListener(View.OnTouchListener listener) {
        outSideViewOnTouchListener = listener;
    }

    public View.OnTouchListener getOutSideViewOnTouchListener() {
        return outSideViewOnTouchListener;
    }

    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialogOnKeyListener = listener;
    }

    public DialogInterface.OnKeyListener getDialogOnKeyListener() {
        return dialogOnKeyListener;
    }
}
