/*
 * Turns CollectionDifference callbacks into as few RecyclerView notifications as it can and
 * reports what kind of change happened. The callbacks only append commands.
 * processAndDumpChangeLog then merges and classifies the log, performs the remaining commands in
 * order and clears the log for the next diff. Subclasses supply isSameItemType, which decides when
 * a removal next to an addition counts as an in-place change.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import su.nornetia.meeting.util.CollectionDifference;
import su.nornetia.meeting.util.Debug;

/**
 * Collects CollectionDifference callbacks into a log, condenses it, and replays it as RecyclerView
 * notifications. Items come from the callbacks, positions from their places in the new list.
 */
public abstract class CompareCallbackAdapter<VH extends RecyclerView.ViewHolder, IT> extends RecyclerView.Adapter<VH>
        implements CollectionDifference.CompareCallback<IT> {
    /**
     * Entries become null where merged commands used to be, and dumpChangeLog skips them; a full
     * refresh replaces the list outright.
     */
    private ArrayList<ChangeCommand> changeLog = new ArrayList<>();

    @Override
    public void onItemAdded(IT item, int positionInOld, int positionInNew) {
        // Each callback records the position in the new list, including removals.
        changeLog.add(new NotifyAddedCommand(item, positionInNew));
    }

    @Override
    public void onItemRemoved(IT item, int positionInOld, int positionInNew) {
        changeLog.add(new NotifyRemovedCommand(item, positionInNew));
    }

    @Override
    public void onItemChanged(IT item, int positionInOld, int positionInNew) {
        changeLog.add(new NotifyChangedCommand(item, positionInNew));
    }

    /**
     * Classification runs before any notification fires, so getItemCount() inside it sees the
     * adapter as it is at call time.
     */
    protected ChangeCharacteristics processAndDumpChangeLog() {
        ChangeCharacteristics changeCharacteristics = processChangeLog();
        dumpChangeLog();
        return changeCharacteristics;
    }

    private ChangeCharacteristics processChangeLog() {
        // TODO Make more changes near to an endpoint hot-trackable
        int changeLogSizeBefore = changeLog.size();
        int adapterSizeBefore = getItemCount();
        Debug.log(CompareCallbackAdapter.class, "Processing changeLog of " + changeLogSizeBefore + " elements. " + adapterSizeBefore + " currently in adapter.");
        // First pass: a removal directly followed by an addition, or the reverse, whose items
        // isSameItemType accepts becomes one change at the first entry's position, and the second
        // slot is nulled. Example: [Removed(a,3), Added(a2,3)] becomes [Changed(a,3), null].
        for (int i = 0; i < changeLog.size() - 1; i++) {
            ChangeCommand currentCommand = changeLog.get(i);
            ChangeCommand nextCommand = changeLog.get(i + 1);
            if (((NotifyRemovedCommand.class.isInstance(currentCommand) && NotifyAddedCommand.class.isInstance(nextCommand))
                    || (NotifyAddedCommand.class.isInstance(currentCommand) && NotifyRemovedCommand.class.isInstance(nextCommand)))) {
                IT itemFirst = currentCommand.getItem();
                IT itemSecond = nextCommand.getItem();

                if (isSameItemType(itemFirst, itemSecond)) {
                    changeLog.set(i, new NotifyChangedCommand(itemFirst, currentCommand.getPosition()));
                    changeLog.set(i + 1, null);
                    // Skips the nulled slot so that it can't pair with the next entry.
                    i++;
                }
            }
        }

        // Here comes the optimization
        for (int i = 0; i < changeLog.size() - 1; i++) {
            // isInstance is false for null, so slots nulled by the first pass end a run.
            if (NotifyRemovedCommand.class.isInstance(changeLog.get(i))) {
                // Find a sub-sequence starting here
                int subSeqLength = 1;
                int j = i + 1;

                while (j < changeLog.size() - 1) {
                    if (NotifyRemovedCommand.class.isInstance(changeLog.get(j))) {
                        subSeqLength++;
                    } else {
                        break;
                    }
                    j++;
                }

                // Optimize the sub-sequence
                if (subSeqLength > 1) {
                    // Wipe any but the first record
                    for (int k = i + 1; k < i + subSeqLength; k++) {
                        changeLog.set(k, null);
                    }
                    // The range starts at the first removal's recorded position and covers the
                    // run's length; its item is null.
                    changeLog.set(i, new NotifyRangeRemovedCommand(null, changeLog.get(i).getPosition(), subSeqLength));
                    // Moves i to the last slot of the run, which is now null, so the addition
                    // check below fails and the loop resumes after the run.
                    i += subSeqLength - 1;
                }
            }
            if (NotifyAddedCommand.class.isInstance(changeLog.get(i))) {
                // Find a sub-sequence starting here
                int subSeqLength = 1;
                int j = i + 1;

                while (j < changeLog.size()) {
                    if (NotifyAddedCommand.class.isInstance(changeLog.get(j))) {
                        subSeqLength++;
                    } else {
                        break;
                    }
                    j++;
                }

                // Optimize the sub-sequence
                if (subSeqLength > 1) {
                    // Wipe any but the first record
                    for (int k = i + 1; k < i + subSeqLength; k++) {
                        changeLog.set(k, null);
                    }
                    // Example: additions at 0, 1 and 2 become one RangeAdded at position 0 with
                    // amount 3, followed by two nulls.
                    changeLog.set(i, new NotifyRangeAddedCommand(null, changeLog.get(i).getPosition(), subSeqLength));
                    i += subSeqLength - 1;
                }
            }
        }

        // If there is any item removed or range removed, wipe everything
        // TODO Do something sensible instead
        int distanceCounter = 0;
        // Any single or range removal left after merging triggers the full refresh below; counting
        // stops at the second one because one is enough.
        for (ChangeCommand change : changeLog) {
            if (NotifyRemovedCommand.class.isInstance(change) || NotifyRangeRemovedCommand.class.isInstance(change)) {
                distanceCounter++;
                if (distanceCounter > 1) {
                    break;
                }
            }
        }
        if (distanceCounter > 0) {
            // The whole log, including changes and additions, is replaced by one
            // notifyDataSetChanged, which is then classified as OTHER.
            changeLog = new ArrayList<>();
            changeLog.add(new NotifyDataSetChangedCommand());
        }

        // Now remove nulls and "nothing changed" records
        ArrayList<ChangeCommand> finalChangeLog = new ArrayList<>(changeLog.size());
        for (ChangeCommand change : changeLog) {
            // finalChangeLog is used only to classify the change; dumpChangeLog still performs the
            // change commands left in changeLog, so items changed in place are still notified.
            if (change != null && !NotifyChangedCommand.class.isInstance(change)) {
                finalChangeLog.add(change);
            }
        }
        // See if there are any changes with visual effects at all with this adapter/recycler view pair
        if (finalChangeLog.isEmpty()) {
            // NOT_CHANGED covers both an empty log and a log holding only in-place changes.
            return new ChangeCharacteristics(ChangeType.NOT_CHANGED);
        }

        // Is the only change an insertion at the top or at the bottom?
        if (finalChangeLog.size() == 1
                && ((NotifyRangeAddedCommand.class.isInstance(finalChangeLog.get(0)))
                    || NotifyAddedCommand.class.isInstance(finalChangeLog.get(0)))) {
            // A lone addition counts as 1 and a merged range counts as its amount.
            int amountAdded = NotifyRangeAddedCommand.class.isInstance(finalChangeLog.get(0))
                    ? ((NotifyRangeAddedCommand) finalChangeLog.get(0)).amount
                    : 1;
            // Position 0 means the items went in before all existing ones.
            if (finalChangeLog.get(0).getPosition() <= 0) {
                return new ChangeCharacteristics(ChangeType.INSERT_AT_TOP, amountAdded);
            }
            // Example: with getItemCount() at 10, a range of 2 at position 8 gives 8 + 2 = 10 ≥ 9,
            // so the result is INSERT_AT_BOTTOM; one item at position 5 gives 6 < 9 and falls
            // through to OTHER.
            if (finalChangeLog.get(0).getPosition() + amountAdded >= (getItemCount() - 1)) {
                return new ChangeCharacteristics(ChangeType.INSERT_AT_BOTTOM, amountAdded);
            }
        }

        return new ChangeCharacteristics(ChangeType.OTHER);
    }

    /**
     * Fires the remaining commands in log order, skipping nulls, then empties the log so that the
     * next diff starts fresh.
     */
    private void dumpChangeLog() {
        for (ChangeCommand changeCommand : changeLog) {
            if (changeCommand != null) {
                changeCommand.perform();
            }
        }
        changeLog.clear();
    }

    /**
     * Determines whether the two entities passed in match
     * to represent the same identity.
     *
     * @param firstItem The first item to compare
     * @param secondItem The second item to compare
     * @return whether two items match
     */
    protected abstract boolean isSameItemType(IT firstItem, IT secondItem);

    /**
     * Holds the result of classification: the kind of change and, for an insertion at the top or
     * bottom, how many items went in; the count is 0 for every other type.
     */
    public static class ChangeCharacteristics {
        private final ChangeType changeType;
        private final int count;

        /**
         * Use this option if count is irrelevant.
         *
         * @param changeType the type of change as determined by {@link ChangeType}
         */
        public ChangeCharacteristics(ChangeType changeType) {
            count = 0;
            this.changeType = changeType;
        }

        public ChangeCharacteristics(ChangeType changeType, int count) {
            this.changeType = changeType;
            this.count = count;
        }

        public ChangeType getType() {
            return changeType;
        }

        public int getCount() {
            return count;
        }
    }

    public enum ChangeType {
        NOT_CHANGED,
        INSERT_AT_TOP,
        INSERT_AT_BOTTOM,
        OTHER
    }

    /**
     * One recorded notification with its item and position; merged ranges and the full refresh
     * carry a null item.
     */
    private abstract class ChangeCommand {
        private final int position;
        private final IT item;

        protected ChangeCommand(IT item, int position) {
            this.position = position;
            this.item = item;
        }

        protected int getPosition() {
            return position;
        }

        public IT getItem() {
            return item;
        }

        abstract void perform();
    }

    private class NotifyRangeAddedCommand extends ChangeCommand {
        private final int amount;

        private NotifyRangeAddedCommand(IT item, int position, int amount) {
            super(item, position);
            this.amount = amount;
        }

        @Override
        void perform() {
            // The logged end is exclusive, so two items added at 3 log as "from 3 to 5".
            Debug.log(CompareCallbackAdapter.class, "Items added from " + getPosition() + " to " + (getPosition() + amount));
            notifyItemRangeInserted(getPosition(), amount);
        }
    }

    private class NotifyRangeRemovedCommand extends ChangeCommand {
        private final int amount;

        private NotifyRangeRemovedCommand(IT item, int position, int amount) {
            super(item, position);
            this.amount = amount;
        }

        @Override
        void perform() {
            Debug.log(CompareCallbackAdapter.class, "Items deleted from " + getPosition() + " to " + (getPosition() + amount));
            notifyItemRangeRemoved(getPosition(), amount);
        }
    }

    private class NotifyAddedCommand extends ChangeCommand {
        protected NotifyAddedCommand(IT item, int position) {
            super(item, position);
        }

        @Override
        void perform() {
            Debug.log(CompareCallbackAdapter.class, "Item added at " + getPosition() + ": " + getItem());
            notifyItemInserted(getPosition());
        }
    }

    private class NotifyRemovedCommand extends ChangeCommand {
        private NotifyRemovedCommand(IT item, int position) {
            super(item, position);
        }

        @Override
        void perform() {
            Debug.log(CompareCallbackAdapter.class, "Item deleted at " + getPosition() + ": " + getItem());
            notifyItemRemoved(getPosition());
        }
    }

    private class NotifyChangedCommand extends ChangeCommand {
        protected NotifyChangedCommand(IT item, int position) {
            super(item, position);
        }

        @Override
        void perform() {
            Debug.log(CompareCallbackAdapter.class, "Item changed at " + getPosition() + ": " + getItem());
            notifyItemChanged(getPosition());
        }
    }

    private class NotifyDataSetChangedCommand extends ChangeCommand {
        protected NotifyDataSetChangedCommand() {
            // perform uses neither the item nor the position.
            super(null, 0);
        }

        @Override
        void perform() {
            Debug.log(CompareCallbackAdapter.class, "Change is too complex, dropping everything");
            notifyDataSetChanged();
        }
    }
}
