/*
 * Phone version of the room list: a RecyclerView of condensed room rows filled by RoomListLoader
 * and filtered by the search query that BaseMainPhoneFragment passes to onApplyQuery, plus action
 * icons for joining by gid and creating a room. The hosting context must implement Interface,
 * which receives row taps and both actions; it is cast in onAttach and cleared in onDetach, so
 * every handler checks it for null. Loader 0 starts in onCreateMainView, its result goes to
 * RoomListAdapter, and updateEmptyView runs again after every load or query change. While
 * attached, a Comet message starting with "conference" restarts the loader.
 */
package su.nornetia.meeting.ui.fragment.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.ui.fragment.BaseMainPhoneFragment;
import su.nornetia.meeting.ui.fragment.conference.HostInterface;
import su.nornetia.meeting.ui.view.CustomActionView;
import su.nornetia.meeting.ui.view.NoResultsView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.RoomView;
import su.nornetia.meeting.ui.view.RoomViewCondensed;
import su.nornetia.meeting.util.ClickTracker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class RoomsListFragmentPhone extends BaseMainPhoneFragment
		implements
		LoaderManager.LoaderCallbacks<List<MobileConferenceSessionInfoDTO>>,
		Api.CometListener {

	private RecyclerView roomsListView;
	private NoResultsView noResultsView;
	private ProgressContainerView progressContainerView;
	/**
	 * Created with the fragment, so it outlives each view and keeps its items and query between
	 * view rebuilds.
	 */
	private final RoomListAdapter roomsListAdapter = new RoomListAdapter();

	private Interface anInterface;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement Interface.
		anInterface = (Interface) context;
		Locator.locate(Api.class).addCometListener(this);
	}

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		View v = inflater.inflate(R.layout.fragment_nl_room_list, viewGroup, false);

		roomsListView = (RecyclerView) v.findViewById(R.id.listRooms);
		roomsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		roomsListView.setItemAnimator(new DefaultItemAnimator());
		roomsListView.setAdapter(roomsListAdapter);
		roomsListView.addItemDecoration(new RoomDividerDecoration());
		noResultsView = (NoResultsView) v.findViewById(R.id.emptyView);
		progressContainerView = (ProgressContainerView) v.findViewById(R.id.containerProgress);
		// Progress shows until onLoadFinished; the empty view is set now from whatever the adapter
		// already holds.
		progressContainerView.setProgress(true, false);
		updateEmptyView();

		getLoaderManager().initLoader(0, null, this);

		return v;
	}

	@Override
	protected void onSearchViewCreated(EditText searchView) {
		searchView.setHint(R.string.roomName);
	}

	@Override
	public void onDestroyView() {
		// Views are released before super; later loader callbacks pass through the null checks in
		// setProgress and updateEmptyView.
		roomsListView = null;
		noResultsView = null;
		progressContainerView = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// The listener is removed and the host cleared, so no Comet reload or click reaches the
		// host after detach.
		Locator.locate(Api.class).removeCometListener(this);
		anInterface = null;
		super.onDetach();
	}

	@Override
	public Loader<List<MobileConferenceSessionInfoDTO>> onCreateLoader(int id, Bundle args) {
		return new RoomListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<MobileConferenceSessionInfoDTO>> loader, List<MobileConferenceSessionInfoDTO> data) {
		// A failed load (null) is treated as an empty list, which clears the rows; setItems calls
		// addAll, which needs a non-null list.
		roomsListAdapter.setItems(data == null ? Collections.<MobileConferenceSessionInfoDTO>emptyList() : data);
		setProgress(false);
		updateEmptyView();
	}

	@Override
	public void onLoaderReset(Loader<List<MobileConferenceSessionInfoDTO>> loader) {
	}

	private void setProgress(boolean value) {
		if (progressContainerView != null) {
			progressContainerView.setProgress(value);
		}
	}

	private void updateEmptyView() {
		if (noResultsView != null) {
			// Visible only when the filtered list has no rows; with the query "abc" and no match
			// the text is noResultsFound, with no query it is noRooms.
			noResultsView.setVisibility(roomsListAdapter.getItemCount() <= 0 ? View.VISIBLE : View.INVISIBLE);
			noResultsView.setText(Strings.isNullOrEmpty(roomsListAdapter.query) ? R.string.noRooms : R.string.noResultsFound);
		}
	}

	@Override
	public boolean onCometArrived(Comet response) {
		if (response.hasMessagesStartsWith("conference")) {
			// restartLoader discards loader 0 and creates a new RoomListLoader; forceLoad starts
			// its fetch at once.
			getLoaderManager().restartLoader(0, null, this).forceLoad();
		}
		return false;
	}

	@Override
	protected void onCreateCustomActionViewItems(CustomActionView actionView) {
		super.onCreateCustomActionViewItems(actionView);
		// Join-by-gid icon first, then the new-room icon; both forward to the host through
		// Interface.
		actionView.addIcon(R.drawable.selector_action_join_by_gid, new JoinByGidListener());
		actionView.addIcon(R.drawable.selector_action_new, new CreateNewEventListener());
	}

	@Override
	protected void onApplyQuery(String query) {
		// Refilters the rows, then refreshes the empty view from the new count.
		roomsListAdapter.setQuery(query);
		updateEmptyView();
	}

	private class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.MyViewHolder> {

		/**
		 * filteredItems is what the RecyclerView shows, and every adapter position refers to it;
		 * originalItems holds the full result of the last load.
		 */
		private final List<MobileConferenceSessionInfoDTO> filteredItems = new ArrayList<>();
		private final List<MobileConferenceSessionInfoDTO> originalItems = new ArrayList<>();
		/**
		 * Current search text; null or empty means no filtering. updateEmptyView reads it
		 * directly.
		 */
		private String query;

		RoomListAdapter() {
		}

		public void setItems(List<MobileConferenceSessionInfoDTO> items) {
			originalItems.clear();
			// Elements are copied into originalItems, so later changes to the passed list do not
			// change the rows.
			originalItems.addAll(items);
			updateFilteredItems();
		}

		public void setQuery(String query) {
			this.query = query;
			updateFilteredItems();
		}

		private void updateFilteredItems() {
			filteredItems.clear();
			// Rebuilds the visible list from scratch: every item when the query is empty,
			// otherwise only the items whose name, after Strings.indemnify and lowercasing,
			// contains the lowercased query, so "oar" matches "Boardroom".
			if (Strings.isNullOrEmpty(query)) {
				filteredItems.addAll(originalItems);
			} else {
				String queryLC = query.toLowerCase();
				for (MobileConferenceSessionInfoDTO originalItem : originalItems) {
					if (Strings.indemnify(originalItem.mName).toLowerCase().contains(queryLC)) {
						filteredItems.add(originalItem);
					}
				}
			}
			// Whole-list refresh; no per-item change events are sent.
			notifyDataSetChanged();
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RoomView roomView = new RoomViewCondensed(parent.getContext());
			// Full width, with a fixed height taken from nlCondensedConferenceViewHeight.
			roomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.nlCondensedConferenceViewHeight)));
			final MyViewHolder viewHolder = new MyViewHolder(roomView);
			roomView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ClickTracker.isClickAllowed()) {
						// The position is read at click time rather than captured at bind time, so
						// it follows later inserts and removals; NO_POSITION means the row has
						// left the data and the click is ignored.
						int viewPosition = viewHolder.getAdapterPosition();
						if (anInterface != null && viewPosition != RecyclerView.NO_POSITION) {
							anInterface.showRoomDetails(filteredItems.get(viewPosition).mId.mId);
						}
					}
				}
			});
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			((RoomView) holder.itemView).setDto(filteredItems.get(position));
		}

		@Override
		public long getItemId(int position) {
			// Derives the id from the hashCode of the session id string.
			return filteredItems.get(position).mId.mId.hashCode();
		}

		@Override
		public int getItemCount() {
			return filteredItems.size();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {

			public MyViewHolder(View itemView) {
				super(itemView);
			}
		}
	}

	private class CreateNewEventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ClickTracker.isClickAllowed()) {
				if (anInterface != null) {
					anInterface.createRoom();
				}
			}
		}
	}

	private class JoinByGidListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ClickTracker.isClickAllowed()) {
				if (anInterface != null) {
					anInterface.joinWithGid();
				}
			}
		}
	}

	private class RoomDividerDecoration extends RecyclerView.ItemDecoration {
		/**
		 * Built on the first draw and reused for later draws.
		 */
		private Paint paint;

		@Override
		public void onDraw(Canvas c, RecyclerView parent) {
			if (paint == null) {
				paint = new Paint();
				paint.setStrokeWidth(1);
				paint.setColor(ContextCompat.getColor(getContext(), R.color.nlConferenceDividerBg));
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(false);
			}

			// The divider spans the list's width inside its left and right padding.
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// Bottom edge of the child: for a child at top 100 with margin 0 and height 48,
				// the line is drawn at y 148, inside the 1-pixel gap reserved by getItemOffsets.
				final int top = child.getTop() + params.topMargin + child.getHeight();
				drawDivider(c, left, top, right);
			}
		}

		protected void drawDivider(Canvas c, int left, int top, int right) {
			c.drawLine(left, top, right, top, paint);
		}

		@Override
		public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
			// Adds 1 pixel below every item and nothing on the other sides, leaving room for the
			// divider line.
			outRect.set(0, 0, 0, 1);
		}

	}

	/**
	 * Contract the host activity must implement: create a room, join by gid, and open the details
	 * for a room id taken from mId.mId.
	 */
	public interface Interface extends HostInterface {

		void createRoom();

		void joinWithGid();

		void showRoomDetails(String id);
	}

}
