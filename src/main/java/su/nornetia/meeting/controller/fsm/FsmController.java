/*
 * Base of a small state machine whose states are FsmState objects. A transition runs only when the
 * current state requests it: it leaves that state, enters the new one and then calls
 * notifyStateChanged. Transitions are synchronized, and the main-thread Handler lets states post
 * transitions that run later.
 */
package su.nornetia.meeting.controller.fsm;

import android.os.Handler;
import android.os.Looper;

import su.nornetia.meeting.util.Debug;

public class FsmController<ControllerType, EnumType, StateType>
{
	private FsmState<ControllerType, EnumType, StateType> currentState;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * exitState is the initiator, so a state that is no longer current cannot switch the machine;
	 * e.g. a posted change that arrives after another transition is dropped. newState may be null,
	 * which leaves no current state.
	 */
	@SuppressWarnings("unchecked")
	protected synchronized void changeState(StateType exitState, StateType newState)
	{
		if (exitState == currentState)
		{
			Debug.log(getClass(), String.format("Changing state from %s to %s", currentState, newState));
			if (currentState != null)
				currentState.onLeaveState();
			currentState = (FsmState<ControllerType, EnumType, StateType>) newState;
			if (currentState != null)
				currentState.onEnterState();

			notifyStateChanged();
		}
		else
		{
			Debug.log(getClass(), "State changing cancelled. Initiator-state is not current.");
		}
	}

	protected synchronized StateType getCurrentState() {
		return currentState == null ? null : currentState.getThis();
	}

	@SuppressWarnings("unchecked")
	ControllerType getThis()
	{
		// Correct only when the subclass passes itself as ControllerType, because
		// FsmState.getController returns this value.
		return (ControllerType) this;
	}

	public EnumType getState()
	{
		return currentState.getStateType();
	}

	protected Handler getHandler()
	{
		return handler;
	}

	protected void notifyStateChanged()
	{
		// Override to notify somebody about a state change
	}
}
