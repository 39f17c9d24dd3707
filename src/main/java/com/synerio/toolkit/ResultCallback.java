/*
 * Callback that hands a MainActivity.DrawerState to its implementer.
 */
package com.synerio.toolkit;

public interface ResultCallback {
    void onResult(MainActivity.DrawerState state);
}
