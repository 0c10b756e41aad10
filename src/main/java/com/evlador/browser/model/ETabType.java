/*
 * Tab kinds used by CreateTabParameter: web view or navigation.
 */
package com.evlador.browser.model;

public enum ETabType {

    TYPE_WEBVIEW,
    TYPE_NAVIGATION
}
