/*
 * Wraps one inquiry (a poll plus the answers to it) for display and answering. It is built from a
 * MobileInquiryResultsDTO: the inner Poll gets its choices preselected from the user's current
 * answer, and the list of all answers, the ownership flag and the quiz state are kept beside it.
 * getResultsViewPermission combines ownership, the moderator role from the SessionController, the
 * poll's visibility flags and the state. createAnswerDto turns the poll's current selection into a
 * request, and addAnswer/setCurrentAnswer merge incoming answers by id and version. The Parcelable
 * constructor and writeToParcel must keep the same field order.
 */
package su.nornetia.meeting.controller.session.polls;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryAnswerDTO;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryAnswerRequestDTO;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryResultsDTO;
import su.nornetia.meeting.soap.inquiry.dto.QuizStateType;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.crashlytics.CrashlyticsService;

public class Inquiry implements Parcelable {
    /**
     * Android uses this to rebuild instances through the private Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Inquiry createFromParcel(Parcel source) {
            return new Inquiry(source);
        }

        @Override
        public Inquiry[] newArray(int size) {
            return new Inquiry[size];
        }
    };
    private boolean isOwnedByUser;
    private Poll poll;
    private boolean isAnswered;
    /**
     * The user's own answer; null means the inquiry is not answered.
     */
    private MobileInquiryAnswerDTO currentAnswer;
    /**
     * Answers from all participants; addAnswer keeps one entry per answer id, the one with the
     * highest version.
     */
    private ArrayList<MobileInquiryAnswerDTO> allAnswers = new ArrayList<>();
    private QuizStateType.Value state;

