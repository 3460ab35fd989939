/*
 * Positions the fullscreen chat container each time the chat view changes from not visible to
 * visible. The container is centred horizontally on the show-chat button, minus an arrow offset,
 * and raised by part of its own height. The view's tag stores the last seen visibility so a global
 * layout listener can detect that change. After one placement the inherited flag skips further
 * work until needRecalculate is called. The activity must be a VideoActivity that hosts an
 * ExternalControlsFragment, because of the casts.
 */
package su.nornetia.meeting.ui.view.video.popupPositioning.chatPositioning;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.video.controls.ExternalControlsFragment;

public class ChatPositioningMainAlg extends ChatPositioningBase {

    @Override
    public void doPositioning(View chatView, Activity activity) {
        final View chatViewReference = chatView;
        // The tag holds the visibility as a boxed Integer, and the listener reads it back with an
        // int cast.
        chatViewReference.setTag(chatViewReference.getVisibility());
        chatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currentVisibility = chatViewReference.getVisibility();
                // While the view is hidden, the tag follows the current visibility, so the next
                // pass that finds it VISIBLE is seen as a change.
                if (currentVisibility != View.VISIBLE) {
                    chatViewReference.setTag(currentVisibility);
                }
                // A view that is already visible when doPositioning is called stores VISIBLE here,
                // so placement waits until it is hidden and then shown again.
                if ((int) chatViewReference.getTag() != currentVisibility && currentVisibility == View.VISIBLE) {
                    chatViewReference.setTag(chatViewReference.getVisibility());

                    // The tag is updated before this early return, so later passes while the view
                    // stays visible are ignored even once the flag is cleared.
                    if (chatArrowPositionCalculated) {
                        return;
                    }

                    LinearLayout fullscreenChat = activity.findViewById(R.id.containerInputFullscreen1);

                    int[] chatLocation = new int[2];
                    chatViewReference.getLocationInWindow(chatLocation);

                    ExternalControlsFragment externalControlsFragment = (ExternalControlsFragment)((VideoActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragmentExternalControls);
                    View externalControlView = externalControlsFragment.getView();

                    int[] showChatButtonLocation = new int[2];
                    View showChatButton = externalControlView.findViewById(R.id.buttonShowChat);
                    showChatButton.getLocationInWindow(showChatButtonLocation);

                    int chatOffset = activity.getResources().getDimensionPixelSize(R.dimen.videoScreenChatArrowOffset);
                    // The window positions are subtracted to express the button's x relative to
                    // the chat view. For example, a button at 900 with width 80, the chat at 100,
                    // a container width of 400 and an offset of 20 gives 900 - 100 + 40 - 200 - 20
                    // = 620. The halved widths use integer division.
                    fullscreenChat.setX(showChatButtonLocation[0] - chatLocation[0] + showChatButton.getWidth() / 2 - fullscreenChat.getWidth() / 2 - chatOffset);
                    // The shift is from the laid-out top, not the current Y, so a recalculation
                    // places the view at the same Y again instead of moving it further up.
                    fullscreenChat.setY(fullscreenChat.getTop() - fullscreenChat.getHeight() * 0.261f + 1);

                    // Setting the flag makes later show events skip placement until
                    // needRecalculate clears it.
                    chatArrowPositionCalculated = true;
                }
            }
        });
    }
}
