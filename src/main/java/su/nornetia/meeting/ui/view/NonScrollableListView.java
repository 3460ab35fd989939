/*
 * A ListView that never receives drag gestures, so it does not scroll itself.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NonScrollableListView extends ListView {

    public NonScrollableListView(Context context) {
        super(context);
    }

    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are reported handled without being dispatched; down, up and cancel still
        // reach the list, so item taps keep working.
        return ev.getAction() == MotionEvent.ACTION_MOVE
                || super.dispatchTouchEvent(ev);
    }
}
