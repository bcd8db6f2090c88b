/*
 * Run on the UI thread for a reset notification; calls the shared listener's onReset.
 */
package app.ble.lock;

public final class ResetTask implements Runnable {
    public static final ResetTask INSTANCE = new ResetTask();

    @Override
    public final void run() {
        BleManager.instance.listener.onReset();
    }
}
