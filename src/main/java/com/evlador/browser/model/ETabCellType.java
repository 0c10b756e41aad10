/*
 * Kinds of tab page: news, navigation or online apps.
 */
package com.evlador.browser.model;

public enum ETabCellType {

    TABPAGE_TYPE_NEWS,
    TABPAGE_TYPE_NAV,
    TABPAGE_TYPE_ONLINEAPPS
    
}
