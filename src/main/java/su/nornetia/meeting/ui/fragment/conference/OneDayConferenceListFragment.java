/*
 * Shows one day's conference sessions as views placed along a vertical hour scale inside a scroll
 * view, and converts between scroll position and time of day. The day is read from the arguments
 * in onCreate. onCreateView binds the views and subscribes to the shared list controller, and
 * onStart, along with any later model change touching this day, rebuilds the content. Sessions are
 * grouped into Supersession blocks, each measured at the column width; a block taller than its
 * time span stretches that part of a new Ruler, which the event, hour-label and divider views then
 * share. A requested visible time is held in pendingVisibleTime until the scroll view, ruler and
 * scale are ready, and is re-applied after each rebuild.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.conferenceList.ConferenceListController;
import su.nornetia.meeting.controller.conferenceList.ConferenceListControllerFactory;
import su.nornetia.meeting.controller.conferenceList.ConferenceListModel;
import su.nornetia.meeting.controller.conferenceList.SessionWrapper;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.soap.conference.dto.PlannedConferenceSessionId;
import su.nornetia.meeting.ui.fakefragments.FakeFragment;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.RulerLayout;
import su.nornetia.meeting.ui.view.RulerView;
import su.nornetia.meeting.ui.view.SupersessionView;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Ruler;

/**
 * Fragment which draws conferences for one day
 */
