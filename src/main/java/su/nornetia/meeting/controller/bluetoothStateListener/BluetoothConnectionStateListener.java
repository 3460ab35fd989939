package su.nornetia.meeting.controller.bluetoothStateListener;

/**
 * Keeps the last known Bluetooth connection state as a Boolean with three values. It stays null
 * until the first notifyBluetoothConnectionStateChanged call, so callers must check for null
 * before unboxing.
 */
public interface BluetoothConnectionStateListener {

    /**
     * Листенер статуса блютуз соединения.
     */
    interface Listener {

        /**
         * Уведомляет о том, что состояние соединения изменилось
         *
         * @param isBluetoothDeviceConnected true, если подключено блютуз устройство
         */
        void onBluetoothConnectionStateChanged(boolean isBluetoothDeviceConnected);
    }

    /**
     * Уведомляет систему об изменении статуса блютуз соединения
     */
    void notifyBluetoothConnectionStateChanged(int scoSoundState);

    /**
     * Возвращает статус блютуз соединения
     *
     * @return true если соединение установлено, false в противном случае и null если статус блютуз устройства не определен (не произошло ни одного коллбэка)
     */
    Boolean isBluetoothDeviceConnected();

    /**
     * Добавляет листенер для получения уведомлений об изменении статуса соединения.
     *
     * @param listener листенер
     */
    void addListener(Listener listener);

    /**
     * Удаляет листенер из системы.
     *
     * @param listener листенер, который больше не нужно уведомлять.
     */
    void removeListener(Listener listener);

}
