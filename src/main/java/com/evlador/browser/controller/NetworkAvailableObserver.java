package com.evlador.browser.controller;

/**
 * Told by NetworkAvailableObserverManager when a network becomes available again.
 */
public interface NetworkAvailableObserver {

	public void onAvailable();

}
