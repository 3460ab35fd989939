/*
 * Session state reported as RECOVERING_MANUAL that waits for the user: join restarts through
 * RestartingState, leave goes to LeavingState, stop is ignored and no model is exposed.
 */
package su.nornetia.meeting.controller.session;

class WaitingForUserToStartRecoverState extends SessionControllerImpl.State {
		WaitingForUserToStartRecoverState(SessionControllerImpl controller) {
			super(controller);
		}

		@Override
		void join() {
			getImpl().changeState(new RestartingState(getImpl()));
		}

		@Override
		void leave() {
			getImpl().changeState(new LeavingState(getImpl()));
		}

		@Override
		void stop() {
		}

		@Override
		SessionController.State getType() {
			return SessionController.State.RECOVERING_MANUAL;
		}

		@Override
		SessionModel getModel() {
			return null;
		}
	}
