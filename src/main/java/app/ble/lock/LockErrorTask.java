/*
 * Run on the UI thread for a lock-error notification; passes STATE_IDLE, which is 0, to the
 * listener's onError.
 */
package app.ble.lock;

public final class LockErrorTask implements Runnable {
    public static final LockErrorTask INSTANCE = new LockErrorTask();

    @Override
    public final void run() {
        LockListener listener = BleManager.instance.listener;
        int idleState = BleManager.GattCallback.STATE_IDLE;
        listener.onError(BleManager.GattCallback.STATE_IDLE);
    }
}
