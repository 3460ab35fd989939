/*
 * Estimates the offset between the local clock and a server clock from one timed round trip.
 * Callers mark the local time before and after the request, then pass the server's reported time
 * to setServerTime, which stores the difference for getDelta.
 */
package su.nornetia.meeting.api;

import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;

public class TimeSynchronizer {

    private long timeBeforeMeasure;
    private long timeAfterMeasure;
    private int delta;

    public void markTimeBeforeMeasure() {
        timeBeforeMeasure = System.currentTimeMillis();
    }
    
    public void markTimeAfterMeasure() {
        timeAfterMeasure = System.currentTimeMillis();
    }
    
    public void setServerTime(IVCSCalendar time) {
        long measurementDuration = timeAfterMeasure - timeBeforeMeasure;
        
        long serverMillis = time.getTimeInMillis();
        // The local midpoint of the round trip is taken as the moment the server read its clock;
        // e.g. marks at 1000 and 1200 give 1100, and a server time of 900 yields a delta of 200.
        long estimatedServerMillisAtTheMidPointOfMeasure = timeBeforeMeasure + measurementDuration / 2;
        delta = (int) (estimatedServerMillisAtTheMidPointOfMeasure - serverMillis);
        
        Debug.log(TimeSynchronizer.class, "Server time delta = " + delta + " millis");
        Debug.log(TimeSynchronizer.class, "Measurement duration = " + measurementDuration + " millis");
    }

    public int getDelta() {
        return delta;
    }
    
}
