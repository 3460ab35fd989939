/*
 * Keeps the latest WebRTC quality figures for a meeting's publish, subscribe and content
 * connections, plus CPU and memory figures. Each raw statistics report is routed by its numeric
 * connection code to the matching per-connection object. That object pulls named values out of the
 * report and keeps counters and gauges. Callers then read bit rate, frame rate, frame size, RTT,
 * jitter, packet loss and a connection status computed from those counters.
 */
package su.nornetia.meeting.controller.statistics;

import java.util.concurrent.CopyOnWriteArrayList;

import org.ralveto.Connection;

public class WebrtcStatsImpl implements WebrtcStats {

    /**
     * -1 means no figure has been set yet; the setters store any value as given, with no range
     * check.
     */
    private int cpuUsage = -1;
    private int memoryUsage = -1;

    /**
     * Each connection type owns one stats object. clearStats swaps in a fresh one, so these
     * references change over time.
     */
    private WebrtcConnectionStats publishConnectionStats = new WebrtcConnectionStatsImpl(ConnectionType.PUBLISH);
    private WebrtcConnectionStats subscribeConnectionStats = new WebrtcConnectionStatsImpl(ConnectionType.SUBSCRIBE);
    private WebrtcConnectionStats contentConnectionStats = new WebrtcConnectionStatsImpl(ConnectionType.CONTENT);

    @Override
    public void updateStats(long webrtcStatsConnectionType, Connection.StatisticsReport report) {
        // An unrecognised code maps to null and the report is dropped without effect. CONTENT
        // reports are handled like SUBSCRIBE ones inside the stats object, because only PUBLISH
        // selects the "sent" value names.
        ConnectionType connectionType = ConnectionType.fromLong(webrtcStatsConnectionType);
        if (connectionType != null) {
            switch (connectionType) {
                case SUBSCRIBE:
                    subscribeConnectionStats.updateStats(report);
                    break;
                case PUBLISH:
                    publishConnectionStats.updateStats(report);
                    break;
                case CONTENT:
                    contentConnectionStats.updateStats(report);
                    break;
            }
        }
    }

    /**
     * Resets by replacing the object rather than zeroing it. A reference obtained earlier from
     * getStats keeps its old values and no longer receives updates.
     */
    @Override
    public void clearStats(ConnectionType connectionType) {
        switch (connectionType) {
            case SUBSCRIBE:
                subscribeConnectionStats = new WebrtcConnectionStatsImpl(ConnectionType.SUBSCRIBE);
                break;
            case PUBLISH:
                publishConnectionStats = new WebrtcConnectionStatsImpl(ConnectionType.PUBLISH);
                break;
            case CONTENT:
                contentConnectionStats = new WebrtcConnectionStatsImpl(ConnectionType.CONTENT);
                break;
        }
    }

    /**
     * Returns the live object, not a copy, so later updateStats calls show through it. A null
     * argument throws from the enum switch, and a constant outside the three cases returns null.
     */
    @Override
    public WebrtcConnectionStats getStats(ConnectionType connectionType) {
        WebrtcConnectionStats result = null;
        switch (connectionType) {
            case SUBSCRIBE:
                result = subscribeConnectionStats;
                break;
            case PUBLISH:
                result = publishConnectionStats;
                break;
            case CONTENT:
                result = contentConnectionStats;
                break;
        }
        return result;
    }

    @Override
    public void setCpuUsage(int value) {
        cpuUsage = value;
    }

    @Override
    public int getCpuUsage() {
        return cpuUsage;
    }

    @Override
    public void setMemoryUsage(int value) {
        memoryUsage = value;
    }

    @Override
    public int getMemoryUsage() {
        return memoryUsage;
    }

    /**
     * Inner class that turns a stream of single-entry reports into derived figures. Each call to
     * updateStats sees one report, and each updater decides from the report's values whether it
     * applies.
     */
    public class WebrtcConnectionStatsImpl implements WebrtcConnectionStats {

        public static final String STATISTICS_TYPE_VIDEO = "VIDEO";

        public static final String STATISTICS_TYPE_AUDIO = "AUDIO";

        private static final String VALUE_NAME_BYTE_SENT = "bytesSent";

        private static final String VALUE_NAME_BYTE_RECEIVED = "bytesReceived";

        private static final String VALUE_NAME_FRAME_RATE_SENT = "googFrameRateSent";

        private static final String VALUE_NAME_FRAME_RATE_RECEIVED = "googFrameRateReceived";

        private static final String VALUE_NAME_FRAME_HEIGHT_SENT = "googFrameHeightSent";

        private static final String VALUE_NAME_FRAME_HEIGHT_RECEIVED = "googFrameHeightReceived";

        private static final String VALUE_NAME_FRAME_WIDTH_SENT = "googFrameWidthSent";

