/*
 * Shows a debug dialog with one button that asks CometService to stop and six buttons that each
 * push a synthetic ApiError into the shared Api. The content comes from a layout inflated in
 * onCreateView, while the base class's dialog only gets a fixed title. Because isContainsUserInput
 * returns false, RetainableDialogFragment.onStart lets a touch outside the dialog cancel it.
 */
package su.nornetia.meeting.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.service.CometService;
import su.nornetia.meeting.util.Locator;

public class DebugConsoleFragment extends RetainableDialogFragment {
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Dialog dialog = super.onCreateDialog( savedInstanceState );
        dialog.setTitle( "Debug console" );
        return dialog;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = LayoutInflater.from( getActivity() ).inflate( R.layout.fragment_debug_console, container, false );
        v.findViewById( R.id.buttonStopComet ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Activity activity = getActivity();
                // The intent names both the service class and an action string, so CometService is
                // started with that action rather than with a bare start request.
                activity.startService( new Intent( "su.nornetia.meeting.action.STOP_COMETTING", null, activity, CometService.class ) );
            }
        } );

        // Levels 1, 2 and 4 are each paired once with recoverable true and once with false, which
        // gives the six error buttons.
        registerErrorSender( v, R.id.buttonSendErrorOR, 1, true );
        registerErrorSender( v, R.id.buttonSendErrorOU, 1, false );
        registerErrorSender( v, R.id.buttonSendErrorSR, 2, true );
        registerErrorSender( v, R.id.buttonSendErrorSU, 2, false );
        registerErrorSender( v, R.id.buttonSendErrorUR, 4, true );
        registerErrorSender( v, R.id.buttonSendErrorUU, 4, false );
        return v;
    }

    private void registerErrorSender( View v, int viewId, final int level, final boolean recoverable ) {
        v.findViewById( viewId ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Api is looked up on each click rather than at registration, so the error goes to
                // whatever instance Locator holds at that moment.
                Api api = Locator.locate( Api.class );
                api.notifyError( new ApiError( level, recoverable, 0 ) );
            }
        } );
    }

    @Override
    protected boolean isContainsUserInput()
    {
        return false;
    }
}
