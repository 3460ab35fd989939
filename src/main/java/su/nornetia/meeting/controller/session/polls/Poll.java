/*
 * Models one question and its answer options as Choice objects. It is built from plain item lists,
 * from a MobilePollDTO (choices sorted by their order) or from a MobileInquiryPollDTO (which also
 * carries the inquiry's re-answer and visibility flags). answerType decides how choices are built,
 * whether a free-answer choice is appended, what is preselected, whether onChecked keeps the
 * selection single, and how isCanBeAccepted and validate judge the answer. The free-answer choice,
 * when present, is always appended last, and getFreeChoice relies on that. The poll listens to
 * each of its choices and passes every change on to its own Listener.
 */
package su.nornetia.meeting.controller.session.polls;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.conference.dto.AnswerTypeEnum;
import su.nornetia.meeting.soap.conference.dto.ChoiceDTO;
import su.nornetia.meeting.soap.conference.dto.MobilePollDTO;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryAnswerDTO;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryPollDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Strings;

public class Poll implements Choice.Listener, Comparable<Poll>, Parcelable {
    /**
     * Id of the appended free-answer choice; Inquiry.createAnswerDto uses it to leave that choice
     * out of the listed answers.
     */
    public static final String FREE_ANSWER_ID = "free_answer_id";
    public static final Creator CREATOR = new Creator() {
        @Override
        public Poll createFromParcel(Parcel source) {
            return new Poll(source);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
    private AnswerTypeEnum.Value answerType;
    private int pollOrder;
    private String name;
    private String id;
    private boolean isOptional;
    private List<Choice> choices;
    private boolean isAllowsReAnswer;
    private boolean isShowResultsAfterAnswer;
    private boolean isAnonymous;
    private boolean isShowResultsOnlyAuthor;

    private Listener listener;

    /**
     * items and uids are paired by index, so uids needs at least as many entries as items. Only
     * LIST or LIST_MULTISELECT result, so no free choice is added, initSelection does nothing and
     * pollOrder stays 0.
     */
    public Poll(List<String> items, List<String> uids, boolean isMultiSelection) {
        this.answerType = isMultiSelection ? AnswerTypeEnum.Value.LIST_MULTISELECT : AnswerTypeEnum.Value.LIST;

        choices = new ArrayList<>(items.size());

        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);

            Choice c = constructChoice(item);
            c.setListener(this);
            c.setId(uids.get(i));
            choices.add(c);
        }
        initSelection();
    }

    public Poll(Context context, MobilePollDTO dto) {
        answerType = dto.mAnswerType.mValue;
        pollOrder = dto.mPollOrder;
        name = dto.mText;
        id = dto.mId.mId;
        // The DTO says required; the poll stores the inverse.
        isOptional = !dto.mRequired;

        choices = new ArrayList<>(dto.mChoiceSet.size());

        for (ChoiceDTO choiceDTO : dto.mChoiceSet) {
            Choice c = constructChoice(choiceDTO);
            choices.add(c);
        }

        // Sorting happens before the free choice is appended, so that choice stays last.
        Collections.sort(choices);
        addFreeAnswerIfNeeded(context);

        initSelection();

        // Listeners are attached only after the initial selection has been set.
        for (Choice choice : choices) {
            choice.setListener(this);
        }
    }

    public Poll(Context context, MobileInquiryPollDTO dto) {
        name = dto.mText;
        id = dto.mInquiryId.mId;
        // Maps the inquiry answer type onto AnswerTypeEnum by ordinal, so both enums need the same
        // constant order.
        answerType = AnswerTypeEnum.Value.values()[dto.mAnswerType.mValue.ordinal()];

        isAllowsReAnswer = dto.mAllowsReAnswer;
        isShowResultsAfterAnswer = dto.mShowResultsAfterAnswer;
        isAnonymous = dto.mAnonymous;
        isShowResultsOnlyAuthor = dto.mShowResultsOnlyAuthor;

        // Inquiry options are plain strings: each gets an empty id and keeps the order given in
        // the DTO.
        choices = new ArrayList<>(dto.mChoiceAnswers.size());
        for (String dtoChoice : dto.mChoiceAnswers) {
            Choice c = constructChoice(dtoChoice);
            choices.add(c);
        }

        addFreeAnswerIfNeeded(context);

        initSelection();

        for (Choice choice : choices) {
            choice.setListener(this);
        }
    }

