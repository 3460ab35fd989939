/*
 * Lets the user pick a conference template from a single-choice list and writes the choice into
 * the shared ConferenceModel. The list is filled from the model's templates, and the row matching
 * the model's current template is checked when the view is built. A click on another row goes to
 * askForTemplateChange, which either asks for confirmation (when custom parameters are set) or
 * applies the change at once. setupModelAndCommit then updates the model, drops participants with
 * no e-mail when leaving a phone-only template, commits, and the fragment goes back.
 * previouslySelectedListItem is shared by the click listener and the dialog callback to restore or
 * move the check mark.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Iterator;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.AbstractParticipantDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateAudioTranslationType;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateDTO;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.CardListItemView;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class TemplateSelectionFragment extends BaseConferenceEditFragment {

    /**
     * Created with the fragment, so the adapter outlives view recreation and is refilled from the
     * model by updateViews.
     */
    private TemplateListAdapter templateListAdapter = new TemplateListAdapter();

    private ListView listView;

    /**
     * Row of the template the model uses now. A click on this same row does nothing while the model
     * holds that row's template. It moves only
     * once a change is accepted.
     */
    private int previouslySelectedListItem;

    public static TemplateSelectionFragment create(ConferenceModel model) {
        TemplateSelectionFragment fragment = new TemplateSelectionFragment();
        fragment.setModel(model);
        return fragment;
    }

    /**
     * Called when the model changes; only refreshes the template list, leaving the checked row as
     * it is.
     */
    @Override
    protected void onModelChanged(ConferenceModel model) {
        updateViews(model);
    }

    private void updateViews(ConferenceModel model) {
        templateListAdapter.setItems(model.getTemplates());
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_selector, container, false);
        listView = (ListView)view.findViewById(R.id.list);
        listView.setAdapter(templateListAdapter);
        // Single-choice mode makes the list track one checked row; askForTemplateChange reads the
        // newly clicked row back through getCheckedItemPosition.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Select template from current model
        final int selectedListItem = getSelectedTemplateIndexFromModel();
        // Starts tracking from the model's row so a first click on that same row does nothing.
        previouslySelectedListItem = selectedListItem;
        listView.setItemChecked(selectedListItem, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click passes when it lands on another row, or on the same row whose template
                // is no longer the model's. For example, with row 1 recorded and the model still
                // on row 1's template, clicking row 1 is ignored.
                if (previouslySelectedListItem != position || !isModelTemplateAt(position)) {
                    askForTemplateChange();
                }
            }
        });

        // Fills the adapter from the model's template list after the check state and listener are
        // set up.
        updateViews(getModel());
        return view;
    }

    @Override
    public void onSetupButtons() {
        getNeutralButton().displayAsHome().setText(R.string.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title depends on whether the model describes a room or an event.
        setTitle(getModel().isRoom() ? R.string.template_room : R.string.template_event);
    }

    private class TemplateListAdapter extends BaseListAdapter<ConferenceTemplateDTO> {

        @Override
        protected View createView(View convertView, int position) {
            return new CardListItemView(TemplateSelectionFragment.this.getContext());
        }

        @Override
        protected void updateView(ConferenceTemplateDTO item, View view) {
            CardListItemView itemView = (CardListItemView)view;
            itemView.setCaption(item.mName);
        }
    }

    /**
     * Returns the index of the first template whose id string equals the model template's id
     * string, or 0 when none match. For example, with template ids [a, b, c] and model id b it
     * returns 1. With no model template, or with id x, it returns 0, so the first row is checked
     * by default.
     */
    public int getSelectedTemplateIndexFromModel() {

        final String modelTemplateId;
        if (getModel().getConferenceTemplate() != null)
            modelTemplateId = getModel().getConferenceTemplate().mId.mId;
        else
            modelTemplateId = null;

        List<ConferenceTemplateDTO> templates = getModel().getTemplates();
        for (int i = 0; i < templates.size(); i++) {
            ConferenceTemplateDTO template = templates.get(i);
            if (template.mId != null && modelTemplateId != null && modelTemplateId.equals(template.mId.mId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True only when the model has a template with a non-null id and the row at position exists
     * and carries the same id string. Out-of-range positions and null ids give false.
     */
    private boolean isModelTemplateAt(int position) {
        ConferenceTemplateDTO current = getModel().getConferenceTemplate();
        List<ConferenceTemplateDTO> templates = getModel().getTemplates();
        if (current == null || current.mId == null || current.mId.mId == null
                || position < 0 || position >= templates.size()) {
            return false;
        }
        ConferenceTemplateDTO template = templates.get(position);
        return template.mId != null && current.mId.mId.equals(template.mId.mId);
    }

    /**
     * Показывает alert, если при смене шаблона будут сброшены заданные параметры
     */
    private void askForTemplateChange() {
        // Does nothing once the fragment is detached or before the list view exists.
        if (getActivity() != null && listView != null) {
            final int selectedListItem = listView.getCheckedItemPosition();
            final ConferenceTemplateDTO selectedTemplate = templateListAdapter.getItem(selectedListItem);

            // With custom parameters set, the change needs confirmation. The check goes back to
            // the previous row until the user accepts, so choosing "no" leaves the list matching
            // the model.
            if (getModel().isCustomParametersSet()) {
                // Сбросить пункт
                listView.setItemChecked(selectedListItem, false);
                listView.setItemChecked(previouslySelectedListItem, true);

                AlertDialogsHelper.createBuilder(getActivity())
                        .setMessage(getResources().getString(R.string.templateChangeAlert, selectedTemplate.mName))
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On acceptance the check moves to the new row, and the recorded
                                // row advances only here.
                                listView.setItemChecked(previouslySelectedListItem, false);
                                listView.setItemChecked(selectedListItem, true);
                                previouslySelectedListItem = selectedListItem;
                                setupModelAndCommit(selectedTemplate);
                                goBack();
                            }
                        })
                        .show();
            } else {
                // No confirmation is needed, so the row is recorded and the template applied right
                // away.
                previouslySelectedListItem = selectedListItem;
                listView.setSelection(selectedListItem);
                setupModelAndCommit(selectedTemplate);
                goBack();
            }
        }
    }

    /**
     * Applies selectedTemplate to the model and commits. The participant cleanup must run before
     * setConferenceTemplate, because it compares against the old template that the call replaces.
     */
    private void setupModelAndCommit(ConferenceTemplateDTO selectedTemplate) {
        ConferenceModel model = getModel();
        ConferenceTemplateDTO oldTemplate = model.getConferenceTemplate();

        // При смене шаблона с варианта, когда своя телефония, на любой другой
        // участники без e-mail удаляются. Об этом нужно уведомить
        // пользователя в виде alert'а.
        if (oldTemplate != null && oldTemplate.mAudioTranslationType.mValue == ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY) {
            if (selectedTemplate != null && selectedTemplate.mAudioTranslationType.mValue != ConferenceTemplateAudioTranslationType.Value.PHONE_ONLY) {
                boolean isChanged = false;

                // Removes through the iterator, editing the model's participant list in place
                // while walking it.
                Iterator<AbstractParticipantDTO> it = model.getConferenceParticipants().iterator();
                while (it.hasNext()) {
                    AbstractParticipantDTO participant = it.next();

                    // Удаляются участники без e-mail'a
                    if (Strings.isNullOrEmpty(participant.mEmail)) {
                        it.remove();
                        isChanged = true;
                    }
                }

                // The alert is shown only if at least one participant was removed. Its wording
                // depends on whether the domain info reports outgoing calls as available; a null
                // domain or null flag counts as not available.
                if (isChanged) {
                    DomainDTO domainInfo = Locator.locate(Api.class).getDomainInfo();
                    final boolean outgoingCallAvailable = domainInfo != null && Boolean.TRUE.equals(domainInfo.mOutgoingCallAvailable);

                    AlertDialogsHelper.createBuilder(getActivity())
                            .setMessage(outgoingCallAvailable ? R.string.participantsWithoutEmailChangedAlert : R.string.participantsWithoutEmailChangedAlertNoVVoIP)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }

        model.setConferenceTemplate(selectedTemplate);
        // The subscription is adjusted after the new template is set, so it follows the template
        // just chosen.
        model.adjustSubscriptionByCurrentTemplate();
        // Redraws the rows before commitModel.
        templateListAdapter.notifyDataSetInvalidated();

        commitModel();
    }

    @Override
    public boolean isModal() {
        return true;
    }
}
