/*
 * Turns four boolean flags of a CheckStateViewModel into view visibility on the check screen.
 * Change events from the model (slot 0) and from its gpsOpened, carAppInstalled, bluetoothOpened
 * and accountLogged fields (slots 1 to 4) each set one bit in mDirtyFlags through onFieldChange,
 * and invalidateAll sets 0x20. executeBindings takes and clears those bits. It rereads a flag only
 * when that flag's bit, the model bit or the 0x20 bit is set, then applies the matching
 * visibilities.
 */
package carcontrol.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.opluscarlink.R;
import com.heytap.opluscarlink.carcontrol.view.check.CheckStateViewModel;
import com.heytap.opluscarlink.carcontrol.view.check.CircleProgressBar;

public final class CheckFragmentBindingImpl extends CheckFragmentBinding {
  public static final SparseIntArray VIEWS_WITH_IDS;
  static {
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(R.id.clLoading, 8);
    VIEWS_WITH_IDS.put(R.id.clHaloAndProgressBar, 9);
    VIEWS_WITH_IDS.put(R.id.clOrangeHalo, 10);
    VIEWS_WITH_IDS.put(R.id.img_orange_check_halo_01, 11);
    VIEWS_WITH_IDS.put(R.id.img_orange_check_halo_02, 12);
    VIEWS_WITH_IDS.put(R.id.ic_orange_halo_02, 13);
    VIEWS_WITH_IDS.put(R.id.clGreenHalo, 14);
    VIEWS_WITH_IDS.put(R.id.img_green_check_halo_01, 15);
    VIEWS_WITH_IDS.put(R.id.img_green_check_halo_02, 16);
    VIEWS_WITH_IDS.put(R.id.ic_green_halo_02, 17);
    VIEWS_WITH_IDS.put(R.id.tvCheckingInfo, 18);
    VIEWS_WITH_IDS.put(R.id.cpCheckOverStart, 19);
    VIEWS_WITH_IDS.put(R.id.cpProgressBar, 20);
    VIEWS_WITH_IDS.put(R.id.ivCheckOverStart, 21);
    VIEWS_WITH_IDS.put(R.id.ivCheckOverEnd, 22);
    VIEWS_WITH_IDS.put(R.id.mRecyclerView, 23);
    VIEWS_WITH_IDS.put(R.id.clBtns, 24);
    VIEWS_WITH_IDS.put(R.id.toolbar, 25);
  }

  /**
   * Bit layout: 0x1 model, 0x2 gpsOpened, 0x4 carAppInstalled, 0x8 bluetoothOpened, 0x10
   * accountLogged, 0x20 invalidate-all. The field starts at 0, so nothing is pending until
   * setViewModel or invalidateAll runs.
   */
  public long mDirtyFlags;

