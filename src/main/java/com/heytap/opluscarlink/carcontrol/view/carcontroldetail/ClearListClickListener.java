/*
 * Dialog button listener that, for any button, only reads DetailCarControlPresenter's static
 * itemList into a local variable and has no other effect.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class ClearListClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ArrayList list = DetailCarControlPresenter.itemList;
    }
}
