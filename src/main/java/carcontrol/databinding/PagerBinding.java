/*
 * Holds a pager page's views: root, page indicator, content area, toolbar and view pager, all
 * given to the constructor. It has no bind or inflate method, so the caller looks the views up
 * first.
 */
package carcontrol.databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.appcompat.viewpager.COUIViewPager2;

public final class PagerBinding {
  public final LinearLayout root;

  public final COUIPageIndicator pageIndicator;

  public final RelativeLayout contentLayout;

  public final COUIToolbar toolbar;

  public final COUIViewPager2 viewPager;

  public PagerBinding(LinearLayout rootView, COUIPageIndicator pageIndicator,
      RelativeLayout contentLayout, COUIToolbar toolbar,
      COUIViewPager2 viewPager) {
    this.root = rootView;
    this.pageIndicator = pageIndicator;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }
}
