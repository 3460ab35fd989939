/*
 * Holds the editable state of a conference for an Android editing screen and fills it from SOAP
 * services reached through the Api that Locator returns. load runs its steps once per instance: it
 * fetches contacts and lets the subclass fill its own fields in onLoad. When the template may be
 * chosen, it then fetches all templates and their subscriptions, drops templates without
 * subscriptions and picks a default; a read-only template only gets its subscriptions loaded when
 * the current user owns the conference. The chosen template decides which subscription is current,
 * and setting a template resets the custom attendee rules and media state, which can be backed up
 * and restored around an edit. deepClone copies the whole model through Java serialization, and
 * subclasses save changes in commit.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsByTemplate;
import su.nornetia.meeting.soap.conference.dto.GetAllSubscriptionsByTemplateResponse;
import su.nornetia.meeting.soap.conferenceTemplate.dto.GetConferenceTemplates;
import su.nornetia.meeting.soap.conferenceTemplate.dto.GetConferenceTemplatesResponse;
import su.nornetia.meeting.soap.conferenceTemplate.dto.MobileConferenceTemplateDTO;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.GetContactList;
import su.nornetia.meeting.soap.contact.dto.GetContactListResponse;
import su.nornetia.meeting.soap.contact.dto.MobileContactDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceId;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferencePermissionType;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.MediaState;
import su.nornetia.meeting.soap.newMobileApp.dto.QuestionnaireDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.State;
import su.nornetia.meeting.soap.newMobileApp.dto.SubscriptionDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.SubscriptionId;
import su.nornetia.meeting.soap.newMobileApp.dto.TicketDTO;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.SoapMapper;

abstract class ConferenceModel implements Serializable {
    /**
     * Set only at the end of load, so if any loading step throws the flag stays false and the next
     * load call runs every step again.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean(false);

    /**
     * Subscription DTO with one extra check; the server results are mapped into this type so that
     * adjustSubscriptionByCurrentTemplate can ask whether each one can be planned on.
     */
    static class SubscriptionWrapper extends SubscriptionDTO {
        /**
         * True only for ON or FREEZE; a null state or any other value, OFF included, makes it
         * unusable.
         */
        boolean isUsableForPlanning() {
            return mState != null && (mState.mValue == State.Value.ON || mState.mValue == State.Value.FREEZE);
        }
    }

    /**
     * Maps a contact's profile id to its avatar resource id and is filled by loadContacts.
     * Hashtable rejects null keys and values, so only contacts with an avatar are put in.
     */
    private final Hashtable<String, String> contactAvatarsMap = new Hashtable<String, String>();

    private ConferenceId mId;
    private String mName;
    private String mDescription;
    private ScheduleDTO mSchedule;
    private ConferenceTemplateDTO mConferenceTemplate;
    private List<ConferenceTemplateDTO> mAvailableConferenceTemplates = new ArrayList<ConferenceTemplateDTO>();
    /**
     * Subscriptions for each template, keyed by the template object, so lookups depend on the
     * DTO's equals and hashCode. Hashtable.get throws on a null key, which is why the callers of
     * getSubscriptionList check the template first.
     */
    private final Map<ConferenceTemplateDTO, List<SubscriptionWrapper>> mSubscriptionMap = new Hashtable<ConferenceTemplateDTO, List<SubscriptionWrapper>>();
    private List<MobileContactDTO> contactList;
    private List<AbstractParticipantDTO> mConferenceParticipants = new ArrayList<AbstractParticipantDTO>();
    private List<TicketDTO> mTickets = new ArrayList<TicketDTO>();
    private QuestionnaireDTO mQuestionnaireDTO;
    private String mInvitationText;
    private boolean mRoom;
    private String mOwnerId;
    private String mAudioRoomPassword;
    private SubscriptionDTO mSubscription;

    /**
     * Editable copies of the template's attendee rules and media state; the three backup fields
     * below hold a snapshot of them during an edit.
     */
    private List<ConferencePermissionType> customAttendeeRules = new ArrayList<ConferencePermissionType>();
    private MediaState customAttendeeMediaState;
    private List<ConferencePermissionType> customAttendeeRulesBackup = new ArrayList<ConferencePermissionType>();
    private MediaState customAttendeeMediaStateBackup;
    private boolean isCustomParametersSetBackup;
    private boolean isCustomParametersSet;
    /**
     * True while a snapshot is held; it makes a second backup call a no-op until the snapshot is
     * restored or dropped.
     */
    private boolean isCustomParametersBackingUp;
    private long mDuration;
    private String mStartDate;
    private boolean mPeriodical;

    private boolean intendedToBeFastCreated;

    boolean isLoaded() {
        return isLoaded.get();
    }
    public final void load() throws InterruptedException, ApiException {
        // After a successful load these steps are skipped; the flag is still set at the end either
        // way.
        if (!isLoaded.get()) {
            loadContacts();
            onLoad();

            if (!isTemplateReadOnly()) {
                // Order matters here: subscriptions are fetched for every template, then templates
                // without any are removed, and only then is the default picked from what remains.
                mAvailableConferenceTemplates = loadTemplateList();
                loadAndConvertSubscriptions();
                filterOutInaccessibleTemplates();
                // setConferenceTemplate already resets the custom parameters and adjusts the
                // subscription for the new template.
                setConferenceTemplate(findDefaultConferenceTemplate());
                adjustSubscriptionByCurrentTemplate();
            } else {
                // With a read-only template the list holds just the current template, whichever
                // one getConferenceTemplate returns once onLoad has run.
                mAvailableConferenceTemplates = Collections.singletonList(getConferenceTemplate());

                // Only the owner gets subscriptions loaded; for other users the map stays empty,
                // so getFilteredSubscriptions returns an empty list.
                if (isOwner()) {
                    loadAndConvertSubscriptions();
                    if (!isSubscriptionReadOnly()) {
                        adjustSubscriptionByCurrentTemplate();
                    }
                }
            }
        }

        isLoaded.set(true);
    }

    protected abstract void onLoad() throws InterruptedException, ApiException;
    public abstract void commit() throws InterruptedException, ApiException;

    public abstract String getNameStringResourceId(Context context);
    public abstract ScheduleType getScheduleType();
    public abstract boolean isTemplateReadOnly();
    public abstract boolean isSubscriptionReadOnly();

    /** If current template defined as Default (is Default == true) it returns it,
     * in other case it returns first value of templates' list of subscription
     * that have been filtered before, if there is no items returns null */
    private ConferenceTemplateDTO findDefaultConferenceTemplate() {
        // Example: for [T1, T2 with mIsDefault true, T3] the loop returns T2; when no template is
        // marked default it returns T1; for a null or empty list it returns null. A null
        // mIsDefault counts as not default.
        ConferenceTemplateDTO mCurrentDefaultConferenceTemplate = null;

        List<ConferenceTemplateDTO> availableConferenceTemplates = mAvailableConferenceTemplates;

        if (availableConferenceTemplates != null && !availableConferenceTemplates.isEmpty()) {
            mCurrentDefaultConferenceTemplate = availableConferenceTemplates.get(0);

            for (ConferenceTemplateDTO item: availableConferenceTemplates) {
                if (item.mIsDefault != null && item.mIsDefault) {
                    mCurrentDefaultConferenceTemplate = item;
                    break;
                }
            }
        }

        return mCurrentDefaultConferenceTemplate;
    }

    ConferenceModel deepClone() {
        // Writes the whole model, maps and lists included, to a byte array and reads it back. The
        // copy shares no objects with this instance and keeps the current loaded flag.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bis);
            return (ConferenceModel) in.readObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    List<SubscriptionWrapper> getFilteredSubscriptions() {
        // The template check guards the Hashtable lookup in getSubscriptionList against a null
        // key.
        if (isTemplateValid()) {
            return getSubscriptionList();
        } else {
            return Collections.emptyList();
        }
    }

    void adjustSubscriptionByCurrentTemplate() {
        // Keeps the current subscription if it belongs to the current template's list. Otherwise
        // it picks the first one in list order that is ON or FREEZE, or null if none is.
        final List<SubscriptionWrapper> filteredSubscriptions = getFilteredSubscriptions();
        // The id lookup only runs with a template set, because findSubscriptionById reads the map
        // keyed by that template.
        SubscriptionWrapper subscriptionForInnerField = getSubscriptionId() != null
                && getConferenceTemplate() != null
                ? findSubscriptionById(getSubscriptionId().mId)
                : null;

        if (filteredSubscriptions.isEmpty()) {
            mSubscription = null;
        } else if (subscriptionForInnerField == null
                || !filteredSubscriptions.contains(subscriptionForInnerField)) {
            for (SubscriptionWrapper subscription : filteredSubscriptions) {
                if (subscription.isUsableForPlanning()) {
                    mSubscription = subscription;
                    return;
                }
            }

            mSubscription = null;
        }
    }

    private boolean isTemplateValid() {
        return mConferenceTemplate != null;
    }

    public boolean isOwner() {
        // Compares the logged-in profile's id with the owner id; a missing profile or an unset
        // owner id gives false.
        final ProfileDTO profile = Locator.locate(Api.class).getProfileInfo();
        return profile != null && mOwnerId != null && profile.mId.mId.equals(mOwnerId);
    }

    boolean isOwner(AbstractParticipantDTO abstractParticipantDTO) {
        // A participant without a profile id is never treated as the owner.
        return mOwnerId != null && abstractParticipantDTO.mProfileId != null && abstractParticipantDTO.mProfileId.mId.equals(mOwnerId);
    }

    SubscriptionDTO findSubscription() {
        // Returns null when no template is chosen, no subscription is set, or the set
        // subscription's id is not in the current template's list.
        return isTemplateValid() && getSubscriptionId() != null ? findSubscriptionById(getSubscriptionId().mId) : null;
    }

    private SubscriptionWrapper findSubscriptionById(String id) {
        // A linear search by id through the current template's list only; subscriptions stored
        // under other templates are never matched.
        for (SubscriptionWrapper subs : getSubscriptionList()) {
            if (subs.mId.mId.equals(id)) {
                return subs;
            }
        }
        return null;
    }

    String findAvatarResourceByProfileId(String profileId) {
        return contactAvatarsMap.containsKey(profileId) ? contactAvatarsMap.get(profileId) : null;
    }

    private List<SubscriptionWrapper> getSubscriptionList() {
        // Returns the list stored in the map itself, so changes made through it change the map,
        // while the empty fallback cannot be changed.
        final List<SubscriptionWrapper> subscriptions = mSubscriptionMap.get(mConferenceTemplate);
        return subscriptions == null ? Collections.<SubscriptionWrapper>emptyList() : subscriptions;
    }

    boolean isAnyActiveSubscriptionExists() {
        // Looks across all templates, not just the current one; any subscription whose state is
        // anything but OFF counts as active.
        for (List<SubscriptionWrapper> subscriptions : mSubscriptionMap.values()) {
            for (SubscriptionWrapper item : subscriptions) {
                if (item.mState.mValue != State.Value.OFF) {
                    return true;
                }
            }
        }

        return false;
    }

    // must be called only after restoring mSubscriptionMap
    private void filterOutInaccessibleTemplates() {
        // Example: if T1 has two subscriptions and T2 has an empty list, only T1 stays. A template
        // with no map entry is dropped too.
        final List<ConferenceTemplateDTO> filteredTemplates = new ArrayList<ConferenceTemplateDTO>();

        for (ConferenceTemplateDTO conferenceTemplate : mAvailableConferenceTemplates) {
            final List<SubscriptionWrapper> subscriptions = mSubscriptionMap.get(conferenceTemplate);

            if (subscriptions != null && !subscriptions.isEmpty()) {
                filteredTemplates.add(conferenceTemplate);
            }
        }

        mAvailableConferenceTemplates = filteredTemplates;
    }

    private void loadAndConvertSubscriptions() throws ApiException, InterruptedException {
        // Makes one SOAP call per template, and each result replaces that template's entry in the
        // map.
        final ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();

        for (ConferenceTemplateDTO template : mAvailableConferenceTemplates) {
            // The template is mapped twice, first to the template service's mobile DTO and then to
            // the conference service's class of the same name, which is the type this request
            // takes.
            final GetAllSubscriptionsByTemplate subscriptionsSoapRequest = new GetAllSubscriptionsByTemplate(convertTemplateDtoNamespace(convertTemplateDtoReverse(template)));
            final GetAllSubscriptionsByTemplateResponse subscriptionsSoapResult = service.getAllSubscriptionsByTemplate(subscriptionsSoapRequest);

            final List<SubscriptionWrapper> subscriptionsList = new ArrayList<SubscriptionWrapper>(subscriptionsSoapResult.mReturn.size());
            for (su.nornetia.meeting.soap.conference.dto.SubscriptionDTO result : subscriptionsSoapResult.mReturn) {
                final SubscriptionWrapper wrapped = new SubscriptionWrapper();
                SoapMapper.map(result, wrapped);
                subscriptionsList.add(wrapped);
            }

            mSubscriptionMap.put(template, subscriptionsList);
        }
    }

    private void loadContacts() throws ApiException, InterruptedException {
        final Api api = Locator.locate(Api.class);
        final GetContactList getContactList = new GetContactList();
        final GetContactListResponse response = api.getContactService().getContactList(getContactList);

        // Both a null response and a null list are turned into an ApiException, so load stops
        // before onLoad runs.
        if (response == null || response.mReturn == null) {
            throw new ApiException("null returned");
        }

        // Kept for filterOutNonContacts, which scans this list by e-mail.
        contactList = response.mReturn;

        for (final MobileContactDTO dto : contactList) {
            if (dto.mAvatarResource != null) {
                // The avatar resource id string is interned before it is stored.
                contactAvatarsMap.put(dto.mProfileId.mId, dto.mAvatarResource.mId.intern());
            }
        }
    }

    private static List<ConferenceTemplateDTO> loadTemplateList() throws ApiException, InterruptedException {
        final Api api = Locator.locate(Api.class);

        final GetConferenceTemplates freshTemplates = new GetConferenceTemplates();
        final GetConferenceTemplatesResponse response =
                api.getConferenceTemplateService().getConferenceTemplates(freshTemplates);

        // A null response fails the whole load with an ApiException rather than giving an empty
        // template list.
        if (response == null || response.mReturn == null) {
            throw new ApiException("null returned");
        }

        final List<ConferenceTemplateDTO> templates = new ArrayList<ConferenceTemplateDTO>(response.mReturn.size());
        for (MobileConferenceTemplateDTO template : response.mReturn) {
            templates.add(convertTemplateDto(template));
        }

        return templates;
    }

    private static ConferenceTemplateDTO convertTemplateDto(MobileConferenceTemplateDTO result) {
        // A null server entry becomes a null element in the template list.
        if (result != null) {
            ConferenceTemplateDTO conferenceTemplate = new ConferenceTemplateDTO();
            SoapMapper.map(result, conferenceTemplate);
            return conferenceTemplate;
        } else {
            return null;
        }
    }

    private static MobileConferenceTemplateDTO convertTemplateDtoReverse(ConferenceTemplateDTO source) {
        if (source != null) {
            MobileConferenceTemplateDTO conferenceTemplate = new MobileConferenceTemplateDTO();
            SoapMapper.map(source, conferenceTemplate);
            return conferenceTemplate;
        } else {
            return null;
        }
    }

    private static su.nornetia.meeting.soap.conference.dto.MobileConferenceTemplateDTO convertTemplateDtoNamespace(MobileConferenceTemplateDTO source) {
        // Never returns null; a null source leaves the result with whatever fields a fresh
        // instance has.
        final su.nornetia.meeting.soap.conference.dto.MobileConferenceTemplateDTO result = new su.nornetia.meeting.soap.conference.dto.MobileConferenceTemplateDTO();
        SoapMapper.map(source, result);
        return result;
    }

    List<ConferenceTemplateDTO> getTemplates() {
        return mAvailableConferenceTemplates;
    }

    List<MobileContactDTO> getContactList() {
        return contactList;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    boolean isPeriodical() {
        return mPeriodical;
    }

    void setPeriodical(boolean periodical) {
        this.mPeriodical = periodical;
    }

    public ScheduleDTO getSchedule() {
        return mSchedule;
    }

    public void setSchedule(ScheduleDTO mSchedule) {
        this.mSchedule = mSchedule;
    }

    public ConferenceTemplateDTO getConferenceTemplate() {
        return mConferenceTemplate;
    }

    ConferenceTemplateDTO getFinalConferenceTemplate() {
        // When custom parameters are set, this writes them into the current template object
        // itself, so later getConferenceTemplate calls see them as well.
        final ConferenceTemplateDTO finalTemplate = getConferenceTemplate();
        if (isCustomParametersSet()) {
            finalTemplate.mAttendeeRules = customAttendeeRules;
            finalTemplate.mAttendeeMediaState = customAttendeeMediaState;
        }
        return finalTemplate;
    }

    public void setConferenceTemplate(ConferenceTemplateDTO mConferenceTemplate) {
        this.mConferenceTemplate = mConferenceTemplate;
        resetCustomParameters();
        adjustSubscriptionByCurrentTemplate();
    }

    private void resetCustomParameters() {
        // New MediaState and ConferencePermissionType objects are made, so editing the custom
        // values never changes the template's own ones. The template's rule list and media state
        // must not be null here.
        final ConferenceTemplateDTO template = getConferenceTemplate();
        if (template != null) {
            customAttendeeMediaState = new MediaState(template.mAttendeeMediaState.mValue);
            customAttendeeRules = new ArrayList<ConferencePermissionType>(template.mAttendeeRules.size());
            for (ConferencePermissionType rule : template.mAttendeeRules) {
                customAttendeeRules.add(new ConferencePermissionType(rule.mValue));
            }
            isCustomParametersSet = false;
        }
        // Runs even when no template is set, so any snapshot held is always discarded on a
        // template change.
        dropCustomParametersBackup();
    }

    void backupCustomParameters() {
        if (!isCustomParametersBackingUp) {
            isCustomParametersBackingUp = true;
            if (customAttendeeMediaState != null) {
                customAttendeeMediaStateBackup = new MediaState(customAttendeeMediaState.mValue);
            } else {
                customAttendeeMediaStateBackup = null;
            }
            if (customAttendeeRules != null) {
                // The list is new, but the rule objects in it are shared with the live list.
                customAttendeeRulesBackup = new ArrayList<ConferencePermissionType>(customAttendeeRules);
            } else {
                customAttendeeRulesBackup = null;
            }
            isCustomParametersSetBackup = isCustomParametersSet;
        }
    }

    void restoreCustomParametersFromBackup() {
        // Does nothing without a snapshot; after a restore the snapshot is dropped, so a second
        // restore call has no effect.
        if (isCustomParametersBackingUp) {
            isCustomParametersSet = isCustomParametersSetBackup;
            customAttendeeMediaState = customAttendeeMediaStateBackup;
            customAttendeeRules = customAttendeeRulesBackup;
            dropCustomParametersBackup();
        }
    }

    void dropCustomParametersBackup() {
        // Also ends the backing-up state, so the next backupCustomParameters call takes a fresh
        // snapshot.
        customAttendeeRulesBackup = null;
        customAttendeeMediaStateBackup = null;
        isCustomParametersSetBackup = false;
        isCustomParametersBackingUp = false;
    }

    void notifyCustomParametersSet() {
        // Marks that the custom values should replace the template's own ones in
        // getFinalConferenceTemplate; only resetCustomParameters or a restore clears it.
        isCustomParametersSet = true;
    }

    boolean isCustomParametersSet() {
        return isCustomParametersSet;
    }


    String getInvitationText() {
        return mInvitationText;
    }

    void setInvitationText(String mInvitationText) {
        this.mInvitationText = mInvitationText;
    }

    String getAudioRoomPassword() {
        return mAudioRoomPassword;
    }

    void setAudioRoomPassword(String mAudioRoomPassword) {
        this.mAudioRoomPassword = mAudioRoomPassword;
    }

    List<AbstractParticipantDTO> getConferenceParticipants() {
        return mConferenceParticipants;
    }

    void setConferenceParticipants(List<AbstractParticipantDTO> conferenceParticipants) {
        // Stores the caller's list as given; later changes through either reference are shared.
        mConferenceParticipants = conferenceParticipants;
    }

    public void addConferenceParticipant(AbstractParticipantDTO abstractParticipantDTO) {
        mConferenceParticipants.add(abstractParticipantDTO);
    }

    List<TicketDTO> getTickets() {
        return mTickets;
    }

    void setTickets(List<TicketDTO> tickets) {
        mTickets = tickets;
    }

    public SubscriptionId getSubscriptionId() {
        // Null when no subscription is chosen, for example when the current template has no usable
        // one.
        return mSubscription == null ? null : mSubscription.mId;
    }

    List<ConferencePermissionType> getCustomAttendeeRules() {
        return customAttendeeRules;
    }

    MediaState getCustomAttendeeMediaState() {
        return customAttendeeMediaState;
    }

    public ConferenceId getId() {
        return mId;
    }

    public void setId(ConferenceId mId) {
        this.mId = mId;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    QuestionnaireDTO getQuestionnaireDTO() {
        return mQuestionnaireDTO;
    }

    void setQuestionnaireDTO(QuestionnaireDTO mQuestionnaireDTO) {
        this.mQuestionnaireDTO = mQuestionnaireDTO;
    }

    public boolean isRoom() {
        return mRoom;
    }

    public void setRoom(boolean room) {
        this.mRoom = room;
    }

    void setOwnerId(String ownerId) {
        this.mOwnerId = ownerId;
    }

    String getSubscriptionName() {
        return mSubscription == null ? null : mSubscription.mName;
    }

    public void setSubscription(SubscriptionDTO subscription) {
        mSubscription = subscription;
    }

    public SubscriptionDTO getSubscription() {
        return mSubscription;
    }

    boolean isIntendedToBeFastCreated() {
        // All three must hold: not a room, the flag is set, and the concrete subclass implements
        // FastStartInterface.
        return !isRoom() && intendedToBeFastCreated && this instanceof FastStartInterface;
    }

    void setIntendedToBeFastCreated(boolean intendedToBeFastCreated) {
        this.intendedToBeFastCreated = intendedToBeFastCreated;
    }

    /**
     * Removes participants that have no profile and whose e-mail matches no note contact.
     * Returns true if any participant was removed.
     */
    boolean filterOutNonContacts() {
        // contactList is only filled by loadContacts, so this must run after load.
        Iterator<AbstractParticipantDTO> iterator = getConferenceParticipants().iterator();
        boolean isFiltered = false;

        while (iterator.hasNext()) {
            final AbstractParticipantDTO participant = iterator.next();
            // A participant with a profile id always stays; only ones without a profile are
            // checked against the contacts.
            boolean isContact = participant.mProfileId != null;

            if (!isContact) {
                for (final MobileContactDTO contact : contactList) {
                    // A participant with a null e-mail never matches, since equals(null) is false.
                    if (contact.mEmail != null && contact.mEmail.equals(participant.mEmail)) {
                        // A matching e-mail alone is not enough; the contact must also have type
                        // NOTE.
                        if (contact.mType != null && contact.mType.mValue == ContactType.Value.NOTE) {
                            isContact = true;
                            break;
                        }
                    }
                }
            }

            if (!isContact) {
                // Removing through the iterator lets the list shrink while it is being walked.
                iterator.remove();
                isFiltered = true;
            }
        }

        return isFiltered;
    }

    /**
     * Subclasses report one of these values through getScheduleType.
     */
    enum ScheduleType {
        ENABLED,
        ENABLED_START_DATE_AND_DURATION_ONLY,
        ENABLED_START_DATE_AND_DURATION_AND_PERIODICAL_TYPES_ONLY,
        DISABLED,
    }

    /**
     * Checked with instanceof in isIntendedToBeFastCreated, so a subclass must implement this
     * interface for fast creation to apply.
     */
    interface FastStartInterface {
        String startImmediately() throws ApiException, InterruptedException;
    }
}
