/*
 * Keeps listeners of one type in two lists, one strong and one weak, and hands out snapshots for
 * dispatch. Strong listeners are deduplicated by equals and weak ones by identity. Iteration
 * yields strong listeners first, then the weak ones still reachable, and drops collected weak
 * entries while building the snapshot. All list changes happen under the dispatcher's lock, so
 * listeners can add or remove themselves during dispatch without disturbing it.
 */
package su.nornetia.meeting.util;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EventDispatcher<Listener> implements Iterable<Listener> {

    /**
     * Both lists are created on first add, so null means nothing of that kind was ever added.
     */
    private List<Listener> listenersList;
    private List<WeakReference<Listener>> weakReferenceList;

    public synchronized void addListener(Listener listener) {
        if (listenersList == null) listenersList = new LinkedList<>();

        // If listener already added then we don't want to register it again
        if (listenersList.contains(listener)) return;

        listenersList.add(listener);
    }

    public synchronized void removeListener(Listener listener) {

        if (listener != null && listenersList != null) {
            listenersList.remove(listener);
        }

        if (listener != null && weakReferenceList != null) {
            // Only the first weak entry pointing to the same instance is removed; weak adds dedupe
            // by identity, so there is at most one.
            for (Iterator<WeakReference<Listener>> iterator = weakReferenceList.iterator(); iterator.hasNext(); ) {
                WeakReference<Listener> listen = iterator.next();
                if (listen != null && listen.get() == listener) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    public synchronized void addWeakListener(Listener listener) {
        if (weakReferenceList == null) {
            weakReferenceList = new LinkedList<>();
        } else {
            for (WeakReference<Listener> weakListener : weakReferenceList) {
                if (weakListener.get() == listener) return;
            }
        }
        weakReferenceList.add(new WeakReference<>(listener));
    }

    public final synchronized Iterable<Listener> getListeners() {
        // The snapshot is built inside this synchronized method, so ListenerIterable's constructor
        // reads and prunes the lists under the lock.
        if (listenersList == null && weakReferenceList == null) return Collections.emptyList();

        return new ListenerIterable();
    }

    public synchronized boolean haveListeners() {
        return  (listenersList != null && !listenersList.isEmpty())
                ||
                (weakReferenceList != null && !weakReferenceList.isEmpty());
    }


    public synchronized void clear() {
        if (listenersList != null) listenersList.clear();
        if (weakReferenceList != null) weakReferenceList.clear();
    }

    @Override
    public Iterator<Listener> iterator() {
        return getListeners().iterator();
    }

    private class ListenerIterable implements Iterable<Listener> {

        /**
         * Copy taken at construction; later adds or removes do not affect an iteration in
         * progress.
         */
        LinkedList<Listener> list = new LinkedList<>();

        public ListenerIterable() {

            if (listenersList != null) list.addAll(listenersList);

            if (weakReferenceList != null) {
                for (Iterator<WeakReference<Listener>> iterator = weakReferenceList.iterator(); iterator.hasNext(); ) {
                    WeakReference<Listener> weakReference = iterator.next();
                    Listener listener = weakReference.get();

                    if (listener == null) {
                        iterator.remove();
                    } else
                        list.add(listener);
                }
            }
        }

        @Override
        public Iterator<Listener> iterator() {
            return list.iterator();
        }
    }
}
