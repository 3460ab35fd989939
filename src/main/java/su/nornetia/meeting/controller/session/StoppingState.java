/*
 * Controller state that stops the current conference session on a background task and then hands
 * the controller to its next state. onStart launches the stop request. On success the controller
 * moves to the state chosen while stopping: idle by default, or joining if join was called
 * meanwhile. On an API error or interruption it moves to rejoining instead. leave and stop are
 * ignored, and this state has no model.
 */
package su.nornetia.meeting.controller.session;

import android.app.Application;
import android.os.AsyncTask;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.StopCurrentConferenceSession;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * Состояние, отвечающее за остановку конференции.
 */
class StoppingState extends SessionControllerImpl.State {
  /**
   * Target after a successful stop; starts as IdleState and is replaced by join.
   */
  private SessionControllerImpl.State nextState;

  StoppingState(SessionControllerImpl impl) {
    super(impl);
    nextState = new IdleState(impl);
  }

  @Override
  void join() {
    // A join here does not cancel the stop; it only changes where the controller goes once the
    // stop succeeds.
    nextState = new JoiningState(getImpl());
  }

  @Override
  SessionController.State getType() {
    return SessionController.State.INTERMEDIATE;
  }

  @Override
  void onStart() {
    // Each call starts a new stopping task.
    new StoppingTask().execute();
  }

  @Override
  void leave() {
    // Игнорируем, на остановке делать ничего не надо, кроме как остановить конференцию
  }

  @Override
  void stop() {
    // Игнорируем, мы уже в остановке
  }

  @Override
  SessionModel getModel() {
    // В состоянии остановки модели нет
    return null;
  }

  private class StoppingTask extends AsyncTask<Void, Void, SessionControllerImpl.State> {

    @Override
    protected SessionControllerImpl.State doInBackground(Void... params) {
      try {
        ConferenceWebServiceSoapBinding conferenceService = Locator.locate(Api.class).getConferenceService();
        // When the enableSosm resource flag is true, the SOSM header and cookie header are set
        // before the stop request.
        if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
          conferenceService.setSosmHeaderContent(SosmDataBuilder.getHeaderForStopConference());
          conferenceService.setCookieHeader();
        }
        conferenceService.suppressErrors(1);
        conferenceService.stopCurrentConferenceSession(new StopCurrentConferenceSession());
        // Null marks success, and onPostExecute replaces it with nextState.
        return null;
      } catch (ApiException e) {
        CrashlyticsService.logException(e);
        // Any stop failure leads to RejoiningState rather than the planned next state.
        return new RejoiningState(getImpl());
      } catch (InterruptedException e) {
        CrashlyticsService.logException(e);
        return new RejoiningState(getImpl());
      }
    }

    @Override
    protected void onPostExecute(SessionControllerImpl.State newState) {
      if (newState == null) {
        newState = nextState;
      }
      // Runs on the main thread once the task ends, so the state change happens there.
      getImpl().changeState(newState);
    }
  }
}
