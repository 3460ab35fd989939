/*
 * A loading indicator that inflates view_hexagon_loading, spins the large hexagon image and shows
 * an optional caption. Each time the image container is laid out, it is scaled evenly so the
 * hexagon drawable's intrinsic height fits the container height; it is only ever scaled down. The
 * caption stays hidden until setText gets a non-null string or a positive resource id.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.nornetia.meeting.R;

public class HexagonLoadingView extends FrameLayout {
    private View containerImages;
    private TextView textCaption;
    private ImageView imageView;
    private ImageView bigHexagonView;


    public HexagonLoadingView(Context context) {
        this(context, null, 0);
    }

    public HexagonLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonLoadingView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_hexagon_loading, this);
        Animation animationCW = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_cv);
        Animation animationCCW = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_ccv);
        bigHexagonView = findViewById(R.id.imageHexagonBig);
        imageView = findViewById(R.id.imageLogo);
        // The spin starts only when both animations load.
        if (animationCW != null && animationCCW != null) {
            bigHexagonView.startAnimation(animationCW);
        }
        containerImages = findViewById(R.id.containerImages);
        if (containerImages != null) {
            containerImages.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // Rescaling on every layout change keeps the images fitted when the
                    // container's size changes.
                    updateScale();
                }
            });
        }
        textCaption = findViewById(R.id.textCaption);
        // The cast picks the String overload; null hides the caption at startup.
        setText((String) null);
    }

    private void updateScale() {
        // For a drawable 200 pixels tall in a 150-pixel container the scale is 0.75; in a
        // 300-pixel container it is capped at 1.
        float originWidth = (float) bigHexagonView.getDrawable().getIntrinsicHeight();
        float scale = Math.min(1f, (float) containerImages.getHeight() / originWidth);
        containerImages.setScaleX(scale);
        containerImages.setScaleY(scale);
    }

    public void setText(String text) {
        if (text == null) {
            textCaption.setVisibility(GONE);
        } else {
            textCaption.setVisibility(VISIBLE);
            textCaption.setText(text);
        }
    }

    public void setText(int resId) {
        // A zero or negative id is treated as no caption and hides it.
        if (resId <= 0) {
            textCaption.setVisibility(GONE);
        } else {
            textCaption.setVisibility(VISIBLE);
            textCaption.setText(resId);
        }
    }
}
