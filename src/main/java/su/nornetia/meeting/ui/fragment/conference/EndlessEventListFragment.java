/*
 * Shows the conference sessions held by a ConferenceListController as a RecyclerView list of day
 * headers, session rows and an optional trailing footer, ordered by the adapter's own comparator.
 * Controller callbacks drive every update: state changes switch between the full progress view,
 * the thin progress bar and the empty view; model changes rebuild the item list, diff it against
 * the old one, and then keep or move the scroll position; selected-day changes scroll to that
 * day's header. The scroll listener reports the visible time range back to the controller and
 * tells the host activity about scroll direction and reaching the bottom. Scroll targets are
 * worked out arithmetically from per-type item heights plus divider offsets, not from measured
 * views. The activity must implement both Interface and ConferenceListHostFragment.Interface,
 * since both are cast from it.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.conferenceList.ConferenceListController;
import su.nornetia.meeting.controller.conferenceList.ConferenceListControllerFactory;
import su.nornetia.meeting.controller.conferenceList.ConferenceListModel;
import su.nornetia.meeting.controller.conferenceList.SessionWrapper;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.conference.dto.PlannedConferenceSessionId;
import su.nornetia.meeting.ui.view.ConferenceViewCondensed;
import su.nornetia.meeting.ui.view.NoResultsView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.ClickTracker;
import su.nornetia.meeting.util.CollectionDifference;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class EndlessEventListFragment
        extends BaseEventListFragment
        implements ConferenceListHostFragment.DimCapable, ConferenceListController.Listener
{
    /**
     * Source of the random long ids that each marker item gets once, at construction, and that
     * getItemId returns for it.
     */
    private static final Random random = new Random();

    /**
     * Fetched in the constructor, before the adapter, because the adapter's constructor reads this
     * controller's model at once; listening is registered in onCreate and removed in onDestroy.
     */
    private final ConferenceListController controller;

    /**
     * Set in onAttach and cleared in onDetach, so session clicks do nothing while the fragment is
     * detached.
     */
    private Interface callbacks;

    /**
     * View references live only between onCreateView and onDestroyView; every helper that touches
     * them checks for null first.
     */
    private RecyclerView eventRecyclerView;
    private LinearLayoutManager eventRecyclerLayoutManager;
    private NoResultsView emptyView;
    private View progressBar;
    private ProgressContainerView progressContainerView;

    /**
     * Created once per fragment instance and kept across view re-creation, so its item list stays
     * current while no view exists.
     */
    private final EventRecyclerAdapter eventRecyclerAdapter;

    /**
     * Built in onCreateView with the touch slop and the host activity, and dropped in
     * onDestroyView.
     */
    private EventListScrollListener eventListScrollListener;

    /**
     * Shared by the list and by getItemOffsetFromTop, so the divider space that is drawn and the
     * space that the scroll arithmetic counts come from one place.
     */
    private final RecyclerView.ItemDecoration sessionDecorator;

    /**
     * Stays true until the first model change after creation has scrolled to the selected date.
     */
    private boolean mFirstLoad = true;

    public EndlessEventListFragment()
    {
        super();
        sessionDecorator = new SessionDividerDecoration();
        controller = Locator.locate(ConferenceListControllerFactory.class).obtain();
        eventRecyclerAdapter = new EventRecyclerAdapter(controller);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement Interface.
        this.callbacks = (Interface)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so model changes still arrive while the
        // view is destroyed; syncWithControllerModel then updates only the adapter's items.
        controller.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_endless_event_list, container, false);

        // Find views
        emptyView = (NoResultsView)view.findViewById(R.id.emptyView);
        progressBar = view.findViewById(R.id.containerProgressBar);
        progressContainerView = (ProgressContainerView)view.findViewById(R.id.containerProgress);

        // Apply the adapter
        eventRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerEvents);
        // The decorator adds divider space only around session rows.
        eventRecyclerView.addItemDecoration(sessionDecorator);
        // With no view cache, rows that scroll back into view come from the recycled pool and are
        // bound again.
        eventRecyclerView.setItemViewCacheSize(0);
        eventRecyclerLayoutManager = new LinearLayoutManager(container.getContext());
        eventRecyclerView.setLayoutManager(eventRecyclerLayoutManager);
        RecyclerView.ItemAnimator eventRecyclerItemAnimator = new DefaultItemAnimator();
        eventRecyclerView.setItemAnimator(eventRecyclerItemAnimator);
        eventRecyclerView.setAdapter(eventRecyclerAdapter);

        // The touch slop is the distance that scrolling must add up to before a scroll-direction
        // event is sent to the host.
        final int scrollThreshold = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        eventListScrollListener =
                new EventListScrollListener(scrollThreshold, (ConferenceListHostFragment.Interface)getActivity());
        eventRecyclerView.addOnScrollListener(eventListScrollListener);

        // The thin progress bar starts hidden with no animation; the state sync below may then
        // fade it in.
        setIntermediateProgress(false, false);
        setContainerDim(view.findViewById(R.id.containerDim));
        // Brings progress, empty view and empty text in line with the controller before the first
        // scroll.
        syncWithControllerState(controller);
        // The list is hidden while the jump to the selected day is applied, then shown again.
        eventRecyclerView.setVisibility(View.INVISIBLE);

        if (eventRecyclerView != null)
        {
            syncWithSelectedDate(controller.getSelectedDayTime(), false);
            eventRecyclerView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Stops any fling or smooth scroll before the adapter is detached and the view references
        // are cleared.
        eventRecyclerView.stopScroll();
        eventRecyclerView.setAdapter(null); // Detaching in order to avoid children re-binding

        eventRecyclerView.removeOnScrollListener(eventListScrollListener);

        // Posted runnables and later controller callbacks check these fields, so clearing them
        // makes those calls skip the views.
        emptyView = null;
        progressBar = null;
        eventListScrollListener = null;
        progressContainerView = null;
        eventRecyclerLayoutManager = null;
        eventRecyclerView = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate; after this no controller callbacks reach the
        // fragment.
        controller.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        this.callbacks = null;
        super.onDetach();
    }

    @Override
    public void onSelectedDayChanged(ConferenceListController controller, Object source)
    {
        // The source says who changed the day. When it is this list (it passes itself to
        // setVisibleTime while scrolling) nothing happens, so scrolling doesn't fight itself;
        // another source makes the list scroll smoothly to the new day.
        if (eventRecyclerView != null && source != eventRecyclerView && source != controller)
        {
            syncWithSelectedDate(controller.getSelectedDayTime(), true);
        }
        else if (source == controller)
        {
            // When the controller itself changed the day, the items are dropped with the adapter
            // detached, so no rows are rebound during removal; the list stays empty until the next
            // model change refills it.
            if (eventRecyclerView != null)
            {
                eventRecyclerView.setAdapter(null);
            }

            eventRecyclerAdapter.drop();

            if (eventRecyclerView != null)
            {
                eventRecyclerView.setAdapter(eventRecyclerAdapter);
            }
        }
    }

    @Override
    public void onConferenceListControllerStateChanged(ConferenceListController controller)
    {
        syncWithControllerState(controller);
    }

    @Override
    public void onConferenceListControllerModelChanged(ConferenceListController controller,
                                                       ConferenceListController.Transaction trn)
    {
        syncWithControllerModel(controller);
    }

    /**
     * Applies a new controller model to the adapter and then decides how to scroll: first load
     * jumps to the selected date, inserts above a list shown from its top or below a list shown to
     * its end scroll smoothly to the new items, and an empty list that will load future data tells
     * the host it is scrolling down.
     */
    private void syncWithControllerModel(final ConferenceListController controller)
    {
        // Fields are copied into locals once, so the null check below covers the same references
        // used afterwards.
        final RecyclerView eventRecyclerView = this.eventRecyclerView;
        final LinearLayoutManager eventRecyclerLayoutManager = this.eventRecyclerLayoutManager;
        final EventRecyclerAdapter adapter = eventRecyclerAdapter;
        final EventListScrollListener eventListScrollListener = this.eventListScrollListener;

        // Compares thread ids with the main looper's thread, because adapter notifications and
        // RecyclerView calls must run on the UI thread.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId())
        {
            throw new RuntimeException("Sync is not expected from non-UI thread");
        }

        // With no view the items are still replaced, so the next onCreateView shows current data,
        // but no scroll step is taken.
        if (eventRecyclerView == null || eventRecyclerLayoutManager == null || eventListScrollListener == null)
        {
            adapter.applyNewModel(controller);
            return;
        }

        // The visible range is read before the diff, because afterwards the positions refer to the
        // new list; both are -1 when the adapter is empty.
        final int previousFirst, previousLast;

        previousFirst = adapter.getItemCount() > 0 ? eventRecyclerLayoutManager.findFirstVisibleItemPosition() : -1;
        final boolean firstLast = previousFirst == 0;
        previousLast = adapter.getItemCount() > 0 ? eventRecyclerLayoutManager.findLastVisibleItemPosition() : -1;
        // With 20 items and rows 15 to 19 on screen, previousLast is 19, which equals 20 - 1, so
        // lastWasLast is true.
        final boolean lastWasLast = previousLast == adapter.getItemCount() - 1;

        final IVCSCalendar selectedDate = controller.getSelectedDayTime();
        // Replaces the items and returns what kind of change the diff found and how many items it
        // covered.
        final CompareCallbackAdapter.ChangeCharacteristics change = adapter.applyNewModel(controller);
        // After reset the next onScrolled counts as a change and reports the visible time, and the
        // scroll distance sum starts again from zero.
        eventListScrollListener.reset();

        if (mFirstLoad)
        {
            // Posted so the scroll runs after the RecyclerView has laid out the new items;
            // positioning reads the first laid-out child.
            eventRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    syncWithSelectedDate(selectedDate, false);
                    mFirstLoad = false;
                }
            });
        }
        else if (change.getType() == CompareCallbackAdapter.ChangeType.INSERT_AT_TOP && firstLast)
        {
            eventRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // With 5 items inserted above, index 4, the last inserted one, is brought to
                    // the top less the peek offset.
                    setListPosition(true, change.getCount() - 1, Gravity.TOP);
                }
            });
        }
        else if (change.getType() == CompareCallbackAdapter.ChangeType.INSERT_AT_BOTTOM && lastWasLast)
        {
            eventRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // If rows up to 19 were on screen and the list now has 30 items, index 21 is
                    // aligned to the bottom; the min keeps the index inside a shorter list.
                    setListPosition(true, Math.min(previousLast + 2, adapter.getItemCount() - 1), Gravity.BOTTOM);
                }
            });
        }
        else if (previousFirst == -1 && previousLast == -1 && eventListScrollListener != null &&
                controller.willLoadFromFuture())
        {
            // An empty list that will load future sessions sends a scroll-down event to the host,
            // as no scrolling would send one.
            eventListScrollListener.host.notifyScrollStateEvent(
                    ConferenceListHostFragment.ScrollStateEvent.SCROLLING_DOWN);
        }
    }

    /**
     * Scrolls so the header of the chosen day is at the top; a NullPointerException raised while
     * positioning is logged and the rebind step still runs.
     */
    private void syncWithSelectedDate(final IVCSCalendar time, boolean smooth)
    {
        if (eventRecyclerAdapter.getItemCount() > 0)
        {
            try
            {
                setListPosition(smooth, eventRecyclerAdapter.findFirstItemForDay(time), Gravity.TOP);
            }
            catch (NullPointerException e)
            {
                Debug.log(e);
            }

            // A jump (not smooth) also rebinds every row, but only when the list holds more than
            // the footer.
            if (!smooth && eventRecyclerAdapter.getItemCountWithoutLoadingViews() > 0)
            {
                // Rebind all list items
                eventRecyclerAdapter.notifyItemRangeChanged(0, eventRecyclerAdapter.getItemCount());
            }
        }
    }

    /**
     * Loading with an empty model shows the full progress view, loading with data shows the thin
     * bar, and idle with an empty model shows the empty view, whose text depends on whether a
     * search query is set.
     */
    private void syncWithControllerState(ConferenceListController controller)
    {
        boolean loading = (controller.getState() == ConferenceListController.State.LOADING);
        boolean modelEmpty = controller.getModel().isEmpty();

        setProgress(loading && modelEmpty);
        setIntermediateProgress(loading && !modelEmpty, true);
        setEmptyViewVisible(!loading && modelEmpty);
        setEmptyViewText(Strings.isNullOrEmpty(controller.getQuery()) ? R.string.noEventsScheduled : R.string
                .noResultsFound);
    }

    /**
     * Changes only alpha, so the bar keeps its layout space; with anim the alpha is animated
     * through the view's animator.
     */
    private void setIntermediateProgress(boolean visible, boolean anim)
    {
        if (progressBar != null)
        {
            float newAlpha = visible ? 1f : 0f;

            if (anim)
            {
                progressBar.animate().alpha(newAlpha);
            }
            else
            {
                progressBar.setAlpha(newAlpha);
            }
        }
    }

    private void setEmptyViewText(int string)
    {
        if (emptyView != null) { emptyView.setText(string); }
    }

    private void setEmptyViewVisible(boolean visible)
    {
        if (emptyView != null)
        {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setProgress(boolean visible)
    {
        if (progressContainerView != null)
        {
            progressContainerView.setProgress(visible);
        }
    }

    /**
     * Computes the current scroll offset from item heights, not from the layout: content offset of
     * the first child's position, minus its top, plus top padding. Example: first child at
     * position 3 with offset 300 and top -20 gives 320; with 2 px per dip the peek is 6, so TOP
     * for an item at offset 1000 gives targetY 994 and scrollY 674. Needs at least one laid-out
     * child.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private void setListPosition(boolean smooth, int index, int gravity)
    {
        if (eventRecyclerView != null)
        {
            final View first = eventRecyclerView.getChildAt(0);
            EventRecyclerAdapter a = eventRecyclerAdapter;
            int currentOffset = a.getItemOffsetFromTop(eventRecyclerView
                    .getChildViewHolder(first).getAdapterPosition()) - first.getTop() + eventRecyclerView
                    .getPaddingTop();
            // Three dips of the previous content stay visible above a TOP-aligned item.
            final float peekOffset = AndroidUtils.getPixelsInDip(getActivity()) * 3;
            // Height of the list inside its top and bottom padding, used to bring an item's bottom
            // edge to the bottom.
            final int paddingsSum = eventRecyclerView.getHeight() - eventRecyclerView.getPaddingTop() - eventRecyclerView
                    .getPaddingBottom();
            int targetY = 0, scrollY = 0;

            switch (gravity)
            {
                case Gravity.TOP:
                    targetY = (int)(a.getItemOffsetFromTop(index) - peekOffset);
                    scrollY = targetY - currentOffset;
                    break;
                case Gravity.BOTTOM:
                    // Subtracting the inner height and adding the item's own height puts the
                    // item's bottom edge at the bottom of the list.
                    targetY = (int)(a.getItemOffsetFromTop(index) - peekOffset - paddingsSum + a
                            .getItemHeight(a.getItemViewType(index)));
                    scrollY = targetY - currentOffset;
                    break;
            }

            // Gravity values other than TOP and BOTTOM leave scrollY at 0, so no scroll happens.
            if (smooth)
            {
                eventRecyclerView.smoothScrollBy(0, scrollY);
            }
            else
            {
                eventRecyclerView.scrollBy(0, scrollY);
            }
        }
    }

    /**
     * Callbacks to the host activity: active sessions open video, all others open details.
     */
    public interface Interface
    {
        void showEventDetails(String sessionId, int sessionNumber);

        void goToVideo(String sessId, String sessionName);
    }

    /**
     * Click handler made for each session row at bind time, holding the bound session.
     */
    private class SessionClickListener implements View.OnClickListener
    {
        private final SessionWrapper session;

        public SessionClickListener(SessionWrapper session)
        {
            this.session = session;
        }

        @Override
        public void onClick(View view)
        {
            // Clicks rejected by ClickTracker are ignored.
            if (!ClickTracker.isClickAllowed())
            {
                return;
            }

            MobileConferenceSessionInfoDTO dto;
            if (callbacks != null)
            {
                dto = session.getDto();

                if (dto.mState.mValue == ConferenceSessionState.Value.ACTIVE)
                {
                    callbacks.goToVideo(dto.mId.mId, dto.mName);
                }
                else
                {
                    // The session number is -1 unless the id is a planned-session id, whose own
                    // number is passed on.
                    int sessionNumber = -1;

                    if (Utils.isPlanned(dto.mId))
                    {
                        sessionNumber = ((PlannedConferenceSessionId)dto.mId).mSessionNumber;
                    }

                    callbacks.showEventDetails(dto.mId.mId, sessionNumber);
                }
            }
        }
    }

    /**
     * Turns list scrolling into two outputs: the visible time range sent to the controller
     * whenever the range of fully visible items changes, and host events for bottom reached or
     * scroll direction.
     */
    private class EventListScrollListener extends RecyclerView.OnScrollListener
    {
        private final int threshold;
        private final ConferenceListHostFragment.Interface host;
        /**
         * Both start at -1 after reset, so the first scroll always counts as a change.
         */
        private int lastUsedFirstItem;
        private int lastUsedLastItem;
        /**
         * Sum of vertical scroll since the last direction event or reset; opposite scrolls cancel,
         * so 10 down and 10 up leave 0.
         */
        private int scrollAcc = 0;

        private EventListScrollListener(int threshold, ConferenceListHostFragment.Interface host)
        {
            // Can be NULL
            this.threshold = threshold;
            this.host = host;
            reset();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            if (dy == 0) { return; }

            int firstVisible = eventRecyclerLayoutManager.findFirstCompletelyVisibleItemPosition();
            // Clamped to itemCount - 2, so the list's final item never serves as the end of the
            // time range.
            int lastVisible = Math
                    .min(eventRecyclerAdapter.getItemCount() - 2, eventRecyclerLayoutManager
                            .findLastCompletelyVisibleItemPosition());
            boolean containsData = eventRecyclerAdapter.getItemCountWithoutLoadingViews() > 0;
            boolean changed = lastUsedFirstItem != firstVisible || lastUsedLastItem != lastVisible;

            if (containsData && changed)
            {
                lastUsedFirstItem = firstVisible;
                lastUsedLastItem = lastVisible;

                Object element;
                element = eventRecyclerAdapter.getItem(firstVisible);
                // The range starts at a session's start time, or at a header's day time.
                IVCSCalendar from = (element instanceof SessionWrapper) ? ((SessionWrapper)element)
                        .getStartTime() : ((ConferenceListModel.Day)element).getTime();

                element = eventRecyclerAdapter.getItem(lastVisible);
                IVCSCalendar to = (element instanceof SessionWrapper) ? ((SessionWrapper)element)
                        .getEndTime() : ((ConferenceListModel.Day)element).getTime();

                // Passing the list as the source makes onSelectedDayChanged ignore the resulting
                // change, so the list does not scroll back in reply to its own scrolling.
                controller.setVisibleTime(from, to, eventRecyclerView);
            }

            scrollAcc += dy;

            if (host != null)
            {
                boolean isBottomReached;

                // The bottom counts as reached when the last attached child is the adapter's last
                // item.
                isBottomReached = eventRecyclerView.getChildCount() > 0 &&
                        eventRecyclerView.getChildViewHolder(eventRecyclerView.getChildAt(eventRecyclerView
                                .getChildCount() - 1)).getAdapterPosition() == eventRecyclerAdapter.getItemCount() - 1;

                if (isBottomReached)
                {
                    // Inform when bottom reached & if no more future events will be loaded
                    if (!controller.willLoadFromFuture())
                    {
                        host.notifyScrollStateEvent(ConferenceListHostFragment.ScrollStateEvent.BOTTOM_REACHED);
                    }
                }
                else
                {
                    // Notify about scrolling events (only if bottom not reached)
                    int overscroll = Math.abs(scrollAcc);

                    // With a slop of 16 and scrolls of 5, 5 and 7, the sum reaches 17, so it is
                    // cleared and SCROLLING_DOWN is sent, the direction of the latest scroll.
                    if (overscroll >= threshold)
                    {
                        scrollAcc = 0;
                        host.notifyScrollStateEvent((dy > 0) ?
                                ConferenceListHostFragment.ScrollStateEvent.SCROLLING_DOWN :
                                ConferenceListHostFragment.ScrollStateEvent.SCROLLING_UP);
                    }
                }
            }
        }

        public void reset()
        {
            lastUsedFirstItem = lastUsedLastItem = -1;
            scrollAcc = 0;
        }
    }

    /**
     * Base for items that are neither days nor sessions; each gets a random id when made and
     * prints as its class name.
     */
    private abstract class AdditionalItem
    {
        private long id;

        private AdditionalItem()
        {
            this.id = EndlessEventListFragment.random.nextLong();
        }

        public long getId()
        {
            return id;
        }

        @Override
        public String toString()
        {
            // Prints only the class name.
            return getClass().getSimpleName();
        }
    }

    /******************************
     * Additional element markers *
     ******************************/

    // These classes are simply markers

    private class ItemLoadingPast extends AdditionalItem
    {
    }

    /**
     * Sorted after all days and sessions but before a footer, and shown as a loading row.
     */
    private class ItemLoadingFuture extends AdditionalItem
    {
    }

    /**
     * Sorted last, shown as blank space of the phone panel's height; binding it tells the host the
     * bottom was reached.
     */
    private class ItemFooter extends AdditionalItem
    {
    }

    /******************************************
     * Supplemental classes used in the lists *
     ******************************************/

    private class EventRecyclerAdapter
            extends CompareCallbackAdapter<EventRecyclerAdapter.ViewHolder, Object> implements Comparator<Object>
    {
        /**
         * View types; any item that is not a day, session or footer uses TYPE_LOADING_VIEW.
         */
        private static final int TYPE_DAY = 0, TYPE_SESSION = 1, TYPE_LOADING_VIEW = 2, TYPE_FOOTER = 3;

        /**
         * This single-footer list is replaced in the constructor with the items built from the
         * controller.
         */
        private List<Object> itemsIndex = new ArrayList<>(Collections
                .singletonList((Object)new ItemFooter()));
        /**
         * Recomputed by every cacheItems call; lets getItemCountWithoutLoadingViews leave the
         * footer out.
         */
        private boolean hasFooter;

        public EventRecyclerAdapter(ConferenceListController controller)
        {
            super();
            itemsIndex = cacheItems(controller);
        }

        public ChangeCharacteristics applyNewModel(ConferenceListController controller)
        {
            // Java evaluates the arguments left to right, so the old list is read before the field
            // is assigned, and the field already holds the new list while the diff runs; this
            // adapter is passed twice.
            CollectionDifference.compareLists(itemsIndex, (itemsIndex = cacheItems(controller)), this, this);
            // The returned summary is what syncWithControllerModel checks for top and bottom
            // inserts.
            return processAndDumpChangeLog();
        }

        /**
         * Clears the items and notifies the removal; an empty list sends no notification.
         */
        public void drop()
        {
            int size = itemsIndex.size();

            if (size > 0)
            {
                notifyItemRangeRemoved(0, size);
                itemsIndex.clear();
            }
        }

        /**
         * Flattens the model's days into a header followed by its sessions, adds a footer when no
         * search is set and no more future data will load, then sorts with compare. Example:
         * Monday with sessions a and b, Tuesday with c gives Monday, a, b, Tuesday, c, footer.
         */
        private List<Object> cacheItems(ConferenceListController controller)
        {
            List<Object> items = new ArrayList<>();

            for (ConferenceListModel.Day day : controller.getModel().createDaysList())
            {
                items.add(day);

                for (SessionWrapper session : day.getSessions())
                {
                    items.add(session);
                }
            }

            boolean filtering = !Strings.isNullOrEmpty(controller.getQuery());
            hasFooter = !filtering && !controller.willLoadFromFuture();

            if (hasFooter)
            {
                items.add(new ItemFooter());
            }

            Collections.sort(items, this);
            return items;
        }

        @Override
        public int getItemCount()
        {
            return itemsIndex.size();
        }

        /**
         * Leaves out only the footer; loading rows are still counted.
         */
        public int getItemCountWithoutLoadingViews()
        {
            return itemsIndex.size() - (hasFooter ? 1 : 0);
        }

        public Object getItem(int position)
        {
            return itemsIndex.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            Object item = getItem(position);
            // Markers return their random id; days and sessions return their hashCode.
            return (item instanceof AdditionalItem) ? ((AdditionalItem)item).getId() : item.hashCode();
        }

        @Override
        public int getItemViewType(int position)
        {
            return getItemViewType(getItem(position));
        }

        private int getItemViewType(Object obj)
        {
            if (obj instanceof ConferenceListModel.Day)
            {
                return TYPE_DAY;
            }
            else if (obj instanceof SessionWrapper)
            {
                return TYPE_SESSION;
            }
            else if (obj instanceof ItemFooter)
            {
                return TYPE_FOOTER;
            }
            else
            {
                return TYPE_LOADING_VIEW;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Session, loading and footer views get their height from getItemHeight, which the
            // scroll arithmetic also uses; headers wrap their content.
            View v = null;

            switch (i)
            {
                case TYPE_DAY:
                    ConferenceViewHeader header = new ConferenceViewHeader(viewGroup.getContext());
                    header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    v = header;
                    break;
                case TYPE_SESSION:
                    ConferenceViewCondensed condensed = new ConferenceViewCondensed(viewGroup.getContext(),
                            viewGroup.getResources().getDimensionPixelSize(R.dimen
                                    .nlCondensedConferenceViewPaddingLeftNormal));
                    condensed.setMultiline(false);
                    condensed.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getItemHeight(TYPE_SESSION)));
                    v = condensed;
                    break;
                case TYPE_LOADING_VIEW:
                    ProgressContainerView loading = new ProgressContainerView(viewGroup.getContext());
                    loading.setProgress(true, false);
                    loading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getItemHeight(TYPE_LOADING_VIEW)));
                    v = loading;
                    break;
                case TYPE_FOOTER:
                    Space space = new Space(viewGroup.getContext());
                    space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getItemHeight(TYPE_FOOTER)));
                    v = space;
                    break;
            }

            return new ViewHolder(v);
        }

        public int getItemHeight(int type)
        {
            switch (type)
            {
                case TYPE_DAY:
                    // 32 dips plus one pixel; with 2 px per dip that is 65.
                    return (int)(AndroidUtils.getPixelsInDip(getActivity()) * 32) + 1;
                case TYPE_SESSION:
                    return getResources().getDimensionPixelSize(R.dimen.nlCondensedConferenceViewHeight);
                case TYPE_LOADING_VIEW:
                    return getResources().getDimensionPixelSize(R.dimen.nlLoadingViewHeight);
                case TYPE_FOOTER:
                    return getResources().getDimensionPixelSize(R.dimen.nlPhonePanelHeight);
                default:
                    return 0;
            }
        }

        /**
         * Sums the fixed heights and divider offsets of every item before itemPosition, so the
         * cost grows with the position. The result is right only while each type renders at its
         * getItemHeight size.
         */
        public int getItemOffsetFromTop(int itemPosition)
        {
            int offsetY = 0;
            Rect decorationOffset = new Rect();

            for (int i = 0; i < itemPosition; i++)
            {
                offsetY += getItemHeight(getItemViewType(i));
                sessionDecorator.getItemOffsets(decorationOffset, i, eventRecyclerView);
                final int decoTB = decorationOffset.top + decorationOffset.bottom;
                offsetY += decoTB;
                // Cleared each pass so no values carry over to the next item.
                decorationOffset.set(0, 0, 0, 0);
            }

            return offsetY;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i)
        {
            switch (getItemViewType(i))
            {
                case TYPE_DAY:
                    ConferenceViewHeader header = (ConferenceViewHeader)viewHolder.itemView;
                    Object day = getItem(i);
                    header.setDate(((ConferenceListModel.Day)day).getTime());
                    // The first item's header hides its separator.
                    header.setSeparatorEnabled(i > 0);
                    break;
                case TYPE_SESSION:
                    ConferenceViewCondensed condensed = (ConferenceViewCondensed)viewHolder.itemView;
                    SessionWrapper value = (SessionWrapper)getItem(i);
                    condensed.setDto(value.getDto());
                    // A new listener is set on every bind, so a recycled row always opens the
                    // session it now shows.
                    condensed.setOnClickListener(new SessionClickListener(value));
                    break;
                case TYPE_LOADING_VIEW:
                    break;
                case TYPE_FOOTER:
                    ((ConferenceListHostFragment.Interface)getActivity())
                            .notifyScrollStateEvent(ConferenceListHostFragment.ScrollStateEvent.BOTTOM_REACHED);
                    break;
            }
        }

        /**
         * Two items are the same type if they are the same object or have the same view type.
         */
        @Override
        protected boolean isSameItemType(Object item1, Object item2)
        {
            if (item1 == item2)
            {
                return true;
            }
            else
            {
                return getItemViewType(item1) == getItemViewType(item2);
            }
        }

        /**
         * Orders null last, loading-past markers first, then the footer last with loading-future
         * markers just before it. Days compare by time and sessions by their own order. A day goes
         * before a session starting at or after its time: a Tuesday header precedes a Tuesday
         * 10:00 session, while a Monday 23:00 session precedes it.
         */
        @Override
        public int compare(Object o1, Object o2)
        {
            if (o1 == null && o2 == null)
            {
                return 0;
            }
            else if (o1 == null && o2 != null)
            {
                return 1;
            }
            else if (o1 != null && o2 == null)
            {
                return -1;
            }

            if (o1 == o2)
            {
                return 0;
            }

            if (o1 instanceof ItemLoadingPast)
            {
                return -1;
            }

            if (o2 instanceof ItemLoadingPast)
            {
                return 1;
            }

            if (o1 instanceof ItemFooter)
            {
                return 1;
            }

            if (o2 instanceof ItemFooter)
            {
                return -1;
            }

            if (o1 instanceof ItemLoadingFuture)
            {
                return 1;
            }

            if (o2 instanceof ItemLoadingFuture)
            {
                return -1;
            }

            int result = 0;

            if (o1 instanceof ConferenceListModel.Day && o2 instanceof ConferenceListModel.Day)
            {
                result = ((ConferenceListModel.Day)o1).getTime().compareTo(((ConferenceListModel.Day)o2).getTime());
            }
            else if (o1 instanceof SessionWrapper && o2 instanceof SessionWrapper)
            {
                result = ((SessionWrapper)o1).compareTo((SessionWrapper)o2);
            }
            else if (o1 instanceof ConferenceListModel.Day && o2 instanceof SessionWrapper)
            {
                IVCSCalendar t1 = ((ConferenceListModel.Day)o1).getTime();
                IVCSCalendar t2 = ((SessionWrapper)o2).getStartTime();
                result = t2.equalsOrAfter(t1) ? -1 : 1;
            }
            else if (o1 instanceof SessionWrapper && o2 instanceof ConferenceListModel.Day)
            {
                IVCSCalendar t1 = ((SessionWrapper)o1).getStartTime();
                IVCSCalendar t2 = ((ConferenceListModel.Day)o2).getTime();
                result = t1.equalsOrAfter(t2) ? 1 : -1;
            }

            return result;
        }

        /**
         * Scans from the end for the last header whose day is not after selectedDate. With headers
         * at 0, 3 and 7 for Monday, Wednesday and Friday, Thursday gives 3; if no header
         * qualifies, 0.
         */
        public int findFirstItemForDay(IVCSCalendar selectedDate)
        {
            for (int j = itemsIndex.size() - 1; j >= 0; j--)
            {
                Object o = getItem(j);

                if (o instanceof ConferenceListModel.Day)
                {
                    ConferenceListModel.Day day = (ConferenceListModel.Day)o;
                    IVCSCalendar dayTime = day.getTime();

                    if (dayTime.equalsOrBefore(selectedDate))
                    {
                        return j;
                    }
                }
            }

            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public ViewHolder(View itemView)
            {
                super(itemView);
            }
        }
    }

    /**********************************
     * List item decorators & drawing *
     **********************************/

    private class SessionDividerDecoration extends DividerDecoration
    {
        /**
         * Made on first draw, since its colour needs the list's context.
         */
        private Paint paint;

        @Override
        public void onDraw(Canvas c, RecyclerView parent)
        {
            if (paint == null)
            {
                paint = new Paint();
                paint.setStrokeWidth(1f);
                paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.nlConferenceDividerBg));
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(false);
            }

            super.onDraw(c, parent);
        }

        @Override
        protected void drawDivider(Canvas c, int left, int top, int right)
        {
            // The line is drawn one pixel above the given top.
            c.drawLine(left, top - 1, right, top - 1, paint);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
        {
            // Positions past the end of the list get no offset.
            if (itemPosition >= eventRecyclerAdapter.getItemCount())
            {
                outRect.set(0, 0, 0, 0);
            }
            else
            {
                // Only session rows get the parent's divider space; headers, loading rows and the
                // footer get none.
                if (eventRecyclerAdapter.getItemViewType(itemPosition) == EventRecyclerAdapter.TYPE_SESSION)
                {
                    super.getItemOffsets(outRect, itemPosition, parent);
                }
                else
                {
                    outRect.set(0, 0, 0, 0);
                }
            }
        }
    }

    private static class ConferenceViewHeader extends LinearLayout
    {
        /**
         * Weekday, day of month and month name in the device's default locale.
         */
        private final DateFormat format = new SimpleDateFormat("EEEE',' d MMMM", Locale.getDefault());
        private View separator;
        private TextView textDate;

        private ConferenceViewHeader(Context context)
        {
            super(context);

            setOrientation(VERTICAL);
            LayoutInflater.from(context).inflate(R.layout.view_list_conference_header, this);
            textDate = (TextView)findViewById(R.id.textDate);
            separator = findViewById(R.id.separator);
        }

        /**
         * Shows the today string when the date, stripped through strip(HOUR_OF_DAY), equals
         * IVCSCalendar.today(); otherwise the formatted date with its first letter capitalised,
         * with the year added after a space when it differs from the current year.
         */
        public void setDate(IVCSCalendar date)
        {
            IVCSCalendar now = IVCSCalendar.today();
            String datestr;

            if (date.copy().strip(Calendar.HOUR_OF_DAY).equals(now))
            {
                datestr = getResources().getString(R.string.today);
            }
            else
            {
                datestr = Strings.capitaliseFirst(format.format(date.getTime()));

                if (date.get(Calendar.YEAR) != now.get(Calendar.YEAR))
                {
                    datestr += " " + (date.get(Calendar.YEAR));
                }
            }

            textDate.setText(datestr);
        }

        @SuppressWarnings("SameParameterValue")
        public void setSeparatorEnabled(boolean enabled)
        {
            // INVISIBLE still reserves the separator's space, so header height is the same either
            // way.
            separator.setVisibility(enabled ? VISIBLE : INVISIBLE);
        }
    }
}
