/*
 * Builds one legend entry by inflating view_legend_item into this FrameLayout and caching its
 * color swatch and three text views. Callers then fill the entry through the setters, each of
 * which writes to a single child, so they can be called in any order after construction.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

public class LegendItemView extends FrameLayout {

    private View colorProbeView;
    private TextView textName, textValue, textIndex;

    public LegendItemView(Context context) {
        this(context, null);
    }

    public LegendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so inflation and lookup happen once; the setters
     * dereference these fields, so the inflated layout must contain all four ids.
     */
    public LegendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_legend_item, this);
        colorProbeView = findViewById(R.id.colorPicker);
        textValue = (TextView) findViewById(R.id.textValue);
        textName = (TextView) findViewById(R.id.textName);
        textIndex = (TextView) findViewById(R.id.textIndex);
    }

    public void setName(String name) {
        textName.setText(name);
    }

    public void setPaint(Paint paint) {
        colorProbeView.setBackgroundColor(paint.getColor());
    }

    public void setValue(String formatString) {
        textValue.setText(formatString);
    }

    public void setIndex(String s) {
        textIndex.setText(s);
    }
}
