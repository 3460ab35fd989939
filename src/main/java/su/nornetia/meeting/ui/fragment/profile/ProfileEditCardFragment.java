/*
 * Edits the user's profile in a modal card. The profile arrives as a serializable argument and
 * fills four text fields. On save the input is validated, rebuilt into a new MobileProfileDTO and
 * sent to the server by a background AsyncTask. The received dto itself is not changed. On success
 * the edited copy goes back to the target fragment under EXTRA_PROFILE_DTO with RESULT_OK and the
 * card closes, while Cancel reports RESULT_CANCELED. View fields are nulled in onDestroyView, so
 * the task checks progressContainerView before using it.
 */
package su.nornetia.meeting.ui.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.ApiExceptionAlertBuilder;
import su.nornetia.meeting.soap.ValidationException;
import su.nornetia.meeting.soap.Validator;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.user.dto.ContactInfoDTO;
import su.nornetia.meeting.soap.user.dto.ContactInfoType;
import su.nornetia.meeting.soap.user.dto.MobileProfileDTO;
import su.nornetia.meeting.soap.user.dto.Privacy;
import su.nornetia.meeting.soap.user.dto.UpdateUser;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.ButtonLocker;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.SoapMapper;

import static su.nornetia.meeting.util.Strings.indemnify;

