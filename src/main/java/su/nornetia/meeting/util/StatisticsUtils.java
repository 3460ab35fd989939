package su.nornetia.meeting.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

public class StatisticsUtils {

    public static final int UNKNOWN_VALUE = -1;

    /**
     * @return Memory usage in percent.
     */
    public static int getMemoryUsagePercentage() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Below API 16, UNKNOWN_VALUE is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // totalMem is available since this version.
            ActivityManager activityManager = (ActivityManager) Locator.locate(Application.class).getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            long availableMemory = memoryInfo.availMem;
            long totalMemory = memoryInfo.totalMem;
            // This is the share of memory in use; multiplying before dividing keeps precision,
            // e.g. 2 GB free of 8 GB gives 75.
            return (int) ((totalMemory - availableMemory) * 100L / totalMemory); // In percent.
        } else {
            return UNKNOWN_VALUE;
        }
    }

    /**
     * @return CPU usage in percent.
     */
    public static int getCpuUsagePercentage() {
        // Always UNKNOWN_VALUE.
        return UNKNOWN_VALUE;
    }

}
