/*
 * Runs a user-profile screen on behalf of a CardFragment, which passes its lifecycle, menu,
 * activity-result and permission callbacks to the matching methods here. The screen is a small
 * state machine of Mode objects: RefreshMode loads the current profile from the server, ViewMode
 * fills the form, SavingMode sends changes and UploadPictureMode uploads a new avatar. changeMode
 * moves between modes, but only when the caller names the current mode. A photo change goes from
 * the popup through a permission check to camera capture or content pick, then an optional local
 * copy, the crop activity, the upload and the save; temporary files are tracked in fields and
 * deleted when the upload ends. onAttach must run before the other callbacks because it supplies
 * the activity and fragment, and onDestroyView drops the views, so later mode code checks them for
 * null.
 */
package su.nornetia.meeting.ui.fragment.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.documents.dto.CreateResource;
import su.nornetia.meeting.soap.documents.dto.ResourceDTO;
import su.nornetia.meeting.soap.documents.dto.ResourceId;
import su.nornetia.meeting.soap.login.dto.DomainDTO;
import su.nornetia.meeting.soap.login.dto.ProfileDTO;
import su.nornetia.meeting.soap.user.dto.GetCurrentProfile;
import su.nornetia.meeting.soap.user.dto.MobileProfileDTO;
import su.nornetia.meeting.soap.user.dto.UpdateUser;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.fragment.contacts.ChangePasswordCardFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.FormInfoView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.FileUtils;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.PermissionUtils;
import su.nornetia.meeting.util.SoapMapper;
import su.nornetia.meeting.util.TimeSpacer;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * Holds all screen state so the owning fragment only delegates; the activity is held weakly, the
 * fragment strongly until onDetach.
 */
class UserProfileAgent {

    /**
     * Request codes passed to startActivityForResult and fragment.requestPermissions and read back
     * in onActivityResult and onRequestPermissionsResult; all six values are distinct.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;
    private static final int REQUEST_SELECT_IMAGE = 3;
    private static final int REQUEST_EDIT_PROFILE = 4;
    private static final int REQUEST_PERMISSION_CAMERA = 5;
    private static final int REQUEST_PERMISSION_STORAGE = 6;

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate.
     */
    private static final String EXTRA_RANDOM_PREFIX = "EXTRA_RANDOM_PREFIX";
    private static final String EXTRA_PHOTO_URI = "EXTRA_PHOTO_URI";

    /**
     * Main-looper handler that LoadProfileTask uses to schedule retries on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View view;
    private FormInfoView nameItem;
    private FormInfoView emailItem;
    private FormInfoView phoneOrVVoIPItem;
    private FormInfoView extraItem;
    private FormInfoView companyItem;
    private FormInfoView divisionItem;
    private FormInfoView tagsItem;
    private FormInfoView noteItem;
    private FormInfoView aboutItem;
    private View imageAvatar;
    private AvatarImageLoader avatarLoader;
    private ProgressContainerView progressContainerView;

    /**
     * Null until onStart enters the first RefreshMode; changeMode is the only method that replaces
     * it afterwards.
     */
    private Mode currentMode;

    private String randomFilenamePrefix;

    /**
     * Content URI the camera app writes into, read again when REQUEST_CAPTURE_IMAGE returns; it is
     * kept in the saved state because the process may be killed while the camera is in front.
     */
    private Uri photoImageUri;
    /**
     * Output file of the crop step; when the crop activity returns no intent it is also the place
     * the result is read from, and deleteCropFile removes it after upload.
     */
    private File fileToDeleteAfterCrop;
    /**
     * Either the captured photo file or the local copy of a picked image; deleteCropFile removes
     * it after upload.
     */
    private File sourceFileToDelete;
    /**
     * Kept so onResume and onDestroyView can dismiss an open popup; the popup's dismiss listener
     * sets it back to null.
     */
    private ListPopupWindow listPopupWindow;
    private Button changePasswordButton;
    /**
     * Rationale dialog, kept only so onDestroyView can dismiss it.
     */
    private AlertDialog alertDialog;

    private WeakReference<Activity> activityWeakReference;
    private CardFragment fragment;