  public CheckFragmentBindingImpl(Object _bindingComponent, View _root, COUIButton buttonFirst,
      COUIButton buttonSecond, TextView checkOverInfo, ConstraintLayout clCheckLoading,
      ConstraintLayout clHaloAndProgressBar, ConstraintLayout clOrangeHaloAndFlyCar,
      ConstraintLayout clTopAndBottomGreenCar, ConstraintLayout clBtns,
      CircleProgressBar cpProgressBar, ImageView imgOrangeCheckHalo01,
      ImageView imgOrangeCheckHalo02, ImageView icOrangeHalo02, ImageView realImgOrangeCheckHalo01,
      ImageView realImgOrangeCheckHalo02, ImageView realIcOrangeHalo02, ImageView ivCheckOverStart,
      ImageView ivCheckOverEnd, RecyclerView mRecyclerView, COUIToolbar toolbar,
      TextView centerText, TextView startText, TextView endText) {
    super(_bindingComponent, _root, buttonFirst, buttonSecond, checkOverInfo, clCheckLoading,
        clHaloAndProgressBar, clOrangeHaloAndFlyCar, clTopAndBottomGreenCar, clBtns, cpProgressBar,
        imgOrangeCheckHalo01, imgOrangeCheckHalo02, icOrangeHalo02, realImgOrangeCheckHalo01,
        realImgOrangeCheckHalo02, realIcOrangeHalo02, ivCheckOverStart, ivCheckOverEnd,
        mRecyclerView, toolbar, centerText, startText, endText);
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copy and clear under the lock. A change that lands while this pass runs sets its bit afresh
    // and is handled by the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    CheckStateViewModel viewModel = mViewModel;
    ObservableField<Boolean> gpsOpened = null;
    ObservableField<Boolean> carAppInstalled = null;
    ObservableField<Boolean> bluetoothOpened = null;
    ObservableField<Boolean> accountLogged = null;
    int gpsOpenedViewVISIBLEViewINVISIBLE = 0;
    int gpsOpenedViewINVISIBLEViewVISIBLE = 0;
    int carAppInstalledViewVISIBLEViewGONE = 0;
    int carAppInstalledViewGONEViewVISIBLE = 0;
    int bluetoothOpenedViewVISIBLEViewGONE = 0;
    int accountLoggedViewVISIBLEViewGONE = 0;

    // 0x3f is the union of all six low bits. If none is set, nothing is read and none of the
    // visibility blocks below run either.
    if ((dirtyFlags & 0x3fL) != 0) {
        // 0x23 combines the invalidate-all, gpsOpened and model bits. Example: a gpsOpened change
        // alone gives dirtyFlags 0x2. That passes this mask but not 0x25, 0x29 or 0x31, so only
        // the two buttons are updated.
        long gpsOpenedFlags = dirtyFlags & 0x23L;
        if (gpsOpenedFlags != 0) {
                if (viewModel != null) {
                    // read viewModel.gpsOpened
                    gpsOpened = viewModel.getGpsOpened();
                }
                // Moves the slot-1 listener to the field just read. A new model's field, or
                // nothing when the model is null, is then what reports later changes.
                updateRegistration(1, gpsOpened);

                // read safeUnbox(viewModel.gpsOpened.get())
                boolean gpsOpenedGet = ViewDataBinding.safeUnbox(gpsOpened != null ? gpsOpened.get() : null);
            if (gpsOpenedFlags != 0) {
                // gpsOpenedGet comes from safeUnbox, which turns a null field or a null value into
                // false. With no view model, the gps branch therefore acts as if GPS is off.
                if (gpsOpenedGet) {
                        // Bits from 0x40 up note which value each flag had. The checks that set
                        // visibility test only the low six bits.
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
                // read safeUnbox(viewModel.gpsOpened.get()) ? View.VISIBLE : View.INVISIBLE
                gpsOpenedViewVISIBLEViewINVISIBLE = ((gpsOpenedGet) ? (View.VISIBLE) : (View.INVISIBLE));
                boolean gpsNotOpened = !gpsOpenedGet;
            if ((dirtyFlags & 0x23L) != 0) {
                if (gpsNotOpened) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
                // read !safeUnbox(viewModel.gpsOpened.get()) ? View.VISIBLE : View.INVISIBLE
                gpsOpenedViewINVISIBLEViewVISIBLE = ((gpsNotOpened) ? (View.VISIBLE) : (View.INVISIBLE));
        }

        // 0x25 combines the invalidate-all, carAppInstalled and model bits. The same pattern
        // repeats with 0x29 for bluetoothOpened and 0x31 for accountLogged.
        long carAppInstalledFlags = dirtyFlags & 0x25L;
        if (carAppInstalledFlags != 0) {
                if (viewModel != null) {
                    // read viewModel.carAppInstalled
                    carAppInstalled = viewModel.getCarAppInstalled();
                }
                // The slot-2 listener follows the current carAppInstalled field, so its changes
                // set bit 0x4.
                updateRegistration(2, carAppInstalled);

                // read safeUnbox(viewModel.carAppInstalled.get())
                boolean carAppInstalledGet = ViewDataBinding.safeUnbox(carAppInstalled != null ? carAppInstalled.get() : null);
            if (carAppInstalledFlags != 0) {
                if (carAppInstalledGet) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
                boolean carAppNotInstalled = !carAppInstalledGet;
                // read safeUnbox(viewModel.carAppInstalled.get()) ? View.VISIBLE : View.GONE
                carAppInstalledViewVISIBLEViewGONE = ((carAppInstalledGet) ? (View.VISIBLE) : (View.GONE));
            if ((dirtyFlags & 0x25L) != 0) {
                if (carAppNotInstalled) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
                // read !safeUnbox(viewModel.carAppInstalled.get()) ? View.VISIBLE : View.GONE
                carAppInstalledViewGONEViewVISIBLE = ((carAppNotInstalled) ? (View.VISIBLE) : (View.GONE));
        }

        long bluetoothOpenedFlags = dirtyFlags & 0x29L;
        if (bluetoothOpenedFlags != 0) {
                if (viewModel != null) {
                    // read viewModel.bluetoothOpened
                    bluetoothOpened = viewModel.getBluetoothOpened();
                }
                // The slot-3 listener follows bluetoothOpened. When the flag is false or missing,
                // both texts bound below become GONE.
                updateRegistration(3, bluetoothOpened);

                // read safeUnbox(viewModel.bluetoothOpened.get())
                boolean bluetoothOpenedGet = ViewDataBinding.safeUnbox(bluetoothOpened != null ? bluetoothOpened.get() : null);
            if (bluetoothOpenedFlags != 0) {
                if (bluetoothOpenedGet) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
                // read safeUnbox(viewModel.bluetoothOpened.get()) ? View.VISIBLE : View.GONE
                bluetoothOpenedViewVISIBLEViewGONE = ((bluetoothOpenedGet) ? (View.VISIBLE) : (View.GONE));
        }

        long accountLoggedFlags = dirtyFlags & 0x31L;
        if (accountLoggedFlags != 0) {
                if (viewModel != null) {
                    // read viewModel.accountLogged
                    accountLogged = viewModel.getAccountLogged();
                }
                // The slot-4 listener follows accountLogged, which alone decides checkOverInfo's
                // visibility.
                updateRegistration(4, accountLogged);

                // read safeUnbox(viewModel.accountLogged.get())
                boolean accountLoggedGet = ViewDataBinding.safeUnbox(accountLogged != null ? accountLogged.get() : null);
            if (accountLoggedFlags != 0) {
                if (accountLoggedGet) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
                // read safeUnbox(viewModel.accountLogged.get()) ? View.VISIBLE : View.GONE
                accountLoggedViewVISIBLEViewGONE = ((accountLoggedGet) ? (View.VISIBLE) : (View.GONE));
        }
    }
    // Each block runs only when one of its flag's three bits is set, so views tied to an unchanged
    // flag keep their current visibility.
    if ((dirtyFlags & 0x23L) != 0) {
            // GPS off shows buttonFirst and hides buttonSecond; GPS on does the reverse. INVISIBLE
            // rather than GONE keeps both buttons' layout space.
            this.buttonFirst.setVisibility(gpsOpenedViewINVISIBLEViewVISIBLE);
            this.buttonSecond.setVisibility(gpsOpenedViewVISIBLEViewINVISIBLE);
    }
    if ((dirtyFlags & 0x31L) != 0) {
            this.checkOverInfo.setVisibility(accountLoggedViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x25L) != 0) {
            // When the car app is installed, realIcOrangeHalo02 shows and realImgOrangeCheckHalo02
            // is GONE. When it is not, the two swap, so one of the pair is VISIBLE and the other
            // GONE.
            this.realImgOrangeCheckHalo02.setVisibility(carAppInstalledViewGONEViewVISIBLE);
            this.realIcOrangeHalo02.setVisibility(carAppInstalledViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x29L) != 0) {
            // Only the center and start texts follow bluetoothOpened; tvEndText is not set here.
            this.tvCenterText.setVisibility(bluetoothOpenedViewVISIBLEViewGONE);
            this.tvStartText.setVisibility(bluetoothOpenedViewVISIBLEViewGONE);
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x20 is the invalidate-all bit and is part of every flag mask, so the next pass rereads
        // all four flags and sets every bound view.
        mDirtyFlags = 0x20l;
    }
    requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot used in updateRegistration. An unknown slot returns false, which
    // asks for no rebind.
    switch (localFieldId) {
        case 0 :
            return onChangeViewModel((CheckStateViewModel) object, fieldId);
        case 1 :
            return onChangeViewModelGpsOpened((ObservableField<Boolean>) object, fieldId);
        case 2 :
            return onChangeViewModelCarAppInstalled((ObservableField<Boolean>) object, fieldId);
        case 3 :
            return onChangeViewModelBluetoothOpened((ObservableField<Boolean>) object, fieldId);
        case 4 :
            return onChangeViewModelAccountLogged((ObservableField<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModel(CheckStateViewModel ViewModel, int fieldId) {
    // Only field id 0, a whole-object change notice, marks the model dirty. A change reported for
    // one named property returns false and triggers no rebind.
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }
  private boolean onChangeViewModelGpsOpened(ObservableField<Boolean> ViewModelGpsOpened, int fieldId) {
    // ObservableField.set reports with field id 0, so a value change of gpsOpened lands here and
    // sets 0x2.
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x2L;
        }
        return true;
    }
    return false;
  }
  private boolean onChangeViewModelCarAppInstalled(ObservableField<Boolean> ViewModelCarAppInstalled, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x4L;
        }
        return true;
    }
    return false;
  }
  private boolean onChangeViewModelBluetoothOpened(ObservableField<Boolean> ViewModelBluetoothOpened, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x8L;
        }
        return true;
    }
    return false;
  }
  private boolean onChangeViewModelAccountLogged(ObservableField<Boolean> ViewModelAccountLogged, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x10L;
        }
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Variable id 3 is the view model; any other id is refused with false.
    if (3 == variableId) {
        setViewModel((CheckStateViewModel) variable);
        return true;
    }
    return false;
  }

  @Override
  public void setViewModel(CheckStateViewModel ViewModel) {
    // Registering before storing makes slot 0 listen to the new model and drop the old one. A null
    // model just removes the listener.
    updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Notifies listeners of this binding that variable 3 changed, then schedules executeBindings,
    // where bit 0x1 makes all four flags be reread.
    notifyPropertyChanged(3);
    requestRebind();
  }
}
