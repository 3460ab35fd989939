/*
 * Reads a ParticipantAggregator from the arguments in onCreate and fills the edit fields from it
 * in onCreateCardView. On Save, each field's text is compared with the aggregator's value,
 * building a list of update request DTOs in a fixed order. A validation error shows an alert and
 * sends nothing, and an empty list just goes back. Otherwise one SaveContactTask sends the
 * requests in the background. The saveTask field guards against a second save, and onDestroy
 * cancels it.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiExceptionAlertBuilder;
import su.nornetia.meeting.soap.ParticipantAggregator;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.contact.ContactWebServiceSoapBinding;
import su.nornetia.meeting.soap.contact.dto.ContactId;
import su.nornetia.meeting.soap.contact.dto.ContactType;
import su.nornetia.meeting.soap.contact.dto.UpdateNoteContactName;
import su.nornetia.meeting.soap.contact.dto.UpdateNoteContactPhone;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalContactInfos;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalNote;
import su.nornetia.meeting.soap.contact.dto.UpdatePersonalTags;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/**
 * Edits the personal data of a server contact: the note and tags of any contact, plus the name,
 * phone and e-mail of a note contact. Only changed values are sent. The result goes to the target
 * fragment, which implements TargetFragmentInterface; on success the card goes back.
 */
public class ContactEditCardFragment extends CardFragment {

    private static final String EXTRA_CONTACT = "extra_contact";

    /**
     * Implemented by the fragment that opened the editor.
     */
    public interface TargetFragmentInterface {
        void onSaveSuccess();

        void onSaveFailed(Throwable cause);
    }

    /**
     * The values the form started from; every comparison in save is made against them.
     */
    private ParticipantAggregator contact;

    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextPhone;
    private EditText editTextNote;
    private EditText editTextTags;

    /**
     * Attached to the Save button in onSetupButtons and, for note contacts only, to the name
     * field; both are detached in onDestroyView.
     */
    private final ButtonLocker buttonLocker = new ButtonLocker();
    /**
     * Not null while a save is running, so save returns at once. It is cleared in onPostExecute
     * and in onDestroy.
     */
    private SaveContactTask saveTask;

