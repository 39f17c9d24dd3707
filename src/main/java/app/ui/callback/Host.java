/*
 * Declares a single-method callback that takes one int code for each run it receives.
 */
package app.ui.callback;

/**
 * Receives the runs that OuterRunnable forwards.
 */
interface Host {

    void runInApp(int code);

}
