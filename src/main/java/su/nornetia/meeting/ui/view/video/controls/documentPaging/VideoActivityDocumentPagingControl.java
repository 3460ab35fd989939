/*
 * A compound view that holds four paging image buttons and turns each click into a button code.
 * Each code is forwarded to the one registered listener. The owner registers that listener with
 * setOnButtonClickListener and can enable or disable any button by its code. Clicks that arrive
 * while no listener is set are dropped.
 */
package su.nornetia.meeting.ui.view.video.controls.documentPaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import su.nornetia.meeting.R;

public class VideoActivityDocumentPagingControl extends RelativeLayout {

    /**
     * There is only one listener at a time, and each setter call overwrites it.
     */
    private VideoActivityDocumentPagingOnClickListener onClickListener;

    private ImageButton firstButton;
    private ImageButton lastButton;
    private ImageButton prevButton;
    private ImageButton nextButton;

    public VideoActivityDocumentPagingControl(Context context) {
        super(context);
        initControl(context);
    }

    public VideoActivityDocumentPagingControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context);
    }

    public VideoActivityDocumentPagingControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context);
    }

    /**
     * The four buttons are used right after lookup, so the inflated layout must contain all four
     * ids, or construction throws.
     */
    private void initControl(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_document_controls, this);

        firstButton = findViewById(R.id.buttonDocumentControlFirst);
        lastButton = findViewById(R.id.buttonDocumentControlLast);
        prevButton = findViewById(R.id.buttonDocumentControlPrev);
        nextButton = findViewById(R.id.buttonDocumentControlNext);

        // Each anonymous listener captures a fixed code, so the control reports which button was
        // clicked without looking at the clicked View.
        firstButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOnClickEvent(VideoActivityDocumentPagingButtonCode.First);
            }
        });
        lastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOnClickEvent(VideoActivityDocumentPagingButtonCode.Last);
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOnClickEvent(VideoActivityDocumentPagingButtonCode.Prev);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOnClickEvent(VideoActivityDocumentPagingButtonCode.Next);
            }
        });
    }

    /**
     * Passing null stops forwarding. Clicks still reach sendOnClickEvent but go no further.
     */
    public void setOnButtonClickListener(VideoActivityDocumentPagingOnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * A disabled Android view delivers no clicks, so disabling a button also stops its code from
     * reaching the listener. The switch covers all four constants, and a null code throws
     * NullPointerException.
     */
    public void setButtonEnabled(VideoActivityDocumentPagingButtonCode code, boolean enabled) {
        switch (code) {
            case First:
                firstButton.setEnabled(enabled);
                break;
            case Last:
                lastButton.setEnabled(enabled);
                break;
            case Prev:
                prevButton.setEnabled(enabled);
                break;
            case Next:
                nextButton.setEnabled(enabled);
                break;
        }
    }

    /**
     * The null check lets clicks that happen before registration, or after the listener is
     * cleared, pass silently.
     */
    private void sendOnClickEvent(VideoActivityDocumentPagingButtonCode button) {
        if (onClickListener != null) {
            onClickListener.onClick(button);
        }
    }
}
