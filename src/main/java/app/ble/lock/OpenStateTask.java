/*
 * Run on the UI thread for an open-state notification; reports state 1 through the listener's
 * onStateChanged.
 */
package app.ble.lock;

public final class OpenStateTask implements Runnable {
    public static final OpenStateTask INSTANCE = new OpenStateTask();

    @Override
    public final void run() {
        LockListener listener = BleManager.instance.listener;
        int idleState = BleManager.GattCallback.STATE_IDLE;
        listener.onStateChanged(1);
    }
}