public class OneDayConferenceListFragment extends FakeFragment
		implements ConferenceListController.Listener, SupersessionView.Listener {

	/**
	 * Minimum ruler length; findDayLength only ever extends it.
	 */
	private static final int HOURS_IN_DAY = 24;

	public static final String ARG_DAY = "arg_day";

	/**
	 * Set from the attached context in onAttach and cleared in onDetach; session clicks are
	 * dropped while it is null.
	 */
	private Interface anInterface;
	private final ConferenceListController controller;
	/**
	 * Last groups built from the day's sessions; the deferred layout callback in
	 * syncViewWithControllerModel reads this field when it runs, so it uses the newest list.
	 */
	private List<Supersession> supersessions;
	/**
	 * Starts as a plain 24-hour ruler and is replaced by applyRuler after each rebuild;
	 * getVisibleTime and setVisibleTime map between pixels and hours through the current one.
	 */
	private Ruler ruler;
	private RulerLayout rulerEvents;
	private RulerView rulerTimes;
	private ScrollView scrollContainer;

	private ProgressContainerView progressContainer;
	private RulerView rulerDividers;
	/**
	 * Time requested through setVisibleTime before it could be applied; cleared once a scroll is
	 * actually performed.
	 */
	private IVCSCalendar pendingVisibleTime;
	/**
	 * Pixels per clean hour, read from a dimension resource in onCreateView; zero until then,
	 * which makes the visible-time methods fall back to the pending value.
	 */
	private int rulerScale;
	/**
	 * Day shown; it is the zero point for getHourOfDay and the lower bound in
	 * transactionContainsCurrentDay.
	 */
	private IVCSCalendar currentDay;

	/**
	 * Default constructor
	 */
	public OneDayConferenceListFragment() {
		controller = Locator.locate( ConferenceListControllerFactory.class ).obtain();
		ruler = new Ruler( HOURS_IN_DAY );
	}

	@Override
	public void onAttach( Context context ) {
		super.onAttach( context );
		// The hosting context must implement Interface, otherwise this cast throws
		// ClassCastException.
		anInterface = (Interface)context;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Bundle arguments = getArguments();
		// Arguments must hold the day under ARG_DAY; a missing entry leaves currentDay null.
		currentDay = (IVCSCalendar)arguments.getSerializable( ARG_DAY );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		// Subscribed here and removed in onDestroyView, so controller callbacks follow the view's
		// lifetime.
		controller.addListener( this );

		rulerScale = container.getResources().getDimensionPixelSize( R.dimen.nlOneHourInConferenceListHeight );

		View view = inflater.inflate( R.layout.fragment_conference_list_one_day, container, false );

		scrollContainer = view.findViewById( R.id.containerScroll );
		scrollContainer.setSmoothScrollingEnabled( true );

		// Scrolls shorter than the touch slop are accumulated by OneDayScrollListener before it
		// reports a direction.
		int scrollThreshold = ViewConfiguration.get( view.getContext() ).getScaledTouchSlop();
		// The activity must implement ConferenceListHostFragment.Interface for this cast to
		// succeed.
		final OneDayScrollListener oneDayScrollListener = new OneDayScrollListener( scrollContainer, scrollThreshold,
				(ConferenceListHostFragment.Interface)getActivity() );
		// Kept on the window's observer only while attached: a pager removes a page's view before
		// its onDestroyView, when the view no longer reaches that observer.
		scrollContainer.addOnAttachStateChangeListener( new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow( View v ) {
				v.getViewTreeObserver().addOnScrollChangedListener( oneDayScrollListener );
			}

			@Override
			public void onViewDetachedFromWindow( View v ) {
				v.getViewTreeObserver().removeOnScrollChangedListener( oneDayScrollListener );
			}
		} );

		progressContainer = view.findViewById( R.id.containerProgress );
		rulerDividers = view.findViewById( R.id.rulerDividers );
		// All three rulers use the same pixels-per-hour scale so labels, dividers and events line
		// up; the events view receives its ruler only on rebuild.
		rulerDividers.setRulerScale( rulerScale );
		rulerDividers.setRuler( ruler );
		rulerEvents = view.findViewById( R.id.rulerEvents );
		rulerEvents.setRulerScale( rulerScale );
		rulerTimes = view.findViewById( R.id.rulerTimes );
		rulerTimes.setRulerScale( rulerScale );
		rulerTimes.setRuler( ruler );

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The model is synced first to build the content, then the progress indicator shows
		// whether this day is still loading.
		syncViewWithControllerModel();
		syncViewWithControllerState();
	}

	@Override
	public void onDestroyView() {
		controller.removeListener( this );
		// View references are dropped so getVisibleTime and setVisibleTime fall back to
		// pendingVisibleTime until a new view exists.
		rulerEvents = null;
		rulerDividers = null;
		rulerTimes = null;
		scrollContainer = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		anInterface = null;
		super.onDetach();
	}

	@Override
	public void onSelectedDayChanged( ConferenceListController controller, Object previousDay ) {
		// do nothing
	}

	@Override
	public void onConferenceListControllerStateChanged( ConferenceListController controller ) {
		// Callbacks that arrive while no activity is attached are ignored.
		if ( getActivity() == null ) return;
		syncViewWithControllerState();
	}

	@Override
	public void onConferenceListControllerModelChanged( ConferenceListController controller, ConferenceListController.Transaction transaction ) {
		if ( getActivity() == null ) return;
		// The rebuild is skipped unless a new, changed or deleted session starts within this day.
		if ( !transactionContainsCurrentDay( transaction ) ) return;
		syncViewWithControllerModel();
	}

	@Override
	public void onSessionClicked( SessionWrapper session ) {
		if ( anInterface == null ) return;
		MobileConferenceSessionInfoDTO sessionDto = session.getDto();
		// Active sessions open video; every other state opens details, passing the planned session
		// number, or -1 when the id is not planned.
		if ( sessionDto.mState.mValue == ConferenceSessionState.Value.ACTIVE ) {
			anInterface.goToVideo( sessionDto.mId.mId, sessionDto.mName );
		} else {
			int sessionNumber = ( Utils.isPlanned( sessionDto.mId ) ? ( (PlannedConferenceSessionId)sessionDto.mId ).mSessionNumber : -1 );
			anInterface.showEventDetails( sessionDto.mId.mId, sessionNumber );
		}
	}

	/**
	 * Merges all three change lists and returns true as soon as one session starts at currentDay
	 * itself, or strictly after it and before the same moment a day later. Example: for a day at
	 * 00:00 on the 5th, a session starting 23:59 on the 5th matches, while one starting 00:00 on
	 * the 6th does not.
	 */
	private boolean transactionContainsCurrentDay( ConferenceListController.Transaction transaction ) {
		final ArrayList<SessionWrapper> sessions = new ArrayList<>( transaction.getChangesCount() );
		sessions.addAll( transaction.getNewSessions() );
		sessions.addAll( transaction.getChangedSessions() );
		sessions.addAll( transaction.getDeletedSessions() );
		final IVCSCalendar nextDay = getNextDay();
		for ( final SessionWrapper session : sessions ) {
			final boolean firstCondition = session.getStartTime().equals( currentDay );
			final boolean secondCondition =
					session.getStartTime().after( currentDay ) && session.getStartTime().before( nextDay );
			if ( firstCondition || secondCondition ) {
				return true;
			}
		}
		return false;
	}

	private void syncViewWithControllerModel() {

		ConferenceListModel.Day day = controller.getModel().findDay( currentDay );
		// A missing or empty day still clears old views and resets the ruler to 24 hours through
		// an empty inflation, then re-applies any pending time.
		if ( day == null || day.isEmpty() ) {
			Debug.log( OneDayConferenceListFragment.class, String
					.format( "%s: no supersessions found for %s in %s", System.identityHashCode( this ), currentDay,
							controller.getModel().getDayTimes() ) );
			inflateSupersessions( Collections.emptyList() );
			updatePendingVisibleTime();

		} else {

			supersessions = extractSupersessions( day.getSessions() );
			Debug.log( OneDayConferenceListFragment.class,
					String.format( "%s: get %d supersessions from %s", System.identityHashCode( this ),
							supersessions.size(), currentDay ) );

			// Each block is measured at exactly the column width, so inflation needs that width;
			// without it, inflation waits for the parent's next layout pass.
			if ( rulerEvents.getWidth() > 0 ) {
				inflateSupersessions( supersessions );
				updatePendingVisibleTime();
			} else if ( rulerEvents != null ) {
				// wait for the first layout to know the available width
				( (View)rulerEvents.getParent() ).addOnLayoutChangeListener( new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft,
							int oldTop, int oldRight, int oldBottom ) {
						// Posted so inflation runs after the layout pass that reported the width;
						// the listener removes itself so this happens once.
						v.post( new Runnable() {
							@Override
							public void run() {
								inflateSupersessions( supersessions );
								updatePendingVisibleTime();
							}
						} );
						v.removeOnLayoutChangeListener( this );
					}
				} );
			}
		}
	}

	private void syncViewWithControllerState() {
		// The spinner shows only while the controller is loading and this day is not loaded yet; a
		// loaded day hides it even while other days load.
		boolean dayReady = controller.isDayLoaded( currentDay );
		boolean loading = ( controller.getState() == ConferenceListController.State.LOADING );
		progressContainer.setProgress( !dayReady && loading );
	}

	/**
	 * Groups sessions in their given order: each is offered to the current Supersession, and when
	 * addIntersectingSession refuses it, the current group is closed and a new one is started with
	 * that session. The last group is kept only if non-empty, so an empty input gives an empty
	 * result.
	 */
	private List<Supersession> extractSupersessions( List<SessionWrapper> sessions ) {

		List<Supersession> supersessions = new ArrayList<>( sessions.size() );

		Supersession supersession = new Supersession();

		for ( SessionWrapper session : sessions ) {
			if ( supersession.addIntersectingSession( session ) ) continue;

			supersessions.add( supersession );
			supersession = new Supersession();
			supersession.addIntersectingSession( session );
		}

		if ( !supersession.isEmpty() ) supersessions.add( supersession );

		return supersessions;
	}

	private void inflateSupersessions( List<Supersession> supersessions ) {

		Debug.log( ConferenceListController.class,
				String.format( "Inflating %d supersessions for day %s", supersessions.size(), currentDay ) );
		// Old block views are removed first so a rebuild never stacks on top of the previous one.
		rulerEvents.removeAllViews();
		// The ruler covers at least 24 hours and grows to include blocks that end on a later day.
		Ruler ruler = new Ruler( findDayLength( supersessions ) );

		for ( Supersession supersession : supersessions ) {

			SupersessionView supersessionView = new SupersessionView( rulerEvents.getContext() );
			supersessionView.setListener( this );
			supersessionView.setSupersession( supersession );

			// Positions are hours counted from currentDay's date, so a block ending 01:00 the next
			// day has end 25.
			float start = getHourOfDay( supersession.getStartTime(), false );
			float end = getHourOfDay( supersession.getEndTime(), false );

			// Width is fixed to the column, while height may grow up to 10000 pixels, which yields
			// the block's natural height.
			supersessionView.measure(
					View.MeasureSpec.makeMeasureSpec( rulerEvents.getWidth(), View.MeasureSpec.EXACTLY ),
					View.MeasureSpec.makeMeasureSpec( 10000, View.MeasureSpec.AT_MOST )
			);

			// an event has an intrinsic minimum height, we have to make this height part of scale
			float expectedHeight = ( end - start ) * rulerScale;
			float actualHeight = supersessionView.getMeasuredHeight();
			// Example: with rulerScale 80, a 10:00 to 10:15 block expects 20 pixels; if it
			// measures 60, the span from 10 to 10.25 hours gets a factor of 3.
			if ( actualHeight > expectedHeight ) {
				ruler.addDistortion( start, end - start, actualHeight / expectedHeight );
			}

			// Layout params carry start and end in hours, not pixels.
			RulerLayout.LayoutParams layoutParams = new RulerLayout.LayoutParams( start, end );
			rulerEvents.addView( supersessionView, layoutParams );
		}

		// The ruler reaches the views only after all distortions are added, and applying it
		// re-applies the pending time because pixel positions have moved.
		applyRuler( ruler );
	}

	/**
	 * Example: blocks ending at 18:00 and at 01:30 the next day give 18 and 25.5; rounding up and
	 * taking the maximum with 24 gives 26 hours.
	 */
	private int findDayLength( List<Supersession> supersessions ) {
		double dayEnd = HOURS_IN_DAY;
		for ( Supersession supersession : supersessions ) {
			dayEnd = Math.max( dayEnd, Math.ceil( getHourOfDay( supersession.getEndTime(), false ) ) );
		}
		return (int)Math.round( dayEnd );
	}

	/**
	 * Hours since midnight of currentDay as a fraction, e.g. 14:45:30 gives 14.758. Unless force
	 * is set, 24 is added per day of difference, so 01:30 on the next day gives 25.5. With
	 * force the date is ignored.
	 */
	private float getHourOfDay( IVCSCalendar calendar, boolean force ) {
		// daysBetween counts calendar days, so a time on the previous day gets a negative offset:
		// 23:00 the day before gives 23 - 24 = -1.
		int dayDiff = daysBetween( currentDay, calendar ) * 24;
		return ( (float)calendar.get( Calendar.HOUR_OF_DAY ) + (float)calendar
				.get( Calendar.MINUTE ) / 60F + (float)calendar.get( Calendar.SECOND ) / 3600F + ( force ? 0 :
				dayDiff ) );
	}

	/**
	 * Both dates are set to midnight in UTC, which has no daylight-saving shifts, so the
	 * millisecond difference is a whole number of days and rounding turns it into an int. Time of
	 * day is ignored, so 23:59 on the 5th to 00:01 on the 6th gives 1.
	 */
	private static int daysBetween( IVCSCalendar from, IVCSCalendar to ) {
		Calendar start = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
		start.clear();
		start.set( from.get( Calendar.YEAR ), from.get( Calendar.MONTH ), from.get( Calendar.DAY_OF_MONTH ) );
		Calendar end = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
		end.clear();
		end.set( to.get( Calendar.YEAR ), to.get( Calendar.MONTH ), to.get( Calendar.DAY_OF_MONTH ) );
		return (int)Math.round( ( end.getTimeInMillis() - start.getTimeInMillis() ) / 86400000.0 );
	}

	private void applyRuler( Ruler ruler ) {
		this.ruler = ruler;
		rulerEvents.setRuler( ruler );
		rulerTimes.setRuler( ruler );
		rulerDividers.setRuler( ruler );
		updatePendingVisibleTime();
	}

	/**
	 * Gets day of this fragment
	 *
	 * @return day
	 */
	private IVCSCalendar getCurrentDay() {
		return currentDay;
	}

	/**
	 * Gets next (by {@linkplain #getCurrentDay()}) day
	 *
	 * @return next day from {@linkplain #getCurrentDay()}
	 */
	private IVCSCalendar getNextDay() {
		// One day later than the shown day; used as the exclusive upper bound in
		// transactionContainsCurrentDay.
		return getCurrentDay().copy().shift( Calendar.DAY_OF_YEAR, 1 );
	}

	/**
	 * Returns a time of top visible piece of the day, where midnight corresponds to 00:00
	 *
	 * @return time of top visible piece of the day
	 */
	public IVCSCalendar getVisibleTime() {
		if ( scrollContainer != null && ruler != null && rulerScale > 0 ) {
			// Scroll offset divided by rulerScale gives a position in ruler hours, which
			// getCleanCoordinate converts; multiplying by 3600 and truncating gives a count of
			// seconds added to the day.
			int hours = (int)( 60 * 60 * ruler.getCleanCoordinate( (double)scrollContainer.getScrollY() / rulerScale ) );
			return currentDay.copy().shift( Calendar.SECOND, hours );
		} else if ( pendingVisibleTime != null ) {
			// Before views exist, the last requested time is returned unchanged, and with none,
			// the day itself.
			return pendingVisibleTime;
		} else {
			return currentDay.copy();
		}
	}

	/**
	 * Sets the time of top visible piece of the day, where midnight corresponds to 00:00
	 *
	 * @param visibleTime time of top visible piece of the day
	 * @param smooth      smooth scroll?
	 */
	public void setVisibleTime( IVCSCalendar visibleTime, boolean smooth ) {

		// With no scroll view, ruler or scale, the time is only stored; the next rebuild applies
		// it.
		if ( scrollContainer == null || ruler == null || rulerScale <= 0 ) {
			pendingVisibleTime = visibleTime;
			return;
		}

		// A scroll view that is not laid out yet cannot scroll, so the time is stored and retried
		// once on its next layout.
		if ( scrollContainer.getHeight() <= 0 ) {
			pendingVisibleTime = visibleTime;
			scrollContainer.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange( View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom ) {
					updatePendingVisibleTime();
					v.removeOnLayoutChangeListener( this );
				}
			} );

		} else {
			pendingVisibleTime = null;

			// With force the date is dropped, so 14:30 on any date maps to 14.5 hours;
			// getDistortedCoordinate adjusts that for stretched spans and rulerScale turns it into
			// pixels, truncated to an int.
			float hours = getHourOfDay( visibleTime, true );
			double coordinate = (double)rulerScale * ruler.getDistortedCoordinate( hours );
			if ( smooth ) {
				scrollContainer.smoothScrollTo( 0, (int)coordinate );
			} else {
				scrollContainer.scrollTo( 0, (int)coordinate );
			}
		}
	}

	private void updatePendingVisibleTime() {
		// Called after each inflation and layout so a stored time is applied once the view can
		// scroll; a successful apply clears it.
		if ( pendingVisibleTime != null ) setVisibleTime( pendingVisibleTime, false );
	}

	public IVCSCalendar getDay() {
		return currentDay;
	}

	/**
	 * Ruler view which draws a divider line at the bottom of each division
	 */
	public static class DividersRulerView extends RulerView {
		private Paint dividerPaint;
		private Rect tmpRect2 = new Rect();

		public DividersRulerView( Context context ) {
			super( context );
			init();
		}

		public DividersRulerView( Context context, AttributeSet attrs ) {
			super( context, attrs );
			init();
		}

		private void init() {
			setDrawDivisionInBottomPadding( false );
			dividerPaint = new Paint();
			dividerPaint.setColor( 0xFF959596 );
			dividerPaint.setAntiAlias( false );
			dividerPaint.setStyle( Paint.Style.STROKE );
			dividerPaint.setStrokeWidth( 1 );
		}

		@Override
		protected void onDrawDivision( Canvas canvas, int dayHour ) {
			canvas.getClipBounds( tmpRect2 );
			// The line sits on the last pixel row of the canvas clip bounds and spans their full
			// width.
			canvas.drawLine( 0, tmpRect2.height() - 1, tmpRect2.width(), tmpRect2.height() - 1, dividerPaint );
		}
	}

	/**
	 * Displays an hour label for each division
	 */
	public static class HoursRulerView extends RulerView {

		private Paint textPaint;
		private Rect tmpRect = new Rect();
		private Rect tmpRect2 = new Rect();

		public HoursRulerView( Context context ) {
			super( context );
			init( context );
		}

		public HoursRulerView( Context context, AttributeSet attrs ) {
			super( context, attrs );
			init( context );
		}

		private void init( Context context ) {
			setDrawDivisionInBottomPadding( false );
			textPaint = new Paint();
			textPaint.setTextSize( 14 * AndroidUtils.getPixelsInSp( context ) );
			textPaint.setColor( 0x000000 + 0xFF000000 );
			textPaint.setAntiAlias( true );
		}

		@Override
		protected void onDrawDivision( Canvas canvas, int dayHour ) {
			// Each division is labelled with the following hour: dayHour 9 shows 10:00, and 23
			// wraps to 00:00.
			dayHour = ( 1 + dayHour ) % 24;

			String time = String.format( "%02d:00", dayHour );

			textPaint.getTextBounds( time, 0, time.length(), tmpRect );
			canvas.getClipBounds( tmpRect2 );
			// Clip height minus bounds height minus bounds top equals clip height minus bounds
			// bottom, so the lowest pixel of the text touches the bottom of the clip.
			canvas.drawText( time, 0, tmpRect2.height() - tmpRect.height() - tmpRect.top, textPaint );
		}
	}

	/**
	 * Scroll event accumulator which batches several scroll events into one and sends it to parent
	 * activity
	 */
	private class OneDayScrollListener implements ViewTreeObserver.OnScrollChangedListener {
		private final int threshold;
		private final ScrollView view;
		private final ConferenceListHostFragment.Interface anInterface;
		/**
		 * Integer.MAX_VALUE marks that no scroll position has been seen yet.
		 */
		private int previousScroll = Integer.MAX_VALUE;
		/**
		 * Position at the last reported direction; distances are measured from it, so small steps
		 * add up.
		 */
		private int lastSentScroll;

		private OneDayScrollListener( ScrollView view, int threshold,
				ConferenceListHostFragment.Interface anInterface ) {
			this.view = view;
			this.threshold = threshold;
			this.anInterface = anInterface;
		}

		@Override
		public void onScrollChanged() {
			// if this is our first onScrollChanged call
			if ( previousScroll == Integer.MAX_VALUE ) {
				// The first call only records a baseline and reports nothing.
				lastSentScroll = previousScroll = view.getScrollY();
			} else if ( previousScroll != view.getScrollY() ) {
				// Example: touch slop 16 and lastSentScroll 100; moves to 105 and 110 report
				// nothing, while a move to 118 gives 18, reports SCROLLING_DOWN and becomes the
				// new base.
				int scrollDifference = view.getScrollY() - lastSentScroll;
				previousScroll = view.getScrollY();

				// if we can notify parent activity about fancy scroll event already
				if ( anInterface != null && Math.abs( scrollDifference ) >= threshold ) {
					ConferenceListHostFragment.ScrollStateEvent scrollEvent =
							scrollDifference > 0 ? ConferenceListHostFragment.ScrollStateEvent.SCROLLING_DOWN :
									ConferenceListHostFragment.ScrollStateEvent.SCROLLING_UP;
					anInterface.notifyScrollStateEvent( scrollEvent );
					lastSentScroll = previousScroll;
				}

				// notify when the content is scrolled to its very bottom
				int realBodyHeight = view.getChildAt( 0 ).getHeight() + view.getPaddingTop() + view
						.getPaddingBottom();
				// With a zero threshold, BOTTOM_REACHED fires only when the offset lands exactly
				// at the end, e.g. a child 2000 high with no padding, a view 800 high and scrollY
				// 1200 give a gap of 0; it can fire again after moving away and back.
				int theGap = Math.abs( realBodyHeight - view.getHeight() - view.getScrollY() );
				final int acceptableScrollThreshold = 0;
				if ( theGap <= acceptableScrollThreshold && anInterface != null ) {
					anInterface.notifyScrollStateEvent( ConferenceListHostFragment.ScrollStateEvent.BOTTOM_REACHED );
				}
			}
		}
	}

	/**
	 * The host passed to onAttach must implement this; clicks on blocks are forwarded to it.
	 */
	public interface Interface {
		/**
		 * Orders the parent to launch video.
		 *
		 * @param sessionId  session ID
		 * @param sessionStr session name
		 */
		void goToVideo( String sessionId, String sessionStr );

		/**
		 * Orders the parent to show event details
		 *
		 * @param eventId       event ID
		 * @param sessionNumber session number in its event
		 */
		void showEventDetails( String eventId, int sessionNumber );
	}
}
