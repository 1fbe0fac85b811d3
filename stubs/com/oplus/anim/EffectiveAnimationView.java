// Stand-in for the vendor animation view (com.oplus.anim.EffectiveAnimationView, a Lottie-style player no
// registry serves): an ImageView that loads a Lottie JSON composition from the app's assets or raw
// resources, and plays it: it times the frames (in/out point and frame rate of the file) with a
// ValueAnimator, with repeat count, frame range and listeners. It draws no vector shapes; callers'
// image resources still show.
package com.oplus.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class EffectiveAnimationView extends AppCompatImageView {
    private static final String TAG = "EffectiveAnimationView";
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float startFrame;
    private float endFrame;
    private float frameRate;
    private int minFrame = -1;
    private int maxFrame = -1;
    private boolean compositionLoaded;
    private String imageAssetsFolder;

    public EffectiveAnimationView(Context context) {
        this(context, null);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setInterpolator(new LinearInterpolator());
    }

    /** Loads the composition from a JSON file in assets. */
    public void setAnimation(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            loadComposition(in);
        } catch (Exception e) {
            compositionLoaded = false;
            Log.w(TAG, "setAnimation: cannot load " + assetName + ": " + e.getMessage());
        }
    }

    /** Loads the composition from a raw JSON resource. */
    public void setAnimation(int rawRes) {
        try (InputStream in = getResources().openRawResource(rawRes)) {
            loadComposition(in);
        } catch (Exception e) {
            compositionLoaded = false;
            Log.w(TAG, "setAnimation: cannot load resource " + rawRes + ": " + e.getMessage());
        }
    }

    private void loadComposition(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        startFrame = (float) json.optDouble("ip", 0);
        endFrame = (float) json.optDouble("op", 0);
        frameRate = (float) json.optDouble("fr", 60);
        compositionLoaded = endFrame > startFrame && frameRate > 0;
        minFrame = -1;
        maxFrame = -1;
        updateDuration();
    }

    private void updateDuration() {
        if (!compositionLoaded) {
            return;
        }
        float from = minFrame >= 0 ? minFrame : startFrame;
        float to = maxFrame >= 0 ? maxFrame : endFrame;
        animator.setDuration(Math.max(0L, (long) ((to - from) / frameRate * 1000f)));
    }

    /** The folder in assets that holds the composition's images. */
    public void setImageAssetsFolder(String folder) {
        imageAssetsFolder = folder;
    }

    public String getImageAssetsFolder() {
        return imageAssetsFolder;
    }

    /** Plays only the frames from min to max. */
    public void setMinAndMaxFrame(int min, int max) {
        minFrame = min;
        maxFrame = max;
        updateDuration();
    }

    /** Current frame of the composition. */
    public float getFrame() {
        float from = minFrame >= 0 ? minFrame : startFrame;
        float to = maxFrame >= 0 ? maxFrame : endFrame;
        return from + (to - from) * (Float) animator.getAnimatedValue();
    }

    /** -1 (ValueAnimator.INFINITE) repeats forever. */
    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public int getRepeatCount() {
        return animator.getRepeatCount();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        animator.removeListener(listener);
    }

    public void removeAllAnimatorListeners() {
        animator.removeAllListeners();
    }

    /** Shows [frame] of the played range without playing. */
    public void setFrame(int frame) {
        float from = minFrame >= 0 ? minFrame : startFrame;
        float to = maxFrame >= 0 ? maxFrame : endFrame;
        if (to > from) {
            animator.setCurrentFraction(Math.max(0f, Math.min(1f, (frame - from) / (to - from))));
        }
    }

    /** Shows the point [progress] (0 to 1) of the played range without playing. */
    public void setProgress(float progress) {
        animator.setCurrentFraction(Math.max(0f, Math.min(1f, progress)));
    }

    public void playAnimation() {
        if (!compositionLoaded) {
            Log.w(TAG, "playAnimation: no composition loaded");
            return;
        }
        animator.start();
    }

    public void resumeAnimation() {
        if (animator.isPaused()) {
            animator.resume();
        } else {
            playAnimation();
        }
    }

    public void pauseAnimation() {
        animator.pause();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
