package su.nornetia.meeting.controller.activeApiTask;

/**
 * ActiveApiTask - абстрактный класс задачи, которую приложение должно
 * выполнить с бекендом, когда пользователь залогинен.
 * <p/>
 * Задачи регистрируются через {@link ActiveApiTaskManager#executeWhenLoggedIn}
 * и выполняются по очереди.
 * <p/>
 * {@link #doWhenLoggedIn} вызывается в фоновом потоке,
 * {@link #doWhenReady} - в UI-потоке после его завершения.
 */
public abstract class ActiveApiTask {

    /**
     * При выполнении данного алгоритма пользователь залогинен.
     * Вызывается в фоновом потоке.
     */
    protected abstract void doWhenLoggedIn() throws InterruptedException;

    /**
     * Метод, вызываемый после успешного завершения {@link #doWhenLoggedIn}.
     * Выполняется в UI-потоке.
     */
    protected abstract void doWhenReady();
}
