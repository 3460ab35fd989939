package su.nornetia.meeting.util.sosm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import su.nornetia.meeting.soap.conference.dto.ConferencePermissionType;

/**
 * Контейнер для команд соц сигнального протокола.
 * Формирует заголовки команд в виде строки LI_BEGIN::ключ=значение;...::LI_END.
 */

public class SosmDataBuilder {

    // стартовый паттерн
    private static final String START = "LI_BEGIN::";
    // завершающий паттерн
    private static final String END = "::LI_END";
    // разделитель
    private static final String SEPARATOR = ";";
    // разделитель секций параметр = значение
    private static final String KEY_VALUE_SEPARATOR = "=";

    // заголовок имеющий везде
    private static final String ACTION = "action";
    // разделитель значений в списке
    private static final String VALUES_SEPARATOR = ", ";

    /**
     * Получить заголовок команды авторизации зарегистрированного пользователя.
     * @param conferenceId Содержит Id конференции к которой нужно подключиться.
     * @return строка заголовка команды авторизации.
     */
    public static String getHeaderForLoginAsRegisteredUser(String conferenceId) {
        return getHeaderForLogin(conferenceId);
    }

    /**
     * Получить заголовок команды авторизации гостевого пользователя.
     * @param conferenceId Содержит Id конференции к которой нужно подключиться.
     * @return строка заголовка для команды авторизации.
     */
    public static String getHeaderForLoginAsGuest(String conferenceId) {
        return getHeaderForLogin(conferenceId);
    }

    /**
     * Получить заголовок команды авторизации гостевого пользователя по токену.
     * @param conferenceId Содержит Id конференции к которой нужно подключиться.
     * @return строка заголовка для команды авторизации.
     */
    public static String getHeaderForLoginWithToken(String conferenceId) {
        return getHeaderForLogin(conferenceId);
    }