        private static final String VALUE_NAME_FRAME_WIDTH_RECEIVED = "googFrameWidthReceived";

        private static final String VALUE_NAME_RTT = "googRtt";

        private static final String VALUE_NAME_JITTER = "googJitterReceived";

        private static final String VALUE_NAME_PACKETS_LOST = "packetsLost";
        private static final String VALUE_NAME_PACKETS_RECEIVED = "packetsReceived";

        /**
         * Number of recent frame-rate samples kept. getConnectionStatus reports UNKNOWN until this
         * many have been collected.
         */
        private static final int FRAME_RATE_ARRAY_SIZE = 5;

        private ConnectionType mConnectionType;

        private CopyOnWriteArrayList<Integer> mFrameRateArray;

        /**
         * Byte counters keep the last two samples and their wall-clock times in milliseconds, so
         * getBitRate can take a difference.
         */
        private long mVideoBytes;
        private long mVideoBytesTime;
        private long mVideoBytesPrevious;
        private long mVideoBytesTimePrevious;

        private long mAudioBytes;
        private long mAudioBytesTime;
        private long mAudioBytesPrevious;
        private long mAudioBytesTimePrevious;

        /**
         * Cumulative packet counters, each with its value from the previous report of the same
         * media type, for per-interval loss.
         */
        private long mAudioPacketsLost;
        private long mAudioPacketsLostPrevious;
        private long mAudioPacketsDelivered;
        private long mAudioPacketsDeliveredPrevious;

        private long mVideoPacketsLost;
        private long mVideoPacketsLostPrevious;
        private long mVideoPacketsDelivered;
        private long mVideoPacketsDeliveredPrevious;

        /**
         * Latest gauges. -1 means absent or unusable, and the getters pass it through.
         */
        private int mFrameWidth;
        private int mFrameHeight;
        private int mFrameRate;
        private int mRtt;
        private int mJitter;

        public WebrtcConnectionStatsImpl(ConnectionType connectionType) {
            mConnectionType = connectionType;
            mFrameHeight = -1;
            mFrameWidth = -1;
            mFrameRate = -1;
            mJitter = -1;
            mRtt = -1;
            mFrameRateArray = new CopyOnWriteArrayList<>();
        }

        /**
         * Synchronized so the fields are not changed by two reports at once. The getters are not
         * synchronized.
         */
        @Override
        public synchronized void updateStats(Connection.StatisticsReport webrtcStatsReport) {
            updateBitrate(webrtcStatsReport);
            updateFrameRate(webrtcStatsReport);
            updateFrameSize(webrtcStatsReport);
            updateRtt(webrtcStatsReport);
            updateJitter(webrtcStatsReport);
            updatePacketLoss(webrtcStatsReport);
        }

        private void updateBitrate(Connection.StatisticsReport report) {
            // PUBLISH reads the sent counter and every other type reads the received counter.
            String lByteSend = findValue(mConnectionType == ConnectionType.PUBLISH ? VALUE_NAME_BYTE_SENT : VALUE_NAME_BYTE_RECEIVED, report);
            if (lByteSend != null) {
                // Zero or negative counts are ignored, so no sample is recorded. A non-numeric
                // value throws NumberFormatException out of updateStats.
                if (Long.parseLong(lByteSend) > 0) {
                    // Milliseconds, so getBitRate's bits-per-millisecond result equals kilobits
                    // per second.
                    long time = System.currentTimeMillis();
                    // A byte counter without a mediaType value, as in connection-level reports,
                    // is skipped.
                    if ("video".equals(findValue("mediaType", report))) {
                        mVideoBytesTimePrevious = mVideoBytesTime;
                        mVideoBytesTime = time;
                        mVideoBytesPrevious = mVideoBytes;
                        mVideoBytes = Long.parseLong(lByteSend);
                    }
                    if ("audio".equals(findValue("mediaType", report))) {
                        mAudioBytesTimePrevious = mAudioBytesTime;
                        mAudioBytesTime = time;
                        mAudioBytesPrevious = mAudioBytes;
                        mAudioBytes = Long.parseLong(lByteSend);
                    }
                }
            }
        }

        private void updateFrameRate(Connection.StatisticsReport report) {
            String frameRate = findValue(mConnectionType == ConnectionType.PUBLISH ? VALUE_NAME_FRAME_RATE_SENT : VALUE_NAME_FRAME_RATE_RECEIVED, report);
            // Overwritten on every report. A report with no frame-rate value, such as an audio
            // one, resets the value to -1, and a reported 0 also becomes -1.
            mFrameRate = (frameRate == null || Integer.parseInt(frameRate) == 0 ? -1 : Integer.parseInt(frameRate));
            if (frameRate != null) {
                // The raw value, including 0, enters the window. A frozen stream therefore raises
                // the dispersion.
                updateConnectionStatus(Integer.parseInt(frameRate));
            }
        }

