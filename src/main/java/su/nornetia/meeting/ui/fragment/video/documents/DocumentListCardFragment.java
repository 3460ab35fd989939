/*
 * Card that lists a folder's documents together with uploads still in progress, merged in one
 * entries list that is pushed to the base adapters whenever it changes. A loader fetches the
 * folder's files, and upload controller events add, remove or swap the upload entries. Adding a
 * document runs in a fixed order: a server space check, the system file picker, opening the chosen
 * URI to check its size, and finally starting a DocumentUploadTask. While the fragment is resumed,
 * ticker ticks refresh the visible rows if any upload is listed. Tapping a file opens its details
 * card.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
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
import android.widget.ImageButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.ticker.Ticker;
import su.nornetia.meeting.controller.upload.DocumentUploadTask;
import su.nornetia.meeting.controller.upload.UploadController;
import su.nornetia.meeting.controller.upload.UploadTask;
import su.nornetia.meeting.controller.upload.VcsResourceUploadTask;
import su.nornetia.meeting.model.documents.DocumentEntry;
import su.nornetia.meeting.model.documents.FsNodeFileEntry;
import su.nornetia.meeting.model.documents.VcsUploadEntry;
import su.nornetia.meeting.soap.documents.dto.CanUploadDocumentToConference;
import su.nornetia.meeting.soap.documents.dto.DocumentResourceDto;
import su.nornetia.meeting.soap.documents.dto.FsNodeDTO;
import su.nornetia.meeting.soap.media.dto.ConferencePermissionType;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

public class DocumentListCardFragment extends BaseDocumentListCardFragment implements LoaderManager.LoaderCallbacks<List<FsNodeDTO>>, SessionController.Listener, UploadController.Listener, Ticker.Listener {

    /**
     * Argument key for the folder id; it is read both by the loader and as the upload target
     * folder.
     */
    public static final String EXTRA_ROOT_DIRECTORY_ID = "extra_root_directory_id";
    private static final int REQUEST_SELECT_LOCAL_DOCUMENT = 1;

    /**
     * Only FsNodeFileEntry items open details; taps on upload entries are ignored.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
            Object object = adapterView.getAdapter().getItem(position);
            if (object instanceof FsNodeFileEntry) {
                Bundle arguments = new Bundle();
                // The nested id string is passed to DocumentDetailsCardFragment under
                // "extra_document_id".
                String fileId = ((FsNodeFileEntry) object).getEntry().mId.mId;
                arguments.putString("extra_document_id", fileId);
                Fragment fragment = new DocumentDetailsCardFragment();
                fragment.setArguments(arguments);
                showFragment(fragment);
            }
        }
    }

    private final SessionController sessionController = Locator.locate(SessionController.class);
    /**
     * Holds both FsNodeFileEntry and VcsUploadEntry items; each setter below replaces only its own
     * kind, so files and uploads update independently.
     */
    private List<DocumentEntry> entries = new LinkedList<>();
    /**
     * Keeps the most recently shown dialog so onDestroyView can dismiss it; each new dialog
     * overwrites this reference.
     */
    private AlertDialog alertDialog;
    private OpenDocumentTask openDocumentTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the add-document action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateCardView(inflater, container, savedInstanceState);
        // Loader id 0 receives the fragment arguments, from which onCreateLoader reads the folder
        // id.
        getLoaderManager().initLoader(0, getArguments(), this);
        // These registrations are matched by removals in onDestroyView.
        sessionController.addWeakListener(this);
        sessionController.obtainUploadController().addListener(this);
        // Seeds upload entries from uploads already running, before the loader delivers any files.
        setUploads(sessionController.obtainUploadController().getUploads());
        setOnItemClickListener(new ItemClickListener());

        return view;
    }

    @Override
    public void onSetupButtons() {
        getNeutralButton()
                .setText(R.string.close)
                .displayAsHome()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_document_list, menu);

        SessionModel model = sessionController.getModel();
        MenuItem item = menu.findItem(R.id.action_add_document);
        // The action is hidden when there is no session model or the user lacks UPLOAD_DOCUMENT;
        // onSessionStateChanged invalidates the menu so this check runs again.
        item.setVisible(model != null && model.userHasPermission(ConferencePermissionType.Value.UPLOAD_DOCUMENT));

        ImageButton imageButton = (ImageButton) item.getActionView();
        imageButton.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        imageButton.setImageResource(R.drawable.selector_action_new);
        int menuPadding = getResources().getDimensionPixelOffset(R.dimen.menuGroupIconViewPadding);
        imageButton.setPadding(menuPadding, 0, menuPadding, 0);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the add chain: space check, then picker, then open, then upload.
                new CheckDiskSpaceTask().execute();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.documents);
        }
        // Ticks are received only while resumed; onPause removes this listener.
        Locator.locate(Ticker.class).addListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the selection didn't work
        if (resultCode != Activity.RESULT_OK)
            return;

        // Other request codes are ignored.
        switch (requestCode) {
            case REQUEST_SELECT_LOCAL_DOCUMENT:
                // получаем Uri документа
                Uri uri = data.getData();
                uploadDocumentFromDisc(uri);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Locator.locate(Ticker.class).removeListener(this);
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed in the same view lifecycle in which onCreateCardView added them.
        sessionController.obtainUploadController().removeListener(this);
        sessionController.removeListener(this);
        super.onDestroyView();
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (openDocumentTask != null) {
            // With cancel(true), onCancelled runs instead of onPostExecute and closes the
            // descriptor.
            openDocumentTask.cancel(true);
        }
    }

    @Override
    public void onTick() {
        // A single VcsUploadEntry is enough to refresh all visible rows once per tick; a list with
        // only files is not redrawn.
        for (DocumentEntry documentEntry : entries) {
            if (documentEntry instanceof VcsUploadEntry) {
                notifyItemsInvalidated();
                return;
            }
        }
    }

    @Override
    public Loader<List<FsNodeDTO>> onCreateLoader(int id, Bundle args) {
        // args is the Bundle passed to initLoader, which must hold EXTRA_ROOT_DIRECTORY_ID.
        return new DocumentListLoader(getContext(), args.getString(EXTRA_ROOT_DIRECTORY_ID));
    }

    @Override
    public void onLoadFinished(Loader<List<FsNodeDTO>> loader, List<FsNodeDTO> data) {
        setProgress(false);
        // null data means loading failed, so the card closes instead of showing an empty list.
        if (data == null) {
            goBack();
        } else {
            setDocuments(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<FsNodeDTO>> loader) {

    }

    @Override
    public void onModelChanged(SessionModel newModel, int changes) {

    }

    @Override
    public void onSessionStateChanged(SessionController controller, Object state) {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onUploadEvent(UploadController.Event event, UploadController sessionController, UploadTask task) {
        // Add, start and abort rebuild the upload entries from the controller's current list; the
        // two error cases do the same after showing a dialog.
        switch (event) {
            case UPLOAD_ADD:
            case UPLOAD_START:
            case UPLOAD_ABORTED:
                setUploads(sessionController.getUploads());
                break;
            case UPLOAD_SUCCESS:
                // A success is swapped in only for a VcsResourceUploadTask with a non-null dto;
                // any other success leaves the entries unchanged here.
                if (task instanceof VcsResourceUploadTask) {
                    DocumentResourceDto dto = ((VcsResourceUploadTask) task).getDocumentDto();
                    if (dto != null) {
                        swapUploadWithDocument(task, dto);
                    }
                }
                break;
            case UPLOAD_ABORTED_NOT_FOUND:
                alertDialog = AlertDialogsHelper.createBuilder(getContext())
                        .setTitle(R.string.uploadError)
                        .setMessage(R.string.cannotFindDocument)
                        .setNeutralButton(R.string.ok, null)
                        .show();
                setUploads(sessionController.getUploads());
                break;
            case UPLOAD_ABORTED_BY_ERROR:
                alertDialog = AlertDialogsHelper.createBuilder(getContext())
                        .setTitle(R.string.uploadError)
                        .setMessage(R.string.cannotUploadDocument)
                        .setNeutralButton(R.string.ok, null)
                        .show();
                setUploads(sessionController.getUploads());
                break;
        }
    }

    /**
     * Asks the server whether the conference can take another document; any exception counts as
     * false, which shows the space-limit message.
     */
    private class CheckDiskSpaceTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return Locator.locate(Api.class).getDocumentsService()
                        .canUploadDocumentToConference(new CanUploadDocumentToConference())
                        .mReturn;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment has lost its activity or view by the time the task finishes, nothing
            // is shown.
            if (getActivity() == null || getView() == null) {
                return;
            }
            setProgress(false);
            if (result) {
                chooseDocumentFromDisc();
            } else {
                alertDialog = AlertDialogsHelper.createBuilder(getContext())
                        .setMessage(R.string.cannotUploadDocumentSpaceLimitExceeded)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
        }
    }

    /**
     * Opens the picked URI only to obtain a descriptor and its size; the upload itself reads a
     * separate input stream opened later.
     */
    private class OpenDocumentTask extends AsyncTask<Uri, Void, Boolean> {

        private ContentResolver resolver;
        private ParcelFileDescriptor descriptor;
        private Uri sourceFileUri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
            // Runs on the main thread before doInBackground, so the resolver is ready for the
            // background step.
            resolver = getActivity().getContentResolver();
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            try {
                sourceFileUri = params[0];
                // Opened read-only; a null descriptor counts as failure.
                descriptor = resolver.openFileDescriptor(sourceFileUri, "r");
                return descriptor != null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (!isCancelled()) {
                    if (!result) {
                        showErrorDialog(R.string.cannotOpenDocument);
                    } else {
                        // getStatSize returns -1 when the size is unknown, so the check below
                        // rejects both unknown-size and empty files.
                        long fileSize = descriptor.getStatSize();
                        if (fileSize <= 0) {
                            showErrorDialog(R.string.cannotOpenDocument);
                            return;
                        }

                        // For example, a 150 MiB file (157,286,400 bytes) is over 104,857,600 and
                        // is refused, while exactly 100 MiB is allowed.
                        if (fileSize > MAX_FILE_UPLOAD_SIZE) {
                            showErrorDialog(R.string.maxDocumentSizeAlert);
                            return;
                        }

                        String mimeType = resolver.getType(sourceFileUri);
                        // This stream is handed to DocumentUploadTask; the descriptor used for the
                        // size check is closed in finally either way.
                        InputStream inputStream = resolver.openInputStream(sourceFileUri);

                        sessionController.obtainUploadController()
                                .startUploadTask(new DocumentUploadTask(sessionController.obtainUploadController(),
                                        getFileName(sourceFileUri), mimeType, inputStream, fileSize, getVcsRootFolderId()));
                    }
                }
            } catch (Exception e) {
                showErrorDialog(R.string.cannotOpenDocument);
            } finally {
                setProgress(false);
                closeDescriptor();
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            closeDescriptor();
        }

        /**
         * Nulling the field after closing makes a second call do nothing.
         */
        private void closeDescriptor() {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                descriptor = null;
            }
        }

        private void showErrorDialog(int message) {
            alertDialog = AlertDialogsHelper.createBuilder(getContext())
                    .setTitle(R.string.uploadError)
                    .setMessage(message)
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    private void chooseDocumentFromDisc() {
        // ACTION_GET_CONTENT lets the user pick a file through any app that provides content.
        Intent intent = new Intent();

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Any MIME type is accepted.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // If no app can handle the intent, the failure is only logged and the user sees nothing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.pickDocument)), REQUEST_SELECT_LOCAL_DOCUMENT);
        } else {
            Debug.error(getClass(), "There is no apps for opening documents");
        }
    }


    private void uploadDocumentFromDisc(Uri uri) {
        // A missing activity, missing resolver or null URI skips the upload silently.
        if (getActivity() != null && getActivity().getContentResolver() != null && uri != null) {
            openDocumentTask = new OpenDocumentTask();
            openDocumentTask.execute(uri);
        }
    }

    /**
     * For file URIs it returns the last path segment; for content URIs it returns the DISPLAY_NAME
     * column, or else the text after the last '/' in the path. For example, a path ending in
     * "/Docs/report.pdf" gives "report.pdf". Any other scheme returns null.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if ("file".equals(uri.getScheme())) {
            result = uri.getLastPathSegment();
        } else if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }
        return result;
    }

    private String getVcsRootFolderId() {
        return getArguments().getString(EXTRA_ROOT_DIRECTORY_ID);
    }

    /**
     * Removes every upload entry and then adds one per current upload, so repeated events never
     * duplicate entries and file entries are left alone.
     */
    private void setUploads(List<UploadTask> uploads) {
        Iterator<DocumentEntry> documentEntryIterator = entries.iterator();
        while (documentEntryIterator.hasNext()) {
            DocumentEntry documentEntry = documentEntryIterator.next();
            if (documentEntry instanceof VcsUploadEntry) {
                documentEntryIterator.remove();
            }
        }

        for (UploadTask uploadTask : uploads) {
            entries.add(new VcsUploadEntry(uploadTask));
        }

        setItems(entries);
    }

    /**
     * The matching upload entry is found by reference to the same task object; the file entry is
     * appended even if no upload matched.
     */
    private void swapUploadWithDocument(UploadTask task, DocumentResourceDto dto) {
        Iterator<DocumentEntry> documentEntryIterator = entries.iterator();
        while (documentEntryIterator.hasNext()) {
            DocumentEntry documentEntry = documentEntryIterator.next();
            if (documentEntry instanceof VcsUploadEntry && ((VcsUploadEntry) documentEntry).getUploadTask() == task) {
                documentEntryIterator.remove();
            }
        }

        entries.add(new FsNodeFileEntry(dto));
        setItems(entries);
    }

    /**
     * Replaces all file entries with the loaded data and keeps uploads; for example, 2 uploads
     * plus 5 old files, loaded with 3 files, become 5 entries.
     */
    private void setDocuments(List<FsNodeDTO> data) {
        Iterator<DocumentEntry> documentEntryIterator = entries.iterator();
        while (documentEntryIterator.hasNext()) {
            DocumentEntry documentEntry = documentEntryIterator.next();
            if (documentEntry instanceof FsNodeFileEntry) {
                documentEntryIterator.remove();
            }
        }

        for (FsNodeDTO dto : data) {
            entries.add(new FsNodeFileEntry(dto));
        }

        setItems(entries);
    }
}
