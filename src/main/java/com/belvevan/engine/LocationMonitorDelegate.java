/*
 * Callbacks from LocationMonitor when its trigger set is replaced by an unequal one and when its
 * route or current route step changes.
 */
package com.belvevan.engine;

import com.belvevan.engine.components.LocationTrigger;
import com.belvevan.engine.routing.Route;
import com.belvevan.engine.routing.RouteStep;

import java.util.Set;

public interface LocationMonitorDelegate {
	void locationMonitorDidChangeTriggers(LocationMonitor monitor, Set<LocationTrigger> triggers);
	void locationMonitorDidUpdateRoute(LocationMonitor monitor, Route route, RouteStep step);
}