    /**
     * Reads in the order writeToParcel writes. Arrays.copyOf converts the Parcelable[] into a
     * Choice[], and choice listeners are attached again here; the poll's own listener is not
     * restored from the parcel.
     */
    private Poll(Parcel source) {
        Parcelable[] parcelableArray = source.readParcelableArray(Choice.class.getClassLoader());
        Choice[] choiceArray = Arrays.copyOf(parcelableArray, parcelableArray.length, Choice[].class);
        choices = new ArrayList<>(Arrays.asList(choiceArray));
        answerType = AnswerTypeEnum.Value.values()[source.readInt()];
        pollOrder = source.readInt();
        name = source.readString();
        id = source.readString();
        isOptional = (source.readInt() > 0);
        isAllowsReAnswer = (source.readInt() > 0);
        isShowResultsAfterAnswer = (source.readInt() > 0);
        isAnonymous = (source.readInt() > 0);
        isShowResultsOnlyAuthor = (source.readInt() > 0);

        for (Choice choice : choices) {
            choice.setListener(this);
        }
    }

    /**
     * LIST_FREE adds a single-select, single-line "other" choice; LIST_MULTISELECT_FREE a
     * multi-select one; STRING a single-line text field with no selection control; STRING_MULTI a
     * multiline one. LIST and LIST_MULTISELECT add nothing.
     */
    private void addFreeAnswerIfNeeded(Context context) {
        ChoiceWrapper.SelectionType selectionType = null;
        String answerName = null;
        boolean isMultiline = true;

        switch (answerType) {
            case LIST:
            case LIST_MULTISELECT:
                break;
            case LIST_FREE:
                selectionType = ChoiceWrapper.SelectionType.SINGLE;
                answerName = context.getString(R.string.other);
                isMultiline = false;
                break;
            case LIST_MULTISELECT_FREE:
                selectionType = ChoiceWrapper.SelectionType.MULTIPLE;
                answerName = context.getString(R.string.other);
                isMultiline = false;
                break;
            case STRING:
                selectionType = ChoiceWrapper.SelectionType.NONE;
                isMultiline = false;
                break;
            case STRING_MULTI:
                selectionType = ChoiceWrapper.SelectionType.NONE;
                break;
        }

        if (selectionType != null) {
            EditTextChoice freeChoice = new EditTextChoice(answerName, FREE_ANSWER_ID, isMultiline);
            choices.add(new ChoiceWrapper(selectionType, freeChoice));
        }
    }

    /**
     * STRING and STRING_MULTI take no list options, so an option given for them, or for a type not
     * listed here, ends in a NullPointerException.
     */
    private Choice constructChoice(String s) {
        ChoiceWrapper c = null;

        switch (answerType) {
            case STRING:
            case STRING_MULTI:
                break;
            case LIST:
            case LIST_FREE:
                c = new ChoiceWrapper(ChoiceWrapper.SelectionType.SINGLE, new TextChoice(s, ""));
                break;
            case LIST_MULTISELECT:
            case LIST_MULTISELECT_FREE:
                c = new ChoiceWrapper(ChoiceWrapper.SelectionType.MULTIPLE, new TextChoice(s, ""));
        }

        if (c != null) {
            return c;
        } else {
            throw new NullPointerException("Unknown answer type");
        }
    }

    /**
     * Same rules as the String overload, but the option keeps the DTO's id and order, which the
     * later sort uses.
     */
    private Choice constructChoice(ChoiceDTO dto) {
        String value = dto.mChoiceValue;
        String id = dto.mId.mId;
        Choice c = null;

        switch (answerType) {
            case STRING:
            case STRING_MULTI:
                break;
            case LIST:
            case LIST_FREE:
                c = new ChoiceWrapper(ChoiceWrapper.SelectionType.SINGLE, new TextChoice(value, id));
                break;
            case LIST_MULTISELECT:
            case LIST_MULTISELECT_FREE:
                c = new ChoiceWrapper(ChoiceWrapper.SelectionType.MULTIPLE, new TextChoice(value, id));
        }

        if (c != null) {
            c.setOrder(dto.mChoiceOrder);
            return c;
        } else {
            throw new NullPointerException("Unknown answer type");
        }
    }

    /**
     * For text types the free choice, then the only choice, starts selected; the missing break
     * only falls into the empty default.
     */
    private void initSelection() {
        switch (answerType) {
            case STRING:
            case STRING_MULTI:
                getFreeChoice().setSelected(true);
            default:
                break;
        }
    }

    /**
     * Text types count as single-select.
     */
    private boolean isMultiSelect() {
        switch (answerType) {
            case LIST:
            case LIST_FREE:
                return false;
            case LIST_MULTISELECT:
            case LIST_MULTISELECT_FREE:
                return true;
        }
        return false;
    }

