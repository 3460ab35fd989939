/*
 * Draws one row of tick marks above a SeekBar's progress drawable and one below it, with one tick
 * per VideoQuality value, spaced so each tick lines up with a position the thumb centre can reach.
 * init loads the tick drawables and a fallback thumb drawable and converts the dp offsets to
 * pixels. onDraw places every tick by translating the canvas, then lets SeekBar draw its track and
 * thumb.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import su.nornetia.meeting.R;
import su.nornetia.meeting.model.video.VideoQuality;
import su.nornetia.meeting.util.AndroidUtils;

/**
 * Seekbar that displays ticks above and below the seekbar, one per video quality, indicating the allowed values.
 */
public class TicksSeekBar extends SeekBar {
    /**
     * Sets how many ticks each row holds, one for each VideoQuality constant.
     */
    private final int qualityCount = VideoQuality.values().length;

    private Drawable mUpTick;
    private Drawable mDownTick;
    private Drawable mThumbDrawable;
    private float mUpTickOffset;
    private float mDownTickOffset;


    public TicksSeekBar(Context context) {
        super(context);
        init();
    }

    public TicksSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TicksSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TicksSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mUpTick = ContextCompat.getDrawable(getContext(), R.drawable.ic_seekbar_up_tick);
        mDownTick = ContextCompat.getDrawable(getContext(), R.drawable.ic_seekbar_down_tick);
        mThumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_seekbar_thumb);
        // The dp offsets are scaled by the factor AndroidUtils.getPixelsInDip returns. The
        // constants are static, so they hold their values before init runs even though they are
        // declared below it.
        mUpTickOffset = AndroidUtils.getPixelsInDip(getContext()) * UP_TICK_OFFSET_DP;
        mDownTickOffset = AndroidUtils.getPixelsInDip(getContext()) * DOWN_TICK_OFFSET_DP;

        // Bounds are pinned at the origin, so the canvas translations in onDraw alone decide where
        // each tick lands.
        mUpTick.setBounds(0, 0, mUpTick.getIntrinsicWidth(), mUpTick.getIntrinsicHeight());
        mDownTick.setBounds(0, 0, mDownTick.getIntrinsicWidth(), mDownTick.getIntrinsicHeight());
    }

    /** Offset from progress drawable to draw upper ticks */
    private final static int UP_TICK_OFFSET_DP = 2;
    /** Offset from progress drawable to draw lower ticks */
    private final static int DOWN_TICK_OFFSET_DP = 2;

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        //Above API 16 the current thumb is taken from getThumb(); older versions use the thumb drawable loaded in init()
        float thumbWidth = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? getThumb().getIntrinsicWidth() : mThumbDrawable.getIntrinsicWidth();
        // The thumb centre travels from thumbWidth/2 to width - thumbWidth/2, and that span is
        // split into qualityCount - 1 equal steps. For example, width 300, thumb 20 and five
        // qualities give offset 70 and tick centres at 10, 80, 150, 220 and 290.
        float offset = (getWidth() - thumbWidth) / (qualityCount - 1);
        float thumbMinX = thumbWidth * 1f / 2f;

        // Moves to the first upper tick's top-left corner. x centres the tick on thumbMinX, and y
        // puts its bottom mUpTickOffset above the top edge of a progress drawable of that height
        // centred vertically in the view.
        canvas.translate(thumbMinX - mUpTick.getIntrinsicWidth() * 1f / 2f, (getHeight() - getProgressDrawable().getBounds().height()) * 1f / 2f - mUpTickOffset - mUpTick.getIntrinsicHeight());
        for (int i = 0; i < qualityCount; i++) {
            mUpTick.draw(canvas);
            canvas.translate(offset, 0);
        }
        canvas.restore();

        canvas.save();
        // The lower row starts mDownTickOffset below the bottom edge of that vertically centred
        // progress drawable.
        canvas.translate(thumbMinX - mDownTick.getIntrinsicWidth() * 1f / 2f, (getHeight() + getProgressDrawable().getBounds().height()) * 1f / 2f + mDownTickOffset);
        for (int i = 0; i < qualityCount; i++) {
            mDownTick.draw(canvas);
            canvas.translate(offset, 0);
        }
        canvas.restore();

        // Called after the ticks, so the track and thumb paint over them where they overlap.
        super.onDraw(canvas);
    }
}
