/*
 * Adapter that shows a fixed array of strings in SpinnerElementView rows, using each row's
 * position as its item id. The same view building serves both the closed spinner, with paddings
 * off, and the drop-down list, with paddings on.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import su.nornetia.meeting.ui.view.SpinnerElementView;

class StringArrayAdapter extends BaseAdapter {

    private final String[] strings;
    private final int textGravity;

    public StringArrayAdapter(String[] strings, int textGravity) {
        this.strings = strings;
        this.textGravity = textGravity;
    }

    @Override
    public int getCount() {
        return strings.length;
    }

    @Override
    public String getItem(int position) {
        return strings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public SpinnerElementView getView(int position, View parentView, ViewGroup parent) {
        SpinnerElementView textView;
        // Recycled views keep the gravity set when they were created; only views of another type
        // are replaced.
        if (parentView != null && parentView instanceof SpinnerElementView) {
            textView = (SpinnerElementView) parentView;
        }
        else {
            textView = new SpinnerElementView(parent.getContext());
            textView.setGravity(textGravity);
        }
        textView.setText(getItem(position));
        textView.disablePaddings();
        return textView;
    }

    @Override
    public View getDropDownView(int position, View parentView, ViewGroup parent) {
        // getView turns paddings off, so they are switched back on here; each call sets paddings
        // explicitly because a recycled view may come from either mode.
        SpinnerElementView textView = getView(position, parentView, parent);
        textView.enablePaddings();
        return textView;
    }
}
