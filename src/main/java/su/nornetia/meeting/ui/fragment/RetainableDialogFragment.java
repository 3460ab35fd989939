package su.nornetia.meeting.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.ViewServer;

/*

Dialog fragment that retains its instance and reports its attach and detach to the parent activity

*/

public abstract class RetainableDialogFragment extends DialogFragment
{

    /**
     * Replaced on each attach, since a retained instance outlives its activity.
     */
    private WeakReference<ActivityToFragmentInterface> anInterfaceWeakReference;
    private Queue<Runnable> actionsToRunAfterViewCreated;

    //whether the dialog has user input; if not, touching outside cancels it
    protected abstract boolean isContainsUserInput();

    //handler to dismiss the dialog on the UI thread
    private final Handler uiThreadHandler = new Handler( Looper.getMainLooper() );

    //Method to create a dialog builder using AlertDialogsHelper
    protected AlertDialog.Builder createDialogBuilder() {
        
        return AlertDialogsHelper.createBuilder( getActivity() );
    
    }

    //Set up the current fragment
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        
        super.onCreate( savedInstanceState );
        // The instance survives recreation, so the queued actions and fields carry over and
        // onAttach runs again with the new activity.
        setRetainInstance( true );
    }

    //Method is used for querying activity with mentioned callback
    @Override
    public void onAttach( Context context ) {
        
        super.onAttach( context );
        anInterfaceWeakReference = new WeakReference< > ( (ActivityToFragmentInterface) context );
        anInterfaceWeakReference.get().onFragmentAttached( this );
    
    }

    //Method to close the current dialog
    protected void postDismiss() {
        
        // Bound to the main looper, so this is callable from any thread. dismissAllowingStateLoss
        // does not throw after the state has been saved.
        uiThreadHandler.post( new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            } );
    
    }

    //Method to check if dialog is already attached to an activity
    protected boolean isAttached() {
        
        return anInterfaceWeakReference != null;
    
    }

    //Method accepts the dialog and show it with the parent activity
    protected void showDialogFragment( final String tag, final DialogFragment fragment ) {
        
        // If not attached yet, showing is deferred until the next onCreateDialog drains the queue.
        if (anInterfaceWeakReference != null) {
            ActivityToFragmentInterface anInterface = anInterfaceWeakReference.get();
            anInterface.showDialogFragment( tag, fragment );
        } else {
            doWhenViewCreated( new Runnable() {
                    @Override
                    public void run() {
                        showDialogFragment( tag, fragment );
                    }
                } );
        }
    }

    //Performs the actions queued before the dialog was created
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        
        Dialog dialog = super.onCreateDialog( savedInstanceState );
        // Queued actions run once the dialog exists, before it is returned.
        performQueuedActions();
        return dialog;
    
    }

    //Method to perform the actions, postponed for the fragment to get ready
    private void performQueuedActions() {
        
        if (actionsToRunAfterViewCreated != null) {
            while (actionsToRunAfterViewCreated.size() > 0) {
                actionsToRunAfterViewCreated.poll().run();
            }
        }
    
    }

    /*
    Adding the actions to queue to perform them later when the view is ready
    */
    protected void doWhenViewCreated( Runnable action ) {
        
        if (actionsToRunAfterViewCreated == null) {
            actionsToRunAfterViewCreated = new LinkedList< > ();
        }
        actionsToRunAfterViewCreated.offer( action );
    
    }

    //onDetach callback. It unregisters the fragment from the current activity
    @Override
    public void onDetach() {
        
        if (anInterfaceWeakReference != null) {
            // Detach is reported before super, then the reference is cleared.
            anInterfaceWeakReference.get().onFragmentDetached( this );
            anInterfaceWeakReference = null;
        }
        super.onDetach();
    
    }

    //onStart callback. Dialog window setup and view server integration
    @Override
    public void onStart() {
        
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Keeps the soft keyboard hidden when the dialog window appears.
            dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
            dialog.setCanceledOnTouchOutside( !isContainsUserInput() );
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the width; the height is fixed to
            // maxCardHeight.
            setWindowLayoutParams( -2, getResources().getDimensionPixelSize( R.dimen.maxCardHeight ) );
            // Paired with removeWindow in onDestroyView.
            ViewServer.get( getActivity() ).addWindow( dialog.getWindow().getDecorView(), getClass().getCanonicalName() );
        }
    
    }

    //Set the dialog window size
    protected void setWindowLayoutParams( int width, int height ) {
        
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window w = dialog.getWindow();
            w.setLayout( width, height );
        }
    
    }


    @Override
    public void onDestroyView() {
        
        Dialog dialog = getDialog();
        if (dialog != null) {
            // With a retained instance, destroying the view on recreation would otherwise send the
            // dismiss message and remove the fragment.
            dialog.setDismissMessage( null );
        
            ViewServer.get( getActivity() ).removeWindow( dialog.getWindow().getDecorView() );
        }
        super.onDestroyView();
    
    }

}
