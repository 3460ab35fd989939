package su.nornetia.meeting.ui.fragment.video.documents;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.BaseListAdapter;

/**
 * Rows of a drop-down menu. Each item is a string resource id, shown as the row text.
 */
class MenuListAdapter extends BaseListAdapter<Integer> {

    @Override
    protected View createView(View parent, int position) {
        TextView textView = new TextView(parent.getContext());
        // The one-argument setTextAppearance exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(parent.getContext(), R.style.dropdownTextStyle);
        } else {
            textView.setTextAppearance(R.style.dropdownTextStyle);
        }
        int padding = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.spinnerTextViewPadding);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    @Override
    protected void updateView(Integer item, View view) {
        ((TextView) view).setText(item);
    }
}
