/*
 * Shows a modal card with the details of one conference document, loaded by id through a loader,
 * and lets the user view, share or remove it, or on tablets open it for demonstration. The loader
 * result fills the fields in updateEverything. Push messages reload the card when the same
 * document is updated and close it when it is deleted. Session model changes refresh the menu
 * items and buttons that depend on permissions. Viewing or sharing first downloads the file
 * through the session's download controller; the chosen intent factory and the download token are
 * kept across saved state, and a chooser intent fires once the download reaches DOWNLOADED. Phone
 * and tablet differences go to an Agent picked in onAttach, and the preview image loads only after
 * the image view has been laid out and its width is known.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.download.DownloadController;
import su.nornetia.meeting.controller.download.DownloadTask;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.model.documents.FsNodeFileEntry;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.documents.DocumentsWebServiceSoapBinding;
import su.nornetia.meeting.soap.documents.dto.DeleteInConference;
import su.nornetia.meeting.soap.documents.dto.DocumentConversionState;
import su.nornetia.meeting.soap.documents.dto.DocumentFormat;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.documents.dto.ResourceIdElement;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ArrowSide;
import su.nornetia.meeting.ui.fragment.video.controls.dropDown.ControlsDropdown;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.FixedSizeListView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.image.ImageLoader;
import su.nornetia.meeting.util.image.SoapImageLoader;
import su.nornetia.meeting.util.sosm.SosmDataBuilder;

/**
 * Serves as its own loader callback, preview layout listener, image load listener, session
 * listener, push-message listener, download listener and click handler. The session, download,
 * push-message and layout registrations are each undone in a matching teardown callback.
 */
