/*
 * List adapter that keeps the full item list and gives the parent only the items acceptItem
 * accepts for the current filter. It recomputes this on each filter or item change.
 */
package su.nornetia.meeting.util;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter<T> extends BaseListAdapter<T> {

    private String filter;
    private List<T> rawItems = new ArrayList<>();

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        refilter();
    }

    @Override
    public List<T> getItems() {
        return rawItems;
    }

    public List<T> getFilteredItems() {
        return super.getItems();
    }

    @Override
    public void setItems(List<T> items) {
        // Stored by reference; after changing this list in place, call forceRefilter to refresh
        // what the parent shows.
        rawItems = items;
        refilter();
    }

    private void refilter() {
        // A null or empty filter gives the parent the raw list itself, not a copy.
        if (filter == null || "".equals(filter)) {
            super.setItems(rawItems);
        } else {
            List<T> filteredItems = new ArrayList<>();

            for (T item : rawItems) {
                if (acceptItem(item, filter)) filteredItems.add(item);
            }

            super.setItems(filteredItems);
        }
    }

    public void forceRefilter() {
        refilter();
    }

    protected abstract boolean acceptItem(T item, String filter);
}