    public Inquiry(Context context, MobileInquiryResultsDTO dto) {
        poll = new Poll(context, dto.mInquiryPoll);

        // The choices are selected to match the stored answer before the inquiry is marked
        // answered, so the poll shows the earlier vote.
        if (dto.mCurrentAnswer != null) {
            poll.setupChoices(dto.mCurrentAnswer);
            currentAnswer = dto.mCurrentAnswer;
        }
        isAnswered = dto.mCurrentAnswer != null;

        // A new list is made, so later addAnswer calls do not change the DTO's list.
        allAnswers = new ArrayList<>(dto.mAllAnswers);

        // Compares the poll owner's id with the profile id from Api; any Throwable on that chain,
        // such as a missing profile, is logged and treated as not owned.
        try {
            isOwnedByUser = dto.mInquiryPoll.mOwnerId.mId.equals(Locator.locate(Api.class).getProfileInfo().mId.mId);
        } catch (Throwable t) {
            CrashlyticsService.logException(t);
            isOwnedByUser = false;
        }

        state = dto.mInquiryPoll.mState.mValue;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The state comes back from its
     * ordinal, so it depends on the order of the QuizStateType.Value constants.
     */
    private Inquiry(Parcel source) {
        isOwnedByUser = (source.readByte() > 0);
        poll = source.readParcelable(Poll.class.getClassLoader());

        allAnswers = (ArrayList<MobileInquiryAnswerDTO>) source.readSerializable();
        isAnswered = (source.readByte() > 0);
        currentAnswer = (MobileInquiryAnswerDTO) source.readSerializable();
        state = QuizStateType.Value.values()[source.readInt()];
    }

    public Poll getPoll() {
        return poll;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public boolean isAllowReanswer() {
        return poll.isAllowsReAnswer();
    }

    /**
     * Метод с более простым контрактом чем getResultsViewPermission.
     */
    public boolean isCanViewResults() {
        return getResultsViewPermission() == ViewPermission.GRANTED;
    }

    /**
     * Проверяет права на просмотр результатов опроса, т.е.
     * пользователь является владельцем, модератором
     * или проголосовал, или не проголосовал до окончания опроса.
     */
    public ViewPermission getResultsViewPermission() {
        SessionController sessionController = Locator.locate(SessionController.class);
        SessionModel sessionModel = sessionController.getModel();
        // With no session model the user counts as not a moderator.
        boolean isModerator = sessionModel != null &&
                sessionModel.getUserParticipant().hasRole(ConferenceRoleType.Value.MODERATOR);
        // Для владельца и модератора ограничения не применяются
        if (isOwnedByUser || isModerator) {
            return ViewPermission.GRANTED;
        } else { // Иначе - голосующий
            if (poll.isShowResultsOnlyAuthor()) {
                return ViewPermission.DENIED; // всегда запрещено
            }
            // Example: show-after-answer set and user answered gives GRANTED; not answered while
            // the state is not FINISHED gives DENIED_UNTIL_NOT_FINISHED; FINISHED gives GRANTED
            // whether or not the user answered.
            if ((poll.isShowResultsAfterAnswer() && isAnswered()) || getState() == QuizStateType.Value.FINISHED) {
                return ViewPermission.GRANTED; // если не голосовал - все равно смотреть результат после окончания опроса
            } else {
                return ViewPermission.DENIED_UNTIL_NOT_FINISHED; // если не голосовал и не закончился - запрет
            }
        }
    }

    public String getId() {
        return poll.getId();
    }

    /**
     * Builds the request from the poll's selection. Selected choices go into mChoiceAnswers by
     * name, skipping the one whose id is Poll.FREE_ANSWER_ID. Free text goes into mFreeTextAnswer
     * and, when nothing else was picked, also into the list. Example: A and the free choice "x"
     * selected gives [A] and "x"; only "x" selected gives [x] and "x".
     */
    public MobileInquiryAnswerRequestDTO createAnswerDto() {
        MobileInquiryAnswerRequestDTO dto = new MobileInquiryAnswerRequestDTO();

        dto.mChoiceAnswers = new ArrayList<>();
        List<Choice> choices = poll.getChoices();

        for (Choice c : choices) {
            if (c.isSelected() && !Poll.FREE_ANSWER_ID.equals(c.getId())) {
                dto.mChoiceAnswers.add(c.getName());
            }
        }
        if (poll.isHasFreeChoice() && poll.getFreeChoice().isSelected()) {
            dto.mFreeTextAnswer = poll.getFreeChoice().getStringValue();
            if (dto.mChoiceAnswers.isEmpty()) {
                dto.mChoiceAnswers.add(dto.mFreeTextAnswer);
            }
        }
        return dto;
    }

    /**
     * When the incoming answer has an id, every stored answer with the same id and a version not
     * above the incoming one is removed, then the incoming one is appended. Example: stored id 7
     * v2, incoming id 7 v3 replaces it; incoming id 7 v1 is added beside it. Answers without an id
     * are always appended.
     */
    public synchronized void addAnswer(MobileInquiryAnswerDTO answerDto) {
        if (answerDto.mAnswerId != null) {
            Iterator<MobileInquiryAnswerDTO> iterator = allAnswers.iterator();
            while (iterator.hasNext()) {
                MobileInquiryAnswerDTO next = iterator.next();
                if (next.mAnswerId != null) {
                    if ((answerDto.mVersion >= next.mVersion) && (answerDto.mAnswerId.mId.equals(next.mAnswerId.mId))) {
                        iterator.remove();
                    }
                }
            }
        }
        allAnswers.add(answerDto);
    }

    /**
     * Passing null clears the answered flag but leaves allAnswers and the poll's choices as they
     * are.
     */
    public synchronized void setCurrentAnswer(MobileInquiryAnswerDTO currentAnswer) {
        this.currentAnswer = currentAnswer;
        isAnswered = currentAnswer != null;
        if (currentAnswer != null) {
            addAnswer(currentAnswer);
        }
    }

    public String getAnswerId() {
        return currentAnswer != null ? currentAnswer.mAnswerId.mId : "";
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this inquiry.
     */
    public List<MobileInquiryAnswerDTO> getAllAnswers() {
        return allAnswers;
    }

    public QuizStateType.Value getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are written as single bytes, matching the byte reads in the private constructor.
        dest.writeByte((byte) (isOwnedByUser ? 1 : 0));
        dest.writeParcelable(poll, 0);
        dest.writeSerializable(allAnswers);
        dest.writeByte((byte) (isAnswered ? 1 : 0));
        dest.writeSerializable(currentAnswer);
        dest.writeInt(state.ordinal());
    }

    /**
     * DENIED_UNTIL_NOT_FINISHED is the denial that ends when the quiz is finished; DENIED is the
     * author-only case that never grants.
     */
    public enum ViewPermission {
        GRANTED,
        DENIED_UNTIL_NOT_FINISHED,
        DENIED;

    }
}
