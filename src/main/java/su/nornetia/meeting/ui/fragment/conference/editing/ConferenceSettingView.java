/*
 * Base row view for one conference setting, with a name, a value and an optional details line,
 * inflated from a layout the subclass supplies. Subclasses fill it in onSetValue and return
 * whether the row can be pressed. setValue then enables or disables the row and its texts, and
 * clicks reach the outside listener only while the row is pressable.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

abstract class ConferenceSettingView extends FrameLayout implements View.OnClickListener
{
	protected static boolean PRESSABLE = true;
	private TextView textName;
	private TextView textValue;
	private TextView textDetails;
	private String divideSymbol;
	private boolean isPressable;
	private OnClickListener onClickListener;
	private int nameResTextId;

	public ConferenceSettingView(Context context, int layoutId, int nameResTextId)
	{
		super(context);
		init(context, layoutId, nameResTextId);
	}

	public ConferenceSettingView(Context context, AttributeSet attrs, int layoutId, int nameResTextId)
	{
		super(context, attrs);
		init(context, layoutId, nameResTextId);
	}
	private void init(Context context, int layoutId, int nameResTextId)
	{
		LayoutInflater.from(context).inflate(layoutId, this);
		textName = (TextView) findViewById(R.id.textName);
		textValue = (TextView) findViewById(R.id.textValue);
		textDetails = (TextView) findViewById(R.id.textDetails);
		// Phones show the name alone; other devices append a colon, so a label "Duration" becomes
		// "Duration:".
		divideSymbol = getResources().getBoolean(R.bool.isPhone) ? "" : ":";
		this.nameResTextId = nameResTextId;

		setName(nameResTextId);

		// The view listens to its own clicks. The overridden setOnClickListener only stores the
		// outside listener, so callers cannot replace this gate.
		super.setOnClickListener(this);
	}
	public void setDivideSymbol(String divideSymbol)
	{
		this.divideSymbol = divideSymbol;
		setName(nameResTextId);
	}
	protected void setName(int nameResTextId)
	{
		String text = getResources().getString(nameResTextId) + divideSymbol;
		textName.setText(text);
	}
	public final void setValue(ConferenceModel model)
	{
		// isPressable stays false until setValue first runs, so clicks before then are ignored.
		isPressable = onSetValue(model);
		setEnabled(isPressable);
		textValue.setEnabled(isPressable);
		textName.setEnabled(isPressable);
		textDetails.setEnabled(isPressable);
	}
	protected abstract boolean onSetValue(ConferenceModel model);
	public void setStateText(String value)
	{
		textValue.setText(value);
	}
	protected void setDetailsShown(boolean isShown)
	{
		textDetails.setVisibility(isShown ? View.VISIBLE : View.GONE);
	}
	protected void setDetails(String value)
	{
		textDetails.setText(value);
	}

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		onClickListener = l;
	}
	@Override
	public void onClick(View v)
	{
		if (onClickListener != null && isPressable)
			onClickListener.onClick(v);
	}
}
