/*
 * Android view that shows a chart by combining a ChartAdapter for data, a Renderer for geometry
 * and animation, and a Styler for paints and sizes. Nothing is drawn until all three are set.
 * Setting the adapter or renderer, or a change reported by the adapter, makes the renderer sync to
 * the adapter. That sync starts a redraw loop that reposts itself on the handler until the
 * transition finishes.
 */
package su.nornetia.meeting.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import su.nornetia.meeting.charts.model.ChartAdapter;
import su.nornetia.meeting.charts.model.ChartModelChangeListener;

/**
 * View для отрисовки чарта
 */

public class ChartView extends View implements ChartModelChangeListener {
    private Renderer renderer;
    private Styler styler;
    private ChartAdapter adapter;
    private final Handler handler = new Handler();
    /**
     * Invalidates once per posted message and reposts itself while the renderer's progress is
     * below 1, so each animation frame requests the next one. Progress is read before
     * invalidating.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            if (renderer != null) {
                float progress = renderer.getTransitionProgress();
                invalidate();
                if (progress < 1) {
                    handler.post(this);
                }
            }
        }
    };

    public ChartView(Context context) {
        this(context, null, 0);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Ensures onDraw is called for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null && adapter != null && styler != null) {
            renderer.draw(canvas, styler);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes regardless of mode, so the view fills whatever space its parent
        // offers.
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(specWidthSize, specHeightSize);
    }

    private void invalidateNextTime() {
        handler.post(invalidateRunnable);
    }

    public void setAdapter(ChartAdapter adapter) {
        // The old adapter is detached first, so its later notifyChanged calls no longer reach this
        // view.
        if (this.adapter != null) {
            this.adapter.setListener(null);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.setListener(this);
            if (renderer != null) {
                renderer.sync(this.adapter);
            }
        }
        invalidateNextTime();
    }

    @Override
    public void onChartModelChanged() {
        if (renderer != null && adapter != null) {
            renderer.sync(adapter);
            invalidateNextTime();
        }
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        if (adapter != null && renderer != null) {
            renderer.sync(adapter);
        }
        invalidateNextTime();
    }

    public void setStyler(Styler styler) {
        this.styler = styler;

        invalidateNextTime();
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
