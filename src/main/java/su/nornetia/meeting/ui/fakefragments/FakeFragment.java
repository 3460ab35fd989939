/*
 * Imitates the fragment lifecycle with a small state machine, so plain objects can own views and
 * receive lifecycle hooks without the framework's fragment manager. Each public final transition
 * checks the current state, calls the matching overridable on* hook, then moves to the next state.
 * attach, create, start and resume step forward, while pause, stop, destroy and detach step back.
 * createView and destroyView leave the state unchanged; they run only in CREATED and track whether
 * a view exists. Subclasses override the empty hooks.
 */
package su.nornetia.meeting.ui.fakefragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lightweight fragment representation.
 */
public class FakeFragment
{
    private Context context;
    private Bundle arguments;
    private View view;
    private Bundle savedInstanceState;
    /**
     * A new instance starts here and detach returns to it, so the same instance can be attached
     * again.
     */
    private State state = State.INSTANTIATED;

    public Activity getActivity()
    {
        // Returns null after detach, and throws ClassCastException if the attached context is not
        // an Activity.
        return (Activity)context;
    }

    public Resources getResources()
    {
        return context == null ? null : context.getResources();
    }

    public Bundle getSavedInstanceState()
    {
        return savedInstanceState;
    }

    public View getView()
    {
        return view;
    }

    public Bundle getArguments()
    {
        return arguments;
    }

    public void setArguments(Bundle arguments)
    {
        this.arguments = arguments;
    }

    public final void attach(Context context)
    {
        checkState(State.INSTANTIATED);
        this.context = context;
        onAttach(context);
        // The state changes only after the hook returns, so a hook that throws leaves the fragment
        // in its previous state.
        setState(State.ATTACHED);
    }

    public final void create(Bundle savedInstanceState)
    {
        checkState(State.ATTACHED);
        this.savedInstanceState = savedInstanceState;
        onCreate(savedInstanceState);
        setState(State.CREATED);
    }

    public final View createView(LayoutInflater inflater, ViewGroup container)
    {
        checkState(State.CREATED);
        // A second createView without a destroyView in between is rejected, even though the state
        // stays CREATED.
        if (view != null)
        {
            throw new RuntimeException("View already created");
        }
        view = onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    public final void start()
    {
        checkState(State.CREATED);
        onStart();
        setState(State.STARTED);
    }

    public final void resume()
    {
        checkState(State.STARTED);
        onResume();
        setState(State.RESUMED);
    }

    public final void pause()
    {
        checkState(State.RESUMED);
        onPause();
        setState(State.STARTED);
    }

    public final void stop()
    {
        checkState(State.STARTED);
        onStop();
        setState(State.CREATED);
    }

    /**
     * This method has no state check. The bundle it stores replaces the one given to create, and a
     * later createView passes it to onCreateView.
     */
    public Bundle saveInstanceState()
    {
        Bundle outState = new Bundle();
        onSaveInstanceState(outState);
        savedInstanceState = outState;
        return savedInstanceState;
    }

    public final void destroyView()
    {
        checkState(State.CREATED);
        // onDestroyView runs only when a view exists, so a repeated call, or a call with no view,
        // does nothing.
        if (view != null)
        {
            onDestroyView();
            view = null;
        }
    }

    public final void destroy()
    {
        checkState(State.CREATED);
        // destroy requires destroyView to have run first; a view that is still held makes it
        // throw.
        if (view != null)
        {
            throw new RuntimeException("View not destroyed");
        }
        onDestroy();
        setState(State.ATTACHED);
    }

    public final void detach()
    {
        checkState(State.ATTACHED);
        onDetach();
        context = null;
        setState(State.INSTANTIATED);
    }

    private void checkState(State state)
    {
        if (state != this.state)
        {
            throw new RuntimeException("State must be " + state + ", current state is " + this.state);
        }
    }

    private void setState(State state)
    {
        this.state = state;
    }

    public void onAttach(Context context)
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onStop()
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
    }

    public void onDestroyView()
    {
    }

    public void onDestroy()
    {
    }

    public void onDetach()
    {
    }

    private enum State
    {
        INSTANTIATED,
        ATTACHED,
        CREATED,
        STARTED,
        RESUMED,
    }
}