        private void updateConnectionStatus(int currentFrameRate) {
            mFrameRateArray.add(currentFrameRate);
            // Drops the oldest sample so the window holds at most five of the newest values.
            if (mFrameRateArray.size() > FRAME_RATE_ARRAY_SIZE) {
                mFrameRateArray.remove(0);
            }
        }

        /**
         * Like frame rate, both dimensions are reset to -1 by any report lacking them or giving a
         * non-positive value.
         */
        private void updateFrameSize(Connection.StatisticsReport report) {
            String lFrameWidth = findValue(mConnectionType == ConnectionType.PUBLISH ? VALUE_NAME_FRAME_WIDTH_SENT : VALUE_NAME_FRAME_WIDTH_RECEIVED, report);
            mFrameWidth = (lFrameWidth == null || Integer.parseInt(lFrameWidth) <= 0 ?
                    -1 : Integer.parseInt(lFrameWidth));

            String lFrameHeight = findValue(mConnectionType == ConnectionType.PUBLISH ? VALUE_NAME_FRAME_HEIGHT_SENT : VALUE_NAME_FRAME_HEIGHT_RECEIVED, report);
            mFrameHeight = (lFrameHeight == null || Integer.parseInt(lFrameHeight) <= 0 ?
                    -1 : Integer.parseInt(lFrameHeight));

        }

        private void updateJitter(Connection.StatisticsReport report) {
            // Only subscribe audio reports update jitter. Other reports leave the last value in
            // place, unlike frame rate and size.
            if (mConnectionType == ConnectionType.SUBSCRIBE) {
                if("audio".equals(findValue("mediaType", report))) {
                    String jitter = findValue(VALUE_NAME_JITTER, report);
                    mJitter = (jitter == null ? -1 : Integer.parseInt(jitter));
                }
            }
        }

        private void updateRtt(Connection.StatisticsReport report) {
            // Only publish video reports update RTT. Other reports keep the previous value.
            if (mConnectionType == ConnectionType.PUBLISH) {
                if("video".equals(findValue("mediaType", report))) {
                    String rtt = findValue(VALUE_NAME_RTT, report);
                    mRtt = (rtt == null ? -1 : Integer.parseInt(rtt));
                }
            }
        }

        private void updatePacketLoss(Connection.StatisticsReport report) {
            // Only SUBSCRIBE tracks loss, and a report must carry both the received and lost
            // counters. The lBytes locals hold packet counts.
            if (mConnectionType == ConnectionType.SUBSCRIBE) {
                String lBytesReceivedAsString = findValue(VALUE_NAME_PACKETS_RECEIVED, report);
                String lBytesLostAsString = findValue(VALUE_NAME_PACKETS_LOST, report);

                if (lBytesLostAsString != null && lBytesReceivedAsString != null) {
                    long lBytesReceived = Long.parseLong(lBytesReceivedAsString);
                    long lBytesLost = Long.parseLong(lBytesLostAsString);
                    if (findValue("mediaType", report).equals("video")) {
                        mVideoPacketsDeliveredPrevious = mVideoPacketsDelivered;
                        // Keeps the larger of the old and new count. A counter that goes backwards
                        // leaves the old value, so that interval contributes zero.
                        mVideoPacketsDelivered = (lBytesReceived >= mVideoPacketsDelivered ? lBytesReceived : mVideoPacketsDelivered);
                        mVideoPacketsLostPrevious = mVideoPacketsLost;
                        mVideoPacketsLost = (lBytesLost >= mVideoPacketsLost ? lBytesLost : mVideoPacketsLost);
                    }
                    if (findValue("mediaType", report).equals("audio")) {
                        mAudioPacketsDeliveredPrevious = mAudioPacketsDelivered;
                        // Same max rule as for video, written with the comparison reversed.
                        mAudioPacketsDelivered = (lBytesReceived < mAudioPacketsDelivered ? mAudioPacketsDelivered : lBytesReceived);
                        mAudioPacketsLostPrevious = mAudioPacketsLost;
                        mAudioPacketsLost = (lBytesLost < mAudioPacketsLost ? mAudioPacketsLost : lBytesLost);
                    }
                }
            }
        }