    /**
     * The target fragment receives the save callbacks through getTarget, and only if it implements
     * TargetFragmentInterface. The request code is 0.
     */
    public static ContactEditCardFragment create(ParticipantAggregator contact, Fragment target) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_CONTACT, contact);
        ContactEditCardFragment fragment = new ContactEditCardFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is not null-checked here, so the fragment must be built through create,
        // which stores the contact.
        contact = (ParticipantAggregator) getArguments().getSerializable(EXTRA_CONTACT);
    }

    @Override
    public void onSetupButtons() {
        getNeutralButton()
                .setText(R.string.back)
                .displayAsHome()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });

        getPositiveButton()
                .setText(R.string.save)
                .displayAsAction(0)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });

        buttonLocker.attachToButtons(getPositiveButton());
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_edit, container, false);

        TextView textViewName = (TextView) v.findViewById(R.id.textName);
        editTextName = (EditText) v.findViewById(R.id.editTextName);
        editTextEmail = (EditText) v.findViewById(R.id.editTextEmail);
        editTextPhone = (EditText) v.findViewById(R.id.editTextPhone);
        editTextNote = (EditText) v.findViewById(R.id.editTextNote);
        editTextTags = (EditText) v.findViewById(R.id.editTextTags);

        // The header shows the best name even when the name field is hidden for non-note contacts.
        textViewName.setText(contact.getBestName());
        // Restored views keep what the user typed.
        if (savedInstanceState == null) {
            editTextName.setText(contact.getName());
            editTextEmail.setText(contact.getEmail());
            editTextPhone.setText(contact.getPhone());
            editTextNote.setText(contact.getNote());
            // Tags are joined with ", ", so [work, home] shows as "work, home"; save splits this
            // text back with Strings.splitTags to compare it.
            editTextTags.setText(contact.getTags() != null ? TextUtils.join(", ", contact.getTags()) : "");
        }

        // Name, phone and e-mail belong to the contact's own profile unless it is a note contact.
        if (!isNoteContact()) {
            editTextName.setVisibility(View.GONE);
            editTextEmail.setVisibility(View.GONE);
            editTextPhone.setVisibility(View.GONE);
        } else {
            // Only the name field is attached. Phone and e-mail may be left empty, because save
            // validates them only when they are not empty.
            buttonLocker.attachToTextFields(editTextName);
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(contact.getBestName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        buttonLocker.detachFromButtons();
        buttonLocker.detachFromTextFields();
        editTextName = null;
        editTextEmail = null;
        editTextPhone = null;
        editTextNote = null;
        editTextTags = null;
    }

    @Override
    public void onDestroy() {
        if (saveTask != null) {
            saveTask.cancel(false);
            saveTask = null;
        }
        super.onDestroy();
    }

    private boolean isNoteContact() {
        return contact.getContactType() == ContactType.Value.NOTE;
    }

    private void save() {
        // A null note field means the view is destroyed and there is nothing to read.
        if (saveTask != null || editTextNote == null) {
            return;
        }
        ContactId contactId = new ContactId();
        // The ContactId keeps a null mId when the aggregator has no contact id.
        contactId.mId = contact.getContactId() != null ? contact.getContactId().mId : null;

        // Request DTOs of mixed types, sent in the order they are added here and dispatched by
        // type in doInBackground.
        List<Object> requests = new ArrayList<>();
        try {
            // Unlike name, phone and e-mail, the note is not trimmed, so whitespace alone counts
            // as a change.
            String note = Strings.indemnify(editTextNote);
            Validator.validate(note, R.string.note, Validator.TYPE_CONTACT_NOTE);
            if (!note.equals(Strings.indemnify(contact.getNote()))) {
                requests.add(new UpdatePersonalNote(contactId, note));
            }
            List<String> tags = Strings.splitTags(Strings.indemnify(editTextTags));
            List<String> oldTags = contact.getTags() != null ? contact.getTags() : new ArrayList<String>();
            // List.equals compares element by element in order, so a different order from
            // splitTags alone also sends UpdatePersonalTags.
            if (!tags.equals(oldTags)) {
                requests.add(new UpdatePersonalTags(contactId, tags));
            }
            if (isNoteContact()) {
                String name = Strings.indemnify(editTextName).trim();
                Validator.validate(name, R.string.name, Validator.TYPE_CONTACT_NOTE_NAME);
                if (!name.equals(Strings.indemnify(contact.getName()))) {
                    requests.add(new UpdateNoteContactName(contactId, name));
                }
                String phone = Strings.indemnify(editTextPhone).trim();
                // An empty phone skips validation. If a phone was stored, the empty string is then
                // sent as the change.
                if (Strings.isNotNullOrEmpty(phone)) {
                    Validator.validate(phone, R.string.phoneNoVVoIP, Validator.TYPE_CONTACT_PHONE);
                }
                if (!phone.equals(Strings.indemnify(contact.getPhone()))) {
                    requests.add(new UpdateNoteContactPhone(contactId, phone));
                }
                String email = Strings.indemnify(editTextEmail).trim();
                if (Strings.isNotNullOrEmpty(email)) {
                    Validator.validate(email, R.string.email, Validator.TYPE_CONTACT_EMAIL);
                }
                if (!email.equals(Strings.indemnify(contact.getEmail()))) {
                    // A changed e-mail is sent as UpdatePersonalContactInfos.
                    requests.add(new UpdatePersonalContactInfos(contactId, email));
                }
            }
        } catch (ValidationException e) {
            // Validation stops at the first bad field, and none of the changes collected so far
            // are sent.
            Validator.showAlert(getActivity(), e);
            return;
        }

        // With nothing changed, the card closes without a network call or a target callback.
        if (requests.isEmpty()) {
            goBack();
            return;
        }
        saveTask = new SaveContactTask(requests);
        saveTask.execute();
    }

    private TargetFragmentInterface getTarget() {
        Fragment target = getTargetFragment();
        return target instanceof TargetFragmentInterface ? (TargetFragmentInterface) target : null;
    }

    /**
     * Sends the update requests one after another. The first failure stops the rest.
     */
    private class SaveContactTask extends AsyncTask<Void, Void, Exception> {
        /**
         * Owned by this task and read only in doInBackground.
         */
        private final List<Object> requests;

        private SaveContactTask(List<Object> requests) {
            this.requests = requests;
        }

        @Override
        protected void onPreExecute() {
            // Disabled so the same requests cannot be sent twice; it is re-enabled only if the
            // fragment is still attached at the end.
            getPositiveButton().setEnabled(false);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                ContactWebServiceSoapBinding contactService = Locator.locate(Api.class).getContactService();
                // Requests run one by one, so a failure leaves the earlier ones applied. For
                // example, if the note is saved and the tags fail, the note stays changed and the
                // target gets onSaveFailed.
                for (Object request : requests) {
                    if (request instanceof UpdatePersonalNote) {
                        contactService.updatePersonalNote((UpdatePersonalNote) request);
                    } else if (request instanceof UpdatePersonalTags) {
                        contactService.updatePersonalTags((UpdatePersonalTags) request);
                    } else if (request instanceof UpdateNoteContactName) {
                        contactService.updateNoteContactName((UpdateNoteContactName) request);
                    } else if (request instanceof UpdateNoteContactPhone) {
                        contactService.updateNoteContactPhone((UpdateNoteContactPhone) request);
                    } else if (request instanceof UpdatePersonalContactInfos) {
                        contactService.updatePersonalContactInfos((UpdatePersonalContactInfos) request);
                    }
                }
                return null;
            } catch (ApiException | InterruptedException e) {
                // Returned rather than thrown, so onPostExecute receives it on the main thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception result) {
            // Cleared first, so a later save is possible even if the fragment was detached
            // meanwhile.
            saveTask = null;
            if (!isAttached()) {
                // A detached fragment has no activity or buttons to update.
                return;
            }
            getPositiveButton().setEnabled(true);
            TargetFragmentInterface target = getTarget();
            if (result == null) {
                if (target != null) {
                    target.onSaveSuccess();
                }
                goBack();
            } else {
                if (target != null) {
                    target.onSaveFailed(result);
                }
                // Only an ApiException shows an alert; an InterruptedException reaches the target
                // alone, and the card stays open.
                if (result instanceof ApiException) {
                    new ApiExceptionAlertBuilder(getActivity(), (ApiException) result).show();
                }
            }
        }
    }
}
