/*
 * Lets the shown screen veto back; MainActivity.onBackPressed asks canPopBack first.
 */
package com.synerio.toolkit;

/**
 * Implemented by screens that may refuse the back key, for example while editing.
 */
public interface BackPressHandler {
    boolean canPopBack();
}
