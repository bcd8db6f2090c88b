/*
 * Run on the UI thread for a closed-state notification; passes STATE_IDLE (0) to the shared
 * manager listener's onStateChanged.
 */
package app.ble.lock;

public final class ClosedStateTask implements Runnable {
    public static final ClosedStateTask INSTANCE = new ClosedStateTask();

    @Override
    public final void run() {
        LockListener listener = BleManager.instance.listener;
        int idleState = BleManager.GattCallback.STATE_IDLE;
        listener.onStateChanged(idleState);
    }
}
