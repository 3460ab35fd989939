/*
 * Inflates an image above a caption, then fills both from the NoResultsView style attributes; code
 * can change either later through setters that take a resource id or a ready value, with the id
 * forms resolving the resource and delegating.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.Strings;

/**
 * A view shown when there are no search results for current query or filter.
 *
 * Features an image and below it a message.
 */
public class NoResultsView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;

    public NoResultsView(Context context) {
        this(context, null, 0);
    }

    public NoResultsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before applyStyle, whose setters write to the image and text views found
     * there.
     */
    public NoResultsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // layout
        inflateViews(context);

        // style
        applyStyle(context, attrs);
    }

    private void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_no_results, this);
        imageView = (ImageView) findViewById(R.id.imageSection);
        textView = (TextView) findViewById(R.id.textCaption);
    }

    private void applyStyle(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            // Index 0 is read as the image and 1 as the message; an unset image attribute gives
            // null, which clears the image.
            a = context.obtainStyledAttributes(attrs, R.styleable.NoResultsView);
            if (a == null) {
                return;
            }

            // set image
            setImage(a.getDrawable(0));

            // set message
            setText(a.getString(1));
        } finally {
            // Recycled in finally so the TypedArray is released even if a setter throws.
            if (a != null) {
                a.recycle();
            }
        }
    }

    public void setText(int resId) {
        // Looks up the string and routes it through setText(String), so both forms format text the
        // same way.
        String text = getResources().getString(resId);
        setText(text);
    }

    public void setText(String text) {
        textView.setText(Strings.indemnify(text));
    }

    public void setImage(int resId) {
        Drawable image = ContextCompat.getDrawable(getContext(), resId);
        setImage(image);
    }

    public void setImage(Drawable image) {
        imageView.setImageDrawable(image);
    }
}
