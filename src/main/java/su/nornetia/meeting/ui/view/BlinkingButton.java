/*
 * Frame layout holding one image that blinks while the view is selected and is hidden otherwise.
 * The constructor loads the blink animation, adds the image child, then applies the drawable from
 * the first BlinkingButton style attribute. setSelected and setBlinkingDrawable both go through
 * syncImageState, so the image's visibility and animation follow the selected flag.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import su.nornetia.meeting.R;

public class BlinkingButton extends FrameLayout {
    private Animation animation;
    private ImageView imageView;

    public BlinkingButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        animation = AnimationUtils.loadAnimation(context, R.anim.anim_blink);
        // This must come before the attributes are read, because setBlinkingDrawable writes to
        // imageView.
        imageView = createView();

        TypedArray TypedArray = context.obtainStyledAttributes(attrs, R.styleable.BlinkingButton);
        if (TypedArray != null) {
            setBlinkingDrawable(TypedArray.getDrawable(0));
            TypedArray.recycle();
        }
    }

    private ImageView createView() {
        ImageView imageView = new ImageView(getContext());
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    @Override
    public void setSelected(boolean selected) {
        // Only a real change starts or stops the animation, so repeated setSelected(true) calls do
        // not restart the blink.
        if (isSelected() != selected) {
            syncImageState(selected);
        }

        super.setSelected(selected);
    }

    private void syncImageState(boolean selected) {
        if (selected) {
            imageView.setVisibility(VISIBLE);
            imageView.startAnimation(animation);
        } else {
            imageView.clearAnimation();
            imageView.setVisibility(INVISIBLE);
        }
    }

    public void setBlinkingDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        syncImageState(isSelected());
    }
}
