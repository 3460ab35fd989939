/*
 * Shows every item of a ListAdapter at once as real child views of a vertical LinearLayout, with
 * no scrolling or recycling, and can put coloured divider views between items. Setting the adapter
 * or the divider colour, and each onChanged from the adapter, removes all children and rebuilds
 * them. onInvalidated instead passes the existing item views back to getView so they are rebound
 * in place. Each item view forwards clicks, with its index, to the
 * AdapterView.OnItemClickListener. Detaching from the window clears the adapter, which unregisters
 * the observer.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import su.nornetia.meeting.R;

public class FixedSizeListView extends LinearLayout {
    /**
     * One observer instance is kept so that the same object is registered and later unregistered.
     */
    private InnerDataSetObserver observer = new InnerDataSetObserver();
    private ListAdapter adapter;
    /**
     * Zero means no dividers; getViewChild depends on this to find item views among the children.
     */
    private int dividerColor;
    private AdapterView.OnItemClickListener onItemClickListener;

    public FixedSizeListView(Context context) {
        super(context);
        init();
    }

    public FixedSizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedSizeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        resetAllViews();
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        resetAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the adapter also removes all children, so after a later reattach the list stays
        // empty until setAdapter is called again.
        setAdapter(null);
    }

    private void resetAllViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Views are always created with a null convertView, and a divider goes only between items:
        // 3 items with a colour set give 5 children.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            View view = adapter.getView(i, null, this);
            prepareView(view, i);
            addView(view, createLayoutParams());
            if (dividerColor != 0 && i < count - 1) {
                FrameLayout divider = new FrameLayout(getContext());
                divider.setBackgroundColor(dividerColor);
                addView(divider, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.listDividerHeight)));
            }
        }
    }

    private LinearLayout.LayoutParams createLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void invalidateAllViews() {
        // The returned view is discarded, so this only works for adapters that rebind the passed
        // view in place.
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            adapter.getView(i, getViewChild(i), this);
        }
    }

    private View getViewChild(int iterator) {
        // With dividers the children alternate item, divider, item, so item 2 is child 4.
        return dividerColor == 0 ? getChildAt(iterator) : getChildAt(iterator * 2);
    }

    private void prepareView(final View view, final int index) {
        view.setClickable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is fixed when the view is built; every data change rebuilds the views,
                // which keeps it current.
                notifyListenersAboutClick(v, index);
            }
        });
    }

    private void notifyListenersAboutClick(View view, int position) {
        if (onItemClickListener != null) {
            // The parent argument is null because this layout is not an AdapterView.
            onItemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private class InnerDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            resetAllViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            invalidateAllViews();
        }
    }
}
