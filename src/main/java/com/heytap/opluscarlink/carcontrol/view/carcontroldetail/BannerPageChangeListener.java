/*
 * Keeps a banner's page indicator and the banner's own page-change callback in step with the
 * pager. The banner is held only through a weak reference, and every callback returns without
 * effect once it is gone. Callback a sets scrolling and, when the pager goes idle in loop mode,
 * jumps off the end pages using the pendingPosition that c records. c forwards selections only
 * while scrolling is set. b recomputes the indicator's highlight rectangle from position and
 * offset and redraws it; c and b both map the pager position to realPosition with the same helper.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.garberex.appcompat.banner.COUIPageIndicatorKit;
import com.heytap.opluscarlink.R;

import java.lang.ref.WeakReference;

public final class BannerPageChangeListener extends ViewPager2.e_2 {
    /**
     * Never assigned in this class, so it must be set before any callback runs; otherwise get()
     * throws a NullPointerException.
     */
    public WeakReference<CunstomBanner> bannerRef;
    /**
     * Last position selected while scrolling, read when the pager goes idle to decide the loop
     * jump; -1 is treated as no page.
     */
    public int pendingPosition;
    /**
     * True from state 1 or 2 until state 0; c ignores selections while it is false.
     */
    public boolean scrolling;

    /**
     * Handles a newly selected position: forwards realPosition to the banner's callback and moves
     * the indicator, but only while scrolling is set.
     */
    @Override
    public final void c(int position) {
        if (this.bannerRef.get() != null) {
            CunstomBanner banner = this.bannerRef.get();
            if (this.scrolling) {
                this.pendingPosition = position;
                int realPosition = com.garberex.appcompat.banner.a_2.a(position, banner.getRealCount(), banner.loopEnabled);
                if (banner.getOnPageChangeCallback() != null) {
                    banner.getOnPageChangeCallback().c(realPosition);
                }
                if (banner.getIndicator() != null) {
                    COUIPageIndicatorKit indicator = banner.getIndicator();
                    // k is overwritten with realPosition at the end of this block, so selecting
                    // the dot already shown leaves the indicator untouched.
                    if (indicator.k != realPosition) {
                        if (indicator.y) {
                            indicator.y = false;
                        }
                        // x is set from the direction of the move, and the comparison flips when
                        // c() is true.
                        indicator.x = indicator.c() ? indicator.k <= realPosition : indicator.k > realPosition;
                        indicator.d(realPosition);
                        indicator.f0 = realPosition;
                        indicator.e(realPosition, false);
                        if (indicator.k != realPosition) {
                            // Removing any queued L message before sending a new one means several
                            // selections within 100 ms lead to a single delayed message.
                            if (indicator.J.hasMessages(indicator.L)) {
                                indicator.J.removeMessages(indicator.L);
                            }
                            if (!indicator.B) {
                                indicator.B = true;
                            }
                            ValueAnimator animator = indicator.I;
                            if (animator != null && animator.isRunning()) {
                                animator.end();
                            }
                            ViewGroup viewGroup = indicator.E;
                            // Wrapping from the last dot to the first (or back) jumps without animation
                            if ((realPosition != viewGroup.getChildCount() - 1 || indicator.k != 0) && (realPosition != 0 || indicator.k != viewGroup.getChildCount() - 1)) {
                                if (animator != null) {
                                    // Example: with 5 dots, moving from 4 to 0 or from 0 to 4
                                    // takes the else branch and a 0 ms duration, while moving from
                                    // 1 to 2 animates over 240 ms.
                                    animator.setDuration(240L);
                                }
                            } else {
                                if (animator != null) {
                                    animator.setDuration(0L);
                                }
                            }
                            indicator.J.sendEmptyMessageDelayed(indicator.L, 100);
                        }
                        indicator.k = realPosition;
                    }
                }
            }
        }
    }

    /**
     * Reacts to scroll-state changes: 1 and 2 set scrolling, and 0 clears it and may reposition a
     * looping banner. The state is then passed on to the banner's callback and to the indicator.
     */
    @Override
    public final void a(int state) {
        if (this.bannerRef.get() != null) {
            CunstomBanner banner = this.bannerRef.get();
            if (state == 1 || state == 2) {
                this.scrolling = true;
            } else if (state == 0) {
                this.scrolling = false;
                int lastPosition = this.pendingPosition;
                // Example: with getRealCount() of 3 in loop mode, going idle on page 0 jumps to
                // page 3, and going idle on page getItemCount() - 1 jumps to page 1; false skips
                // the scroll animation.
                if (lastPosition != -1 && banner.loopEnabled) {
                    // In loop mode, move from the copy page at either end back onto the matching real page
                    if (lastPosition == 0) {
                        banner.setCurrentItem(banner.getRealCount(), false);
                    } else if (lastPosition == banner.getItemCount() - 1) {
                        banner.setCurrentItem(1, false);
                    }
                }
            }
            // The banner's callback receives the state as it arrived, before the rewrite below.
            if (banner.getOnPageChangeCallback() != null) {
                banner.getOnPageChangeCallback().a(state);
            }
            if (banner.getIndicator() != null) {
                boolean dragging = false;
                ViewPager2 viewPager = (ViewPager2) banner.findViewById(R.id.viewpager);
                // When the pager's r.a.m flag is true, a state of 1 is handled as 2, so the
                // indicator takes the state-2 path instead of drag mode.
                if (viewPager.r.a.m && state == 1) {
                    state = 2;
                }
                if (state == 1) {
                    dragging = true;
                }
                COUIPageIndicatorKit indicator = banner.getIndicator();
                // A drag sets C and calls b(false), state 2 clears C, and any other state leaves
                // the indicator as it is.
                if (dragging) {
                    indicator.C = true;
                    indicator.b(false);
                    if (indicator.y) {
                        indicator.y = false;
                    }
                } else if (state != 2) {
                    indicator.getClass();
                } else {
                    indicator.C = false;
                }
            }
        }
    }

    /**
     * Recomputes the indicator's highlight rectangle H from position and offset, then redraws.
     * trackRightEdge decides which edge follows the scroll; the other edge is then either kept at
     * least dotWidth away or snapped to exactly dotWidth.
     */
    @Override
    public final void b(int position, int offsetPixels, float offset) {
        if (this.bannerRef.get() != null) {
            CunstomBanner banner = this.bannerRef.get();
            int realPosition = com.garberex.appcompat.banner.a_2.a(position, banner.getRealCount(), banner.loopEnabled);
            // The banner's callback sees scroll progress only when realPosition equals
            // getCurrentItem() - 1.
            if (!(banner.getOnPageChangeCallback() == null || realPosition != banner.getCurrentItem() - 1)) {
                banner.getOnPageChangeCallback().b(realPosition, offsetPixels, offset);
            }
            boolean trackRightEdge = true;
            COUIPageIndicatorKit indicator = banner.getIndicator();
            if (indicator == null) {
                return;
            }
            boolean rtl = indicator.c();
            // j is set to realPosition whenever offset reaches 0. With c() false, the right edge
            // is tracked while j <= realPosition and the left edge while j > realPosition; c()
            // true reverses this.
            if (rtl != (indicator.j > realPosition)) {
                trackRightEdge = false;
            }
            ViewGroup viewGroup = indicator.E;
            RectF rectF = indicator.H;
            int startOffset = indicator.b;
            int dotSpacing = indicator.l;
            int dotWidth = indicator.a;
            if (trackRightEdge) {
                // Last dot reached with j already there: a dotWidth-wide rect is pinned on that
                // dot. Example: startOffset 10, dotSpacing 20, dotWidth 8 and realPosition 3 give
                // right 78 and left 70.
                if (realPosition == viewGroup.getChildCount() - 1 && indicator.j == viewGroup.getChildCount() - 1 && !rtl) {
                    float start = (float) startOffset;
                    float spacing = (float) dotSpacing;
                    float width = (float) dotWidth;
                    rectF.right = (((float) realPosition) * spacing) + start + width;
                    rectF.left = rectF.right - width;
                } else if (realPosition == viewGroup.getChildCount() - 1 && indicator.j == 0 && offset != 0.0f && !rtl) {
                    float start = (float) startOffset;
                    float spacing = (float) dotSpacing;
                    float width = (float) dotWidth;
                    rectF.right = (((float) indicator.j) * spacing) + start + width;
                    rectF.left = rectF.right - width;
                } else {
                    if (rtl) {
                        indicator.e0 = realPosition;
                        // When c() is true the position is mirrored by subtracting it from K.
                        rectF.right = ((float) indicator.K) - ((((float) startOffset) + (((float) realPosition) * ((float) dotSpacing))) + (((float) dotSpacing) * offset));
                    } else {
                        indicator.e0 = realPosition + 1;
                        // Example: startOffset 10, dotSpacing 20, dotWidth 8, realPosition 1 and
                        // offset 0.5 give right = 10 + 20 + 8 + 10 = 48.
                        rectF.right = ((((float) startOffset) + (((float) realPosition) * ((float) dotSpacing))) + ((float) dotWidth)) + (((float) dotSpacing) * offset);
                    }
                    // Without C, a set y collapses the rect to dotWidth, and otherwise the rect is
                    // only widened to at least dotWidth. With C, the collapse happens only when y
                    // is set and z is not.
                    if (!indicator.C) {
                        if (indicator.y) {
                            rectF.left = rectF.right - ((float) dotWidth);
                        } else if (rectF.right - rectF.left < ((float) dotWidth)) {
                            rectF.left = rectF.right - ((float) dotWidth);
                        }
                    } else if (indicator.z || !indicator.y) {
                        float length = rectF.right - rectF.left;
                        float width = (float) dotWidth;
                        if (length < width) {
                            rectF.left = rectF.right - width;
                        }
                    } else {
                        rectF.left = rectF.right - ((float) dotWidth);
                    }
                }
            } else if (realPosition == viewGroup.getChildCount() - 1 && indicator.j == viewGroup.getChildCount() - 1 && rtl) {
                float width = (float) dotWidth;
                float rightEdge = ((float) indicator.getWidth()) - (((float) startOffset) + (((float) realPosition) * ((float) dotSpacing)));
                rectF.right = rightEdge;
                rectF.left = rightEdge - width;
            } else if (realPosition == viewGroup.getChildCount() - 1 && indicator.j == 0 && offset != 0.0f && rtl) {
                float width = (float) dotWidth;
                float rightEdge = ((float) indicator.getWidth()) - (((float) startOffset) + (((float) indicator.j) * ((float) dotSpacing)));
                rectF.right = rightEdge;
                rectF.left = rightEdge - width;
            } else {
                if (rtl) {
                    indicator.e0 = realPosition + 1;
                    float mirrored = ((float) indicator.K) - ((((float) realPosition) + offset) * ((float) dotSpacing));
                    float start = (float) startOffset;
                    rectF.left = (mirrored - start) - ((float) dotWidth);
                } else {
                    indicator.e0 = realPosition;
                    // Example: realPosition 1, offset 0.5, dotSpacing 20 and startOffset 10 give
                    // left = 1.5 × 20 + 10 = 40.
                    rectF.left = ((((float) realPosition) + offset) * ((float) dotSpacing)) + ((float) startOffset);
                }
                if (!indicator.C) {
                    if (indicator.y) {
                        rectF.right = rectF.left + ((float) dotWidth);
                    } else if (rectF.right - rectF.left < ((float) dotWidth)) {
                        rectF.right = rectF.left + ((float) dotWidth);
                    }
                } else if (indicator.z || !indicator.y) {
                    float length = rectF.right - rectF.left;
                    float width = (float) dotWidth;
                    if (length < width) {
                        rectF.right = rectF.left + width;
                    }
                } else {
                    rectF.right = rectF.left + ((float) dotWidth);
                }
            }
            // Caps right at the far edge of the last dot; for example, 4 dots with dotSpacing 20,
            // startOffset 10 and dotWidth 8 cap it at 78.
            if (rectF.right > (((float) (viewGroup.getChildCount() - 1)) * ((float) dotSpacing)) + ((float) startOffset) + ((float) dotWidth)) {
                rectF.right = (((float) (viewGroup.getChildCount() - 1)) * ((float) dotSpacing)) + ((float) startOffset) + ((float) dotWidth);
            }
            float left = rectF.left;
            indicator.m = left;
            float right = rectF.right;
            indicator.r = right;
            // g0 lies dotWidth × N inward from the tracked edge.
            if (trackRightEdge) {
                indicator.g0 = right - (((float) dotWidth) * indicator.N);
            } else {
                indicator.g0 = ((float) dotWidth) * indicator.N + left;
            }
            indicator.e(indicator.e0, true);
            RectF indicatorRect = indicator.l0;
            indicator.n0 = indicator.a(indicator.e0, indicator.g0, indicatorRect.left + (((float) dotWidth) * indicator.N), ((float) dotWidth) * indicator.N, true);
            // Once the scroll lands exactly on a page, j catches up to realPosition and b(true) is
            // called.
            if (offset == 0.0f) {
                indicator.j = realPosition;
                indicator.b(true);
            }
            indicator.invalidate();
            // When settled on the first real page with current item 1, or on the last real page,
            // the indicator's current position is set directly.
            if (realPosition == 0 && banner.getCurrentItem() == 1 && offset == 0.0f) {
                banner.getIndicator().setCurrentPosition(realPosition);
            } else if (realPosition == banner.getRealCount() - 1 && offset == 0.0f) {
                banner.getIndicator().setCurrentPosition(realPosition);
            }
        }
    }
}
