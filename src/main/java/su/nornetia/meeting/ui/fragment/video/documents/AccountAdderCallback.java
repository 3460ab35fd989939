/*
 * Callback reporting that an account was added, by name, or that adding was canceled.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

public interface AccountAdderCallback {

    public void onAccountAdded(String accountName);

    public void onAddingCanceled();
}
