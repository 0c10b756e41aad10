/*
 * Five operation states, from normal and highlighted through editing to loading.
 */
package com.evlador.browser.model;

public enum EOperationStatus {

    NORMAL,
    HIGHLIGHTED,
    EDIT_EMPTY,
    EDIT,
    ON_LOAD;
    
}