        /**
         * Rate per media is (byte delta × 8) / ms delta between the last two samples. Example:
         * 1,000,000 → 1,025,000 bytes over 1000 ms gives 200000 / 1000 = 200 kbit/s.
         */
        @Override
        public int getBitRate() {
            float lVideoBitRate = -1;
            float lAudioBitRate = -1;

            if (mVideoBytesTime - mVideoBytesTimePrevious != 0) {
                // A nonzero previous time means at least two samples exist. A falling counter
                // leaves that media at -1.
                if ((mVideoBytes >= mVideoBytesPrevious) && mVideoBytesTimePrevious != 0) {
                    lVideoBitRate = ((mVideoBytes - mVideoBytesPrevious) * 8) / (float) ((mVideoBytesTime - mVideoBytesTimePrevious));
                }
            }

            if (mAudioBytesTime - mAudioBytesTimePrevious != 0) {
                if ((mAudioBytes >= mAudioBytesPrevious) && mAudioBytesTimePrevious != 0) {
                    lAudioBitRate = ((mAudioBytes - mAudioBytesPrevious) * 8) / (float) ((mAudioBytesTime - mAudioBytesTimePrevious));
                }
            }

            // -1 only when neither media has a rate. Otherwise a missing one counts as 0 and the
            // sum is truncated to int.
            if (lAudioBitRate == -1.0f && lVideoBitRate == -1.0f) {
                return -1;
            }
            else {
                if (lVideoBitRate == -1) {
                    lVideoBitRate = 0;
                }

                if (lAudioBitRate == -1) {
                    lAudioBitRate = 0;
                }

                return (int) (lVideoBitRate + lAudioBitRate);
            }
        }

        @Override
        public int getFrameRate() {
            return mFrameRate;
        }

        @Override
        public int getFrameWidth() {
            return mFrameWidth;
        }

        @Override
        public int getFrameHeight() {
            return mFrameHeight;
        }

        @Override
        public int getRtt() {
            return mRtt;
        }

        @Override
        public int getJitter() {
            return mJitter;
        }

        @Override
        public int getPacketLoss() {
            // Loss percentage over the last interval is lost / (received + lost) × 100, truncated.
            // Example: video received 1000 → 1090 and lost 20 → 30 give 10 lost of 100, so 10.
            long lPacketsLost = (mVideoPacketsLost - mVideoPacketsLostPrevious) + (mAudioPacketsLost - mAudioPacketsLostPrevious);
            long lPacketsDelivered = (mVideoPacketsDelivered - mVideoPacketsDeliveredPrevious) + (mAudioPacketsDelivered - mAudioPacketsDeliveredPrevious) + lPacketsLost;
            // No change in either counter since the previous reports means there is nothing to
            // measure, so -1 is returned.
            if (lPacketsDelivered == 0) {
                return -1;
            } else {
                return (int) (((float) lPacketsLost * 100) / (float) lPacketsDelivered);
            }
        }

        @Override
        public ConnectionStatus getConnectionStatus() {
            // Status comes from the variance of the last five frame rates. Fewer samples return
            // UNKNOWN.
            if (mFrameRateArray.size() < FRAME_RATE_ARRAY_SIZE) {
                return ConnectionStatus.UNKNOWN;
            }
            float frameRateDispersion = getFrameRateDispersion();
            if (frameRateDispersion == -1) {
                return ConnectionStatus.UNKNOWN;
            } else if (frameRateDispersion < 2) {
                return ConnectionStatus.GOOD;
            } else if (frameRateDispersion < 3.5) {
                return ConnectionStatus.MEDIUM;
            } else {
                return ConnectionStatus.BAD;
            }
        }

        /**
         * Arithmetic mean of the window, or -1 when it is empty. Iterating the copy-on-write list
         * reads a snapshot, so appends from updateStats do not disturb it.
         */
        private float getAverageFrameRate() {
            float averageFrameRate = -1;
            if (mFrameRateArray.size() == 0) {
                return averageFrameRate;
            }
            averageFrameRate = 0;
            for (Integer frameRate : mFrameRateArray) {
                averageFrameRate += frameRate;
            }
            averageFrameRate /= mFrameRateArray.size();
            return averageFrameRate;
        }

        /**
         * Population variance: squared deviations from the mean, divided by the sample count
         * rather than count − 1. Returns -1 when the window is empty.
         */
        private float getFrameRateDispersion() {
            float averageFrameRate = -1;
            float dispersion = -1;
            if (mFrameRateArray.size() == 0) {
                return averageFrameRate;
            }
            averageFrameRate = getAverageFrameRate();
            if (averageFrameRate == -1) {
                return dispersion;
            }

            dispersion = 0;
            for (int frameRate : mFrameRateArray) {
                dispersion += Math.pow(frameRate - averageFrameRate, 2);
            }
            dispersion /= mFrameRateArray.size();
            return dispersion;
        }

        /**
         * Linear search for the first value with this exact name. Returns null when the report has
         * no values or no match.
         */
        private String findValue(String name, Connection.StatisticsReport report) {
            String result = null;
            if (report.values != null) {
                for (Connection.StatisticsValue value : report.values) {
                    if (value.name.equals(name)) {
                        result = value.value;
                        break;
                    }
                }
            }
            return result;
        }

    }

}
