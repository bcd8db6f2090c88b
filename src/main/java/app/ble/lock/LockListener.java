/*
 * Callbacks that the manager and its tasks use to report loading, lock state, errors and reset.
 */
package app.ble.lock;

public interface LockListener {
    void onStateChanged(int state);

    void onLoaded(int code);

    void onError(int code);

    void onReset();
}
