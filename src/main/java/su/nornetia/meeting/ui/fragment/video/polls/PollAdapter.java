/*
 * Lists the choices of one poll, with each row view built by the choice itself, and also acts as
 * the click listener that flips a choice's selection and reports it to the poll. setPoll shows the
 * poll's choice list, and unsetPoll destroys every choice view and empties the list.
 */
package su.nornetia.meeting.ui.fragment.video.polls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.controller.session.polls.Choice;
import su.nornetia.meeting.controller.session.polls.Poll;

/**
 * This adapter can contain multiple choices from one poll
 */
public class PollAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Poll poll;
    private List<Choice> choices = new ArrayList<>();

    /** Set to adapter poll, which content should be displayed */
    public void setPoll(Poll poll) {
        this.poll = poll;
        this.choices = poll.getChoices();
        notifyDataSetChanged();
    }

    /** Disassociates poll from the adapter, removing all poll-related views */
    public void unsetPoll() {
        if (poll != null) {
            // destroy all views
            for (Choice choice : poll.getChoices()) {
                choice.destroyView();
            }
            choices = new ArrayList<>();
            poll = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Choice getItem(int position) {
        return choices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call asks the choice for its view.
        return getItem(position).createView(parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Choice choice = choices.get(position);
        // Selection is toggled first, so the poll sees the new state in onChecked.
        choice.setSelected(!choice.isSelected());
        poll.onChecked(choice);
    }
}
