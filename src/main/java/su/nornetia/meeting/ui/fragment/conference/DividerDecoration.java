/*
 * Base decoration that gives every item after the first a 1-pixel top offset to leave room for a
 * divider. Subclasses supply drawDivider; onDraw here draws nothing.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

public abstract class DividerDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (itemPosition > 0) {
            outRect.set(0, 1, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    protected abstract void drawDivider(Canvas c, int top, int bottom, int width);

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView) {
    }
}
