package su.nornetia.meeting.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items with recycled rows: subclasses create a row view once and fill it
 * per item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Never null; getItems returns this list itself, so adding to it and calling
     * notifyDataSetChanged shows the new items.
     */
    private List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    /**
     * Kept by reference.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : createView(parent, position);
        updateView(getItem(position), view);
        return view;
    }

    /**
     * @param parent the list the row goes into; null when getView is called without one
     */
    protected abstract View createView(View parent, int position);

    protected abstract void updateView(T item, View view);
}
