/*
 * Compares two collections in two ways. between builds hash sets of the items only in the changed
 * collection, only in the original, and in both, using equals and hashCode. compareLists walks two
 * sorted lists in step and reports each item to a callback as removed, changed or added, with its
 * indices.
 */
package su.nornetia.meeting.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionDifference<T> {

    /**
     * Kept by reference, as are the three result sets the getters return.
     */
    private final Collection<T> originalCollection;
    private final Collection<T> changedCollection;
    private final Set<T> newItems;
    private final Set<T> deletedItems;
    private final Set<T> mutualItems;

    private CollectionDifference(Collection<T> originalCollection, Collection<T> changedCollection, Set<T> newItems, Set<T> deletedItems, Set<T> mutualItems) {
        this.originalCollection = originalCollection;
        this.changedCollection = changedCollection;
        this.newItems = newItems;
        this.deletedItems = deletedItems;
        this.mutualItems = mutualItems;
    }

    public static <T> CollectionDifference<T> between(Collection<T> originalCollection, Collection<T> changedCollection) {
        Set<T> newItems = new HashSet<>(changedCollection);
        newItems.removeAll(originalCollection);

        Set<T> deletedItems = new HashSet<>(originalCollection);
        deletedItems.removeAll(changedCollection);

        // Union minus new and deleted is the intersection. Example: original [a, b] and changed
        // [b, c] give new {c}, deleted {a}, mutual {b}. Duplicates collapse.
        Set<T> mutualItems = new HashSet<>(originalCollection);
        mutualItems.addAll(changedCollection);
        mutualItems.removeAll(newItems);
        mutualItems.removeAll(deletedItems);

        return new CollectionDifference<>(originalCollection, changedCollection, newItems, deletedItems, mutualItems);
    }

    public Collection<T> getOriginalCollection() {
        return originalCollection;
    }

    public Collection<T> getChangedCollection() {
        return changedCollection;
    }

    public Set<T> getNewItems() {
        return newItems;
    }

    public Set<T> getDeletedItems() {
        return deletedItems;
    }

    public Set<T> getMutualItems() {
        return mutualItems;
    }


    /**
     * @param a sorted list
     * @param b sorted list
     * @param comparison comparator
     * @param diff callback instance
     */
    public static <T> void compareLists(
            List<T> a,
            List<T> b,
            Comparator<T> comparison,
            CompareCallback<T> diff
    ) { // a and b should be sorted
        int i = 0;
        int indexInB = 0;
        // Merge walk: i moves on matches and removals, indexInB on matches and additions. Once a
        // list runs out its item is null, so the comparator must accept null and rank it after
        // every item.
        while (true) {
            T aItem = a.size() > i ? a.get(i) : null;
            T bItem = b.size() > indexInB ? b.get(indexInB) : null;
            if (aItem == null && bItem == null) break;

            // Example a = [1, 3], b = [1, 2]: 1 vs 1 reports changed(1, 0, 0), 3 vs 2 reports
            // added(2, 1, 1), and 3 vs null reports removed(3, 1, 2). Then both are null and the
            // loop ends.
            int compared = comparison.compare(aItem, bItem);
            if (compared == 0) {
                // item in both a and b
                diff.onItemChanged(bItem, i, indexInB);
                i++;
            } else if (compared > 0) {
                // item in b, not a
                diff.onItemAdded(bItem, i, indexInB);
            } else {
                // item in a, not b
                diff.onItemRemoved(aItem, i, indexInB);
                i++;
                // Skips the indexInB increment, since b's current item is still unmatched.
                continue;
            }
            indexInB++;
        }
    }

    public interface CompareCallback<T> {

        void onItemRemoved(T obj, int positionInOld, int positionInNew);

        void onItemChanged(T obj, int positionInOld, int positionInNew);

        void onItemAdded(T obj, int positionInOld, int positionInNew);

    }
}
