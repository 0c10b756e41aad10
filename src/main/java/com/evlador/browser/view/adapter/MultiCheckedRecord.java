/*
 * Holds the three-way checked state enum and the observer interface that receives each state
 * change.
 */
package com.evlador.browser.view.adapter;

public class MultiCheckedRecord {

    public enum MultiCheckedState {
        CHECKED_ALL, CHECKED_PART, CHECKED_NONE
    }

    public interface MultiCheckedStateObserver {
        void onStateChange(MultiCheckedState state);
    }
}
