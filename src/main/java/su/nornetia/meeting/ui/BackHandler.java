/*
 * Declares one callback, onBack, that answers a back press with a boolean.
 */
package su.nornetia.meeting.ui;

public interface BackHandler {

	boolean onBack();
}
