/*
 * Run on the UI thread when a notification matches no known response; reports code 0 through the
 * listener's onError.
 */
package app.ble.lock;

public final class LockFailTask implements Runnable {
    public static final LockFailTask INSTANCE = new LockFailTask();

    @Override
    public final void run() {
        LockListener listener = BleManager.instance.listener;
        int idleState = BleManager.GattCallback.STATE_IDLE;
        listener.onError(BleManager.GattCallback.STATE_IDLE);
    }
}
