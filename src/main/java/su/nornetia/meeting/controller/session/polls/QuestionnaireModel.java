package su.nornetia.meeting.controller.session.polls;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.GetConferencePollList;
import su.nornetia.meeting.soap.conference.dto.MobilePollDTO;
import su.nornetia.meeting.util.Locator;

/**
 * Модель данных опроса
 */
public class QuestionnaireModel {
    /** Список вопросов */
    private final List<Poll> polls;

    /**
     * Конструктор модели
     * @param polls список вопросов опроса
     */
    private QuestionnaireModel(List<Poll> polls) {
        this.polls = polls;
    }

    /**
     * Загрузка модели опроса
     * @param context текущий контекст приложения
     * @param sessionId идентификатор сессии конференции
     * @return сформированная модель опроса
     * @throws ApiException возможно, возникли проблемы в api
     * @throws InterruptedException прерывание потока
     */
    public static QuestionnaireModel load(Context context, String sessionId) throws ApiException, InterruptedException {
        // Every poll DTO from the server becomes a Poll built with the given context.
        final ArrayList<Poll> polls = new ArrayList<>();

        for (MobilePollDTO dto : fetchPoll(sessionId)) {
            polls.add(new Poll(context, dto));
        }

        // Poll must be Comparable. This order decides both the display order and the order in
        // which answers are saved.
        Collections.sort(polls);

        return new QuestionnaireModel(polls);
    }

    /**
     * Получение списка вопросов опроса
     * @param sessionId идентификатор сессии конференции
     * @return список вопросов
     * @throws ApiException ошибка api
     * @throws InterruptedException прерывание потока
     */
    private static List<MobilePollDTO> fetchPoll(String sessionId) throws ApiException, InterruptedException {
        final Api api = Locator.locate(Api.class);
        final ConferenceSessionId id = new ConferenceSessionId();
        // The service expects the session id wrapped in a ConferenceSessionId DTO.
        id.mId = sessionId;
        final GetConferencePollList request = new GetConferencePollList(id);
        return api.getConferenceService().getConferencePollList(request).mReturn;
    }

    /** Возвращает список вопросов опроса
     * @return текущие вопросы опроса
     */
    public List<Poll> getPolls() {
        // This returns the internal list itself, so changes made through it change the model.
        return polls;
    }
}
