/*
 * One state of an FsmController. It is created with its controller and can request a transition
 * from itself either at once or later on the main thread. Subclasses supply the enum value and may
 * hook entering and leaving.
 */
package su.nornetia.meeting.controller.fsm;

public abstract class FsmState<ControllerType, EnumType, StateType>
{
	private final FsmController<ControllerType, EnumType, StateType> controller;

	/**
	 * The argument must be an FsmController subclass, or the cast throws here.
	 */
	@SuppressWarnings("unchecked")
	protected FsmState(ControllerType controller)
	{
		this.controller = (FsmController<ControllerType, EnumType, StateType>) controller;
	}

	@SuppressWarnings("unchecked")
	protected void changeState(StateType state)
	{
		controller.changeState((StateType) this, state);
	}

	/**
	 * Whether this state is still current is checked when the runnable runs, not when it is
	 * posted.
	 */
	protected void postChangeState(final StateType state)
	{
		controller.getHandler().post(new Runnable()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void run()
			{
				controller.changeState((StateType) FsmState.this, state);
			}
		});
	}

	@SuppressWarnings("unchecked")
	StateType getThis()
	{
		return (StateType) this;
	}

	protected ControllerType getController()
	{
		return controller.getThis();
	}

	protected abstract EnumType getStateType();

	protected void onEnterState()
	{
	}

	protected void onLeaveState()
	{
	}

	@Override
	public String toString()
	{
		// changeState logs states through this method, e.g. "IDLE [IdleState]".
		return getStateType().toString() + " [" + getClass().getSimpleName() + "]";
	}
}
