/*
 * A shared Runnable that does nothing, posted to the state handler after service discovery.
 */
package app.ble.lock;

public final class EmptyTask implements Runnable {
    public static final EmptyTask INSTANCE = new EmptyTask();

    @Override
    public final void run() {
    }
}
