package su.nornetia.meeting.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/*

A special Fragment class that can be attached to ActivityToFragmentInterface
Reports its attach, resume, pause and detach events to the parent activity.

*/

public class IVCSFragment extends Fragment
{

    private WeakReference<ActivityToFragmentInterface> anInterfaceWeakReference;

    //Method is used for querying activity with mentioned callback
    @Override
    public void onAttach( Context context ) {
        
        super.onAttach( context );
        // The host must implement ActivityToFragmentInterface, or the cast throws. The attach is
        // reported right away.
        anInterfaceWeakReference = new WeakReference< > ( (ActivityToFragmentInterface) context );
        anInterfaceWeakReference.get().onFragmentAttached( this );
    
    }

    //onResume callback
    @Override
    public void onResume() {
        
        super.onResume();
        if (anInterfaceWeakReference != null) {
            anInterfaceWeakReference.get().onFragmentResumed( this );
        }
    
    }

    //onPause callback
    @Override
    public void onPause() {
        
        super.onPause();
        if (anInterfaceWeakReference != null) {
            anInterfaceWeakReference.get().onFragmentPaused( this );
        }
    
    }

    /*
    onDetach callback
    Unregisters the fragment from the current activity
    */
    @Override
    public void onDetach() {
        
        super.onDetach();
        // Detach is reported after super. The reference is then cleared, so getInterface() returns
        // null.
        if (anInterfaceWeakReference != null) {
            anInterfaceWeakReference.get().onFragmentDetached( this );
        }
        anInterfaceWeakReference = null;
    
    }

    protected ActivityToFragmentInterface getInterface()
    {
        
        if (anInterfaceWeakReference != null) {
            // May return null if the activity has been collected.
            return anInterfaceWeakReference.get();
        }
        return null;
    
    }

}
