/*
 * Holds network observers under the instance lock. Adding ignores null and observers already
 * present by equals, so one registered twice is called once. Observers stay registered after being
 * called.
 */
package com.evlador.browser.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers waiting for the network; the Controller calls notifyNetworkAvailable when
 * connectivity comes back.
 */
public class NetworkAvailableObserverManager {

	private static NetworkAvailableObserverManager sInstance;

	private final List<NetworkAvailableObserver> mObservers = new ArrayList<NetworkAvailableObserver>();

	public static synchronized NetworkAvailableObserverManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkAvailableObserverManager();
		}
		return sInstance;
	}

	public synchronized void addNetworkAvailableObserver(NetworkAvailableObserver observer) {
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public synchronized void removeNetworkAvailableObserver(NetworkAvailableObserver observer) {
		mObservers.remove(observer);
	}

	public void notifyNetworkAvailable() {
		List<NetworkAvailableObserver> observers;
		synchronized (this) {
			// Copies the list under the lock and calls the observers outside it, so an observer
			// may add or remove itself from onAvailable. The calls run on the caller's thread.
			observers = new ArrayList<NetworkAvailableObserver>(mObservers);
		}
		for (NetworkAvailableObserver observer : observers) {
			observer.onAvailable();
		}
	}

}
