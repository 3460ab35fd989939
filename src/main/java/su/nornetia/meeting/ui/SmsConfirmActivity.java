/*
 * Shows a confirmation dialog for pending SMS sends and reports the user's answer back to the
 * server. While the activity is resumed, a comet listener watches for an "smsNotificationEvent"
 * message, collects its SMS ids and adds up their segment counts, then builds a
 * PendingSmsConfirmDialog and shows it. The pending dialog is written to the instance state and
 * rebuilt in onCreate, so it reappears after the activity is recreated. Either button starts a
 * background call to the user service that sends the same ids with a confirm or reject flag.
 */
package su.nornetia.meeting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.soap.user.dto.ConfirmSmsSend;
import su.nornetia.meeting.soap.user.dto.DelayedSmsId;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.XML;

/**
 * Abstract class with common code for SMS confirmation dialog.
 *
 * @category Layout & GUI implementation
 */
public abstract class SmsConfirmActivity extends KbdHidingBaseActivity {

	protected static final String EXTRA_SMS_DIALOG = "extra_sms_dialog";

	/**
	 * Null when no dialog is pending. It is set by the comet listener, cleared by the dismiss
	 * listener, and saved only while non-null.
	 */
	protected PendingSmsConfirmDialog pendingSmsConfirmDialog;

	private Api.CometListener cometListener = new SmsSendCometListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rebuilds the dialog from the parcelled ids and segment count, because the AlertDialog
		// object itself is not part of the saved state.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SMS_DIALOG)) {
			pendingSmsConfirmDialog = savedInstanceState.getParcelable(EXTRA_SMS_DIALOG);
			showSmsConfirmDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so comet events are handled only while the activity
		// is resumed.
		Locator.locate(Api.class).addCometListener(cometListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingSmsConfirmDialog != null) {
			outState.putParcelable(EXTRA_SMS_DIALOG, pendingSmsConfirmDialog);
		}
	}

	@Override
	protected void onPause() {
		Api api = Locator.locate(Api.class);
		api.removeCometListener(cometListener);

		super.onPause();
	}

	private void showSmsConfirmDialog() {
		AlertDialog dialog = pendingSmsConfirmDialog.create(SmsConfirmActivity.this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing this stops a later state save from restoring a dialog that was already
				// answered.
				pendingSmsConfirmDialog = null;
			}
		});
		dialog.show();
	}

	private class SmsSendCometListener implements Api.CometListener {

		@Override
		public boolean onCometArrived(Comet comet) {
			for (Comet.Message message : comet.getMessages()) {
				// Only the first matching message is processed. The method returns true for it
				// even when no dialog is shown, and false if no message matches.
				if ("smsNotificationEvent".equals(message.getName())) {
					ArrayList<String> smsIds = new ArrayList<String>();
					int nSmsSegments = 0;

					// Segment counts are summed across nodes: two smsList nodes with segmentsCount
					// 2 and 3 give 5. A node without an id adds no id, and a count that is not a
					// number adds nothing.
					for (XML.Node smsNode : message.getPayload().nodes("smsList")) {
						XML.Node smsIdNode = smsNode.node("smsId").node("id");
						if (smsIdNode.exists()) {
							smsIds.add(smsIdNode.value());
						}

						try {
							nSmsSegments += Integer.parseInt(smsNode.node("segmentsCount").value());
						} catch (NumberFormatException e) {
							// Ignore silently
						}
					}

					// A dialog is shown only when there is at least one id and a positive total,
					// for example 2 ids and 5 segments.
					if (nSmsSegments > 0 && !smsIds.isEmpty()) {
						SmsConfirmActivity.this.pendingSmsConfirmDialog = new PendingSmsConfirmDialog(smsIds, nSmsSegments);
						showSmsConfirmDialog();
					}
					return true;
				}
			}

			return false;
		}
	}

	public static class PendingSmsConfirmDialog implements Parcelable {
		private final ArrayList<String> smsIds;
		private final int smsCount;

		private PendingSmsConfirmDialog(ArrayList<String> smsIds, int smsCount) {
			this.smsIds = smsIds;
			this.smsCount = smsCount;
		}

		/**
		 * Fields must be read in the order writeToParcel writes them: the string list first, then
		 * the int.
		 */
		private PendingSmsConfirmDialog(Parcel in) {
			smsIds = new ArrayList<String>();
			in.readStringList(smsIds);
			smsCount = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeStringList(smsIds);
			dest.writeInt(smsCount);
		}

		/**
		 * The message shows the total segment count. Both buttons carry the same id list and
		 * differ only in the confirm flag.
		 */
		public AlertDialog create(Context context) {
			return AlertDialogsHelper.createBuilder(context)
					.setTitle(R.string.smsSendConfirmTitle)
					.setMessage(context.getString(R.string.smsSendConfirmMessage, smsCount))
					.setNegativeButton(R.string.cancel, new ConfirmSmsSendListener(smsIds, false))
					.setPositiveButton(R.string._continue, new ConfirmSmsSendListener(smsIds, true))
					.setCancelable(false)
					.create();
		}

		public static final Creator<PendingSmsConfirmDialog> CREATOR
				= new Creator<PendingSmsConfirmDialog>() {

			@Override
			public PendingSmsConfirmDialog createFromParcel(Parcel source) {
				return new PendingSmsConfirmDialog(source);
			}

			@Override
			public PendingSmsConfirmDialog[] newArray(int size) {
				return new PendingSmsConfirmDialog[size];
			}
		};

	}

	private static class ConfirmSmsSendListener implements DialogInterface.OnClickListener {

		private final ArrayList<String> smsIds;
		private final boolean confirm;

		private ConfirmSmsSendListener(ArrayList<String> smsIds, boolean confirm) {
			this.smsIds = smsIds;
			this.confirm = confirm;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Api api = Locator.locate(Api.class);
						api.getUserService().confirmSmsSend(new ConfirmSmsSend(confirm, createDelayedSmsList()));
					} catch (ApiException e) {
						// Ignore silently
					} catch (InterruptedException e) {
						// Ignore silently
					}
					return null;
				}
			}).execute();
		}

		/**
		 * Wraps each id in a DelayedSmsId, keeping the list order.
		 */
		private List<DelayedSmsId> createDelayedSmsList() {
			List<DelayedSmsId> ret = new ArrayList<DelayedSmsId>(smsIds.size());
			for (String smsId : smsIds) {
				DelayedSmsId delayedSmsId = new DelayedSmsId();
				delayedSmsId.mId = smsId;
				ret.add(delayedSmsId);
			}
			return ret;
		}
	}
}
