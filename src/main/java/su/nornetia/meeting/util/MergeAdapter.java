/*
 * Shows several ListAdapters one after another as a single list. Each position-based call walks
 * the children in order, subtracting each child's count until the position falls inside one child.
 * A single shared observer registered with every child re-raises their change and invalidation
 * events on the merged adapter.
 */
package su.nornetia.meeting.util;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class MergeAdapter extends BaseAdapter {

    /**
     * The same observer instance is registered with every child adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    private ListAdapter[] adapters;

    public MergeAdapter(ListAdapter... adapters) {
        this.adapters = adapters;
        for (ListAdapter adapter : adapters) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : adapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example: with children of 3 and 5 items, position 4 skips the first child (4 minus 3 is
        // 1) and returns item 1 of the second child.
        for (ListAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getItem(position);
            }
            position -= count;
        }
        // Positions past the combined count yield null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the merged position, not the child's own item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adapter : adapters) {
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getView(position, convertView, parent);
            }
            position -= count;
        }
        return null;
    }

    /**
     * The view type is the index of the child adapter, so each child gets exactly one type and its
     * own view types are ignored; converted views are reused only for rows from the same child.
     */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < adapters.length; i++) {
            int count = adapters[i].getCount();
            if (position < count) {
                return i;
            }
            position -= count;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the 0 to length-1 range returned by getItemViewType.
        return adapters.length;
    }

}
