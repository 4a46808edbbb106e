/*
 * Lazily creates one shared Otto event bus whose thread enforcer rejects any access from a thread
 * other than the one that first called get.
 */
package com.belvevan.engine;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Global event bus
 */
public class EngineBus {

	static private Bus bus;
	static private Thread creationThread;

	public static Bus get() {
		if (bus == null) {
			creationThread = Thread.currentThread();
			bus = new Bus(new ThreadEnforcer() {
				@Override
				public void enforce(Bus bus) {
					if (Thread.currentThread() != creationThread) {
						throw new IllegalStateException("Event bus " + bus + " can only be accessed from the " +
								"thread it was created on (" + creationThread.toString() + "). " +
								"Current access is from " + Thread.currentThread().toString());
					}
				}
			});
		}

		return bus;
	}

	/**
	 * Drops the bus, so the next get call builds a fresh one bound to that caller's thread.
	 */
	public static void destroy() {
		bus = null;
	}
}
