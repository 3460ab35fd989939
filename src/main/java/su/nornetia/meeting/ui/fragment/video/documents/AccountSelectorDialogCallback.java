/*
 * Callback reporting the account picked in a selector dialog, or a request to add a new one.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

public interface AccountSelectorDialogCallback {

    public void onAccountSelected(String accountName);

    public void onNewAccountRequested();
}
