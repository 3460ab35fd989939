/*
 * Builds an alert dialog for an ApiException by wrapping a platform AlertDialog.Builder obtained
 * from AlertDialogsHelper. The setters forward to that builder and return this for chaining, while
 * create() picks the message and adds an OK button. Only user-level errors show their own message;
 * every other case, including an exception without an ApiError, shows the generic
 * unexpected-server-error text.
 */
package su.nornetia.meeting.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;

public class ApiExceptionAlertBuilder {
    private Context context;
    private AlertDialog.Builder wrappedBuilder;
    private ApiException apiException;

    public ApiExceptionAlertBuilder(Context context, ApiException apiException) {
        this.context = context;
        this.wrappedBuilder = AlertDialogsHelper.createBuilder(context);
        this.apiException = apiException;
    }

    /**
     * Adds a Retry positive button that runs the callback on click; without this call the dialog
     * has only OK.
     */
    public ApiExceptionAlertBuilder setRetryCallback(final Runnable retryCallback) {
        wrappedBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retryCallback.run();
            }
        });

        return this;
    }

    public ApiExceptionAlertBuilder setTitle(int resId) {
        wrappedBuilder.setTitle(resId);

        return this;
    }

    public ApiExceptionAlertBuilder setTitle(String title) {
        wrappedBuilder.setTitle(title);

        return this;
    }

    public AlertDialog create() {
        ApiError error = apiException.getApiError();
        String message;

        // A user-level error must carry a real message resource, because getString cannot resolve
        // id 0. Session- and operation-level errors, which may hold 0, are never looked up.
        if(error == null || error.getLevel() != ApiError.LEVEL_USER)
            message = context.getString(R.string.unexpectedServerError);
        else
            message = context.getString(error.getLocalizedMessageResourceId());

        // A null listener means OK only closes the dialog.
        wrappedBuilder.setNeutralButton(R.string.ok, null);

        wrappedBuilder.setMessage(message);

        return wrappedBuilder.create();
    }

    /**
     * Builds and shows the dialog in one step; call create() instead to keep a reference to the
     * dialog.
     */
    public void show() {
        create().show();
    }
}
