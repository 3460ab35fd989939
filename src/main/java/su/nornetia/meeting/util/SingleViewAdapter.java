/*
 * Adapter that always reports a single row with id 0, backed by one item. Subclasses build the row
 * in createView and fill it in applyItem, and getView reuses a recycled view when one is supplied.
 * setItem either tells observers the data is invalid or, in listen-yourself mode, calls applyItem
 * directly.
 */
package su.nornetia.meeting.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Keeps only one item and returns one view.
 */
public abstract class SingleViewAdapter<T> extends BaseAdapter {

    private boolean listenYourself;
    private T item;

    public void setItem(T item) {
        this.item = item;
        // In listen-yourself mode applyItem receives a null view, so subclasses using that mode
        // must handle a null view in applyItem.
        if (listenYourself) {
            applyItem(null, item);
        } else {
            notifyDataSetInvalidated();
        }
    }

    public T getItem() {
        return item;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int p, View cv, ViewGroup parent) {
        if (cv == null) {
            cv = createView(parent);
        }

        applyItem(cv, item);

        return cv;
    }

    protected abstract View createView(ViewGroup parent);

    protected abstract void applyItem(View cv, T item);

    public void setListenYourself(boolean listenYourself) {
        this.listenYourself = listenYourself;
    }
}
