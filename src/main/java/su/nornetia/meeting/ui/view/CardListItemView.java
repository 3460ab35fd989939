/*
 * Vertical list row inflated from view_card_list_item, with a caption text view, an optional
 * right-hand icon and a background shown while highlighted.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

public class CardListItemView extends LinearLayout {
    private TextView textName;

    public CardListItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_card_list_item, this);
        textName = (TextView) findViewById(R.id.textName);
    }

    public void setHighlighted(boolean highlight) {
        if (!highlight) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground exists only from Jelly Bean (API 16), so older versions clear the
                // background with the deprecated call.
                setBackgroundDrawable(null);
            } else {
                setBackground(null);
            }
        } else {
            setBackgroundResource(R.drawable.ic_activated_card_row_bg);
        }
    }

    public void setCaption(String caption) {
        textName.setText(caption);
    }

    public void disableRadioButtons() {
        // This also removes any icon set by setButton.
        textName.setCompoundDrawables(null, null, null, null);
    }

    public void setButton(int drawableRes) {
        Drawable d = ContextCompat.getDrawable(getContext(), drawableRes);
        // setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic size
        // is set first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        textName.setCompoundDrawables(null, null, d, null);
    }
}
