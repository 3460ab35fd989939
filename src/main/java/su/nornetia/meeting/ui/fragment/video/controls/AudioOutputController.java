/*
 * Lets the user pick where call audio plays: the default earpiece or speaker route, the
 * speakerphone, or a Bluetooth headset over SCO. Each click builds a single-choice dialog from the
 * current device state, maps the tapped label back to an AudioOutput and applies it through
 * AudioManager in switchTo. The constructor records the route active at creation, so
 * restoreToDefaults can switch back to it later. The list adapter reads AudioManager each time a
 * row is drawn, so the check mark always follows the live routing rather than a stored choice.
 */
package su.nornetia.meeting.ui.fragment.video.controls;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.lang.ref.WeakReference;

import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.bluetoothStateListener.BluetoothConnectionStateListener;
import su.nornetia.meeting.ui.fragment.video.ButtonController;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.util.Locator;

/**
 * Allows switching audio output.
 */
public class AudioOutputController extends ButtonController {

    /**
     * Held weakly so the controller does not keep the context alive; onClick reads it back each
     * time it builds the dialog.
     */
    private final WeakReference<Context> mContextWeakReference;
    private final AudioManager mAudioManager;
    /**
     * Route active when the controller was created; Bluetooth SCO is checked before speakerphone,
     * so if both are on the start state is BLUETOOTH.
     */
    private final AudioOutput mStartState;

    public AudioOutputController(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mContextWeakReference = new WeakReference<>(context);
        setIconResId(R.drawable.selector_change_audio_output);
        setText(context.getString(R.string.audioOutputSettings));

        if (mAudioManager.isBluetoothScoOn()) {
            mStartState = AudioOutput.BLUETOOTH;
        } else if (mAudioManager.isSpeakerphoneOn()) {
            mStartState = AudioOutput.SPEAKERPHONE;
        } else {
            mStartState = AudioOutput.DEFAULT;
        }
    }

    @Override
    public void onClick(float animationProgress) {
        final Context context = mContextWeakReference.get();
        final CheckedArrayAdapter adapter = new CheckedArrayAdapter(context);

        // The default entry's label depends on the isPhone resource flag, which is why both the
        // click handler and the adapter compare against the phone and the tablet label.
        adapter.add(context.getString(
                context.getResources().getBoolean(R.bool.isPhone) ? R.string.audioOutputDefault_Phone : R.string.audioOutputDefault_Tablet));
        adapter.add(context.getString(R.string.audioOutputSpeakerphone));

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The Bluetooth entry is considered only when a Bluetooth adapter exists and is switched
        // on.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            BluetoothConnectionStateListener bcsl = Locator.locate(BluetoothConnectionStateListener.class);
            Boolean hasBluetooth = bcsl.isBluetoothDeviceConnected();
            // A null result means the connection state is not known; the entry is still offered
            // then, so only a definite false hides it.
            if (hasBluetooth == null || hasBluetooth) {
                adapter.add(context.getString(R.string.audioOutputBluetooth));
            }
        }

        AlertDialogsHelper.createBuilder(context)
                .setNegativeButton(R.string.cancel, null)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows are matched by label, not by index, so the mapping holds whether or
                        // not the Bluetooth row was added.
                        final String value = adapter.getItem(which);
                        if (value.equals(context.getString(R.string.audioOutputDefault_Phone)) || value.equals(context.getString(R.string.audioOutputDefault_Tablet))) {
                            switchTo(AudioOutput.DEFAULT);
                        } else if (value.equals(context.getString(R.string.audioOutputSpeakerphone))) {
                            switchTo(AudioOutput.SPEAKERPHONE);
                        } else if (value.equals(context.getString(R.string.audioOutputBluetooth))) {
                            switchTo(AudioOutput.BLUETOOTH);
                        }
                    }
                }).show();
    }

    /**
     * Re-applies the route captured in the constructor; for example, if speakerphone was on at
     * creation and the user chose Bluetooth, this stops nothing itself but calls
     * switchTo(SPEAKERPHONE), which stops SCO and turns speakerphone on.
     */
    public void restoreToDefaults() {
        switchTo(mStartState);
    }

    private void switchTo(AudioOutput audioOutput) {
        switch (audioOutput) {
            case DEFAULT:
                // SCO is stopped only if it is currently on; both flags are then cleared so audio
                // falls back to the default route.
                if (mAudioManager.isBluetoothScoOn()) {
                    mAudioManager.stopBluetoothSco();
                }
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setBluetoothScoOn(false);
                break;
            case SPEAKERPHONE:
                // Any active SCO link is dropped first so the speakerphone takes the audio.
                if (mAudioManager.isBluetoothScoOn()) {
                    mAudioManager.stopBluetoothSco();
                }
                mAudioManager.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH:
                // Opens the SCO connection and marks SCO as on.
                mAudioManager.startBluetoothSco();
                mAudioManager.setBluetoothScoOn(true);
                break;
        }
    }

    /**
     * Single-choice list whose check marks come from AudioManager at draw time instead of the list
     * view's own selection.
     */
    private class CheckedArrayAdapter extends ArrayAdapter<String> {

        public CheckedArrayAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_single_choice);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
            final String text = getItem(position);
            if (text.equals(context.getString(R.string.audioOutputSpeakerphone))) {
                view.setChecked(mAudioManager.isSpeakerphoneOn());
            } else if (text.equals(context.getString(R.string.audioOutputBluetooth))) {
                view.setChecked(mAudioManager.isBluetoothScoOn());
            } else if (text.equals(context.getString(R.string.audioOutputDefault_Phone)) || text.equals(context.getString(R.string.audioOutputDefault_Tablet))) {
                // The default row counts as selected only when neither speakerphone nor SCO is on.
                view.setChecked(!mAudioManager.isSpeakerphoneOn() && !mAudioManager.isBluetoothScoOn());
            }
            return view;
        }
    }

    private enum AudioOutput {
        DEFAULT,
        SPEAKERPHONE,
        BLUETOOTH,
    }
}
