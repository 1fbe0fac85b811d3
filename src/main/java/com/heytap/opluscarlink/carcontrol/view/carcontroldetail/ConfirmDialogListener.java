/*
 * Dialog button listener whose behaviour is chosen by the actionType fixed at construction. Type 0
 * reads DetailCarControlPresenter's static itemList, and every other type returns at once.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int actionType;

    public ConfirmDialogListener(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The pressed button, which, is ignored; only actionType selects the case.
        switch (this.actionType) {
            case 0: {
                ArrayList list = DetailCarControlPresenter.itemList;
                return;
            }
            default:
                return;
        }
    }
}
