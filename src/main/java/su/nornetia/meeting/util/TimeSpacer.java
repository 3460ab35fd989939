package su.nornetia.meeting.util;

/**
 * Class that allows to spare the time so that at least 'timeToSpace' milliseconds
 * pass since its creation.
 */
public class TimeSpacer {
    private final long timeToSpace;
    private final long timeOfInit;

    public TimeSpacer(long timeToSpaceMillis) {
        timeToSpace = timeToSpaceMillis;
        timeOfInit = System.currentTimeMillis();
    }

    /**
     * Causes the currently executing thread to sleep.
     * The thread does not lose ownership of any monitors.
     */
    public void fillSpace() {
        long currentTime = System.currentTimeMillis();
        long sinceStart = currentTime - timeOfInit;
        if (sinceStart < timeToSpace) {
            try {
                Thread.sleep(timeToSpace - sinceStart);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

}
