/*
 * Shows one free-text poll answer with its respondents: the answer text followed, in parentheses,
 * by either the comma-joined names or their count. The constructor inflates view_free_answer into
 * this view and keeps its text view for setModel.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.fragment.video.polls.InquiryPollResultsFragment;
import su.nornetia.meeting.util.Strings;

public class FreeAnswerView extends FrameLayout {
    private TextView textView;

    public FreeAnswerView(Context context) {
        this(context, null, 0);
    }

    public FreeAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_free_answer, this);
        textView = findViewById(R.id.text);
    }

    public void setModel(InquiryPollResultsFragment.FreeAnswerModel model, boolean showNames) {
        List<String> names = model.getNames(getContext());
        // For text "yes" with names x and y, this shows "yes (x, y)" when names are shown and "yes
        // (2)" otherwise.
        textView.setText(model.getText() + " (" + (showNames ? Strings.join(", ", names) : names.size()) + ")");
    }
}
