package su.nornetia.meeting.ui.fragment;

import android.app.ActionBar;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import su.nornetia.meeting.ui.CardActivity;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/*

The CardFragment class.

Base class for the card fragments shown by the card activity.
Supports navigation buttons and custom view in app bar at the top

*/

public abstract class CardFragment extends Fragment implements CardFragmentToChildrenInterface
{

    /**
     * Created with no Looper argument, so posted actions run on the thread that built the
     * fragment, after the current call returns.
     */
    private final Handler handler = new Handler();
    /**
     * Created lazily; stays null until doWhenViewCreated is first called.
     */
    private Queue<Runnable> actionsToRunAfterViewCreated;
    private String customTitle;

    //store to find the parent activity
    private WeakReference<ActivityToCardFragmentInterface> actualInterfaceWeakReference;
    // current custom title view (can be null)
    private View customTitleView;

    //restore custom title (if any) after the rotation
    private static final String EXTRA_TITLE = "extra_title";  

    @Override
    public void onAttach( Context context ) {
        
        super.onAttach( context );
        // The host activity must implement ActivityToCardFragmentInterface, or this cast throws
        // ClassCastException. The weak reference keeps the fragment from holding the activity
        // alive.
        actualInterfaceWeakReference = new WeakReference< > ( (ActivityToCardFragmentInterface) context );
    
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        
        super.onCreate( savedInstanceState );
        if (savedInstanceState != null) {
            // Restores a title saved before recreation; onStart reapplies it.
            customTitle = savedInstanceState.getString( EXTRA_TITLE );
        }
    
    }

