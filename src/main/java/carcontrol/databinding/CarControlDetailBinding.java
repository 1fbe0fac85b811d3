/*
 * Abstract binding for the car control detail panel. It holds final references to the panel's
 * views, including a nested BooleanStateBinding, plus a PowerViewModel slot. Callers get an
 * instance through inflate, which lets DataBindingUtil pick the concrete subclass for the layout.
 * They then supply the model through setViewModel, which subclasses implement.
 */
package carcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.power.PowerViewModel;

import com.heytap.opluscarlink.R;

import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar;
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.opluscarlink.carcontrol.view.FixedSizeTextView;
import com.heytap.opluscarlink.carcontrol.view.StretchScrollView;
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CunstomBanner;

public abstract class CarControlDetailBinding extends ViewDataBinding {
    public static final int EMPTY_INDEX = 0;
    public final FrameLayout imageContainer;
    public final ConstraintLayout contentLayout;
    public final LinearLayout infoLayout;
    public final LinearLayout controlLayout;
    public final ConstraintLayout bottomLayout;
    public final AppCompatImageView actionImage;
    public final AppCompatImageView backImage;
    public final COUIRoundImageView avatarImage;
    public final FixedSizeTextView titleText;
    public final FixedSizeTextView hintText;
    public final FixedSizeTextView subtitleText;
    public final FixedSizeTextView statusText;
    public final COUIDefaultTopTipsView topTipsView;
    /**
     * A child binding rather than a view; it exposes setState for its own Boolean variable.
     */
    public final BooleanStateBinding switchControls;
    public final COUIToolbar toolbar;
    public final COUIHorizontalProgressBar progressBar;
    public final ImageView iconViewAlt;
    public final ImageView iconView;
    public final View divider;
    public final CunstomBanner banner;
    public final StretchScrollView scrollViewAlt;
    public final StretchScrollView scrollView;
    public final View spacerView;
    /**
     * Public and not final, and this class never assigns it, so its value depends on the
     * subclass's setViewModel.
     */
    public PowerViewModel viewModel;

    public abstract void setViewModel(PowerViewModel viewModel);

    /** Inflates panel_car_control_detail_new; the mapper picks the binding of its folder variant. */
    public static CarControlDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Returns whatever binding DataBindingUtil creates for this layout. If attachToParent is
        // true, the inflated root is added to parent; otherwise parent only supplies layout
        // parameters.
        return DataBindingUtil.inflate(inflater, R.layout.panel_car_control_detail_new, parent, attachToParent);
    }

    /**
     * Each view argument is stored unchanged in the field of the same name. The parameter order
     * differs from the field declaration order, so callers must follow this parameter list, not
     * the field list.
     */
    public CarControlDetailBinding(Object bindingComponent, View view, COUIDefaultTopTipsView topTipsView, AppCompatImageView backImage, COUIRoundImageView avatarImage, AppCompatImageView actionImage, FixedSizeTextView titleText, FixedSizeTextView subtitleText, LinearLayout infoLayout, View divider, FixedSizeTextView statusText, LinearLayout controlLayout, FixedSizeTextView hintText, ConstraintLayout bottomLayout, ConstraintLayout contentLayout, FrameLayout imageContainer, ImageView iconView, ImageView iconViewAlt, CunstomBanner banner, View spacerView, COUIToolbar toolbar, COUIHorizontalProgressBar progressBar, StretchScrollView scrollView, StretchScrollView scrollViewAlt, BooleanStateBinding switchControls) {
        // The last argument is the local field count that ViewDataBinding uses to size its
        // observed-field listeners.
        super(bindingComponent, view, 19);
        // Plain assignments with no null checks, so a null argument leaves its field null.
        this.topTipsView = topTipsView;
        this.backImage = backImage;
        this.avatarImage = avatarImage;
        this.actionImage = actionImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.infoLayout = infoLayout;
        this.divider = divider;
        this.statusText = statusText;
        this.controlLayout = controlLayout;
        this.hintText = hintText;
        this.bottomLayout = bottomLayout;
        this.contentLayout = contentLayout;
        this.imageContainer = imageContainer;
        this.iconView = iconView;
        this.iconViewAlt = iconViewAlt;
        this.banner = banner;
        this.spacerView = spacerView;
        this.toolbar = toolbar;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.scrollViewAlt = scrollViewAlt;
        this.switchControls = switchControls;
    }
}
