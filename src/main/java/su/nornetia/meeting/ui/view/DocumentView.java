/*
 * Shows one DocumentEntry as a row or a cell: its name, upper-cased extension, a type placeholder
 * or downloaded preview, and either a progress line or a state notification. setEntry stores the
 * entry and fills each part, and update does the same again for the stored entry. Preview loading
 * is lazy: the ImageLoader needs the preview's width, so it is only created on a layout pass once
 * that width is non-zero, and then the preview is set again. Finished previews go into the
 * DrawableCache under the downloader's token, so a later setPreview with that token shows the
 * cached drawable without loading.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.model.documents.DocumentEntry;
import su.nornetia.meeting.ui.fragment.video.documents.DocumentPreviewLoader;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.DrawableCache;
import su.nornetia.meeting.util.image.ImageLoader;
import su.nornetia.meeting.util.image.LruDrawableCache;

public class DocumentView extends FrameLayout implements ImageLoader.Listener {
    /**
     * Each style sets the layout, the visibility of an empty extension, the view that shows state
     * notifications, and the view whose background level marks the type, where 0 means none. In
     * ROW that type view is the extension text itself.
     */
    public enum Style {
        ROW(R.layout.view_list_document_row, View.VISIBLE, R.id.textUnsupportedFormat, R.id.textFileExtension),
        CELL(R.layout.view_list_document_cell, View.INVISIBLE, R.id.textStateNotification, 0);

        private final int extensionHideType;
        private final int layoutResId;
        private final int typeIconId;
        private final int notificationTextId;

        Style(int layoutResId, int extensionHideType, int notificationTextId, int typeIconId) {
            this.layoutResId = layoutResId;
            this.extensionHideType = extensionHideType;
            this.notificationTextId = notificationTextId;
            this.typeIconId = typeIconId;
        }
    }

    private TextView textName;
    private TextView textExtension;
    private ImageView imagePreview;
    private ProgressContainerView progressView;
    private TextView progressText;
    private TextView stateNotificationText;
    private View stateNotificationView;
    private View typeImageView;
    private DocumentEntry documentEntry;

    private final Style style;
    private ImageLoader<DocumentEntry.PreviewDownloader> loader;
    private final DrawableCache cache;

    public DocumentView(Context context) {
        // The one-argument constructor uses the ROW style and a fresh cache of its own, not shared
        // with other views.
        this(context, Style.ROW, new LruDrawableCache());
    }

    public DocumentView(Context context, Style style, DrawableCache cache) {
        super(context);
        this.style = style;
        this.cache = cache;

        LayoutInflater.from(context).inflate(style.layoutResId, this);

        textName = (TextView) findViewById(R.id.textFileName);
        textExtension = (TextView) findViewById(R.id.textFileExtension);
        imagePreview = (ImageView) findViewById(R.id.imageFilePreview);
        // Layouts without a preview image skip lazy loading entirely.
        if (imagePreview != null) {
            imagePreview.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // The loader is created once; if the width is still 0 it stays null, and the
                    // next layout pass tries again.
                    if(loader == null) {
                        loader = createImageLoader();
                        // Setting the preview again with the stored entry is needed because the
                        // earlier setPreview had no loader and so requested nothing.
                        setPreview(documentEntry.getType(), documentEntry.getPreviewDownloader());
                    }
                }
            });
        }
        progressView = (ProgressContainerView) findViewById(R.id.containerProgress);
        progressText = (TextView) findViewById(R.id.textProgressText);
        // In ROW the notification text and the notification view are the same view.
        stateNotificationText = (TextView) findViewById(style.notificationTextId);
        stateNotificationView = findViewById(R.id.textUnsupportedFormat);
        typeImageView = style.typeIconId == 0 ? null : findViewById(style.typeIconId);
    }

    public void setEntry(@NonNull DocumentEntry documentEntry) {
        this.documentEntry = documentEntry;
        setFileName(documentEntry.getName());
        setFileExtension(documentEntry.getExtension());
        setProgress(documentEntry.getProgressDescriptor());
        setPreview(documentEntry.getType(), documentEntry.getPreviewDownloader());
    }

    private void setFileName(String fileName) {
        if (textName != null) {
            textName.setText(fileName);
        }
    }

    private void setFileExtension(String extension) {
        if (textExtension != null) {
            // An extension is shown upper-cased, so "pdf" shows as "PDF".
            if (!Strings.isNullOrEmpty(extension)) {
                textExtension.setVisibility(View.VISIBLE);
                textExtension.setText(extension.toUpperCase());
            } else {
                // An empty extension stays VISIBLE with blank text in ROW, and turns INVISIBLE in
                // CELL, which still keeps its space.
                textExtension.setVisibility(style.extensionHideType);
                textExtension.setText("");
            }
        }
    }

    private void setPreview(DocumentEntry.Type type, DocumentEntry.PreviewDownloader downloader) {
        if (imagePreview != null) {
            imagePreview.setScaleType(ImageView.ScaleType.CENTER);
            // The placeholder is picked by the isPhone resource, and its level is set to the
            // type's ordinal for each document type.
            imagePreview.setImageResource(getResources().getBoolean(R.bool.isPhone)
                    ? R.drawable.list_nl_no_document_card
                    : R.drawable.list_no_document_card);
            imagePreview.setImageLevel(type.ordinal());

            if(loader != null) {
                // Any request still tied to this image view is aborted first, since setEntry can
                // give the same view a different entry.
                loader.abortLoading(imagePreview);
            }
            if (downloader != null) {
                final Drawable fromCache = cache.findDrawable(downloader.getToken());
                if (fromCache != null) {
                    imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imagePreview.setImageDrawable(fromCache);
                } else if(loader != null) {
                    loader.requestLoad(imagePreview, downloader, this);
                }
            }
        }

        if (typeImageView != null) {
            Drawable background = typeImageView.getBackground();
            if (background != null) {
                // The type view's background is leveled by the same ordinal as the preview
                // placeholder.
                background.setLevel(type.ordinal());
            }
        }
    }

    private void setProgress(@Nullable DocumentEntry.ProgressDescriptor progressDescriptor) {
        if (progressDescriptor == null) {
            showNotificationText(null);
            showProgressText(null);
        } else {
            // A negative progress means a state with no progress line: its name goes to the
            // notification and the progress text is hidden.
            if (progressDescriptor.getProgress() < 0) {
                showNotificationText(progressDescriptor.getName(getContext()));
                showProgressText(null);
            } else {
                showNotificationText(null);
                showProgressText(getProgressString(progressDescriptor));
            }
        }
    }

    private String getProgressString(DocumentEntry.ProgressDescriptor progressDescriptor) {
        if (progressDescriptor.isProgressAvailable()) {
            // The fraction is scaled and rounded, so a progress of 0.425 becomes 43 and the text
            // reads "<name> 43%".
            return String.format("%s %d%%", progressDescriptor.getName(getContext()),
                    Math.round(progressDescriptor.getProgress() * 100));
        } else {
            // When no percentage is available, only the name is shown, followed by "...".
            return String.format("%s...", progressDescriptor.getName(getContext()));
        }
    }

    public void showNotificationText(String text) {
        if (stateNotificationView != null) {
            // An empty text hides the notification view but leaves the old text in place, since
            // the text is only set when non-empty.
            stateNotificationView.setVisibility(Strings.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
        }
        if (stateNotificationText != null) {
            if(!Strings.isNullOrEmpty(text)) {
                stateNotificationText.setText(text);
            }
        }
    }

    private void showProgressText(String text) {
        boolean hasText = !Strings.isNullOrEmpty(text);
        if (progressText != null) {
            progressText.setVisibility(hasText ? View.VISIBLE : View.GONE);
            progressText.setText(text);
        }
        if (progressView != null) {
            // The progress container follows whether any progress text is shown.
            progressView.setProgress(hasText);
        }
    }

    @Override
    public void onResultDelivered(Drawable resultDrawable) {
        final DocumentEntry.PreviewDownloader downloader = documentEntry.getPreviewDownloader();
        // Only drawables with a non-empty token are cached, because the token is the cache key
        // that setPreview looks up.
        if (downloader != null && !Strings.isNullOrEmpty(downloader.getToken())) {
            cache.putDrawable(downloader.getToken(), resultDrawable);
        }
        if (imagePreview != null) {
            // Once a real image is delivered, the view switches to CENTER_CROP to fill its box, in
            // place of the centered placeholder.
            imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onError() {
    }

    public void update() {
        if (documentEntry != null) {
            setEntry(documentEntry);
        }
    }

    private ImageLoader createImageLoader() {
        // With no preview view or a width of 0 this returns null, which keeps lazy loading waiting
        // for a later layout.
        return imagePreview != null && imagePreview.getWidth() != 0
                ? new DocumentPreviewLoader(getContext(), imagePreview.getWidth())
                : null;
    }
}