    /**
     * All three login variants send the same header; only conferenceId goes into "login".
     */
    private static String getHeaderForLogin(String conferenceId) {
        Map<String, String> content = new LinkedHashMap<>();

        content.put(ACTION, "WEB_USER_LOGIN");
        content.put("login", conferenceId);

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды выхода из авторизации.
     * @return строка заголовка команды выхода из авторизации.
     */
    public static String getHeaderForLogout() {
        return getHeaderForActionOnly("WEB_USER_LOGOUT");
    }

    /**
     * Получить заголовок команды для старта новой конференции.
     * @return строка заголовка.
     */
    public static String getHeaderForStartNewConference() {
        return getHeaderForActionOnly("WEB_USER_CREATE_CONFERENCE");
    }

    /**
     * Получить заголовок команды для планирования конференции.
     * @return строка заголовка.
     */
    public static String getHeaderForCreateConference() {
        return getHeaderForActionOnly("WEB_USER_PLAN_CONFERENCE");
    }

    /**
     * Получить заголовок команды остановки конференции.
     * @return строка заголовка.
     */
    public static String getHeaderForStopConference() {
        return getHeaderForActionOnly("WEB_USER_STOP_CONFERENCE");
    }

    /**
     * Получить заголовок команды удаления конференции.
     * @param conferenceId Id сессии конференции.
     * @return строка заголовка.
     */
    public static String getHeaderForDeleteConference(String conferenceId) {
        Map<String, String> content = new LinkedHashMap<>();

        content.put(ACTION, "WEB_USER_DELETE_CONFERENCE");
        content.put("ConferenceSessionId", conferenceId);

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды присоединения к конференции после подключения к веб-сокету.
     * @return строка заголовка.
     */
    public static String getHeaderForJoinConference() {
        return getHeaderForActionOnly("WEB_USER_JOIN_CONFERENCE");
    }

    /**
     *  Получить заголовок команды покинуть конференцию.
     * @return строка заголовка.
     */
    public static String getHeaderForLeaveConference() {
        return getHeaderForActionOnly("WEB_USER_LEAVE_CONFERENCE");
    }

    /**
     * Получить заголовок команды информирования о изменении статусов соединения со стороны SDK.
     * @param audioOn Статус аудиостока.
     * @param videoOn Статус видеостока.
     * @return строка заголовка.
     */
    public static String getHeaderForReportMediaStateChange(boolean audioOn, boolean videoOn) {
        Map<String, String> content = new LinkedHashMap<>();
        content.put(ACTION, "WEB_USER_MEDIA_STATE_CHANGE");
        // The key order is camera, then microphone, which is the reverse of the parameter order
        // (audioOn, videoOn).
        content.put("camera", videoOn ? "ON" : "OFF");
        content.put("microphone", audioOn ? "ON" : "OFF");

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды отправки сообщения чата
     * @param participantId Id участника кому нужно отправить сообщение
     * @param message Содержимое сообщения
     * @return строка заголовка.
     */
    public static String getHeaderForSendChatMessage(String participantId, String message) {
        Map<String, String> content = new LinkedHashMap<>();
        content.put(ACTION, "WEB_USER_CHAT_MESSAGE");
        content.put("ConferenceSessionParticipantId", participantId);
        content.put("message", message);

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды установки/снятия статуса поднятия руки для участника.
     * @param hold флаг установки/снятия статуса.
     * @return строка заголовка.
     */
    public static String getHeaderForHandUp(boolean hold) {
        return getHeaderForActionOnly(hold ? "WEB_USER_HAND_UP" : "WEB_USER_HAND_DOWN");
    }

    /**
     * Получить заголовок команды начала/окончания записи конференции.
     * @param start флаг старта/окончания.
     * @return строка заголовка.
     */
    public static String getHeaderForRecording(boolean start) {
        return getHeaderForActionOnly(start ? "WEB_USER_START_RECORDING" : "WEB_USER_STOP_RECORDING");
    }

    /**
     * Получить заголовок команды установки участнику прав спикера.
     * @param participantId Id участника которому необходимо назначить/отнять права спикера.
     * @param grant Право - установка/отнятие
     * @return строка заголовка.
     */
    public static String getHeaderForSetSpeakers(String participantId, boolean grant) {
        Map<String, String> content = new LinkedHashMap<>();
        // The same key is used for grant and revoke; only the action name depends on the flag.
        content.put(ACTION, grant ? "WEB_USER_GRANT_SPEAKER_RIGHTS" : "WEB_USER_REVOKE_SPEAKER_RIGHTS");
        content.put("ConferenceSessionParticipantId", participantId);

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды установки участнику прав модератора.
     * @param participantId Id участника которому необходимо назначить/отнять права модератора.
     * @param grant Право - установка/отнятие
     * @return строка заголовка.
     */
    public static String getHeaderForSetModerators(String participantId, boolean grant) {
        Map<String, String> content = new LinkedHashMap<>();
        content.put(ACTION, grant ? "WEB_USER_GRANT_MODERATOR_RIGHTS" : "WEB_USER_REVOKE_MODERATOR_RIGHTS");
        content.put("ConferenceSessionParticipantId", participantId);

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды установки списка разрешений участнику в конференции.
     * @param participantId Id участника которому назначаются права.
     * @param permissions Список разрешений
     * @return строка заголовка.
     */
    public static String getHeaderForSetParticipantPermissions(String participantId, Map<ConferencePermissionType, Boolean> permissions) {
        Map<String, String> content = new LinkedHashMap<>();

        content.put(ACTION, "WEB_USER_SET_CUSTOM_PARTICIPANT_RIGHTS");
        content.put("ConferenceSessionParticipantId", participantId);
        content.put("CustomParticipantPermissions", generatePermissionsString(permissions));

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды Установки списка разрешений всем участникам в конференции.
     * @param permissions Список разрешений
     * @return строка заголовка.
     */
    public static String getHeaderForSetAllParticipantsPermissions(List<ConferencePermissionType> permissions) {
        Map<String, String> content = new LinkedHashMap<>();

        content.put(ACTION, "WEB_USER_SET_ALL_PARTICIPANTS_RIGHTS");
        content.put("AttendeePermissions", generatePermissionsString(permissions));

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды отправки ответа на слайд / опрос.
     * @param inquiryId Id самого опроса/слайда.
     * @param answers Список ответов на слайд/опрос.
     * @return строка заголовка.
     */
    public static String getHeaderForSubmitAnswer(String inquiryId, List<String> answers) {
        Map<String, String> content = new LinkedHashMap<>();
        content.put(ACTION, "WEB_USER_QUIZ_ANSWER");
        content.put("InquiryId", inquiryId);
        content.put("answer", generateCommaSeparatedString(answers));

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды оповещения о том что загружается какой-то ресурс
     * @param fileName Название файла
     * @return строка заголовка.
     */
    public static String getHeaderForCreateResource(String fileName) {
        Map<String, String> content = new LinkedHashMap<>();
        content.put(ACTION, "WEB_USER_CREATE_RESOURCE");
        content.put("FileName", fileName);

        return processOutput(generateContent(content));
    }

    /**
     * Получить заголовок команды удаления какого-либо ресурса
     * @param resourceId id ресурса
     * @return строка заголовка.
     */
    public static String getHeaderForDeleteResource(String resourceId) {
        Map<String, String> content = new LinkedHashMap<>();
        content.put(ACTION, "WEB_USER_DELETE_RESOURCE");
        content.put("resourceId", resourceId);

        return processOutput(generateContent(content));
    }

    private static String getHeaderForActionOnly(String action) {
        Map<String, String> content = new LinkedHashMap<>();
        content.put(ACTION, action);

        return processOutput(generateContent(content));
    }

    /**
     * Writes the entries in the map's iteration order. With a LinkedHashMap that puts "action"
     * first. ";" goes only between entries. For example {action=X, login=42} gives
     * "LI_BEGIN::action=X;login=42::LI_END". A null value reaches StringBuilder.append as a null
     * String and is written as the text "null".
     */
    private static String generateContent(Map<String, String> content) {
        StringBuilder builder = new StringBuilder();
        builder.append(START);
        Iterator<Map.Entry<String, String>> it = content.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            builder.append(pair.getKey())
                    .append(KEY_VALUE_SEPARATOR)
                    .append(processValue(pair.getValue()));
            if (it.hasNext()) {
                builder.append(SEPARATOR);
            }
        }
        builder.append(END);
        return builder.toString();
    }

    /**
     * Escapes one value before it goes between separators. Backslash is replaced first so the
     * backslashes added by the later replacements are not escaped again; for example "a:b;c"
     * becomes "a\%3Ab\%3Bc". Colons and semicolons are escaped so a value cannot produce "::" or
     * ";". "]]>" is split so the text never holds the sequence that closes an XML CDATA section.
     * "=" and "," pass through unchanged.
     */
    static String processValue(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\%5C")
                .replace(":", "\\%3A")
                .replace(";", "\\%3B")
                .replace("]]>", "]] >");
    }

    /**
     * Runs on the whole header after processValue, so every backslash is doubled, including the
     * ones processValue added: "a\%3Ab" becomes "a\\%3Ab". Backslashes are doubled before "|"
     * becomes "\!", so the backslash of "\!" is not doubled.
     */
    static String processOutput(String s) {
        return s == null ? null :
                s.replace("\\", "\\\\")
                .replace("|", "\\!");
    }

    /**
     * Генерация строки для разрешений, в строку попадают только разрешённые (true) типы
     * @param permissions карта переданных разрешений
     * @return строка разрешений через запятую или null, если карта не передана
     */
    private static String generatePermissionsString(Map<ConferencePermissionType, Boolean> permissions) {
        if (permissions == null) {
            return null;
        }

        List<String> permissionsList = new ArrayList<>();
        for (Map.Entry<ConferencePermissionType, Boolean> entry : permissions.entrySet()) {
            ConferencePermissionType key = entry.getKey();
            boolean value = entry.getValue();

            if (value) {
                // не отправляем права на запрос удалённого доступа и на запись
                if (key.mValue != ConferencePermissionType.Value.SEND_REQUEST_REMOTE_ACCESS &&
                        key.mValue != ConferencePermissionType.Value.RECORD_ACCESS) {
                    permissionsList.add(key.mValue.toString());
                }
            }
        }
        return generateCommaSeparatedString(permissionsList);
    }

    /**
     * Every listed permission is sent, with no true/false filter. The same two values are dropped,
     * duplicates are kept, and a null element throws NullPointerException.
     */
    private static String generatePermissionsString(List<ConferencePermissionType> permissions) {
        if (permissions == null) {
            return null;
        }

        List<String> permissionsList = new ArrayList<>();
        for (ConferencePermissionType permission : permissions) {
            if (permission.mValue != ConferencePermissionType.Value.SEND_REQUEST_REMOTE_ACCESS &&
                    permission.mValue != ConferencePermissionType.Value.RECORD_ACCESS) {
                permissionsList.add(permission.mValue.toString());
            }
        }
        return generateCommaSeparatedString(permissionsList);
    }

    /**
     * Joins with ", " in list order: ["a", "b"] gives "a, b", and an empty list gives "". The
     * commas are not escaped later, so a value that itself contains ", " cannot be told apart from
     * two values.
     */
    private static String generateCommaSeparatedString(List<String> values) {
        if (values == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(VALUES_SEPARATOR);
            }
        }
        return builder.toString();
    }
}