    @Override
    public void onChecked(Choice choice) {
        if (!isMultiSelect()) {
            if (choice.isSelected()) {
                for (Choice c : choices) {
                    if (choice != c) {
                        c.setSelected(false);
                    }
                }
            } else {
                if (!hasAnySelected()) {
                    choice.setSelected(true);
                }
            }
        }

        if (listener != null) {
            listener.onPollChanged(this);
        }

        Debug.log(Poll.class, "Choice " + choice.getName() + " is " + (choice.isSelected() ? "selected" : "unselected"));
    }

    public boolean hasAnySelected() {
        for (Choice c : choices) {
            if (c.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Poll another) {
        // Sorts polls by ascending pollOrder.
        return pollOrder - another.pollOrder;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isOptional() {
        return isOptional;
    }

    /**
     * Text types accept when optional or when the text is non-empty; list types need a selection;
     * free variants also need the free choice to accept its own text when it is selected. Other
     * types return true.
     */
    public boolean isCanBeAccepted() {
        switch (answerType) {
            case STRING:
            case STRING_MULTI:
                return isOptional() || !Strings.isNullOrEmpty(getFreeChoice().getStringValue());
            case LIST:
            case LIST_MULTISELECT:
                return hasAnySelected();
            case LIST_FREE:
            case LIST_MULTISELECT_FREE:
                return hasAnySelected() && (!getFreeChoice().isSelected() || getFreeChoice().isCanBeAccepted());
        }
        return true;
    }

    /**
     * An optional text question left empty skips validation; list types validate only selected
     * choices. The first ValidationException thrown ends the check.
     */
    public void validate() throws ValidationException {
        switch (answerType) {
            case STRING:
            case STRING_MULTI:
                if (isOptional()) {
                    String value = getFreeChoice().getStringValue();
                    if (Strings.isNullOrEmpty(value)) {
                        break;
                    }
                }
                getFreeChoice().validate();
                break;
            default:
                for (Choice c : getChoices()) {
                    if (c.isSelected()) {
                        c.validate();
                    }
                }
        }
    }

    /**
     * Returns the last element, which is the free choice only when isHasFreeChoice is true;
     * Inquiry.createAnswerDto checks that first.
     */
    public Choice getFreeChoice() {
        return choices.get(choices.size() - 1);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isAllowsReAnswer() {
        return isAllowsReAnswer;
    }

    public boolean isShowResultsAfterAnswer() {
        return isShowResultsAfterAnswer;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public boolean isShowResultsOnlyAuthor() {
        return isShowResultsOnlyAuthor;
    }

    public boolean isHasFreeChoice() {
        switch(answerType) {
            case LIST_FREE:
            case LIST_MULTISELECT_FREE:
            case STRING:
            case STRING_MULTI:
                return true;
        }
        return false;
    }

    /**
     * Clears each choice, then selects those whose name equals an answer passed through
     * Strings.indemnify. For single-select types the first match returns at once: later choices
     * keep their state and the free text below is not restored.
     */
    public void setupChoices(MobileInquiryAnswerDTO dto) {
        for (Choice choice : getChoices()) {
            choice.setSelected(false);
            for (String answer : dto.mChoiceAnswers) {
                if (Strings.indemnify(answer).equals(choice.getName())) {
                    choice.setSelected(true);
                    if (!isMultiSelect()) {
                        return;
                    }
                }
            }
        }

        if (isHasFreeChoice() && dto.mFreeTextAnswer != null) {
            getFreeChoice().setStringValue(dto.mFreeTextAnswer);
            getFreeChoice().setSelected(true);
        }
    }

    public AnswerTypeEnum.Value getAnswerType() {
        return answerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Choices go first; the rest must be read back in this same order.
        dest.writeParcelableArray(choices.toArray(new Choice[choices.size()]), 0);
        dest.writeInt(answerType.ordinal());
        dest.writeInt(pollOrder);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeInt(isOptional ? 1 : 0);
        dest.writeInt(isAllowsReAnswer ? 1 : 0);
        dest.writeInt(isShowResultsAfterAnswer ? 1 : 0);
        dest.writeInt(isAnonymous ? 1 : 0);
        dest.writeInt(isShowResultsOnlyAuthor ? 1 : 0);
    }

    /**
     * Notified from onChecked after each choice change.
     */
    public static interface Listener {
        public void onPollChanged(Poll poll);
    }

    /**
     * Passes the flag to every choice, including the free one.
     */
    public void setEnabled(boolean enabled) {
        for (Choice choice : choices) {
            choice.setEnabled(enabled);
        }
    }
}