public class ProfileEditCardFragment extends CardFragment {
    /**
     * Key for both the incoming argument and the result Intent extra, so the caller reads the
     * result under the same name it used to pass the profile in.
     */
    public static final String EXTRA_PROFILE_DTO = "extra_profile_dto";
    /**
     * Profile as received. It is the source for the form fields and for the privacy settings
     * carried over when contacts are rebuilt.
     */
    private MobileProfileDTO dto;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText aboutEditText;
    private EditText extraEditText;
    private ProgressContainerView progressContainerView;
    private ButtonLocker locker = new ButtonLocker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must hold a MobileProfileDTO under EXTRA_PROFILE_DTO. Without arguments
        // this line throws, and a missing extra leaves dto null, so onCreateCardView fails on
        // dto.mName.
        dto = (MobileProfileDTO) getArguments().getSerializable(EXTRA_PROFILE_DTO);
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        progressContainerView = (ProgressContainerView) root.findViewById(R.id.containerProgress);
        progressContainerView.setProgress(false, false);
        nameEditText = (EditText) root.findViewById(R.id.editTextName);
        nameEditText.setText(dto.mName);
        phoneEditText = (EditText) root.findViewById(R.id.editTextPhone);
        // Contact entries may be absent, and a null contact gives an empty field rather than a
        // NullPointerException.
        phoneEditText.setText(dto.mPrimaryPhone != null ? dto.mPrimaryPhone.mContent : null);
        aboutEditText = (EditText) root.findViewById(R.id.editTextAbout);
        aboutEditText.setText(dto.mNote);
        extraEditText = (EditText) root.findViewById(R.id.editTextExtra);
        extraEditText.setText(dto.mAdditionalContact != null ? dto.mAdditionalContact.mContent : null);
        // Only the name field is given to the locker, which onSetupButtons also attaches to the
        // Save button.
        locker.attachToTextFields(nameEditText);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.profileChanging);
    }

    @Override
    public void onSetupButtons() {
        // Cancel tells the target fragment, if one is set, RESULT_CANCELED with no data, then
        // leaves the card.
        getNeutralButton().setText(R.string.cancel).displayAsHome().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
                goBack();
            }
        });
        getPositiveButton().setText(R.string.save).displayAsAction(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveProfile();
            }
        });
        locker.attachToButtons(getPositiveButton());
    }

    @Override
    public void onDestroyView() {
        // Drops view references because the save task can finish after the view is gone, and it
        // tests for null before touching progressContainerView.
        extraEditText = null;
        aboutEditText = null;
        phoneEditText = null;
        nameEditText = null;
        progressContainerView = null;
        super.onDestroyView();
    }

    /**
     * On a failed check validateInputData has already shown the alert, and nothing is sent.
     */
    private void onSaveProfile() {
        if (validateInputData()) {
            saveProfile();
        }
    }

    private void saveProfile() {
        MobileProfileDTO dto = createUpdatedProfileDto();
        new SaveProfileAsyncTask(dto).execute();
    }

    /**
     * An empty field removes its value by setting it to null; for example, a cleared phone field
     * gives mPrimaryPhone null. A non-empty contact keeps the old entry's privacy setting, or gets
     * PUBLIC when there was no old entry.
     */
    private MobileProfileDTO createUpdatedProfileDto() {
        MobileProfileDTO dto = new MobileProfileDTO();
        // Hands the received profile and the new instance to SoapMapper before the form values
        // below overwrite name, note and both contacts.
        SoapMapper.map(this.dto, dto);
        dto.mName = indemnify(nameEditText);
        if (!indemnify(aboutEditText).isEmpty()) {
            dto.mNote = indemnify(aboutEditText);
        } else {
            dto.mNote = null;
        }
        if (!indemnify(extraEditText).isEmpty()) {
            // The additional contact is built with a null type, while the phone entry below is
            // tagged PHONE.
            dto.mAdditionalContact = new ContactInfoDTO(
                    null,
                    indemnify(extraEditText),
                    this.dto.mAdditionalContact != null ? this.dto.mAdditionalContact.mPrivacySetting : new Privacy(Privacy.Value.PUBLIC)
            );
        } else {
            dto.mAdditionalContact = null;
        }
        if (!indemnify(phoneEditText).isEmpty()) {
            dto.mPrimaryPhone = new ContactInfoDTO(
                    new ContactInfoType(ContactInfoType.Value.PHONE),
                    indemnify(phoneEditText),
                    this.dto.mPrimaryPhone != null ? this.dto.mPrimaryPhone.mPrivacySetting : new Privacy(Privacy.Value.PUBLIC)
            );
        } else {
            dto.mPrimaryPhone = null;
        }
        return dto;
    }

    /**
     * Reports failure through its result, with null meaning success, so onPostExecute can branch
     * on the main thread.
     */
    private class SaveProfileAsyncTask extends AsyncTask<Void, Void, Throwable> {
        private final MobileProfileDTO dto;

        private SaveProfileAsyncTask(MobileProfileDTO dto) {
            this.dto = dto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The task holds the fragment, not the view, so the view may already be destroyed
            // here.
            if (progressContainerView != null) {
                progressContainerView.setProgress(true);
            }
        }

        @Override
        protected Throwable doInBackground(Void... params) {
            try {
                Api API = Locator.locate(Api.class);
                API.getUserService().updateUser(new UpdateUser(dto));
                // After updateUser succeeds, the fetched profile and the saved dto go to
                // SoapMapper. A null profile is skipped and still counts as success.
                ProfileDTO profile = API.getProfileInfo();
                if (profile != null) {
                    SoapMapper.map(dto, profile);
                }
                return null;
            } catch (ApiException e) {
                return e;
            } catch (InterruptedException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable e) {
            if (e != null) {
                if (progressContainerView != null) {
                    progressContainerView.setProgress(false);
                }
                // getActivity is null once the fragment is detached, and then no alert is built.
                if (e instanceof ApiException && getActivity() != null) {
                    new ApiExceptionAlertBuilder(getActivity(), (ApiException) e).show();
                }
            } else {
                if (getTargetFragment() != null) {
                    Intent result = new Intent();
                    // The result carries the edited copy, not the original dto.
                    result.putExtra(EXTRA_PROFILE_DTO, dto);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                    goBack();
                }
            }
        }
    }

    /**
     * Checks name, extra, phone and about in that order. The first failure throws
     * ValidationException, so later fields go unchecked and exactly one alert is shown.
     */
    private boolean validateInputData() {
        try {
            Validator.validate(indemnify(nameEditText), R.string.name, Validator.TYPE_PROFILE_NAME);
            Validator.validate(indemnify(extraEditText), R.string.extra, Validator.TYPE_PROFILE_EXTRA);
            Validator.validate(indemnify(phoneEditText), R.string.phoneNoVVoIP, Validator.TYPE_PROFILE_PHONE);
            Validator.validate(indemnify(aboutEditText), R.string.about_contact, Validator.TYPE_PROFILE_ABOUT);
            return true;
        } catch (ValidationException e) {
            Validator.showAlert(getActivity(), e);
            return false;
        }
    }

    @Override
    public boolean isModal() {
        return true;
    }

}
