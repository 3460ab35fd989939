/*
 * Base class for one answer option in a poll, holding its name, id, order, selected and enabled
 * flags, and an optional view. Subclasses supply view creation, setup and teardown, plus value
 * handling and validation. createView tears down any old view first, and setSelected or setEnabled
 * re-run onSetupView only while a view exists. User-made selection changes reach a single listener
 * through notifyChecked. Instances are parcelled as order, id, name, selected, enabled, and
 * compare by order.
 */
package su.nornetia.meeting.controller.session.polls;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.soap.ValidationException;

public abstract class Choice implements Comparable<Choice>, Parcelable {
    private final String name;
    private boolean isSelected = false;
    private boolean isEnabled = true;

    private int order;

    private String id;

    private View view;
    private Listener listener;

    public interface Listener {
        void onChecked(Choice choice);
    }

    /**
     * Must read in the same order writeToParcel writes; subclasses read their own data after this.
     */
    protected Choice(Parcel source) {
        this.order = source.readInt();
        this.id = source.readString();
        this.name = source.readString();
        this.isSelected = source.readInt() > 0;
        this.isEnabled = source.readInt() > 0;
    }

    public Choice(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeInt(isEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Destroying first lets onDestroyView see the old view; onSetupView runs after view is
     * assigned, so getView is non-null inside it.
     */
    public View createView(ViewGroup parent) {
        destroyView();
        view = onCreateView(parent);
        onSetupView();
        return view;
    }

    public View getView() {
        return view;
    }

    public void destroyView() {
        if (view != null) {
            onDestroyView();
            view = null;
        }
    }

    protected abstract View onCreateView(ViewGroup parent);

    protected abstract void onSetupView();

    protected abstract void onDestroyView();

    /**
     * Unlike setSelected, this does not refresh the view; it only records the state and reports it
     * to the listener.
     */
    protected void notifyChecked(boolean checked) {
        this.isSelected = checked;
        if (listener != null) {
            listener.onChecked(this);
        }
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        if (getView() != null) {
            onSetupView();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Programmatic change: it refreshes the view but does not notify the listener.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        if (getView() != null) {
            onSetupView();
        }
    }

    public abstract boolean isCanBeAccepted();

    public abstract String getStringValue();

    public abstract void validate() throws ValidationException;

    public abstract void setStringValue(String selectedChoice);

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(Choice o) {
        // Ascending by order; for example, orders 1 and 3 give -2, so the first sorts earlier.
        return this.order - o.order;
    }

    public void setId(String id) {
        this.id = id;
    }
}
