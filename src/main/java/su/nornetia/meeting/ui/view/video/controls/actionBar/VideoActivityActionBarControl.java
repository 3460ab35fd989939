/*
 * A custom action bar view that inflates its own layout and switches between a normal group of
 * views and a document group of views. The owner fills in the event title, document name and page
 * counter, and registers click listeners, through the setters. It calls switchMode to change which
 * group and which demonstration button is visible. Every setter checks that its view was found
 * before using it, so a layout without that id turns the setter into a no-op. switchMode remembers
 * the last mode it applied and does nothing when asked for the same mode again.
 */
package su.nornetia.meeting.ui.view.video.controls.actionBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.view.controlsWithCounter.ImageButtonWithFakeCounter;

public class VideoActivityActionBarControl extends FrameLayout {

    /**
     * The field starts as Normal, so calling switchMode(Normal) on a fresh control returns early
     * and the visibilities set in the inflated layout stay as they are.
     */
    private VideoActivityActionBarMode currentMode = VideoActivityActionBarMode.Normal;

    private FrameLayout normalModeContainer;
    private FrameLayout documentModeContainer;

    private TextView eventTitle;
    private TextView documentName;
    private TextView documentPages;

    private TextView leaveButton;
    private TextView closeDocumentButton;
    private TextView startDemonstrationButton;
    private TextView stopDemonstrationButton;
    private ImageButtonWithFakeCounter optionsButton;

    public VideoActivityActionBarControl(Context context) {
        super(context);
        initControl(context);
    }

    public VideoActivityActionBarControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public VideoActivityActionBarControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }

    /**
     * All three constructors share this method. Inflating with this as the root attaches the
     * layout's children directly to the control, and the views are then cached by id. A missing id
     * leaves its field null, and the setters below check for that.
     */
    private void initControl(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_activity_action_bar, this);

        normalModeContainer = findViewById(R.id.normalModeContainer);
        documentModeContainer = findViewById(R.id.documentModeContainer);

        eventTitle = findViewById(R.id.eventTitle);
        documentName = findViewById(R.id.documentName);
        documentPages = findViewById(R.id.documentPages);

        leaveButton = findViewById(R.id.leaveEventButton);
        closeDocumentButton = findViewById(R.id.closeDocumentButton);
        startDemonstrationButton = findViewById(R.id.startDemonstrationButton);
        stopDemonstrationButton = findViewById(R.id.stopDemonstrationButton);
        optionsButton = findViewById(R.id.actionBarOptionsButton);
    }

    /**
     * An example of the result: DocumentOpened makes the normal container INVISIBLE, the document
     * container VISIBLE, the start button VISIBLE and the stop button INVISIBLE. INVISIBLE keeps
     * the hidden views' layout space, so the bar does not resize when the mode changes.
     */
    public void switchMode(VideoActivityActionBarMode mode) {
        if (mode == currentMode) {
            return;
        }
        normalModeContainer.setVisibility(mode == VideoActivityActionBarMode.Normal ? VISIBLE : INVISIBLE);
        documentModeContainer.setVisibility(mode != VideoActivityActionBarMode.Normal ? VISIBLE : INVISIBLE);

        // In Normal mode the demonstration buttons keep whatever visibility they had before. The
        // next switch to a document mode resets both of them.
        if (mode != VideoActivityActionBarMode.Normal) {
            startDemonstrationButton.setVisibility(mode == VideoActivityActionBarMode.DocumentOpened ? VISIBLE : INVISIBLE);
            stopDemonstrationButton.setVisibility(mode == VideoActivityActionBarMode.DocumentDemo ? VISIBLE : INVISIBLE);
        }

        // The mode is recorded only after the views are updated, and the early return above
        // compares against this value.
        currentMode = mode;
    }

    /**
     * This returns null only when the title view was not found in the layout. Otherwise it returns
     * the current text, which may be empty.
     */
    public String getEventTitle() {
        if (eventTitle != null) {
            return eventTitle.getText().toString();
        } else {
            return null;
        }
    }

    public void setEventTitle(String eventTitle) {
        if (this.eventTitle != null) {
            this.eventTitle.setText(eventTitle);
        }
    }

    public void setDocumentName(String documentName) {
        if (this.documentName != null) {
            this.documentName.setText(documentName);
        }
    }

    /**
     * Both numbers are converted with String.valueOf before they are passed to the currentPageText
     * format. For example, setPages(3, 10) supplies "3" and "10". No range check is made, so a
     * current page above the total is shown exactly as given.
     */
    public void setPages(int currentPage, int totalPages) {
        if (documentPages != null) {
            documentPages.setText(String.format(getResources().getString(R.string.currentPageText), String.valueOf(currentPage), String.valueOf(totalPages)));
        }
    }

    /**
     * Each listener setter hands the listener straight to its view. Calling it again replaces the
     * earlier listener.
     */
    public void setLeaveButtonClickListener(OnClickListener listener) {
        if (leaveButton != null) {
            leaveButton.setOnClickListener(listener);
        }
    }

    public void setCloseDocumentButtonClickListener(OnClickListener listener) {
        if (closeDocumentButton != null) {
            closeDocumentButton.setOnClickListener(listener);
        }
    }

    public void setStartDemonstrationButtonClickListener(OnClickListener listener) {
        if (startDemonstrationButton != null) {
            startDemonstrationButton.setOnClickListener(listener);
        }
    }

    public void setStopDemonstrationButtonClickListener(OnClickListener listener) {
        if (stopDemonstrationButton != null) {
            stopDemonstrationButton.setOnClickListener(listener);
        }
    }

    public void setOptionsButtonClickListener(OnClickListener listener) {
        if (optionsButton != null) {
            optionsButton.setOnClickListener(listener);
        }
    }
}