    /*

    Method create the custom view (if any), the desired contents (call the abstract method)
    and perform all the queued actions, requested before the view was ready.
    */
    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        
        // Order matters: the custom title goes in first, buttons are reset next, then the card
        // view is built. Queued actions run last, so they can use the view fields that createView
        // just set.
        createCustomTitleView( inflater, container );
        setupButtons();
        View view = createView( inflater, container, savedInstanceState );
        performQueuedActions();
        return view;
    
    }

        /*
    Method to restore the custom title if the activity was recreated after rotation
    */
    @Override
    public void onStart() {
        
        super.onStart();
        // Only the plain title is restored; while a custom title view is shown, the action bar
        // title stays blank.
        if (!Strings.isNullOrEmpty( customTitle ) && customTitleView == null) {
            setTitle( customTitle );
        }
    
    }

    //save the custom title for the restore purpose
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        
        super.onSaveInstanceState( outState );
        // A null title is not saved, so onCreate gets null back and nothing is restored.
        if (outState != null && customTitle != null) {
            outState.putString( EXTRA_TITLE, customTitle );
        }
    
    }

    /*
    Method destroy the custom view (if any) and its config
    */
    @Override
    public void onDestroyView() {
        
        // Runs before super so getActivity() still returns the activity whose action bar holds the
        // custom view.
        destroyCustomTitleView();
        super.onDestroyView();
    
    }

    @Override
    public void onDetach() {
        
        // Cleared before super; from here isAttached() is false and the button getters return
        // null.
        actualInterfaceWeakReference = null;
        super.onDetach();
    
    }

    /*
    Method create the custom view and inflate it in the custom action bar.
    */
    private void createCustomTitleView( LayoutInflater inflater, ViewGroup container ) {
        
        customTitleView = onCreateCustomTitleView( inflater, container.getContext() );
        ActionBar actionBar = getActivity().getActionBar();
        if (customTitleView != null && actionBar != null) {
            // Blanks the plain title so it does not show next to the custom view.
            actionBar.setTitle( "" );
            // Adds DISPLAY_SHOW_CUSTOM while keeping the other display flags already set.
            actionBar.setDisplayOptions( actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM );
            actionBar.setCustomView( customTitleView );
        }
    
    }

    /*
    Method create the card contents, wrapped in a ScrollView if the card has no scrollable views of its own
    */
    private View createView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        
        // A ScrollView takes a single child, so the whole card view is wrapped. Width matches the
        // parent and height wraps the content, so taller content scrolls.
        if (!isContainsScrollableViews()) {
            ScrollView scrollView = new ScrollView( container.getContext() );
            // The ScrollView is passed as the parent so the inflated layout params resolve against
            // it.
            scrollView.addView( onCreateCardView( inflater, scrollView, savedInstanceState ),
                    new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
            return scrollView;
        } else {
            return onCreateCardView( inflater, container, savedInstanceState );
        }
    
    }

    /*
    Method to reconfigure the buttons before showing the fragment, also calling onSetupButtons - the part of method with available activity
    */
    public void setupButtons() {
        
        // Does nothing when detached. All three buttons are reset before onSetupButtons, so
        // settings left by the previous card are cleared.
        if (isAttached()) {
            getNegativeButton().reset();
            getPositiveButton().reset();
            getNeutralButton().reset();
            onSetupButtons();
        }
    
    }

    /*
    Method destroy the custom view (if any) and its config
    */
    private void destroyCustomTitleView() {
        
        if (customTitleView != null) {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                // Clears only DISPLAY_SHOW_CUSTOM and keeps the other flags.
                actionBar.setDisplayOptions( actionBar.getDisplayOptions() & ~ActionBar.DISPLAY_SHOW_CUSTOM );
                actionBar.setCustomView( null );
                // Puts back the last title set with setTitle, because createCustomTitleView
                // blanked it.
                if (!Strings.isNullOrEmpty( customTitle )) {
                    actionBar.setTitle( customTitle );
                }
            }
            onDestroyCustomTitleView();
            // Cleared so a later onStart may restore the plain title.
            customTitleView = null;
        }
    
    }

    //Methods to get the buttons from the main activity

    @Override
    public CardActivity.ButtonInterface getNeutralButton() {
        
        ensureAttached();
        // Returns null once onDetach has cleared the reference.
        return ( actualInterfaceWeakReference == null ? null
                : actualInterfaceWeakReference.get().getNeutralButton() );
    
    }

    @Override
    public CardActivity.ButtonInterface getPositiveButton() {
        
        ensureAttached();
        return ( actualInterfaceWeakReference == null ? null
                : actualInterfaceWeakReference.get().getPositiveButton() );
    
    }

    @Override
    public CardActivity.ButtonInterface getNegativeButton() {
        
        ensureAttached();
        return ( actualInterfaceWeakReference == null ? null
                : actualInterfaceWeakReference.get().getNegativeButton() );
    
    }

    //Fragment management
    @Override
    public void showFragment( Fragment fragment ) {
        
        ensureAttached();
        hideKbd();
        // The referent is checked because the activity may already have been collected.
        if (actualInterfaceWeakReference != null) {
            ActivityToCardFragmentInterface actualInterface = actualInterfaceWeakReference.get();
            if (actualInterface != null)
                actualInterface.showFragment( fragment );
        }
    
    }

    @Override
    public void showFragmentWithoutHistory( Fragment fragment ) {
        
        ensureAttached();
        hideKbd();
        if (actualInterfaceWeakReference != null) {
            actualInterfaceWeakReference.get().showFragmentWithoutHistory( fragment );
        }
    
    }

    @Override
    public void setTitle( int resourceId ) {
        
        ensureAttached();
        if (actualInterfaceWeakReference != null) {
            actualInterfaceWeakReference.get().setTitle( resourceId );
        }
        // Recorded so the title survives recreation and comes back when the custom title view is
        // removed.
        preserveTitle( getString( resourceId ) );
    
    }

    @Override
    public void setTitle( String title ) {
        
        ensureAttached();
        if (actualInterfaceWeakReference != null) {
            actualInterfaceWeakReference.get().setTitle( title );
        }
        // Same as the resource version: the text is kept for onSaveInstanceState and
        // destroyCustomTitleView.
        preserveTitle( title );
    
    }

    private void preserveTitle( String title ) {
        
        customTitle = title;
    
    }

    @Override
    public void goBack() {
        
        
        // Posted so navigation happens after the current callback, such as a button click, has
        // returned. The reference is read at run time because the fragment may be detached by
        // then.
        handler.post( new Runnable() {
                @Override
                public void run() {
                    hideKbd();
                    if (actualInterfaceWeakReference != null) {
                        actualInterfaceWeakReference.get().goBack();
                    }
                }
            } );
    
    }

    @Override
    public void goBackToInitialFragment() {
        
        // Deferred the same way as goBack.
        handler.post( new Runnable() {
                @Override
                public void run() {
                    hideKbd();
                    if (actualInterfaceWeakReference != null) {
                        actualInterfaceWeakReference.get().goBackToInitialFragment();
                    }
                }
            } );
    
    }

    //Display keyboard method
    protected void showKbd( View view ) {
        
        // Uses the Application context, so it does not depend on the fragment being attached.
        InputMethodManager imm = (InputMethodManager) Locator.locate( Application.class )
                .getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.showSoftInput( view, InputMethodManager.SHOW_IMPLICIT );
    
    }

    //Hide keyboard method
    protected void hideKbd() {
        
        // Needs the activity's window token; does nothing when the fragment has no activity.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) Locator.locate( Application.class )
                    .getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow( getActivity().getWindow().getDecorView()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
        
        }
    }

    //Check whether the fragment is attached to the parent activity
    protected boolean isAttached() {
        
        return actualInterfaceWeakReference != null;
    
    }

    private void ensureAttached() {
        
    }

    private void performQueuedActions() {
        
        if (actionsToRunAfterViewCreated != null) {
            // Drained in FIFO order. An action queued while draining also runs in this pass.
            while (actionsToRunAfterViewCreated.size() > 0) {
                actionsToRunAfterViewCreated.poll().run();
            }
        }
    
    }

    //Method to postpone for later some actions if the view is not ready
    protected void doWhenViewCreated( Runnable action ) {
        
        // The queue is drained only inside onCreateView. An action added after the view exists
        // waits until the view is created again.
        if (actionsToRunAfterViewCreated == null) {
            actionsToRunAfterViewCreated = new LinkedList< > ();
        }
        actionsToRunAfterViewCreated.offer( action );
    
    }

    //By default the card has its own scrollable views and is not wrapped in a ScrollView
    public boolean isContainsScrollableViews()

    {
        
        // Returning false makes createView wrap the card in a ScrollView.
        return true;
    
    }

    //Cards are not modal by default
    public boolean isModal() {
        
        return false;
    
    }

    //List of methods, to be overridden in the child classes

    
    public View onCreateCustomTitleView( LayoutInflater inflater,
            Context appPartContext ) {
        
        // Returning null keeps the plain action bar title.
        return null;
    
    }

    
    public void onDestroyCustomTitleView() {
        
    
    }

    public abstract void onSetupButtons();

    
    public abstract View onCreateCardView( LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState );

}