public class DocumentDetailsCardFragment extends CardFragment implements
        LoaderManager.LoaderCallbacks<DocumentResourceDto>, View.OnLayoutChangeListener, ImageLoader.Listener,
        SessionController.Listener, Api.CometListener, DownloadController.Listener, View.OnClickListener {
    /**
     * Argument key for the document id. It is read when the loader is created and when incoming
     * push messages are matched against this card.
     */
    public static final String EXTRA_DOCUMENT_ID = "extra_document_id";

    /**
     * Saved-state keys that let a view or share request that is waiting on a download survive
     * recreation of the fragment.
     */
    private static final String EXTRA_PENDING_INTENT = "extra_pending_intent";
    private static final String EXTRA_DOWNLOAD_TOKEN = "extra_download_token";

    private final SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * Obtained from the session controller in the constructor, so every listener and download call
     * goes through the current session's controller.
     */
    private final DownloadController downloadController;

    /**
     * Non-null only while a view or share request waits for its download to finish. It is cleared
     * once the intent has been fired.
     */
    private IntentFactory pendingIntentFactory;
    /**
     * -1 means no download is known yet. Otherwise it holds the token from findDownload after a
     * load, or from postDownload after a request.
     */
    private int downloadToken = -1;

    private View buttonPreview;
    private DocumentResourceDto document;
    private TextView textDocumentStatus;
    /**
     * Becomes true once the preview image has been delivered, which stops the status spinner from
     * showing for a converted document.
     */
    private boolean isAvatarLoaded;
    private View viewConvertingProgress;
    private TextView infoName;
    private TextView infoSize;
    private TextView infoAuthor;
    private TextView infoCreated;
    private TextView infoFormat;
    private TextView infoPages;
    private ProgressContainerView progressContainerView;
    @Nullable
    private String pendingImageIdToLoad;
    @Nullable
    private ImageLoader imageLoader;
    private ImageView imagePreview;
    private Interface anInterface;
    private Agent agent;
    /**
     * The deletion confirmation dialog, kept so that onDestroyView can dismiss it.
     */
    private AlertDialog alertDialog;

    public DocumentDetailsCardFragment() {
        // Field initializers run before the constructor body, so sessionController is already set
        // when this line runs.
        downloadController = sessionController.obtainDownloadController();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a pending view or share request and its download token, both written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            pendingIntentFactory = (IntentFactory) savedInstanceState.getSerializable(EXTRA_PENDING_INTENT);
            downloadToken = savedInstanceState.getInt(EXTRA_DOWNLOAD_TOKEN);
        }
        setHasOptionsMenu(true);
        // Registered as a weak listener and removed in onDestroy.
        sessionController.addWeakListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        downloadController.addListener(this);
        // The host context must implement Interface, or this cast throws ClassCastException.
        anInterface = (Interface) context;
        // The isPhone resource picks the agent that controls the menu, buttons, title and the
        // open-for-demonstration action.
        agent = context.getResources().getBoolean(R.bool.isPhone) ? new PhoneAgent() : new TabletAgent();
    }

    @Override
    public boolean isModal() {
        // Reports this card as modal.
        return true;
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_document_details, container, false);

        infoName = (TextView) v.findViewById(R.id.formInfoName);
        infoSize = (TextView) v.findViewById(R.id.formInfoSize);
        infoAuthor = (TextView) v.findViewById(R.id.formInfoAuthor);
        infoFormat = (TextView) v.findViewById(R.id.formInfoFormat);
        infoPages = (TextView) v.findViewById(R.id.formInfoPages);
        infoCreated = (TextView) v.findViewById(R.id.formInfoCreated);
        imagePreview = (ImageView) v.findViewById(R.id.imageFilePreview);
        imagePreview.addOnLayoutChangeListener(this);
        progressContainerView = (ProgressContainerView) v.findViewById(R.id.containerProgress);
        // Progress stays visible until onLoadFinished delivers a document.
        progressContainerView.setProgress(true, false);
        viewConvertingProgress = v.findViewById(R.id.containerConvertingProgress);
        textDocumentStatus = (TextView) v.findViewById(R.id.textDocumentStatus);

        buttonPreview = v.findViewById(R.id.buttonPreview);
        // Null checks let layouts that lack these views still work. The button stays hidden until
        // a loaded document passes the share-or-view check.
        if (buttonPreview != null) {
            buttonPreview.setOnClickListener(this);
            buttonPreview.setVisibility(сanShareOrViewDocument() ? View.VISIBLE : View.GONE);
        }

        View containerDocumentPreview = v.findViewById(R.id.containerDocumentPreview);
        if (containerDocumentPreview != null) containerDocumentPreview.setOnClickListener(this);

        // Loader id 0 gets the arguments, which carry the document id. initLoader reuses an
        // existing loader, so a recreated view receives the cached result.
        getLoaderManager().initLoader(0, getArguments(), this);

        // Hides the status text and shows the spinner while the document loads.
        setDocumentStatus(0, true);

        Api api = Locator.locate(Api.class);
        // Registered for each created view and removed in onDestroyView.
        api.addCometListener(this);

        return v;
    }

    @Override
    public void onSetupButtons() {
        agent.onSetupButtons();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        agent.onCreateOptionsMenu(menu, inflater);

        // Both agent menus must define these items, because the findItem results are used without
        // a null check. Their visibility follows the same permission checks that guard the actions
        // themselves.
        menu.findItem(R.id.action_remove).setVisible(сanRemoveDocument());
        menu.findItem(R.id.action_share).setVisible(сanShareOrViewDocument());
    }

    @Override
    public void onStart() {
        super.onStart();
        agent.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPreview:
            case R.id.containerDocumentPreview:
                // Both the explicit button and a tap on the preview area open the file in another
                // app.
                downloadFileAndFireIntent(new ViewIntentFactory());
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_remove:
                onRemoveDocument();
                return true;
            case R.id.action_share:
                // Sharing uses the same download-then-fire path as viewing, with a different
                // intent factory.
                downloadFileAndFireIntent(new ShareIntentFactory());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // IntentFactory extends Serializable, so a pending request survives process recreation
        // together with its token.
        outState.putSerializable(EXTRA_PENDING_INTENT, pendingIntentFactory);
        outState.putInt(EXTRA_DOWNLOAD_TOKEN, downloadToken);
    }

    @Override
    public void onDestroyView() {
        // Undoes the push-message registration made in onCreateCardView.
        Api api = Locator.locate(Api.class);
        api.removeCometListener(this);

        super.onDestroyView();
        // Dropping the view references lets later download, image and removal callbacks skip UI
        // updates through their null checks.
        textDocumentStatus = null;
        viewConvertingProgress = null;
        infoSize = null;
        infoAuthor = null;
        infoFormat = null;
        infoPages = null;
        infoCreated = null;
        progressContainerView = null;
        if (imagePreview != null) imagePreview.removeOnLayoutChangeListener(this);
        imagePreview = null;
        // Dismisses the confirmation dialog so it does not outlive the view it belongs to.
        if(alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onDetach() {
        anInterface = null;
        downloadController.removeListener(this);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        sessionController.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onModelChanged(SessionModel model, int mask) {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            agent.onSetupButtons();
        }

        if (buttonPreview != null) buttonPreview.setVisibility(сanShareOrViewDocument() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSessionStateChanged(SessionController sessionController, Object state) { /* SessionController.Listener. NO OP */ }

    @Override
    public Loader<DocumentResourceDto> onCreateLoader(int id, Bundle args) {
        // args are the fragment arguments passed to initLoader or restartLoader, and they carry
        // the document id.
        return new DocumentInfoLoader(getActivity(), args.getString(EXTRA_DOCUMENT_ID));
    }

    @Override
    public void onLoadFinished(Loader<DocumentResourceDto> loader, DocumentResourceDto document) {
        if (progressContainerView != null) progressContainerView.setProgress(false);

        // A null result is treated as "document unavailable", and the card closes.
        if (document == null) {
            this.document = null;
            goBack();
            return;
        }
        this.document = document;
        // Looks for an existing download of an equal task, which means the same resource id and
        // name as defined by DocumentDownloadTask.equals. A file that was already fetched can then
        // be opened without downloading it again.
        downloadToken = downloadController.findDownload(getDownloadTask());

        updateEverything(document);
        setupButtons();
    }

    @Override
    public void onLoaderReset(Loader<DocumentResourceDto> loader) { /* NO OP */ }

    @Override
    public void onError() { /* NO OP */ }

    @Override
    public void onDownloadStateChanged(int downloadToken) {
        // Ignores other downloads, and ignores changes when no document is loaded or no request is
        // pending.
        if (downloadToken != this.downloadToken || document == null || pendingIntentFactory == null) return;
        // The download callback may arrive off the main thread, so the status update and the
        // intent launch are posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDocumentStatus(document);
                // Fires only on DOWNLOADED. An ERROR state only updates the status text, and the
                // request stays pending.
                if (downloadController.getDownloadState(DocumentDetailsCardFragment.this.downloadToken) == DownloadController.DownloadState.DOWNLOADED) {
                    firePendingIntent(pendingIntentFactory);
                }
            }
        });
    }

    private void firePendingIntent(IntentFactory intentFactory) {
        // Does nothing without a factory, an attached activity or a loaded document.
        if (intentFactory == null || getActivity() == null || document == null) return;

        Uri downloadUri = downloadController.getDownloadUri(downloadToken, getActivity());
        Intent intent = intentFactory.createIntent(downloadUri, document.mResource.mMimeType, getActivity());
        startActivity(intent);
        // Clearing the factory makes later state changes of the same download return early instead
        // of firing the intent again.
        pendingIntentFactory = null;
    }

    private void setDocumentStatus(@StringRes int textResId, boolean isProgressVisible) {
        if (textDocumentStatus != null) {
            // 0, or any non-positive id, hides the status text. The spinner is controlled
            // separately.
            if (textResId <= 0) {
                textDocumentStatus.setVisibility(View.GONE);
            } else {
                textDocumentStatus.setVisibility(View.VISIBLE);
                textDocumentStatus.setText(textResId);
            }
        }
        setProgress(isProgressVisible);
    }

    private void setProgress(boolean isProgressVisible) {
        if (viewConvertingProgress != null) {
            viewConvertingProgress.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        }
    }

    private boolean сanRemoveDocument() {
        // Removal is allowed for the document owner or a moderator, but never for the document
        // that is currently being presented in the session.
        SessionModel sessionModel = sessionController.getModel();
        ProfileDTO profileInfo = Locator.locate(Api.class).getProfileInfo();
        return document != null
                && sessionModel != null
                && profileInfo != null
                && (profileInfo.mId.mId.equals(document.mOwner.mId) || sessionModel.getUserParticipant().isModerator())
                && !document.mResource.mId.mId.equals(sessionModel.getPresentedDocumentId());
    }

    private boolean сanShareOrViewDocument() {
        // The document must have finished converting, neither in progress nor failed. The user
        // must be its owner or a moderator, or the source must be public and the user must hold
        // the download permission for its kind. That permission is DOWNLOAD_RECORD for recordings
        // and DOWNLOAD_DOCUMENTS otherwise. Because && binds tighter than ||, each public-source
        // clause forms its own group.
        SessionModel sessionModel = sessionController.getModel();
        ProfileDTO profileInfo = Locator.locate(Api.class).getProfileInfo();
        return document != null
                && sessionModel != null
                && profileInfo != null
                && document.mConversionState != null
                && document.mConversionState.mValue != DocumentConversionState.Value.IN_PROGRESS
                && document.mConversionState.mValue != DocumentConversionState.Value.FAILED
                && (profileInfo.mId.mId.equals(document.mOwner.mId) || sessionModel.getUserParticipant().isModerator()
                || !document.mRecord && sessionModel.userHasPermission(ConferencePermissionType.Value.DOWNLOAD_DOCUMENTS) && document.mPublicSource
                || document.mRecord && sessionModel.userHasPermission(ConferencePermissionType.Value.DOWNLOAD_RECORD) && document.mPublicSource);
    }

    /**
     * Without a session model the user cannot demonstrate, so the tablet open button goes straight
     * to preview.
     */
    private boolean canDemonstrateDocuments() {
        SessionModel sessionModel = sessionController.getModel();
        if (sessionModel == null) return false;

        return sessionModel.userHasPermission(ConferencePermissionType.Value.DEMONSTRATE_DOCUMENTS);
    }

    private void onRemoveDocument() {
        // Confirming calls removeDocument, which checks the permission again in case the session
        // changed while the dialog was open.
        alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        removeDocument();
                    }
                }).setTitle(R.string.documentDeletionConfirmationTitle)
                .setMessage(R.string.documentDeletionConfirmationText)
                .show();
    }

    private void downloadFileAndFireIntent(IntentFactory intentFactory) {
        // Checks the share-or-view permission again at call time, which also guarantees that a
        // document is loaded before getDownloadTask runs.
        if (!сanShareOrViewDocument()) return;

        // Example: the first tap posts a download and gets token t, then onDownloadStateChanged(t)
        // with DOWNLOADED fires the intent. A second tap finds t already DOWNLOADED and fires at
        // once.
        if (downloadToken != -1 && downloadController.getDownloadState(downloadToken) == DownloadController.DownloadState.DOWNLOADED) {
            firePendingIntent(intentFactory);
        } else {
            this.pendingIntentFactory = intentFactory;
            downloadToken = downloadController.postDownload(getDownloadTask());
        }
    }

    private void removeDocument() {
        // Sends the document's own id, not its resource id, to the background deletion.
        if (сanRemoveDocument() && document != null) new RemoveDocumentAsyncTask().execute(new String[]{document.mId.mId});
    }

    private void updateEverything(DocumentResourceDto document) {
        // The options menu is rebuilt so that the remove and share visibility reflects the new
        // document.
        if (getActivity() != null) getActivity().invalidateOptionsMenu();
        setText(infoName, document.mName);
        setText(infoSize, getSizeText(document));
        setText(infoAuthor, getAuthorText(document));
        setText(infoCreated, getCreatedTimeText(document));
        setText(infoFormat, getInfoFormatText(document));
        setText(infoPages, getPagesText(document));

        if (imagePreview != null) {
            // Only documents with a preview resource id get an image. Before the first layout the
            // id is stashed, and onLayoutChange loads it.
            String imageId = FsNodeFileEntry.extractPreviewResourceId(document);
            if (imageId != null) {
                if (imageLoader != null) {
                    // Aborts any earlier request on the same view so a reloaded document does not
                    // get a stale image.
                    imageLoader.abortLoading(imagePreview);
                    imageLoader.requestLoad(imagePreview, imageId, this);
                } else {
                    pendingImageIdToLoad = imageId;
                }
            }
        }

        if (buttonPreview != null) {
            buttonPreview.setVisibility(сanShareOrViewDocument() ? View.VISIBLE : View.GONE);
        }
        // The tablet agent updates the title here, and the phone agent does nothing.
        agent.onUpdateEverything(document);
        updateDocumentStatus(document);
    }

    private void updateDocumentStatus(DocumentResourceDto document) {
        // Without a conversion state, nothing is shown.
        if (document == null || document.mConversionState == null) {
            setDocumentStatus(0, false);
            return;
        }

        // An active or failed download takes precedence over the conversion status. Other download
        // states fall through to the conversion switch below.
        if (downloadToken != -1) {
            DownloadController.DownloadState downloadState = downloadController.getDownloadState(downloadToken);
            switch (downloadState) {
                case DOWNLOADING:
                    setDocumentStatus(R.string.downloadingDocument, true);
                    return;
                case ERROR:
                    setDocumentStatus(R.string.downloadingError, false);
                    return;
            }
        }

        boolean isProgressVisible = false;
        @StringRes int status = 0;
        switch (document.mConversionState.mValue) {
            case IN_PROGRESS:
                status = R.string.fileConversionInProgress;
                isProgressVisible = true;
                break;
            case NOT_SUPPORTED:
                status = R.string.unsupportedFormat;
                break;
            case FAILED:
                status = R.string.documentConvertionFailed;
                break;
            // Converted documents show no text. For example, a COMPLETED document with a known
            // format and a thumbnail still loading shows only the spinner until onResultDelivered
            // sets isAvatarLoaded.
            default:
                if (document.mFormat == null || document.mFormat.mValue == DocumentFormat.Value.UNDEFINED) {
                    status = R.string.unsupportedFormat;
                } else {
                    boolean hasImageThumbnail = (FsNodeFileEntry.extractPreviewResourceId(document) != null);
                    isProgressVisible = !isAvatarLoaded && hasImageThumbnail;
                }
                break;
        }
        setDocumentStatus(status, isProgressVisible);
    }

    private void setText(@Nullable TextView target, CharSequence text) {
        if (target == null) return;
        // Hides the whole parent row, label included, when there is no value to show.
        if (text == null) {
            ((View)target.getParent()).setVisibility(View.GONE);
        } else {
            ((View)target.getParent()).setVisibility(View.VISIBLE);
            target.setText(text);
        }
    }

    private CharSequence getPagesText(DocumentResourceDto document) {
        // The page count is the number of converted pages. A missing or empty list hides the row.
        if (document.mConvertedPages == null || document.mConvertedPages.size() <= 0) return null;
        return String.valueOf(document.mConvertedPages.size());
    }

    private CharSequence getInfoFormatText(DocumentResourceDto document) {
        CharSequence formatText;
        if (document.mFormat == null) return "-";
        switch (document.mFormat.mValue) {
            case UNDEFINED:
                formatText = "-";
                break;
            case MEDIA_3GP:
                formatText = "3GP";
                break;
            default:
                // Any other format shows its enum constant name unchanged.
                formatText = document.mFormat.mValue.name();
        }
        return formatText;
    }

    private CharSequence getCreatedTimeText(DocumentResourceDto document) {
        // Parses the created string into a calendar and formats it for the activity's locale.
        return Utils.formatDateFromCalendar(getActivity(), Utils.convertStringToCalendar(document.mCreated));
    }

    private CharSequence getAuthorText(DocumentResourceDto doc) {
        return doc.mAuthorName;
    }

    private CharSequence getSizeText(DocumentResourceDto document) {
        // A size of zero or less hides the size row.
        if (document.mResource.mSize <= 0) return null;

        double value = document.mResource.mSize;
        int power = 0;
        // Divides by 1024 while the value exceeds 1024, stopping at gigabytes. Example: 1536000
        // gives 1500 and then 1.46, so power is 2 and the text is "1.5" megabytes. Exactly 1024
        // stays "1024" bytes because the comparison is strict.
        while (value > 1024 && power < 3) {
            value /= 1024;
            ++power;
        }

        power = Math.min(power, 3);

        int[] units = {
                R.string.bytes,
                R.string.kilobytes,
                R.string.megabytes,
                R.string.gigabytes
        };

        @StringRes int unitRes = units[power];
        // Bytes are printed from the integer size, with no decimal.
        if (power == 0) return String.format(Locale.getDefault(), "%d %s", document.mResource.mSize, getString(unitRes));

        return String.format(Locale.getDefault(), "%.01f %s", value, getString(unitRes));
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs setup only once, on the first layout after the view exists, because the loader is
        // sized to the preview's measured width.
        if (imageLoader != null || imagePreview == null) return;

        // The measured width is passed so the loader can size its images.
        imageLoader = new SoapImageLoader(getActivity(), imagePreview.getWidth());
        if (pendingImageIdToLoad != null) {
            imageLoader.requestLoad(imagePreview, pendingImageIdToLoad, this);
            pendingImageIdToLoad = null;
        }
    }

    @Override
    public void onResultDelivered(Drawable result) {
        // Switches to FIT_CENTER once a real image arrives, then refreshes the status so the
        // spinner can hide.
        if (imagePreview != null) imagePreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        isAvatarLoaded = true;
        updateDocumentStatus(document);
    }

    @Override
    public boolean onCometArrived(Comet comet) {
        // Only reacts while attached, because handling either event needs the activity and its
        // loader manager.
        if (getActivity() != null) {
            for (Comet.Message message : comet.getMessages()) {
                if (message.getName().equals("documentDeleteEvent")) {
                    // A delete event carries the id at id.id, and the card closes if it matches
                    // this document.
                    if (message.getPayload().node("id").node("id").value().equals(getArguments().getString(EXTRA_DOCUMENT_ID))) {
                        Toast.makeText(getActivity(), R.string.currentDocumentDeletedToast, Toast.LENGTH_LONG).show();
                        goBack();
                    }
                }
                if (message.getName().equals("documentUpdateEvent")) {
                    // An update event carries the id under resourceDTO.id.id. A match restarts the
                    // loader, which calls onLoadFinished again with fresh data.
                    if (message.getPayload().node("resourceDTO").node("id").node("id").value().equals(getArguments().getString(EXTRA_DOCUMENT_ID))) {
                        getLoaderManager().restartLoader(0, getArguments(), this);
                    }
                }
            }
        }
        // Returns false for every push message.
        return false;
    }

    private void onOpenDocument() {
        // Only the tablet agent can allow this, and only for a fully converted document with
        // pages.
        if (anInterface != null && agent.isCanOpenDocument()) anInterface.onOpenDocument(document);
    }

    private DownloadTask getDownloadTask() {
        // Callers reach this only after a document is loaded. Without one it throws instead of
        // building an empty task.
        if (document == null) throw new IllegalStateException("No document");
        return new DocumentDownloadTask(document.mResource.mId.mId, document.mResource.mName);
    }

    /**
     * Hides the phone and tablet differences in menus, dialog buttons, title handling and opening
     * for demonstration.
     */
    private interface Agent {
        void onCreateOptionsMenu(Menu menu, MenuInflater inflater);

        void onSetupButtons();

        void onStart();

        boolean isCanOpenDocument();

        void onUpdateEverything(DocumentResourceDto document);
    }

    /**
     * Equality and hash use the resource id and the name, so findDownload can match a task rebuilt
     * later for the same file.
     */
    private static class DocumentDownloadTask implements DownloadTask {
        private final String resourceId;
        private final String name;

        private DocumentDownloadTask(String resourceId, String name) {
            this.resourceId = resourceId;
            this.name = name;
        }

        @Override
        public InputStream openStream() throws IOException {
            try {
                // The name is URL-encoded into the path, for example "a b.pdf" becomes "a+b.pdf",
                // and the resource id goes into the query unchanged. API failures are rethrown as
                // IOException, as the interface requires.
                return Locator.locate(Api.class).openStream(String.format("/services/resource/%s?resourceId=%s", URLEncoder.encode(name, "utf-8"), resourceId));
            } catch (ApiException e) {
                throw new IOException("Cannot open stream", e);
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DocumentDownloadTask that = (DocumentDownloadTask) o;

            return name.equals(that.name) && (resourceId.equals(that.resourceId));
        }

        @Override
        public int hashCode() {
            int result = resourceId.hashCode();
            result = 31 * result + name.hashCode();
            return result;
        }
    }

    /**
     * Serializable so that a pending request can be written to saved state. The implementations
     * hold no fields.
     */
    private interface IntentFactory extends Serializable {
        Intent createIntent(Uri downloadUri, String mime, Context context);
    }

    private static class ShareIntentFactory implements IntentFactory {
        @Override
        public Intent createIntent(Uri downloadUri, String mime, Context context) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, downloadUri);
            intent.setType(mime);
            // Sends the downloaded file as a stream extra through a chooser.
            return Intent.createChooser(intent, context.getResources().getText(R.string.send));
        }
    }

    private static class ViewIntentFactory implements IntentFactory {
        @Override
        public Intent createIntent(Uri downloadUri, String mime, Context context) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(downloadUri, mime);
            // Grants the receiving app read and write access to the download URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            return Intent.createChooser(intent, context.getResources().getText(R.string.viewInOtherApp));
        }
    }

    /**
     * On phones the back action uses the neutral button, the title is fixed, and opening for
     * demonstration is never offered.
     */
    private class PhoneAgent implements Agent {
        @Override
        public boolean isCanOpenDocument() {
            return false;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.fragment_nl_document_details, menu);
        }

        @Override
        public void onSetupButtons() {
            getNeutralButton().setText(R.string.back).displayAsHome().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        @Override
        public void onStart() {
            setTitle(R.string.document);
        }

        @Override
        public void onUpdateEverything(DocumentResourceDto document) { /* NO OP */ }
    }

    /**
     * On tablets the back action uses the negative button, and the neutral button opens the file
     * directly or offers a choice of actions.
     */
    private class TabletAgent implements Agent {
        private Dialog alert;

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.fragment_document_details, menu);
        }

        @Override
        public boolean isCanOpenDocument() {
            // Opening for demonstration needs COMPLETED conversion and at least one converted
            // page.
            return document != null
                    && document.mConversionState != null
                    && document.mConversionState.mValue == DocumentConversionState.Value.COMPLETED
                    && document.mConvertedPages != null
                    && document.mConvertedPages.size() > 0;
        }

        @Override
        public void onSetupButtons() {
            getNegativeButton()
                    .setText(R.string.back)
                    .displayAsHome()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    });

            getNeutralButton().setText(R.string.open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null) {
                        showPreviewOrOpenDialog(v);
                    }
                }
            }).setVisible(сanShareOrViewDocument() || isCanOpenDocument());
        }

        private void showPreviewOrOpenDialog(View v) {
            // Users who may demonstrate get a dropdown of actions. Everyone else goes straight to
            // preview, which checks its permission again and may do nothing.
            if (canDemonstrateDocuments()) {
                View contentView = createMenuListView(v);
                alert = new ControlsDropdown.AutosizeViewDialogBuilder(v.getContext())
                        .setView(contentView)
                        .setBackground(R.drawable.ic_popup_background)
                        .create(v, ArrowSide.BOTTOM, ArrowSide.WITHOUT_SIDE);
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference on dismiss keeps the item click handler from
                        // dismissing a dialog that is already closed.
                        alert = null;
                    }
                });
                alert.show();
            } else {
                downloadFileAndFireIntent(new ViewIntentFactory());
            }
        }

        private View createMenuListView(View anchorView) {
            final MenuListAdapter adapter = new MenuListAdapter();
            ArrayList<Integer> menuList = new ArrayList<>();
            // String resource ids double as the item keys that the click handler matches. Each
            // item appears only if its action is currently permitted.
            if (сanShareOrViewDocument()) {
                menuList.add(R.string.preview);
            }
            if (isCanOpenDocument()) {
                menuList.add(R.string.openForDemonstration);
            }
            adapter.setItems(menuList);

            FixedSizeListView listView = new FixedSizeListView(anchorView.getContext());
            listView.setDividerColor(ContextCompat.getColor(getContext(), R.color.ivcsColoredDimBg));
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    @StringRes int menuItemId = adapter.getItem(position);
                    switch (menuItemId) {
                        case R.string.openForDemonstration:
                            onOpenDocument();
                            break;
                        case R.string.preview:
                            downloadFileAndFireIntent(new ViewIntentFactory());
                            break;
                    }
                    // The dropdown closes after any choice.
                    if (alert != null) alert.dismiss();
                }
            });

            return listView;
        }

        @Override
        public void onUpdateEverything(DocumentResourceDto document) {
            // The title is set only while the card is attached.
            if (isAttached()) {
                setTitle(document.mName);
            }
        }

        @Override
        public void onStart() { /* NO OP */ }
    }

    /**
     * Implemented by the host activity, which receives the document to open for demonstration.
     */
    public interface Interface {
        void onOpenDocument(DocumentResourceDto document);
    }

    /**
     * Deletes the document in the background and returns a Runnable, which onPostExecute runs on
     * the UI thread, or null to stay on the card.
     */
    private class RemoveDocumentAsyncTask extends AsyncTask<String,Void,Runnable> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressContainerView != null) progressContainerView.setProgress(true);
        }

        @Override
        protected Runnable doInBackground(final String... params) {
            ResourceIdElement element = new ResourceIdElement();
            element.mId = params[0];

            Api api = Locator.locate(Api.class);

            try {
                // Stops listening first so that the delete event pushed for this very document
                // does not also trigger the other-deletion toast and a second goBack.
                api.removeCometListener(DocumentDetailsCardFragment.this);
                DocumentsWebServiceSoapBinding documentsService = api.getDocumentsService();
                // When the enableSosm resource is set, extra headers built from the resource id
                // are attached before the call.
                if (Locator.locate(Application.class).getResources().getBoolean(R.bool.enableSosm)) {
                    documentsService.setSosmHeaderContent(SosmDataBuilder.getHeaderForDeleteResource(element.mId));
                    documentsService.setCookieHeader();
                }
                documentsService.deleteInConference(new DeleteInConference(element));
                return new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.documentDeleted, Toast.LENGTH_SHORT).show();
                            goBack();
                        }
                    }
                };
            } catch (ApiException e) {
                // On an API failure the card keeps working: listening resumes, progress hides and
                // the card stays open.
                api.addCometListener(DocumentDetailsCardFragment.this);
                return null;
            } catch (InterruptedException e) {
                // An interrupted call just closes the card, with no toast.
                return new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                };
            }
        }

        @Override
        protected void onPostExecute(Runnable runnable) {
            super.onPostExecute(runnable);
            // Hides the progress shown in onPreExecute, if the view still exists, before running
            // the result action.
            if (progressContainerView != null) progressContainerView.setProgress(false);
            if (runnable != null) runnable.run();
        }
    }
}
