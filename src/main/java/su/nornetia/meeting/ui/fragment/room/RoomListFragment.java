/*
 * Shows the rooms returned by RoomListLoader in a ListView, with a search field in the options
 * menu that narrows the list by room name. onCreateView builds the view, turns progress on and
 * starts loader 0. onLoadFinished hands the result to RoomsAdapter and hides progress, and the
 * adapter shows or hides the empty view whenever its items or filter change. A Comet listener,
 * registered while attached, restarts the loader when a message starting with "conference"
 * arrives. Filter text survives view rebuilds through pendingFilterValue and saved state through
 * EXTRA_FILTER_VALUE, and is put back once the menu's FilterView exists.
 */
package su.nornetia.meeting.ui.fragment.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.crossroad.Crossroad;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.ui.ConferenceCardActivity;
import su.nornetia.meeting.ui.fragment.IVCSFragment;
import su.nornetia.meeting.ui.fragment.conference.editing.ConferenceCreateOrEditActivity;
import su.nornetia.meeting.ui.view.FilterView;
import su.nornetia.meeting.ui.view.NoResultsView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.ui.view.RoomView;
import su.nornetia.meeting.util.ClickTracker;
import su.nornetia.meeting.util.FilterableListAdapter;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class RoomListFragment extends IVCSFragment implements
		LoaderManager.LoaderCallbacks<List<MobileConferenceSessionInfoDTO>>,
		Api.CometListener {

	/**
	 * Bundle key under which onSaveInstanceState stores the current filter text and onCreate reads
	 * it back.
	 */
	private static final String EXTRA_FILTER_VALUE = "EXTRA_FILTER_VALUE";

	private final RoomsAdapter roomsAdapter = new RoomsAdapter();
	private FilterView filterView;
	private NoResultsView emptyView;
	private ProgressContainerView progressContainerView;
	/**
	 * Filter text waiting for the next FilterView; filled from saved state or from onDestroyView,
	 * and cleared once onCreateOptionsMenu applies it.
	 */
	private String pendingFilterValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the adapter with its loaded items, and pendingFilterValue,
		// across configuration changes, so only a full recreation needs the Bundle.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			pendingFilterValue = savedInstanceState.getString(EXTRA_FILTER_VALUE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered here and removed in onDetach, so Comet messages trigger reloads only while
		// the fragment is attached.
		Locator.locate(Api.class).addCometListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_room_list, container, false);
		emptyView = (NoResultsView) v.findViewById(R.id.emptyView);
		ListView roomsListView = (ListView) v.findViewById(R.id.listRooms);
		roomsListView.setAdapter(roomsAdapter);
		roomsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores the tap when ClickTracker refuses it; otherwise opens the card for the
				// tapped row, passing its session id as extra_session_id.
				if (ClickTracker.isClickAllowed()) {
					MobileConferenceSessionInfoDTO dto = roomsAdapter.getItem(position);
					Locator.locate(Crossroad.class)
						.from(getActivity())
						.toActivity(ConferenceCardActivity.class)
						.withExtra("extra_session_id", dto.mId.mId)
						.go();
				}
			}
		});
		progressContainerView = (ProgressContainerView) v.findViewById(R.id.progressContainer);
		// Progress stays on until onLoadFinished; initLoader reuses loader 0 if it already exists
		// and delivers any result it already holds instead of creating a new one.
		progressContainerView.setProgress(true);
		getLoaderManager().initLoader(0, null, this);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_search, menu);
		inflater.inflate(R.menu.fragment_room_list, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// The search item's action view is cast to FilterView; each text change refilters the
		// adapter, which in turn updates the empty view.
		filterView = (FilterView) searchItem.getActionView();
		filterView.setHint(getString(R.string.roomName));
		filterView.setListener(new FilterView.Listener() {
			@Override
			public void onTextChanged(String text) {
				roomsAdapter.setFilter(text);
			}
		});
		// Puts back the text kept from a destroyed view or from saved state, then clears it so it
		// is applied only once.
		if (!Strings.isNullOrEmpty(pendingFilterValue)) {
			filterView.setText(pendingFilterValue);
			pendingFilterValue = null;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        getInterface().setTitle(R.string.rooms);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create_room:
				createRoom();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// filterView is null before the menu is created and after onDestroyView; in that case no
		// filter text is written.
		if (filterView != null) {
			outState.putString(EXTRA_FILTER_VALUE, filterView.getText());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are dropped while the fragment itself may be retained; the loader callbacks and
		// updateEmptyView check these fields for null, so they can still run after this point
		// without touching a dead view.
		progressContainerView = null;
		emptyView = null;
		if (filterView != null) {
			// Keeps the typed text so the next onCreateOptionsMenu can restore it into the new
			// FilterView.
			pendingFilterValue = filterView.getText();
			filterView = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Locator.locate(Api.class).removeCometListener(this);
	}

	private void createRoom() {
		Intent intent = new Intent(getActivity(), ConferenceCreateOrEditActivity.class);
		intent.putExtra("extra_type", "extra_type_room");
		startActivity(intent);
	}

	@Override
	public Loader<List<MobileConferenceSessionInfoDTO>> onCreateLoader(int id, Bundle args) {
		return new RoomListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<MobileConferenceSessionInfoDTO>> loader,
							   List<MobileConferenceSessionInfoDTO> data) {
		// RoomListLoader returns null when the API call fails; the adapter then keeps the rooms it
		// already shows, but progress is still hidden.
		if (data != null) {
			roomsAdapter.setItems(data);
		}
		if (progressContainerView != null) {
			progressContainerView.setProgress(false);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<MobileConferenceSessionInfoDTO>> loader) {
		// Shows progress again until a new result arrives.
		if (progressContainerView != null) {
			progressContainerView.setProgress(true);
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

	/**
	 * Filtering list adapter that keeps the empty view in step: after every setFilter or setItems,
	 * updateEmptyView runs against the filtered rows.
	 */
	private class RoomsAdapter extends FilterableListAdapter<MobileConferenceSessionInfoDTO> {

		@Override
		public void setFilter(String filter) {
			super.setFilter(filter);
			updateEmptyView();
		}

		private void updateEmptyView() {
			if (emptyView != null) {
				List<MobileConferenceSessionInfoDTO> items = getFilteredItems();
				boolean empty = items == null || items.isEmpty();
				boolean filtering = !Strings.isNullOrEmpty(getFilter());
				// With the filter "xyz" and no matching names the view appears with
				// noResultsFound; with no filter and an empty list it shows noRooms.
				emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
				emptyView.setText(filtering ? R.string.noResultsFound : R.string.noRooms);
			}
		}

		@Override
		public void setItems(List<MobileConferenceSessionInfoDTO> items) {
			super.setItems(items);
			updateEmptyView();
		}

		@Override
		protected View createView(View convertView, int position) {
			return new RoomView(RoomListFragment.this.getContext());
		}

		@Override
		protected void updateView(MobileConferenceSessionInfoDTO item, View view) {
			((RoomView) view).setDto(item);
		}

		@Override
		protected boolean acceptItem(MobileConferenceSessionInfoDTO item, String filter) {
			// Case-insensitive substring match on the room name, so the filter "oar" accepts
			// "Boardroom"; a room with a null name is never accepted.
			return item.mName != null &&
					item.mName.toLowerCase().contains(filter.toLowerCase());
		}
	}
}
