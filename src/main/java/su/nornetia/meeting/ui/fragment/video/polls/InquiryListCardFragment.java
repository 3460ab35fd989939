/*
 * Shows a modal card listing the current session's poll inquiries. It is seeded from a parcelable
 * array in its arguments and then kept in step with the session model. onCreate fills the adapter
 * from the arguments, and onCreateCardView binds the list and registers the fragment as a weak
 * session listener. refreshInquiryList runs on menu creation, on resume and on matching model
 * changes. It updates the unanswered counter in the menu, switches between the list and an empty
 * placeholder, and writes the current list back into the arguments. Tapping a row opens either the
 * answering card or the results card for that inquiry.
 */
package su.nornetia.meeting.ui.fragment.video.polls;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.soap.inquiry.dto.QuizStateType;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.view.CardListItemView;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Locator;

public class InquiryListCardFragment extends CardFragment implements SessionController.Listener {
    public static final String EXTRA_INQUIRY_ARRAY = "extra_inquiry_array";
    /**
     * Created with the fragment rather than with the view, so its items survive view destruction
     * and are reused when the view is rebuilt.
     */
    private InquiryListAdapter adapter = new InquiryListAdapter();
    /**
     * Lives in the options menu's action view, so it stays null until onCreateOptionsMenu runs and
     * is nulled again in onDestroyView; refreshInquiryList checks for null before using it.
     */
    private TextView unansweredInquiriesCounter;

    private ListView listView;
    private View emptyListContainer;

    private class InquiryListAdapter extends BaseListAdapter<Inquiry> {
        @Override
        protected View createView(final View convertView, final int position) {
            final CardListItemView view = new CardListItemView(InquiryListCardFragment.this.getContext());
            view.setButton(R.drawable.selector_card_row_arrow);
            return view;
        }

        @Override
        protected void updateView(final Inquiry item, final View convertView) {
            final CardListItemView itemView = (CardListItemView) convertView;
            // Uses the same test as showPoll's first branch, so a highlighted row opens the
            // answering card; for example, an unanswered IN_PROGRESS inquiry is highlighted, while
            // an answered one or one in another state is not.
            final boolean highlight = !item.isAnswered() && (item.getState() == QuizStateType.Value.IN_PROGRESS);
            itemView.setHighlighted(highlight);
            itemView.setActivated(highlight);
            itemView.setCaption(item.getPoll().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A missing bundle and a missing array both end in the same NullPointerException, so the
        // caller must always supply EXTRA_INQUIRY_ARRAY.
        final Bundle bundle = getArguments();
        if (bundle == null) {
            throw new NullPointerException("No EXTRA_INQUIRY_ARRAY provided");
        }

        final Parcelable[] inquiryArray = bundle.getParcelableArray(EXTRA_INQUIRY_ARRAY);
        if (inquiryArray == null) {
            throw new NullPointerException("No EXTRA_INQUIRY_ARRAY provided");
        }

        // Copies the Parcelable[] into a typed Inquiry[]; per Arrays.copyOf, an element that is
        // not an Inquiry raises ArrayStoreException.
        final Inquiry[] inquiries = Arrays.copyOf(inquiryArray, inquiryArray.length, Inquiry[].class);

        adapter.setItems(Arrays.asList(inquiries));
    }

    @Override
    public View onCreateCardView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        setTitle(R.string.polls);

        final View v = inflater.inflate(R.layout.fragment_inquiry_list, container, false);

        listView = (ListView) v.findViewById(R.id.pollsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPoll(adapter.getItem(position));
            }
        });
        emptyListContainer = v.findViewById(R.id.emptyListContainer);
        // Registered once per created view and removed in onDestroyView, so a rebuilt view does
        // not leave a second registration behind.
        Locator.locate(SessionController.class).addWeakListener(this);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_inquiry_list, menu);
        unansweredInquiriesCounter = (TextView) menu.findItem(R.id.view_inquiry_counter)
                .getActionView()
                .findViewById(R.id.text);
        // The counter view exists only after the menu is inflated, so the list is refreshed here
        // as well as in onResume, which can run before the menu is built.
        refreshInquiryList(Locator
                .locate(SessionController.class)
                .getModel());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshInquiryList(Locator
                .locate(SessionController.class)
                .getModel());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Locator.locate(SessionController.class).removeListener(this);
        // Nulling these makes later refresh calls skip the detached views through the null checks
        // in refreshInquiryList and applyVisibility.
        unansweredInquiriesCounter = null;
        listView = null;
        emptyListContainer = null;
    }

    private void refreshInquiryList(SessionModel sessionModel) {
        if (sessionModel != null) {
            final List<Inquiry> inquiries = sessionModel.getVisibleInquiries();

            if (unansweredInquiriesCounter != null) {
                final int unansweredInquiryCount = sessionModel.getUnansweredInquiryCount();
                // A count of zero or less hides the badge with INVISIBLE, which keeps its space in
                // the action view; any positive count is shown as its decimal text.
                if (unansweredInquiryCount <= 0) {
                    unansweredInquiriesCounter.setVisibility(View.INVISIBLE);
                } else {
                    unansweredInquiriesCounter.setVisibility(View.VISIBLE);
                    unansweredInquiriesCounter.setText(String.valueOf(unansweredInquiryCount));
                }
            }

            // With an empty list, the adapter is not given new items; only the list is hidden and
            // the placeholder is shown.
            if (inquiries.size() > 0) {
                applyVisibility(listView, true);
                applyVisibility(emptyListContainer, false);
                adapter.setItems(inquiries);
            } else {
                applyVisibility(listView, false);
                applyVisibility(emptyListContainer, true);
            }

            // Storing the latest list in the arguments lets onCreate rebuild the fragment from
            // current data instead of the array it was first given.
            if (getArguments() != null) {
                getArguments().putParcelableArray(EXTRA_INQUIRY_ARRAY, inquiries.toArray(new Inquiry[inquiries.size()]));
            }
        }
    }

    private void applyVisibility(View v, boolean visible) {
        if (v != null) {
            // GONE rather than INVISIBLE, so the hidden view of the list/placeholder pair takes no
            // room in the layout.
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showPoll(Inquiry inquiry) {
        // Answering card when the inquiry is unanswered and IN_PROGRESS, or when its results may
        // not be viewed; otherwise the results card. For example, an answered inquiry with
        // viewable results goes to results. Both branches pass the inquiry under
        // InquiryPollFragment.EXTRA_INQUIRY.
        if ((!inquiry.isAnswered() && inquiry.getState() == QuizStateType.Value.IN_PROGRESS) ||
                !inquiry.isCanViewResults()) {
            final Fragment f = new InquiryPollFragment();
            f.setArguments(new Bundle());
            f.getArguments().putParcelable(InquiryPollFragment.EXTRA_INQUIRY, inquiry);
            showFragment(f);
        } else {
            final Fragment f = new InquiryPollResultsFragment();
            f.setArguments(new Bundle());
            f.getArguments().putParcelable(InquiryPollFragment.EXTRA_INQUIRY, inquiry);
            showFragment(f);
        }
    }

    @Override
    public void onSetupButtons() {
        getNeutralButton()
                .setText(R.string.close)
                .displayAsHome()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        goBack();
                    }
                });
    }

    @Override
    public void onModelChanged(SessionModel model, int state) {
        // Only changes with the 0x10 bit of state set refresh the list; all other model changes
        // are ignored.
        if ((state & 0x10) > 0) {
            refreshInquiryList(model);
        }
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public void onSessionStateChanged(SessionController sessionController, Object reason) {
    }
}
