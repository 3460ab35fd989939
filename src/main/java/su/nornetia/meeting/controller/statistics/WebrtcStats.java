package su.nornetia.meeting.controller.statistics;

import org.ralveto.Connection;

public interface WebrtcStats {

    /**
     * Sentinel for values that were not measured or cannot be computed. The controller also sets
     * CPU and memory usage to this when collection stops.
     */
    int UNKNOWN_VALUE = -1;
    enum ConnectionType {
        PUBLISH(1L),
        SUBSCRIBE(2L),
        CONTENT(3L);

        private final long value;

        ConnectionType(long value) {
            this.value = value;
        }

        /**
         * Returns null for any number other than 1, 2 or 3.
         */
        public static ConnectionType fromLong(long number) {
            for (ConnectionType connectionType : values()) {
                if (connectionType.getValue() == number) {
                    return connectionType;
                }
            }
            return null;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * UNKNOWN means no data has been received for the connection.
     */
    enum ConnectionStatus {
        UNKNOWN,
        BAD,
        MEDIUM,
        GOOD
    }

    int getCpuUsage();

    int getMemoryUsage();

    interface WebrtcConnectionStats {

        /**
         * RTT в миллисекундах или UNKNOWN_VALUE, если не измерен
         */
        int getRtt();

        int getJitter();

        /**
         * Пакеты потеряны
         */
        int getPacketLoss();

        /**
         * Статус соединения на основе получених данных или UNKNOWN, если данные не получены
         */
        ConnectionStatus getConnectionStatus();

        /**
         * Битрейт или UNKNOWN_VALUE если не может быть подсчитан
         */
        int getBitRate();

        /**
         *  Ширина картинки (если применимо) или UNKNOWN_VALUE
         */
        int getFrameWidth();

        /**
         *  Высота картинки (если применимо) или UNKNOWN_VALUE
         */
        int getFrameHeight();

        /**
         * FPS (если применимо) или UNKNOWN_VALUE
         */
        int getFrameRate();

        void updateStats(Connection.StatisticsReport statistics);
    }

    /**
     * The controller only passes reports that have more than one value. No connection type is
     * passed, so the report itself must tell which connection it came from.
     */
    void updateStats(long time, Connection.StatisticsReport statsReport);

    /**
     * The controller calls this when a connection starts connecting or fails to connect.
     */
    void clearStats(ConnectionType connectionType);
    WebrtcConnectionStats getStats(ConnectionType type);

    void setCpuUsage(int cpuUsage);
    void setMemoryUsage(int memoryUsage);

}
