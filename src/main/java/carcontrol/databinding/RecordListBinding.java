/*
 * Abstract data binding for the alert detail page. The constructor takes views under their layout
 * names and stores them in public final fields with role names, for example list becomes
 * recordList, moreRecord becomes titleText and viewButton becomes secondButton. inflate builds the
 * bound page through DataBindingUtil. It has no variables and no observed fields.
 */
package carcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.textview.COUITextView;
import com.heytap.opluscarlink.R;

public abstract class RecordListBinding extends ViewDataBinding {
  public RecordListBinding(Object _bindingComponent, View _root,
      COUITextView emptyText, COUIRecyclerView list, AppCompatImageView logo,
      AppCompatImageView logoRight, COUITextView moreRecord, COUIButton moreRecordBtn,
      COUITextView subTitle, ImageView top, LinearLayout viewBottomLayout, COUIButton viewButton,
      RelativeLayout viewCenterLayout, ConstraintLayout viewLayout, Space viewSpaceBottom,
      Space viewSpaceLeft, Space viewSpaceRight, Space viewSpaceTop, Space viewSpaceTopBottom) {
    // Zero observable slots, so no listener is registered for this binding.
    super(_bindingComponent, _root, 0);
    this.emptyText = emptyText;
    this.recordList = list;
    this.iconView = logo;
    this.arrowIcon = logoRight;
    this.titleText = moreRecord;
    this.actionButton = moreRecordBtn;
    this.subtitleText = subTitle;
    this.imageView = top;
    this.footerLayout = viewBottomLayout;
    this.secondButton = viewButton;
    this.contentLayout = viewCenterLayout;
    this.rootLayout = viewLayout;
    this.spaceTop = viewSpaceBottom;
    this.spaceBottom = viewSpaceLeft;
    this.spaceStart = viewSpaceRight;
    this.spaceEnd = viewSpaceTop;
    this.spaceMiddle = viewSpaceTopBottom;
  }

  public final COUITextView emptyText;

  public final COUIRecyclerView recordList;

  public final AppCompatImageView iconView;

  public final AppCompatImageView arrowIcon;

  public final COUITextView titleText;

  public final COUIButton actionButton;

  public final COUITextView subtitleText;

  public final ImageView imageView;

  public final LinearLayout footerLayout;

  public final COUIButton secondButton;

  public final RelativeLayout contentLayout;

  public final ConstraintLayout rootLayout;

  public final Space spaceTop;

  public final Space spaceBottom;

  public final Space spaceStart;

  public final Space spaceEnd;

  public final Space spaceMiddle;

  /**
   * Assigned in a static block, so it is a plain static field rather than a compile-time constant.
   */
  public static final int DEFAULT_INDEX;
  static {
    DEFAULT_INDEX = 0;
  }

  /** Inflates item_car_alert_detail_page and binds it (the binding class its folder variant maps to). */
  public static RecordListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil.inflate returns the generated binding for this layout, cast here to
    // RecordListBinding through type inference. A layout bound to another class fails with
    // ClassCastException. When attachToRoot is true, the inflated view is added to root.
    return DataBindingUtil.inflate(inflater, R.layout.item_car_alert_detail_page, root, attachToRoot);
  }
}
