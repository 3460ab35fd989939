/*
 * Shows event notifications in two overlay slots and receives them as an
 * EventNotificationController listener. The permanent slot holds at most one view, which each
 * callback replaces or clears. The temporary slot holds the newest temp notification, which fades
 * out 2000 ms after it is shown and is then removed. The two container fields live only from
 * onCreateView to onDestroyView. Every view change is posted to a container's message queue and
 * re-checks the field before it runs, so work queued before the view was destroyed becomes a
 * no-op. Tapping the permanent notification toggles the hosting screen's controls.
 */
package su.nornetia.meeting.ui.fragment.video.notification;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.notifications.EventNotificationController;
import su.nornetia.meeting.ui.fragment.video.GeneralDisplayFragment;
import su.nornetia.meeting.util.Locator;

public class EventNotificationsFragment extends GeneralDisplayFragment implements EventNotificationController.Listener {
    /**
     * This is the time between adding a temp view and starting its fade. The fade itself uses the
     * animator's default duration on top of this.
     */
    private static final int TEMP_NOTIFICATION_DELAY_MS = 2000;
    /**
     * Both containers are null outside the onCreateView–onDestroyView window, and every use checks
     * for null first.
     */
    private ViewGroup permanentEventNotificationContainer;
    private ViewGroup tempEventNotificationContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_event_notifications, container, false);

        permanentEventNotificationContainer = (ViewGroup) result.findViewById(R.id.permanentEventNotificationContainer);
        tempEventNotificationContainer = (ViewGroup) result.findViewById(R.id.tempEventNotificationContainer);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added in onStart and removed in onStop, so callbacks arrive only while
        // the fragment is started.
        Locator.locate(EventNotificationController.class).addListener(this);
    }

    @Override
    public void onStop() {
        Locator.locate(EventNotificationController.class).removeListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing the views and nulling the fields makes any runnable still queued or delayed on
        // the containers find null and do nothing.
        super.onDestroyView();
        if (permanentEventNotificationContainer != null) {
            permanentEventNotificationContainer.removeAllViews();
            permanentEventNotificationContainer = null;
        }
        if (tempEventNotificationContainer != null) {
            tempEventNotificationContainer.removeAllViews();
            tempEventNotificationContainer = null;
        }
    }

    /**
     * A null permanent notification clears its slot. A null temp notification leaves the current
     * temp view untouched, so a temp notification that is already showing still completes its fade
     * cycle.
     */
    @Override
    public void setEventNotification(EventNotification eventNotification, EventNotification tempNotification) {
        if (eventNotification != null) {
            showPermanentEventNotification(eventNotification);
        } else {
            removePermanentEventNotification();
        }
        if (tempNotification != null) {
            showTempEventNotification(tempNotification);
        }
    }

    private void removePermanentEventNotification() {
        if (permanentEventNotificationContainer != null) {
            // The removal is posted so that it runs on the container's UI thread. The field is
            // checked again inside because onDestroyView may run between posting and running.
            permanentEventNotificationContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (permanentEventNotificationContainer != null) {
                        permanentEventNotificationContainer.removeAllViews();
                    }
                }
            });
        }
    }

    private void showPermanentEventNotification(final EventNotification eventNotification) {
        if (permanentEventNotificationContainer != null) {
            permanentEventNotificationContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (permanentEventNotificationContainer != null) {
                        // Only one permanent notification is shown; the previous view is dropped
                        // before the new one is added.
                        permanentEventNotificationContainer.removeAllViews();

                        View eventNotificationView = generateNotificationView(eventNotification);
                        eventNotificationView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getExternals may return null, for example when there is no host
                                // to notify, and the tap is then ignored.
                                Interface externals = getExternals();
                                if (externals != null) {
                                    externals.hideControls(!externals.isControlsHidden(), true);
                                }
                            }
                        });
                        permanentEventNotificationContainer.addView(eventNotificationView);
                    }
                }
            });
        }
    }

    private void showTempEventNotification(final EventNotification eventNotification) {
        if (tempEventNotificationContainer != null) {
            // The view is built before posting, so the same final reference is captured by the add
            // runnable and by the delayed fade check.
            final View tempNotificationView = generateNotificationView(eventNotification);

            tempEventNotificationContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (tempEventNotificationContainer != null) {
                        // A newer temp notification replaces the older one. For example, temp A is
                        // added at 0 ms and B at 1000 ms. At 2000 ms A's check fails because A no
                        // longer has a parent. B fades at 3000 ms.
                        tempEventNotificationContainer.removeAllViews();
                        tempEventNotificationContainer.addView(tempNotificationView);

                        tempEventNotificationContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The parent check stops a stale delayed fade from animating a
                                // view that has already been replaced or removed.
                                if (tempEventNotificationContainer != null && tempNotificationView.getParent() == tempEventNotificationContainer) {
                                    // When the fade to alpha 0 ends, OutAnimationListener clears
                                    // the container.
                                    tempNotificationView.animate().alpha(0).setListener(new OutAnimationListener());
                                }
                            }
                        }, TEMP_NOTIFICATION_DELAY_MS);
                    }
                }
            });
        }
    }

    private View generateNotificationView(EventNotification eventNotification) {
        // The container is used only to resolve layout params during inflation. With attachToRoot
        // false the view is not added here, and callers add it themselves.
        ViewGroup parent = (eventNotification.getIsTemp() ? tempEventNotificationContainer : permanentEventNotificationContainer);
        View result = LayoutInflater.from(getContext()).inflate(R.layout.view_event_notification, parent, false);

        View background = result.findViewById(R.id.eventNotificationBackground);
        // Color.parseColor reads #AARRGGBB, so the leading pair is the alpha component and gives a
        // partly transparent grey background.
        background.setBackgroundColor(Color.parseColor("#CC" + "686868"));

        ImageView icon1 = (ImageView) result.findViewById(R.id.notificationIcon1);
        applyResId(icon1, eventNotification.getIcon1());

        ImageView icon2 = (ImageView) result.findViewById(R.id.notificationIcon2);
        applyResId(icon2, eventNotification.getIcon2());

        TextView notificationText1 = (TextView) result.findViewById(R.id.notificationText1);
        applyText(notificationText1, eventNotification.getText1());

        TextView notificationText2 = (TextView) result.findViewById(R.id.notificationText2);
        applyText(notificationText2, eventNotification.getText2());

        ProgressBar progressBar = (ProgressBar) result.findViewById(R.id.progressBar);
        progressBar.setVisibility(eventNotification.getWithProgress() ? View.VISIBLE : View.GONE);

        // A width and height of -1 equal MATCH_PARENT, so the notification fills its container.
        // These params replace the ones produced by inflation.
        result.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        return result;
    }

    private void applyResId(ImageView imageView, int iconId) {
        // An id of zero or below means no icon and hides the image.
        if (iconId <= 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(iconId);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void applyText(TextView textView, String text) {
        // Only null hides the text. An empty string leaves a visible, empty TextView.
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the end of the fade is handled. A cancelled fade leaves the faded view in the container
     * until it is next replaced or cleared.
     */
    private class OutAnimationListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (tempEventNotificationContainer != null) {
                // The clear is posted and the field re-checked, in case the view was destroyed
                // before the posted work runs.
                tempEventNotificationContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tempEventNotificationContainer != null) {
                            tempEventNotificationContainer.removeAllViews();
                        }
                    }
                });
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