    public void onAttach(Context context, CardFragment fragment) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        this.activityWeakReference = new WeakReference<Activity>((Activity) context);
        this.fragment = fragment;
    }

    /**
     * The file name prefix and the photo uri survive a process restart through the saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Null on a first creation; restored values let a capture result be matched to its file
        // after a restart.
        if (savedInstanceState != null) {
            randomFilenamePrefix = savedInstanceState.getString(EXTRA_RANDOM_PREFIX);
            photoImageUri = savedInstanceState.getParcelable(EXTRA_PHOTO_URI);
        }
    }

    public void onStart() {
        // Only the first start loads the profile; later starts keep the active mode, so coming
        // back from another screen does not reload.
        if (currentMode == null) {
            changeMode(null, new RefreshMode());
        }
    }

    public View onCreateView(Context context, int resId, ViewGroup container) {
        setupTitle();
        final View inflatedView = LayoutInflater.from(context).inflate(resId, container, false);

        nameItem = (FormInfoView) inflatedView.findViewById(R.id.formItemName);
        emailItem = (FormInfoView) inflatedView.findViewById(R.id.formItemEmail);
        phoneOrVVoIPItem = (FormInfoView) inflatedView.findViewById(R.id.formItemPhoneOrVVoIP);
        // The phone field's title and layout depend on the domain's outgoing-call flag; missing
        // domain info or a null flag counts as unavailable.
        Api api = Locator.locate(Api.class);
        DomainDTO domainInfo = api.getDomainInfo();
        boolean isEnabled = domainInfo != null && Boolean.TRUE.equals(domainInfo.mOutgoingCallAvailable);
        phoneOrVVoIPItem.setTitle(isEnabled ? R.string.phoneOrVVoIP : R.string.phoneNoVVoIP);
        phoneOrVVoIPItem.setValueOnNewLine(isEnabled);
        extraItem = (FormInfoView) inflatedView.findViewById(R.id.formItemExtra);
        companyItem = (FormInfoView) inflatedView.findViewById(R.id.formItemOrganization);
        divisionItem = (FormInfoView) inflatedView.findViewById(R.id.formItemDivision);
        tagsItem = (FormInfoView) inflatedView.findViewById(R.id.formItemTags);
        noteItem = (FormInfoView) inflatedView.findViewById(R.id.formItemNote);
        aboutItem = (FormInfoView) inflatedView.findViewById(R.id.formItemAbout);

        imageAvatar = inflatedView.findViewById(R.id.imageAvatar);
        imageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePhoto(v);
            }
        });
        avatarLoader = new AvatarImageLoader(context, R.dimen.avatarWidthBig, R.color.ivcsBrightFg);
        // The avatar view may be either widget type, so both checks run; this first load has no
        // resource id, and ViewMode.setupFormItems asks again with the profile's avatar id.
        if (imageAvatar instanceof ImageView) {
            avatarLoader.requestLoad((ImageView) imageAvatar, null, null);
        }
        if (imageAvatar instanceof ImageSwitcher) {
            avatarLoader.requestLoad((ImageSwitcher) imageAvatar, null, null);
        }

        progressContainerView = (ProgressContainerView) inflatedView.findViewById(R.id.progressContainer);

        changePasswordButton = (Button) inflatedView.findViewById(R.id.buttonChangePassword);

        View changePhotoItem = inflatedView.findViewById(R.id.buttonChangePhoto);
        changePhotoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePhoto(v);
            }
        });

        // When views are rebuilt while a mode is active, entering it again binds it to the new
        // views; SavingMode and UploadPictureMode skip restarting because of their
        // currentAsyncTask checks, while RefreshMode starts another load.
        if (currentMode != null) {
            currentMode.onEnter();
        }

        // Assigned after onEnter, so code running inside onEnter still sees the old value from
        // getView().
        this.view = inflatedView;
        return inflatedView;
    }

    public void onResume() {
        // Closes a popup left open across a pause; ViewMode then fills the form again in its
        // onResume.
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
        }
        if (currentMode != null) {
            currentMode.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_RANDOM_PREFIX, randomFilenamePrefix);
        outState.putParcelable(EXTRA_PHOTO_URI, photoImageUri);
    }

    public void onDestroyView() {
        // Nulling every view lets async results that arrive after the view is gone find null and
        // skip UI work; currentMode is kept so the next onCreateView can enter it again.
        view = null;
        nameItem = null;
        emailItem = null;
        phoneOrVVoIPItem = null;
        extraItem = null;
        companyItem = null;
        divisionItem = null;
        tagsItem = null;
        noteItem = null;
        aboutItem = null;
        changePasswordButton = null;
        if (avatarLoader != null) {
            avatarLoader.abortLoading();
        }
        progressContainerView = null;
        imageAvatar = null;
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
            listPopupWindow = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public void onDetach() {
        this.activityWeakReference = null;
        this.fragment = null;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log(UserProfileAgent.class, "onActivityResult");
        // Cancelled results are dropped without changing the mode.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                // The camera wrote into photoImageUri through EXTRA_OUTPUT, so the result intent
                // is not read and cropping starts from that URI.
                startCropping(photoImageUri);
                break;
            case REQUEST_SELECT_IMAGE:
                // For a pick, the chosen item's URI is in the data; cropImage turns it into a file
                // URI or a local copy before cropping.
                Uri uri = data.getData();
                cropImage(uri);
                break;
            case REQUEST_CROP_IMAGE:
                // The crop activity can return its result in three ways, checked in this order:
                // the data URI, an EXTRA_OUTPUT URI in the extras, or a URI string placed in the
                // intent action. With no result intent, the known output file is used.
                if (data == null) {
                    if (fileToDeleteAfterCrop != null) {
                        handleCropResult(Uri.fromFile(fileToDeleteAfterCrop));
                    }
                } else if (data.getData() != null) {
                    handleCropResult(data.getData());
                } else if(data.getExtras() != null) {
                    Uri output = (Uri) data.getExtras().get(MediaStore.EXTRA_OUTPUT);
                    if (output != null) {
                        handleCropResult(output);
                    } else {
                        if (data.getAction() != null) {
                            Uri result = Uri.parse(data.getAction());
                            if(result != null) {
                                handleCropResult(result);
                            }
                        }
                    }
                }
                break;
            case REQUEST_EDIT_PROFILE:
                // The edit screen returns the edited DTO, and ViewMode shows it directly; passing
                // currentMode as initiator makes the switch unconditional.
                MobileProfileDTO dto = (MobileProfileDTO) data.getSerializableExtra("extra_profile_dto");
                changeMode(currentMode, new ViewMode(dto));
                break;
        }
    }

    /**
     * Null URIs are ignored, so a crop result with nothing usable leaves the mode unchanged.
     */
    private void handleCropResult(Uri uri) {
        if (uri != null) {
            uploadPicture(uri);
        }
    }

    /**
     * Shows a two-row popup below the tapped view: row 0 takes a photo, row 1 picks one. Each row
     * first checks its permission; if granted it starts at once, if the system says a rationale is
     * due it shows the settings dialog, and otherwise it asks through the fragment so the answer
     * arrives in onRequestPermissionsResult.
     */
    private void doChangePhoto(View initiator) {
        final Activity context = getActivity();
        ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        this.listPopupWindow = listPopupWindow;
        listPopupWindow.setAnchorView(initiator);
        // Width comes from measuring both rows, so neither label is cut off.
        listPopupWindow.setContentWidth(computePopupContentWidth());
        listPopupWindow.setAdapter(new ListPopupWindowAdapter());
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        requestImageCapture();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.CAMERA)) {
                            showRequestPermissionRationale(Manifest.permission.CAMERA);
                        } else {
                            if (fragment != null) {
                                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA},
                                        REQUEST_PERMISSION_CAMERA);
                            }
                        }
                    }
                } else if (position == 1) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        requestImageSelection();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                        } else {
                            if (fragment != null) {
                                fragment.requestPermissions(
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSION_STORAGE);
                            }
                        }
                    }
                }
            }
        });
        listPopupWindow.setListSelector(ContextCompat.getDrawable(context, R.drawable.ic_dummy));
        // Clearing the field here also covers dismissals started by onResume and onDestroyView.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                UserProfileAgent.this.listPopupWindow = null;
            }
        });
        listPopupWindow.show();
    }

    /**
     * Shows the raw permission name in the message; OK only closes, while the settings button
     * opens this app's details page in system Settings, where the user can grant the permission.
     * The dialog is stored so onDestroyView can dismiss it.
     */
    private void showRequestPermissionRationale(String permission) {
        final Activity activity = getActivity();
        if(activity != null) {
            alertDialog = AlertDialogsHelper.createBuilder(getActivity())
                    .setMessage(activity.getString(R.string.permissionNeeded, permission))
                    .setNeutralButton(R.string.ok, null)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The intent is started from an activity context, but NEW_TASK opens
                            // Settings in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }).show();
        }
    }

    /**
     * Only the two permission codes are handled; a denial, as judged by
     * PermissionUtils.checkGrantResults, does nothing further.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if(PermissionUtils.checkGrantResults(grantResults)) {
                    requestImageCapture();
                }
                break;
            case REQUEST_PERMISSION_STORAGE:
                if(PermissionUtils.checkGrantResults(grantResults)) {
                    requestImageSelection();
                }
                break;
        }
    }

    /**
     * Builds both rows with a fresh adapter, measures each and returns the wider width; for
     * example rows measuring 300 and 340 pixels give 340.
     */
    private int computePopupContentWidth() {
        ListPopupWindowAdapter adapter = new ListPopupWindowAdapter();
        View v = adapter.getView(0, null, (ViewGroup) getView());
        v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View v2 = adapter.getView(1, null, (ViewGroup) getView());
        v2.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return Math.max(v.getMeasuredWidth(), v2.getMeasuredWidth());
    }

    /**
     * Asks for any image type through a chooser; the result comes back as REQUEST_SELECT_IMAGE.
     * Nothing starts once onDetach has cleared the activity reference.
     */
    private void requestImageSelection() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (activityWeakReference != null) {
            startActivityForResult(
                    Intent.createChooser(intent,
                            activityWeakReference.get().getString(R.string.pickPhoto)),
                    REQUEST_SELECT_IMAGE);
        }
    }

    /**
     * Creates the target file in the external cache and exposes it as a FileProvider content URI
     * under files_authority so the camera app may write it. Because EXTRA_OUTPUT is set, the
     * result intent may carry no data, which is why onActivityResult uses the stored
     * photoImageUri.
     */
    private void requestImageCapture() {
        randomFilenamePrefix = "photo" + new Random(System.currentTimeMillis()).nextInt();
        Intent intent_capture_image = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        Context context = getActivity();

        sourceFileToDelete = getPhotoFile(context);
        photoImageUri = FileProvider.getUriForFile(
                context,
                context.getString(R.string.files_authority),
                sourceFileToDelete);

        intent_capture_image.putExtra(MediaStore.EXTRA_OUTPUT, photoImageUri);

        Intent intentChooser = Intent.createChooser(intent_capture_image,
                context.getString(R.string.takePhoto));
        startActivityForResult(
                intentChooser,
                REQUEST_CAPTURE_IMAGE
        );
    }

    /**
     * Names come from a time-seeded random int, which can be negative, so a name can look like
     * photo-1234.jpg.
     */
    private File getPhotoFile(Context context) {
        return new File(context.getExternalCacheDir(),
                "photo" + new Random(System.currentTimeMillis()).nextInt() + ".jpg");
    }

    /**
     * Same naming scheme as the photo file, with a crop prefix; a new name is made for each crop.
     */
    private static File getCropFile(Context context) {
        return new File(context.getExternalCacheDir(), "crop" + new Random(System.currentTimeMillis()).nextInt() + ".jpg");
    }

    /**
     * A local URI that FileUtils can resolve to a path is cropped from that file; any other URI,
     * or a local one that cannot be resolved, is first copied into the cache on a background task.
     */
    private void cropImage(Uri picUri) {
        String s = null;
        if(FileUtils.isLocal(picUri.toString())) {
            s = FileUtils.getPath(getActivity(), picUri);
        }
        Debug.log(getClass(), "Extracting path from uri: " + picUri);
        if(s != null) {
            Debug.log(getClass(), "Path extracted successfully: " + s);
            startCropping(Uri.fromFile(new File(s)));
        } else {
            Debug.log(getClass(), "No path extracted. Copying locally.");
            new CacheAvatarLocallyTask(picUri).execute();
        }
    }

    /**
     * Copies a picked image into the cache off the UI thread, shows progress meanwhile, and then
     * starts cropping from the result.
     */
    private class CacheAvatarLocallyTask extends AsyncTask<Void, Void, Uri> {

        private final Uri picUri;

        CacheAvatarLocallyTask(Uri picUri) {
            this.picUri = picUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, R.string.copyingImage);
        }

        @Override
        protected Uri doInBackground(Void... params) {
            try {
                // The cached copy is recorded in sourceFileToDelete so it is removed together
                // with the crop output file.
                sourceFileToDelete = FileUtils.cacheFile(getActivity(), picUri);
                Uri uri = Uri.fromFile(sourceFileToDelete);
                Debug.log(getClass(), "Copy success. Passing uri: " + uri);
                return uri;
            } catch (IOException e) {
                Debug.log(getClass(), "Copy failed. Using uri as is.");
                // On copy failure the original URI is passed on, so cropping is still tried on it.
                return picUri;
            }
        }

        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);
            setProgress(false, 0);
            startCropping(result);
        }
    }

    /**
     * Turns file URIs into FileProvider content URIs, since other apps are not handed raw file
     * paths, and points the crop output at a new cache file. If no activity handles the crop
     * action, ActivityNotFoundException sends the uncropped picture straight to upload.
     */
    private void startCropping(Uri picUri) {
        try {
            Context context = getActivity();
            String authority = context.getString(R.string.files_authority);
            fileToDeleteAfterCrop = getCropFile(context);
            Uri sourceUri;
            // Example: a file URI from the local-copy path becomes a content URI under
            // files_authority; content URIs from the camera or a provider pass unchanged.
            if(picUri.getScheme().equals("file")) {
                sourceUri = FileProvider.getUriForFile(context, authority, new File(URI.create(picUri.toString())));
            } else {
                sourceUri = picUri;
            }
            Uri outputUri = FileProvider.getUriForFile(context, authority, fileToDeleteAfterCrop);

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(sourceUri, "image/*");
            // Requests a square crop scaled to 800 by 800 pixels.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 800);
            intent.putExtra("outputY", 800);
            // The intent's grant flags cover only the data URI; the output URI travels as an
            // extra, so every matching package gets explicit read and write grants for both.
            List<ResolveInfo> resolveInfoList =
                    context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, sourceUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        } catch (ActivityNotFoundException anfe) {
            uploadPicture(picUri);
        }
    }

    /**
     * Null URIs are ignored; otherwise the switch to UploadPictureMode is unconditional because
     * currentMode is the initiator.
     */
    private void uploadPicture(Uri picUri) {
        if (picUri != null) {
            changeMode(currentMode, new UploadPictureMode(picUri));
        }
    }

    /**
     * Deletes both temporary files; a failed delete is only logged. Both fields end up null, so a
     * second call does nothing.
     */
    private void deleteCropFile() {
        if (sourceFileToDelete != null && !sourceFileToDelete.delete()) {
            Debug.log(getClass(), "Unable to delete tmp file " + sourceFileToDelete.getAbsolutePath());
        }
        sourceFileToDelete = null;
        if (fileToDeleteAfterCrop != null) {
            if (!fileToDeleteAfterCrop.delete()) {
                Debug.log(getClass(), "Unable to delete tmp file " + fileToDeleteAfterCrop.getAbsolutePath());
            } else {
                Debug.log(getClass(), "Temp file " + fileToDeleteAfterCrop.getAbsolutePath() + " deleted");
            }
            fileToDeleteAfterCrop = null;
        }
    }

    /**
     * Entries can be null after onDestroyView or when the layout has no such item, so callers
     * check each one.
     */
    private FormInfoView[] getAllFormItems() {
        return new FormInfoView[]{nameItem, emailItem, phoneOrVVoIPItem, extraItem, companyItem, divisionItem, tagsItem, noteItem, aboutItem,};
    }

    /**
     * Toggles the progress overlay only while the view exists; calls made after onDestroyView are
     * logged and skipped.
     */
    private void setProgress(boolean inProgress, int progressText) {
        if (progressContainerView != null) {
            Debug.log(UserProfileFragment.class, "Progress set to " + inProgress);
            progressContainerView.setProgress(inProgress);
        } else {
            Debug.log(UserProfileFragment.class, "Progress don't set");
        }
    }

    /**
     * Only the mode that is current may replace itself, so a task finishing after its mode was
     * left, such as a late LoadProfileTask, cannot override the screen. The old mode's onLeave
     * runs before the swap, and the new mode's onEnter runs before its onSetupButtons; callers
     * passing currentMode always pass the check.
     */
    private void changeMode(Mode initiator, Mode mode) {
        if (initiator == currentMode) {
            String currentModeName = currentMode != null ? currentMode.getClass().getSimpleName() : "null";
            String nextModeName = mode != null ? mode.getClass().getSimpleName() : "null";
            Debug.log(UserProfileFragment.class, "Changing mode from " + currentModeName + " to " + nextModeName);
            if (currentMode != null) {
                currentMode.onLeave();
            }
            currentMode = mode;
            if (currentMode != null) {
                currentMode.onEnter();
                currentMode.onSetupButtons();
            }
        } else {
            Debug.log(UserProfileFragment.class, "Changing mode aborted due to bad initiator");
        }
    }

    public View getView() {
        return view;
    }

    private Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    /**
     * The caught NullPointerException covers a referent that was already cleared, so the result is
     * null whenever no activity is reachable.
     */
    private Resources getResources() {
        Resources resources = null;
        try {
            if (activityWeakReference != null) {
                resources = activityWeakReference.get().getResources();
            }
        } catch (NullPointerException npe) {
            // OK
        }
        return resources;
    }

    /**
     * Requests go through the fragment, so results arrive at the fragment's onActivityResult;
     * nothing starts while detached.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private void setupTitle() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.profile);
        }
    }

    /**
     * When resources say the device is not a phone, the positive button is labelled for changing
     * the password; on phones, or when resources are unavailable, it is hidden. The neutral button
     * closes the screen, and the current mode then sets whether the positive button is enabled.
     */
    public void onSetupButtons() {
        if (fragment != null) {
            Resources resources = getResources();
            if (resources != null && !resources.getBoolean(R.bool.isPhone)) {
                fragment.getPositiveButton().setText(R.string.changePassword);
            } else {
                fragment.getPositiveButton().setVisible(false);
            }
            fragment.getNeutralButton().setText(R.string.close).displayAsHome().
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fragment != null) {
                                fragment.goBack();
                            }
                        }
                    });
        }
        if (currentMode != null) {
            currentMode.onSetupButtons();
        }
    }

    /**
     * Only ViewMode reacts to the edit action; the other modes ignore menu items.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_profile_edit, menu);
    }

    public void onOptionsItemSelected(MenuItem item) {
        if (currentMode != null) {
            currentMode.onOptionsItemSelected(item);
        }
    }

    /**
     * Adapter for the photo popup with exactly two rows. A TextView passed in as convertView is
     * reused; otherwise a new one is styled with dropdownTextStyle, using the context overload
     * below API 23, and padded evenly.
     */
    private static class ListPopupWindowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval;

            if (convertView instanceof TextView) {
                retval = convertView;
            } else {
                retval = new TextView(parent.getContext());
                Context context = parent.getContext();
                TextView textView = (TextView) retval;
                if (Build.VERSION.SDK_INT < 23) {
                    textView.setTextAppearance(context, R.style.dropdownTextStyle);
                } else {
                    textView.setTextAppearance(R.style.dropdownTextStyle);
                }
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.spinnerTextViewPadding);
                textView.setPadding(padding, padding, padding, padding);
            }

            if (position == 0) {
                ((TextView) retval).setText(R.string.takePhoto);
            } else if (position == 1) {
                ((TextView) retval).setText(R.string.pickPhoto);
            }

            return retval;
        }
    }

    /**
     * Runs the avatar upload off the UI thread: cache the stream into a file, create a remote
     * resource, post the bytes, delete the local file, and build the updated profile. Any
     * Throwable ends in a null result; on success the array holds the current server profile first
     * and the copy carrying the new avatar id second.
     */
    private class UploadAvatarTask extends AsyncTask<InputStream, Void, MobileProfileDTO[]> {

        @Override
        protected MobileProfileDTO[] doInBackground(InputStream... inputStreams) {
            MobileProfileDTO[] result;
            TimeSpacer spacer = new TimeSpacer(1500);
            try {
                // Returns null when no activity is reachable; getName then throws and the catch
                // turns the run into a failure.
                File fileToUpload = cacheStreamIntoFile(inputStreams[0]);

                //create new remote resource
                Api api = Locator.locate(Api.class);
                ResourceId newResourceId = createRemoteResource(api, fileToUpload.getName());

                //uploading content
                uploadFile(api, fileToUpload, newResourceId);

                //deleting local file
                fileToUpload.delete();

                //edit user and update session
                MobileProfileDTO[] profile = updateUserProfile(api, newResourceId);
                result = profile;
                spacer.fillSpace();
            } catch (Throwable e) {
                Debug.log(e);
                result = null;
            }
            return result;
        }

        /**
         * Fetches the current profile fresh and copies it with SoapMapper, so only the avatar id
         * differs between the two returned DTOs.
         */
        private MobileProfileDTO[] updateUserProfile(Api api, ResourceId newResourceId) throws ApiException, InterruptedException {
            //edit user and update session
            MobileProfileDTO profileDto = api.getUserService().getCurrentProfile(new GetCurrentProfile()).mReturn;
            MobileProfileDTO newProfileDto = new MobileProfileDTO();
            SoapMapper.map(profileDto, newProfileDto);
            // The new avatar id is written into the copy sent to the server. The cached login
            // profile gets the same id once that copy has been saved.
            newProfileDto.mAvatarResource = new su.nornetia.meeting.soap.user.dto.ResourceId();
            newProfileDto.mAvatarResource.mId = newResourceId.mId;
            Debug.log(UserProfileFragment.class, "Avatar successfully uploaded");
            return new MobileProfileDTO[]{profileDto, newProfileDto};
        }

        /**
         * Registers an empty resource of type image under the local file name, which is always
         * fileToUpload.jpg, and returns the id that the upload and the profile both use.
         */
        private ResourceId createRemoteResource(Api api, String fileName) throws ApiException, InterruptedException {
            ResourceDTO resourceDTO = new ResourceDTO();
            resourceDTO.mMimeType = "image";
            resourceDTO.mName = fileName;
            return api.getDocumentsService().createResource(new CreateResource(resourceDTO)).mReturn;
        }

        /**
         * Sends the whole file as one POST chunk, with the resource id, session token, size and
         * chunk range in request headers. For a 52000-byte file that means resourceSize 52000,
         * chunkBegin 0 and chunkEnd 52000. Connect timeout is 3 seconds and read timeout 5
         * seconds.
         */
        private void uploadFile(Api api, File fileToUpload, ResourceId resourceId) throws ApiException, URISyntaxException, IOException {
            long fileSize = fileToUpload.length();
            Debug.log(UserProfileFragment.class, "Uploading " + fileSize + " bytes to server");
            URL url = new URL("https", api.getCredentials().getServer(), api.getCredentials().getPortSafe(), "/services/resource");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            try {
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(3000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("resourceId", resourceId.mId);
                conn.setRequestProperty("sessionId", api.getSessionToken());
                conn.setRequestProperty("resourceSize", String.valueOf(fileSize));
                conn.setRequestProperty("chunkBegin", "0");
                conn.setRequestProperty("chunkEnd", String.valueOf(fileSize));
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setDoOutput(true);
                {
                    // The body is streamed in 1 KiB reads; both streams are closed in finally even
                    // when a write fails.
                    OutputStream out = conn.getOutputStream();
                    InputStream in = null;
                    try {
                        in = new FileInputStream(fileToUpload);
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    } finally {
                        out.close();
                        if (in != null) {
                            in.close();
                        }
                    }
                }
                conn.connect();
                {
                    // The response code is logged, and any status outside 2xx fails the upload.
                    int code = conn.getResponseCode();
                    Debug.log(UserProfileFragment.class, "Server response code " + code);
                    if (code < 200 || code >= 300) {
                        throw new IOException("Server response code " + code);
                    }
                }
                Debug.log(UserProfileFragment.class, "Upload complete");
            } finally {
                conn.disconnect();
            }
        }

        /**
         * Copies the stream into a fixed-name file in the app cache, replacing any earlier one.
         * The input stream is closed on every path, including when the output file cannot be
         * opened; the result is null when no activity is reachable.
         */
        private File cacheStreamIntoFile(InputStream inputStream) throws IOException {
            //copying to file
            File fileToUpload = null;
            if (activityWeakReference != null && activityWeakReference.get() != null) {
                fileToUpload = new File(activityWeakReference.get().getCacheDir(), "fileToUpload.jpg");
                OutputStream out;
                try {
                    out = new FileOutputStream(fileToUpload);
                } catch (Throwable t) {
                    inputStream.close();
                    throw t;
                }
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Debug.log(e);
                    }
                    inputStream.close();
                }
            }
            return fileToUpload;
        }

        /**
         * Temporary files are deleted whatever the outcome. A failure goes back to RefreshMode;
         * success goes to SavingMode with the edited copy as the change and the original as
         * backup. currentMode is the initiator, so the switch happens from any mode.
         */
        @Override
        protected void onPostExecute(MobileProfileDTO[] profileDTO) {
            super.onPostExecute(profileDTO);
            deleteCropFile();
            if (profileDTO == null) {
                changeMode(currentMode, new RefreshMode());
            } else {
                changeMode(currentMode, new SavingMode(profileDTO[1], profileDTO[0]));
            }
        }

    }

    /**
     * Steps every screen state implements; changeMode calls onLeave on the old mode, then onEnter
     * and onSetupButtons on the new one, while the agent forwards onResume and menu selections.
     */
    protected interface Mode {
        void onEnter();

        void onSetupButtons();

        void onLeave();

        void onOptionsItemSelected(MenuItem item);

        void onResume();
    }

    /**
     * Shows progress while the profile loads and moves to ViewMode on success; on failure it
     * retries every second for as long as it stays current and an activity is reachable.
     */
    private class RefreshMode implements Mode {

        @Override
        public void onEnter() {
            setProgress(true, 0);
            loadProfileAsync();
        }

        private void loadProfileAsync() {
            new LoadProfileTask().execute();
        }

        @Override
        public void onLeave() {
            setProgress(false, 0);
        }

        @Override
        public void onSetupButtons() {
            // The positive button stays disabled while nothing has loaded.
            if (fragment != null) {
                fragment.getPositiveButton().setEnabled(false);
            }
        }

        @Override
        public void onOptionsItemSelected(MenuItem item) {
            //do nothing
        }

        @Override
        public void onResume() {
            //do nothing
        }

        private class LoadProfileTask extends AsyncTask<Void, Void, MobileProfileDTO> {

            @Override
            protected MobileProfileDTO doInBackground(Void... params) {
                MobileProfileDTO profileDTO = null;
                try {
                    Api api = Locator.locate(Api.class);
                    profileDTO = api.getUserService().getCurrentProfile(new GetCurrentProfile()).mReturn;
                } catch (ApiException | InterruptedException e) {
                    //treated as a failed load
                }
                return profileDTO;
            }

            @Override
            protected void onPostExecute(MobileProfileDTO mobileProfileDTO) {
                if (mobileProfileDTO != null) {
                    changeMode(RefreshMode.this, new ViewMode(mobileProfileDTO));
                } else {
                    // Retries stop once another mode has taken over or the activity is gone; for
                    // example a failure at 0 s retries at 1 s, then 2 s, until a load succeeds.
                    if (currentMode == RefreshMode.this && getActivity() != null) {
                        Debug.log(UserProfileFragment.class, "Cannot load user profile. Retrying in 1 sec.");
                        final int delay = 1000;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadProfileAsync();
                            }
                        }, delay);
                    }
                }
            }

        }

    }

    /**
     * Shows one loaded profile and offers editing through the menu and a password change when the
     * domain allows it.
     */
    private class ViewMode implements Mode {

        private final MobileProfileDTO profileDto;

        private ViewMode(MobileProfileDTO profileDto) {
            this.profileDto = profileDto;
        }

        @Override
        public void onEnter() {
            setupFormItems();
            setupTitle();
            // A change-password button in the layout is used when present; otherwise the
            // fragment's positive button carries the same action.
            if (changePasswordButton != null) {
                changePasswordButton.setVisibility(isCanChangePassword() ? View.VISIBLE : View.GONE);
                changePasswordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangePassword();
                    }
                });
            } else {
                if (fragment != null) {
                    fragment.getPositiveButton().setVisible(isCanChangePassword()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onChangePassword();
                        }
                    });
                }
            }
        }

        @Override
        public void onResume() {
            setupFormItems();
        }

        /**
         * Only an explicit true flag allows the change; null domain info or a null flag count as
         * false.
         */
        private boolean isCanChangePassword() {
            Api api = Locator.locate(Api.class);
            DomainDTO domainInfo = api.getDomainInfo();
            return domainInfo != null && domainInfo.mPasswordModification != null && domainInfo.mPasswordModification;
        }

        @Override
        public void onLeave() {
            // Hides and unhooks the layout button so a later mode cannot trigger a password change
            // from it.
            if (changePasswordButton != null) {
                changePasswordButton.setVisibility(View.GONE);
                changePasswordButton.setOnClickListener(null);
            }
        }

        private void setupFormItems() {
            // A null email item means the views are gone, so the whole fill is skipped.
            if (emailItem == null) {
                return;
            }
            for (FormInfoView item : getAllFormItems()) {
                if (item != null) {
                    item.forceVisibility(16);
                    item.setEditMode(false);
                }
            }
            // The about field is filled from the profile's note, and each contact field is cleared
            // when its contact object is null.
            nameItem.setValue(profileDto.mName);
            aboutItem.setValue(profileDto.mNote);
            companyItem.setValue(profileDto.mCompanyName);
            if (profileDto.mPrimaryEmail != null) {
                emailItem.setValue(profileDto.mPrimaryEmail.mContent);
            } else {
                emailItem.setValue(null);
            }
            if (profileDto.mPrimaryPhone != null) {
                phoneOrVVoIPItem.setValue(profileDto.mPrimaryPhone.mContent);
            } else {
                phoneOrVVoIPItem.setValue(null);
            }
            if (profileDto.mAdditionalContact != null) {
                extraItem.setValue(profileDto.mAdditionalContact.mContent);
            } else {
                extraItem.setValue(null);
            }
            if (avatarLoader != null && imageAvatar != null) {
                String id = null;
                if (profileDto.mAvatarResource != null) {
                    id = profileDto.mAvatarResource.mId;
                }
                // Loads the avatar by resource id; a profile with no avatar resource passes null.
                if (imageAvatar instanceof ImageView) {
                    avatarLoader.requestLoad((ImageView) imageAvatar, id, null);
                }
                if (imageAvatar instanceof ImageSwitcher) {
                    avatarLoader.requestLoad((ImageSwitcher) imageAvatar, id, null);
                }
            }
        }

        /**
         * Passes the current DTO to the edit screen in its arguments and registers the owning
         * fragment as target with REQUEST_EDIT_PROFILE, the code onActivityResult reads the edited
         * DTO for.
         */
        private void onEdit() {
            CardFragment fragment = UserProfileAgent.this.fragment;
            if (fragment != null) {
                ProfileEditCardFragment profileEditCardFragment = new ProfileEditCardFragment();
                profileEditCardFragment.setArguments(new Bundle());
                profileEditCardFragment.getArguments().putSerializable("extra_profile_dto", profileDto);
                profileEditCardFragment.setTargetFragment(fragment, REQUEST_EDIT_PROFILE);

                fragment.showFragment(profileEditCardFragment);
            }
        }

        private void onChangePassword() {
            if (fragment != null) {
                fragment.showFragment(new ChangePasswordCardFragment());
            }
        }

        @Override
        public void onSetupButtons() {
            if (fragment != null) {
                fragment.getPositiveButton().setEnabled(true);
            }
        }

        /**
         * Only the edit action is handled; other items are ignored.
         */
        @Override
        public void onOptionsItemSelected(MenuItem item) {
            final int itemId = item.getItemId();
            switch (itemId) {
                case R.id.action_edit:
                    onEdit();
                    break;
            }
        }

    }

    /**
     * Sends an edited profile to the server. On success it copies the changes into the cached
     * login profile when one exists, then reloads through RefreshMode; on failure it returns to
     * ViewMode showing the backup.
     */
    private class SavingMode implements Mode {

        private final MobileProfileDTO editedDto;
        private final MobileProfileDTO backupDto;
        private volatile AsyncTask currentAsyncTask;

        private SavingMode(MobileProfileDTO editedDto, MobileProfileDTO backupDto) {
            this.editedDto = editedDto;
            this.backupDto = backupDto;
        }

        @Override
        public void onEnter() {
            setProgress(true, R.string.savingProfileData);
            saveChangesAsync();
        }

        private void saveChangesAsync() {
            // The check keeps a second save from starting when onEnter repeats after the views are
            // rebuilt.
            if (currentAsyncTask == null) {
                SaveProfileAsyncTask asyncTask = new SaveProfileAsyncTask();
                currentAsyncTask = asyncTask;
                asyncTask.execute();
            }
        }

        @Override
        public void onLeave() {
            setProgress(false, 0);
        }

        @Override
        public void onSetupButtons() {
            if (fragment != null) {
                fragment.getPositiveButton().setEnabled(false);
            }
        }

        @Override
        public void onOptionsItemSelected(MenuItem item) {
            //do nothing
        }

        @Override
        public void onResume() {
            //do nothing
        }

        private class SaveProfileAsyncTask extends AsyncTask<Void, Void, MobileProfileDTO> {

            @Override
            protected MobileProfileDTO doInBackground(Void... params) {
                MobileProfileDTO result = null;
                try {
                    TimeSpacer progressAdjuster = new TimeSpacer(800);
                    Api api = Locator.locate(Api.class);
                    api.getUserService().updateUser(new UpdateUser(editedDto));
                    ProfileDTO myProfileInfo = api.getProfileInfo();
                    // The cached login profile may be null, in which case only the server copy is
                    // updated.
                    if (myProfileInfo != null) {
                        SoapMapper.map(editedDto, myProfileInfo);
                    }
                    progressAdjuster.fillSpace();
                    result = editedDto;
                } catch (ApiException | InterruptedException e) {
                    //skip
                }
                return result;
            }

            @Override
            protected void onPostExecute(MobileProfileDTO result) {
                // A null result means the update threw, so the pre-edit backup is shown again.
                if (result == null) {
                    changeMode(SavingMode.this, new ViewMode(backupDto));
                } else {
                    changeMode(SavingMode.this, new RefreshMode());
                }
                // Cleared after the mode switch, so a repeated onEnter on this finished mode could
                // start a new save.
                currentAsyncTask = null;
            }

        }
    }

    /**
     * Opens the picture on the UI thread and hands the stream to UploadAvatarTask, which chooses
     * the next mode. A missing file goes straight back to RefreshMode; with no activity reachable,
     * nothing starts and the progress overlay stays on.
     */
    private class UploadPictureMode implements Mode {

        private final Uri pictureUri;
        private volatile AsyncTask currentAsyncTask;

        private UploadPictureMode(Uri pictureUri) {
            this.pictureUri = pictureUri;
        }

        @Override
        public void onEnter() {
            setProgress(true, R.string.uploadingPhoto);
            if (currentAsyncTask == null) {
                try {
                    if (getActivity() != null) {
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(pictureUri);
                        UploadAvatarTask task = new UploadAvatarTask();
                        task.execute(inputStream);
                        // Recording the task makes a repeated onEnter skip starting a second
                        // upload.
                        currentAsyncTask = task;
                    }
                } catch (FileNotFoundException e) {
                    changeMode(UploadPictureMode.this, new RefreshMode());
                }
            }
        }

        @Override
        public void onSetupButtons() {
            if (fragment != null) {
                fragment.getPositiveButton().setEnabled(false);
            }
        }

        @Override
        public void onLeave() {
            //do nothing
        }

        @Override
        public void onOptionsItemSelected(MenuItem item) {
            //do nothing
        }

        @Override
        public void onResume() {
            //do nothing
        }

    }

}
