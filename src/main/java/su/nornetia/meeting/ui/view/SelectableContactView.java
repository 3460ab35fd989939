/*
 * Shows one contact as a name and an avatar that is loaded asynchronously into an inflated layout,
 * using an image loader passed in from outside.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.image.AvatarImageLoader;

public class SelectableContactView extends FrameLayout {

    private TextView textViewName;
    private ImageView imageView;
    private AvatarImageLoader imageLoader;

    public SelectableContactView(Context context, AvatarImageLoader imageLoader) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_selectable_contact, this);
        textViewName = (TextView) findViewById(R.id.textName);
        imageView = (ImageView) findViewById(R.id.imageAvatar);

        this.imageLoader = imageLoader;
    }

    public void setName(String name) {
        textViewName.setText(name);
    }

    public void setAvatarResource(String resource) {
        // The no-avatar drawable is set first so the view does not keep showing an earlier picture
        // while the requested one loads.
        imageView.setImageDrawable(imageLoader.getNoAvatarDrawable());
        imageLoader.requestLoad(imageView, resource, null);
    }
}
