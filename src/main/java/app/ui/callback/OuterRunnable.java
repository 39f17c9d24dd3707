/*
 * Adapts a Host to Runnable: each run() calls target.runInApp with 0.
 */
package app.ui.callback;

final class OuterRunnable implements Runnable {

    private final Host target;

    OuterRunnable(final Host host) {

        this.target = host;

    }

    @Override
    public final void run() {

        target.runInApp(0);

    }

}
