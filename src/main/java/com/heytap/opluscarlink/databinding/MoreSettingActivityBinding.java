package com.heytap.opluscarlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import carcontrol.databinding.AppBarBinding;
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView;
import com.heytap.opluscarlink.R;

/**
 * The views of the more-settings page (layout more_setting_activity) that MoreSettingActivity
 * reads: the company list, the app bar, the loading layout and the empty-list image and text.
 */
public final class MoreSettingActivityBinding {
  public final View root;

  public final COUIPercentWidthRecyclerView rvCompanyList;

  public final AppBarBinding appbarLayout;

  public final RlLoading rlLoading;

  public final ImageView ivImage;

  public final TextView tvInfo;

  private MoreSettingActivityBinding(View root) {
    this.root = root;
    this.rvCompanyList = root.findViewById(R.id.rv_company_list);
    this.appbarLayout = AppBarBinding.bind(root.findViewById(R.id.appbar_layout));
    this.rlLoading = new RlLoading(root.findViewById(R.id.rl_loading));
    this.ivImage = root.findViewById(R.id.iv_image);
    this.tvInfo = root.findViewById(R.id.tv_info);
  }

  public static MoreSettingActivityBinding inflate(LayoutInflater inflater) {
    return new MoreSettingActivityBinding(inflater.inflate(R.layout.more_setting_activity, null, false));
  }

  /** The included loading layout; its root is shown while the list loads. */
  public static final class RlLoading {
    public final RelativeLayout root;

    RlLoading(RelativeLayout root) {
      this.root = root;
    }
  }
}
