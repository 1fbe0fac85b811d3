// Stand-in for the vendor UI kit's bottom sheet fragment
// (com.garberex.appcompat.panel.COUIBottomSheetDialogFragment): a Material BottomSheetDialogFragment
// whose dialog is a COUIBottomSheetDialog and whose content is a main COUIPanelFragment (a child fragment).
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /** Told once the sheet has been dismissed. */
    public interface OnDismissListener {
        void onDismiss();
    }

    private Fragment mainPanelFragment;
    private boolean showInMaxHeight;
    private boolean draggable = true;
    private int height;
    private OnDismissListener onDismissListener;

    public void setMainPanelFragment(Fragment fragment) {
        mainPanelFragment = fragment;
    }

    public Fragment getMainPanelFragment() {
        return mainPanelFragment;
    }

    public void setIsShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
        if (getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).setIsShowInMaxHeight(maxHeight);
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        if (getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).getBehavior().setDraggable(draggable);
        }
    }

    /** Fixed panel height in pixels. */
    public void setHeight(int height) {
        this.height = height;
        View view = getView();
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = height;
                view.setLayoutParams(lp);
            }
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** Dismisses the sheet; withAnimation true lets it slide down first. */
    public void dismiss(boolean withAnimation) {
        if (withAnimation && getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).getBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        dialog.setIsShowInMaxHeight(showInMaxHeight);
        dialog.getBehavior().setDraggable(draggable);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (mainPanelFragment instanceof COUIPanelFragment) {
                DialogInterface.OnKeyListener listener = ((COUIPanelFragment) mainPanelFragment).getDialogOnKeyListener();
                if (listener != null) {
                    return listener.onKey(d, keyCode, event);
                }
            }
            return false;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panelContainer = new FrameLayout(inflater.getContext());
        panelContainer.setId(View.generateViewId());
        if (height > 0) {
            panelContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return panelContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (height > 0) {
            setHeight(height);
        }
        if (mainPanelFragment != null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(view.getId(), mainPanelFragment).commitNow();
        }
        View outside = getDialog() == null ? null
                : getDialog().findViewById(com.google.android.material.R.id.touch_outside);
        if (outside != null) {
            outside.setOnTouchListener((v, event) -> {
                if (mainPanelFragment instanceof COUIPanelFragment) {
                    View.OnTouchListener listener = ((COUIPanelFragment) mainPanelFragment).getOutSideViewOnTouchListener();
                    if (listener != null) {
                        return listener.onTouch(v, event);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mainPanelFragment instanceof COUIPanelFragment) {
            ((COUIPanelFragment) mainPanelFragment).onShow(Boolean.TRUE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mainPanelFragment instanceof COUIPanelFragment) {
            ((COUIPanelFragment) mainPanelFragment).onHide(Boolean.TRUE);
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
