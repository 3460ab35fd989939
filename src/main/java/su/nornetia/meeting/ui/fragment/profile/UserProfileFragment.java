/*
 * Profile card for non-phone screens. It forwards every lifecycle, menu, result and permission
 * callback to a UserProfileAgent, which builds the fragment_profile view. The agent exists from
 * construction and receives this fragment in onAttach, before any other call reaches it.
 * setRetainInstance keeps this fragment, and so the same agent, across configuration changes.
 */
package su.nornetia.meeting.ui.fragment.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.contacts.BaseContactCardFragment;

public class UserProfileFragment extends BaseContactCardFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Created with the fragment, so it exists before onAttach hands it the context and this
     * fragment.
     */
    private final UserProfileAgent agent = new UserProfileAgent();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        this.agent.onAttach(context,this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance does not repeat onCreate on a configuration change, so the agent's
		// onCreate is not repeated either.
		setRetainInstance(true);
		setHasOptionsMenu(true);

        this.agent.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

        this.agent.onStart();

        setTitle(R.string.profile);
	}

	@Override
	public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passes the activity and container to the agent rather than using the supplied inflater.
		// The layout resource is what sets this screen apart from the phone variant.
		return this.agent.onCreateView(getActivity(), R.layout.fragment_profile, container);
	}

	@Override
	public void onSetupButtons() {
        this.agent.onSetupButtons();
	}

	@Override
	public void onResume() {
		super.onResume();

        agent.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        this.agent.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Agent cleanup runs after the base class has torn down the view.
        this.agent.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        this.agent.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        this.agent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        this.agent.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean isModal() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The agent's handling does not decide the return value, because the superclass result is
        // always returned.
        this.agent.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.agent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
