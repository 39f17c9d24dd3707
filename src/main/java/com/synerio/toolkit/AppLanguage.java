/*
 * Two fixed values; PaxisApplication.getLanguage maps the device locale onto them.
 */
package com.synerio.toolkit;

/**
 * The languages the app's texts and stored documents come in.
 */
public enum AppLanguage {
    EN,
    ES
}
